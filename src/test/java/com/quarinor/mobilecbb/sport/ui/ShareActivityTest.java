/*
 * Checks the share card end to end under Robolectric. A stored profile and one day record of
 * today's steps feed the card, and its texts are compared with the app's own formatted strings.
 * The test then taps the share button and picks the WeChat timeline entry in the dialog that
 * opens.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.SportTestBase;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShareActivityTest extends SportTestBase {

    @Test
    public void shareCard_showsTodayAgainstTheTarget_andSharesThroughWeChat() throws Exception {
        // The last argument, 8000, is the daily target that the card is expected to print through
        // day_target.
        setProfile(175, 60, 8000);
        CalorieInfoValue today = new CalorieInfoValue(context);
        today.setCreateTime(AccessData.getdata("yyyy-MM-dd"));
        // 9000 steps against a target of 8000 is what puts the card in its over-target state. 6.3
        // km for 9000 steps works out to 0.7 m a step.
        today.setFrequency(9000, true);
        new AccessData(context).getCalorieInfoValueDao().create(today);

        ShareActivity card = Robolectric.buildActivity(ShareActivity.class).setup().get();

        assertEquals(context.getString(R.string.day_target, 8000), ((TextView) card.findViewById(R.id.share_step_target)).getText().toString());
        assertEquals(context.getString(R.string.share_excess_target_status), ((TextView) card.findViewById(R.id.share_target_status)).getText().toString());
        assertEquals(context.getString(R.string.share_accumulative_kilometer, 6.3), ((TextView) card.findViewById(R.id.share_accumulative_kilometer)).getText().toString());

        card.findViewById(R.id.share_btn).performClick();
        // The share dialog exists only after the main looper has run the work queued by the click.
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.share_to_wx_timeline);
        sheet.performClick();
        // No WeChat client is present in the test environment, so the expected result of the tap
        // is this toast, not a share.
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
    }
}
