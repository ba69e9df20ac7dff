/*
 * Exercises UpdateAgent's update check against a fake update server. When a newer version is
 * published it shows either a dialog activity or a notification, and both paths end with
 * DownloadService writing the APK and starting an install view intent. Listeners set statically
 * before each test record update statuses and dialog button codes, and they are cleared
 * afterwards. Other cases cover the server being down, which shows a failure toast, and publishing
 * version 1, which reports status 0 and starts nothing. Work runs off the test thread, so results
 * are polled with await.
 */
package com.quarinor.mobilecbb.update.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quarinor.mobilecbb.sport.ServerTestBase;
import com.quarinor.mobilecbb.update.sdk.listener.DialogClickListener;
import com.quarinor.mobilecbb.update.sdk.listener.UpdateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateAgentTest extends ServerTestBase {
    private static final String PACKAGE = "com.quarinor.mobilecbb.sport";
    private static final String APP_KEY = "5f4667c19ab92db1";
    /**
     * 50000 bytes filled with a repeating pattern, so the byte-for-byte check after download
     * catches any missing or shifted data.
     */
    private final byte[] apk = new byte[50000];
    private final List<Integer> results = new ArrayList<>();
    private final List<Integer> clicks = new ArrayList<>();
    private Activity activity;

    @Before
    public void listen() {
        for (int i = 0; i < apk.length; i++) {
            // The cast wraps, so 255 becomes -1 and 256 becomes 0, and the pattern repeats every
            // 256 bytes.
            apk[i] = (byte) i;
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateAgent.setUpdateListener(new UpdateListener() {
            @Override
            public void onUpdateResult(int updateStatus, UpdateInfo updateInfo) {
                results.add(updateStatus);
            }
        });
        UpdateAgent.setDialogListener(new DialogClickListener() {
            @Override
            public void onClick(int which) {
                clicks.add(which);
            }
        });
    }

    @After
    public void forget() {
        UpdateAgent.setUpdateListener(null);
        UpdateAgent.setDialogListener(null);
    }

    /**
     * Polls the activity's started activities, or the application's started services, until one
     * names the wanted class. Each poll consumes the next started intent, so intents of other
     * types are dropped along the way. The one-element array lets the lambda set the result.
     */
    private Intent nextStarted(Class<?> type, boolean service) throws Exception {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent intent = service ? shadowOf(activity.getApplication()).getNextStartedService()
                    : shadowOf(activity).getNextStartedActivity();
            if (intent != null && type.getName().equals(intent.getComponent().getClassName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the download the service starts, and hands back the install intent it ends with. */
    private Intent download(Intent serviceIntent) throws Exception {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1. The expected file
        // name ends in -2 to match the version 2 that the tests publish.
        Robolectric.buildService(DownloadService.class, serviceIntent).create().startCommand(0, 1);
        File file = new File(com.quarinor.mobilecbb.update.sdk.util.UpdateUtils.UPDATE_PATH + PACKAGE + "-2.apk");
        Intent[] install = new Intent[1];
        await(() -> {
            Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                install[0] = intent;
            }
            return install[0] != null;
        });
        // The file must equal the published bytes exactly, and the install intent must point at
        // that file with the APK MIME type.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(file.getPath(), install[0].getData().getPath());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        return install[0];
    }

    @Test
    public void newerVersion_dialog_updateNowDownloadsAndInstalls() throws Exception {
        server.update.publish(PACKAGE, APP_KEY, 2, "1. 修复计步问题", apk);
        // Style 0 leads to the dialog activity in these tests, and style 1 to the notification.
        UpdateAgent.setUpdateUIStyle(0);

        UpdateAgent.update(activity);

        Intent dialogIntent = nextStarted(UpdateDialogActivity.class, false);
        // Status 1 is what the listener receives for a newer version; the last test expects 0 when
        // there is none.
        assertTrue(results.contains(1));
        UpdateDialogActivity dialogActivity = Robolectric.buildActivity(UpdateDialogActivity.class, dialogIntent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(com.quarinor.mobilecbb.sport.R.id.fxlib_dialog_message);
        assertEquals("1. 修复计步问题", message.getText().toString());

        // The first button reports click code 5 and starts DownloadService from the dialog
        // activity.
        dialog.findViewById(com.quarinor.mobilecbb.sport.R.id.fxlib_dialog_button1).performClick();

        assertEquals(5, (int) clicks.get(0));
        Intent serviceIntent = shadowOf(dialogActivity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), serviceIntent.getComponent().getClassName());
        download(serviceIntent);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // After the download, a notification with id 10011 must have been posted.
        assertNotNull(shadowOf(notifications).getNotification(10011));
    }

    @Test
    public void newerVersion_dialog_notNowCloses() throws Exception {
        server.update.publish(PACKAGE, APP_KEY, 2, "新版本", apk);
        UpdateAgent.setUpdateUIStyle(0);
        UpdateAgent.update(activity);
        Intent dialogIntent = nextStarted(UpdateDialogActivity.class, false);
        UpdateDialogActivity dialogActivity = Robolectric.buildActivity(UpdateDialogActivity.class, dialogIntent).setup().get();

        ShadowDialog.getLatestDialog().findViewById(com.quarinor.mobilecbb.sport.R.id.fxlib_dialog_button2).performClick();
        // One second of main-looper time lets the dismissal and finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The second button reports click code 6, finishes the activity and starts no download.
        assertEquals(6, (int) clicks.get(0));
        assertTrue(dialogActivity.isFinishing());
        assertNull(shadowOf(dialogActivity).getNextStartedService());
    }

    @Test
    public void newerVersion_notification_tapStartsTheDownload() throws Exception {
        server.update.publish(PACKAGE, APP_KEY, 2, "新版本", apk);
        UpdateAgent.setUpdateUIStyle(1);

        // The notification path is started with the plain context, without an Activity.
        UpdateAgent.update(context);

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getNotification(10010) != null);
        Notification notification = shadowOf(notifications).getNotification(10010);
        PendingIntent tap = notification.contentIntent;
        // Sending the notification's content intent starts DownloadService, which is looked for
        // among the application's started services.
        tap.send();
        download(nextStarted(DownloadService.class, true));
    }

    @Test
    public void serverDown_theFailureIsShown() throws Exception {
        server.update.down = true;

        UpdateAgent.update(activity);

        // Waits for any toast, then checks that its text is the update-failed string resource.
        await(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(com.quarinor.mobilecbb.sport.R.string.com_dranovel_update_sdk_FXUpdateGetFailed),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNewerVersion_noDialog_listenerHearsNone() throws Exception {
        server.update.publish(PACKAGE, APP_KEY, 1, "同一版本", apk);
        UpdateAgent.setUpdateUIStyle(0);

        UpdateAgent.update(activity);

        await(() -> results.contains(0));
        // Once status 0 has been reported, the agent must not have started any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
