/*
 * Drives the launch flow through Robolectric, which only records the screens and services the app
 * starts, so each test builds the next screen itself with next or nextIntent. The first test
 * covers a new user: Splash opens the login screen, the account web page is fed a real stub login,
 * and the user ends in the welcome wizard. The second covers an offline login button. The third
 * covers a known user, whose main screen is filled with steps, distance and weather from a local
 * row, a simulated fix and the stub server, and whose drawer entries each open their screen.
 */
package com.quarinor.mobilecbb.sport;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.dranovel.phiaccount.WebAppInterface;
import com.dranovel.phiaccount.account.AccountCons;
import com.dranovel.phiaccount.activity.WebViewActivity;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;
import com.quarinor.mobilecbb.sport.ui.PersonalSettingsActivity;
import com.quarinor.mobilecbb.sport.ui.SettingActivity;
import com.quarinor.mobilecbb.sport.ui.SportLoginActivity;
import com.quarinor.mobilecbb.sport.ui.WelcomeActivity;
import com.quarinor.mobilecbb.sport.ui.LabsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends ServerTestBase {

    @Test
    public void firstStart_login_thenNewUserGoesToTheWelcomeWizard() throws Exception {
        // register returns the new account id, which is checked at the end against what the
        // account library stores.
        String id = server.account.register("13900000001", "pw", "新跑者");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Built from the intent Splash started, so the login screen gets the same extras it would
        // on a device.
        ActivityController<SportLoginActivity> login =
                Robolectric.buildActivity(SportLoginActivity.class, nextIntent(splash, SportLoginActivity.class)).setup();

        login.get().findViewById(R.id.sport_login_btn).performClick();
        // The login button starts the web page for a result, and the page's intent carries the
        // login address under "url".
        Intent page = shadowOf(login.get()).getNextStartedActivityForResult().intent;
        shadowOf(login.get()).getNextStartedActivity(); // the same start, which the list of started screens holds too
        assertEquals(AccountCons.LOGIN_URI, page.getStringExtra("url"));
        // Pausing and stopping the login screen here, then restarting it after the login, stands
        // in for the screen sitting behind the web page and coming back; on its return it moves on
        // to the wizard.
        login.pause().stop();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The stub's reply to the phone and password is passed to the bridge's loginSuccess, as
        // the page script would do, and that stores the account.
        WebAppInterface.getInstance(web).loginSuccess(submit("generalunify/login", "phone=13900000001&password=pw"));
        login.restart().start().resume();

        // No profile was seeded for this new id, so the app opens the welcome wizard rather than
        // the main screen.
        next(login.get(), WelcomeActivity.class);
        assertEquals(id, new com.dranovel.phiaccount.ExternalInterface(context).getQuarinorId());
    }

    @Test
    public void noNetwork_theLoginButtonsSaySo() {
        // A null active network is how the app sees being offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SportLoginActivity login = Robolectric.buildActivity(SportLoginActivity.class).setup().get();

        login.findViewById(R.id.sport_login_btn).performClick();

        // The button only shows the refresh text as a toast and starts nothing.
        assertEquals(context.getString(R.string.refresh), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void knownUser_goesToTheMainScreen_withTodaysStepsWalksRunsAndWeather() throws Exception {
        signIn(USER_ID);
        // The server-side profile is 175 cm and 60 kg, and the weather entry's "9" is what the
        // temperature view is later expected to start with.
        knownUser(USER_ID, 175, 60, 8000);
        server.weather.put("海淀", 7, "小雨", "9", "优");
        AccessData data = new AccessData(context);
        CalorieInfoValue today = new CalorieInfoValue(context);
        // Today's row holds 2000 steps, which the home screen shows.
        today.setCreateTime(AccessData.getdata("yyyy-MM-dd"));
        today.setFrequency(2000, true);
        data.getCalorieInfoValueDao().create(today);
        // Every geocoder lookup answers with this place, so the place found from the fix matches
        // the weather entry above.
        ShadowPlaceGeocoder.setPlace("北京市", "北京市", "海淀区");

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(39.96);
        fix.setLongitude(116.30);
        // The fix is simulated only after the main screen exists, so its location listeners are
        // registered and receive it.
        shadowOf((android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);

        // The weather service only runs when started by hand, because Robolectric records service
        // starts without running them.
        runStartedService(com.quarinor.mobilecbb.sport.service.WeatherInfoService.class);
        TextView steps = main.findViewById(R.id.home_img_text_1);
        await(() -> "2000".equals(steps.getText().toString()));
        // 2000 steps at the 70 cm step length of a 175 cm profile is 1400 m, shown as 1.4;
        // anything that is not a digit or point, such as the unit, is stripped first.
        assertEquals("1.4", ((TextView) main.findViewById(R.id.home_step_mileage)).getText().toString().replaceAll("[^0-9.]", ""));
        TextView weather = main.findViewById(R.id.temperature_info);
        await(() -> weather.getText().toString().startsWith("9"));

        // Each click records a start, and each assert takes it from the list, so the next assert
        // reads the following click's screen.
        main.findViewById(R.id.drawer_btn).performClick();
        main.findViewById(R.id.drawer_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.name).performClick();
        assertEquals(PersonalSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.drawer_labs).performClick();
        assertEquals(LabsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.drawer_welcome).performClick();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The welcome entry stays visible for a user who already has a profile.
        assertTrue(main.findViewById(R.id.drawer_welcome).getVisibility() == View.VISIBLE);
    }
}
