/*
 * Tests the profile screen against the fake account server: the values shown, checked edits of
 * height, target and weight, a gallery portrait that is cropped and uploaded, and logout. The
 * server's record for the user is kept in stored, and tests poll its fields until the activity's
 * requests reach it. Every test starts from the same signed-in user, whose local profile is
 * written before the activity is built.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovel.phiaccount.ExternalInterface;
import com.google.gson.JsonObject;
import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.ServerTestBase;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;
import com.quarinor.mobilecbb.sport.service.FxService;
import com.quarinor.mobilecbb.sport.tools.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalSettingsActivityTest extends ServerTestBase {
    /**
     * The fake server's JSON record for the user, whose fields change as the activity's uploads
     * arrive.
     */
    private JsonObject stored;
    private PersonalSettingsActivity profile;

    @Before
    public void openTheProfile() throws Exception {
        signIn(USER_ID);
        stored = knownUser(USER_ID, 175, 60, 8000);
        PersonManager manager = PersonManager.getInstance(context);
        PersonInfo info = PersonManager.getPersonInfo();
        info.setName("老王");
        info.setHeight(175);
        info.setWeight(60);
        info.setTarget(8000);
        info.setStatus(1);
        info.setTotalMileage(12000);
        // The local profile is saved before the activity is built, so the screen shows these
        // values when it is created.
        manager.updatePersonInfo(info);
        profile = Robolectric.buildActivity(PersonalSettingsActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a row, types the value into the dialog's edit box, presses OK and drains the looper.
     * The dialog is returned because a refused value leaves it showing.
     */
    private AlertDialog enter(int row, String value) {
        profile.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.custom_edittext)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void profile_isShown_editsAreCheckedSavedAndSent() throws Exception {
        assertEquals("老王", text(R.id.user_name));
        assertEquals(context.getString(R.string.profile_settings_height_cm, 175), text(R.id.height_cm_text));
        assertEquals(context.getString(R.string.profile_settings_weight_kg, 60), text(R.id.weight_kg_text));
        assertEquals(context.getString(R.string.profile_settings_target_steps, 8000), text(R.id.target_text));
        assertEquals(USER_ID, text(R.id.user_id));
        assertEquals("12000", text(R.id.total_mileage));

        // 300 is outside the accepted height range, so the dialog stays open, the scope toast
        // appears and the stored height remains 175.
        AlertDialog refused = enter(R.id.height_cm, "300");
        assertTrue(refused.isShowing());
        assertEquals(context.getString(R.string.profile_settings_height_scope), ShadowToast.getTextOfLatestToast());
        assertEquals(175, PersonManager.getPersonInfo().getHeight());

        // 182 is accepted: the dialog closes, the local profile changes at once and the server
        // record follows later.
        AlertDialog accepted = enter(R.id.height_cm, "182");
        assertFalse(accepted.isShowing());
        assertEquals(182, PersonManager.getPersonInfo().getHeight());
        await(() -> stored.get("height").getAsInt() == 182);

        // A target of 500 is refused in the same way, with its own scope toast.
        assertTrue(enter(R.id.target, "500").isShowing());
        assertEquals(context.getString(R.string.profile_settings_target_scope), ShadowToast.getTextOfLatestToast());
        enter(R.id.weight_kg, "58");
        await(() -> stored.get("weight").getAsInt() == 58);
    }

    @Test
    public void portrait_fromTheGallery_isCroppedAndUploaded() throws Exception {
        // The test writes the cropped picture to this path, built from the SD path and the
        // signed-in user's id.
        File header = new File(FileUtils.getSDPath() + "/QuariNorSport/cache/image/" + USER_ID + "/header.jpg");
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        // One fake gallery entry is registered for the pick intent and another for the crop of the
        // chosen image, so the package manager resolves both.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.camera.action.CROP").setDataAndType(chosen, "image/*"), gallery);

        profile.findViewById(R.id.user_image).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = findList(choose.getWindow().getDecorView());
        // Clicking item 1 of the choice dialog starts an activity for result, which is captured as
        // pick.
        items.performItemClick(items.getChildAt(1), 1, 1);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 9, 8, 7};
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        // Returning the chosen image makes the activity start the crop, again for result.
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Files.write(header.toPath(), picture); // what the crop writes
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // After the upload, the server record holds a url_pic path, and the file served at that
        // path must match the bytes written.
        await(() -> stored.get("url_pic") != null && !stored.get("url_pic").isJsonNull());
        assertArrayEquals(picture, server.file("/" + stored.get("url_pic").getAsString()));
    }

    /**
     * Searches the view tree depth first and returns the first ListView it meets, or null if there
     * is none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void logout_syncsFirst_thenRemovesTheAccountAndData_andReturnsToLogin() throws Exception {
        String today = AccessData.getdata("yyyy-MM-dd");
        CalorieInfoValue unsent = new CalorieInfoValue(context);
        unsent.setCreateTime(today);
        unsent.setFrequency(4321, true);
        new AccessData(context).getCalorieInfoValueDao().create(unsent);
        // The service is running here so that the final check can see logout stop it.
        Robolectric.buildService(FxService.class).create();

        profile.findViewById(R.id.login_btn).performClick();

        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null);
        // The unsent 4321 steps are already on the server by the time the confirmation dialog
        // shows, so the sync runs before the user confirms.
        assertEquals(4321.0, server.sport.steps.get(USER_ID).get(today)[0], 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming removes the account, deletes today's step rows, sets the profile status to 0,
        // stops FxService and opens the login screen.
        assertFalse(new ExternalInterface(context).hasUser());
        assertTrue(new AccessData(context).getCalorieInfoValue(today).isEmpty());
        assertEquals(0, PersonManager.getPersonInfo().getStatus());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(new ComponentName(context, FxService.class), stopped.getComponent());
        assertEquals(SportLoginActivity.class.getName(), nextIntent(profile, SportLoginActivity.class).getComponent().getClassName());
    }
}
