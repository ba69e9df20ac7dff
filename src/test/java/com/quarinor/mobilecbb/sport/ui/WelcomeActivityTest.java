/*
 * Drives the welcome wizard under Robolectric through its sex, height, weight and daily-target
 * steps. It clicks buttons and sends synthetic touches to the two rulers and the target picker. It
 * then checks that the main screen is opened and the wizard finishes, that the choices are stored
 * in the person profile, and that the same values reach the test server. The main looper is idled
 * after each page change so the next page's views exist before they are looked up.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.quarinor.mobilecbb.sport.MainActivity;
import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.ServerTestBase;
import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends ServerTestBase {

    /**
     * Sends one synthetic touch at x 10 and the given y, with the down time and event time both
     * set to now.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void wizard_savesSexHeightWeightTarget_sendsThem_andOpensTheMainScreen() throws Exception {
        signIn(USER_ID);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        welcome.findViewById(R.id.choose_girl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View height = welcome.findViewById(R.id.height_birthruler);
        // The ruler is scrolled directly and then given a move event, so the value the wizard
        // reads comes from the scroll offset set here; the later height assertion of 180 depends
        // on this offset.
        height.setScrollY(40 * 16);
        touch(height, MotionEvent.ACTION_MOVE, 10);
        welcome.findViewById(R.id.welcome_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View weight = welcome.findViewById(R.id.weight_birthruler);
        weight.setScrollX(30 * 16);
        touch(weight, MotionEvent.ACTION_MOVE, 10);
        welcome.findViewById(R.id.welcome_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = welcome.findViewById(R.id.target_picker_view);
        // Treats the picker as five equal rows; the drag from 3 item heights down to 1 item height
        // down moves the content up by two rows, and the target assertion expects 10000 after it.
        float item = picker.getHeight() / 5f;
        touch(picker, MotionEvent.ACTION_DOWN, 3 * item);
        touch(picker, MotionEvent.ACTION_MOVE, item);
        touch(picker, MotionEvent.ACTION_UP, item);
        welcome.findViewById(R.id.welcome_next_btn).performClick();

        nextIntent(welcome, MainActivity.class);
        assertTrue(welcome.isFinishing());
        // The manager is obtained with the context before the static getPersonInfo is read, as the
        // other tests here do.
        PersonManager.getInstance(context);
        PersonInfo info = PersonManager.getPersonInfo();
        // Choosing the girl button is stored locally as sex false and is sent to the server as
        // gender 0.
        assertEquals(false, info.getSex());
        assertEquals(180, info.getHeight());
        assertEquals(50, info.getWeight());
        assertEquals(10000, info.getTarget());
        // The profile upload finishes off the test thread, so this polls until the fake server has
        // an entry for the user.
        await(() -> server.sport.users.containsKey(USER_ID));
        JsonObject sent = server.sport.users.get(USER_ID);
        assertEquals(0, sent.get("gender").getAsInt());
        assertEquals(180, sent.get("height").getAsInt());
        assertEquals(50, sent.get("weight").getAsInt());
        assertEquals(10000, sent.get("target").getAsInt());
    }
}
