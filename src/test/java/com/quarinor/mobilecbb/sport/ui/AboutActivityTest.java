/*
 * Opens AboutActivity with a signed-in user, an update published on the fake server and an unsent
 * step row for today. It then follows the update button through UpdateDialogActivity. One press of
 * the dialog's second button is expected to run both the update check and the step sync, and to
 * record today as the check date.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.ServerTestBase;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;
import com.quarinor.mobilecbb.update.sdk.UpdateDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends ServerTestBase {

    @Test
    public void about_showsTheVersion_checkForUpdateRunsTheCheckAndTheStepSync() throws Exception {
        signIn(USER_ID);
        knownUser(USER_ID, 175, 60, 8000);
        server.update.publish("com.quarinor.mobilecbb.sport", "5f3c8e21a9d04b7f", 3, "新版本", new byte[2048]);
        String today = AccessData.getdata("yyyy-MM-dd");
        CalorieInfoValue unsent = new CalorieInfoValue(context);
        unsent.setCreateTime(today);
        // Stores 640 steps for today that have not been sent, so the sync has something to
        // deliver.
        unsent.setFrequency(640, true);
        new AccessData(context).getCalorieInfoValueDao().create(unsent);
        // setup takes the activity through creation and resume, so the version label is already
        // filled in.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals(context.getString(R.string.update_version_name, "1.0"),
                ((TextView) about.findViewById(R.id.version_name)).getText().toString());

        about.findViewById(R.id.update_btn).performClick();
        Intent dialogIntent = nextIntent(about, UpdateDialogActivity.class);
        // The dialog activity is built from the intent the about screen sent, and its dialog is
        // shown during setup.
        Activity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, dialogIntent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.fxlib_dialog_button2).performClick();

        // The test polls until the fake server holds today's entry, whose first value must be the
        // 640 stored above.
        await(() -> server.sport.steps.containsKey(USER_ID) && server.sport.steps.get(USER_ID).containsKey(today));
        assertEquals(640.0, server.sport.steps.get(USER_ID).get(today)[0], 0);
        assertEquals(1, server.update.checks);
        // After the check, the profile's getToUpdatTime value must equal today's date string.
        assertEquals(today, com.quarinor.mobilecbb.sport.model.PersonManager.getPersonInfo().getToUpdatTime());
    }
}
