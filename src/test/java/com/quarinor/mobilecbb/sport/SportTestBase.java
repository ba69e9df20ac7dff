/*
 * Base of every test here. It runs under SportTestRunner and clears the app's static singletons
 * and nineoldandroids' per-thread animation state before and after each test through reflection,
 * so no state leaks from one test into the next. await pumps the main looper until a condition
 * holds. nextIntent, next and runStartedService build on await to follow the screens and services
 * the app starts, since Robolectric only records those starts.
 */
package com.quarinor.mobilecbb.sport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: a fresh app, with the app's static singletons reset between tests. */
@RunWith(SportTestRunner.class)
public abstract class SportTestBase {
    /**
     * Pairs of class name and static field, each set to null. A class that cannot be loaded is
     * skipped, but a field that is missing throws and fails the set-up. A class listed twice has
     * each of its fields handled separately.
     */
    private static final String[][] SINGLETONS = {
            {"com.quarinor.mobilecbb.sport.orm.DatabaseHelper", "mHelper"},
            {"com.quarinor.mobilecbb.sport.orm.model.TraceDataManager", "mTraceDataManager"},
            {"com.quarinor.mobilecbb.sport.model.PersonManager", "uniqueInstance"},
            {"com.dranovel.phiaccount.account.AccountMgr", "uniqueInstance"},
            {"com.quarinor.mobilecbb.update.sdk.DownloadManager", "sInstance"},
            {"com.quarinor.mobilecbb.update.sdk.DownloadManager", "mLooper"},
            {"com.quarinor.mobilecbb.update.sdk.widget.PhiDialogBuilder", "instance"},
            {"com.dranovel.phiaccount.WebAppInterface", "uniqueInstance"},
            {"com.dranovel.phiaccount.tools.HeadPortraitTool", "uniqueInstance"},
            {"com.dranovel.phiaccount.account.AccountUtils", "accountAyncTask"},
            {"com.quarinor.mobilecbb.sport.HomeFragment", "mInstance"},
            {"com.quarinor.mobilecbb.sport.model.SettingPersonManager", "mSettingUniqueInstance"},
            {"com.quarinor.mobilecbb.sport.tools.TTSManager", "sInstance"},
            {"com.quarinor.mobilecbb.sport.service.FxService", "mTimer"},
    };

    /**
     * The application context, fetched again for each test.
     */
    protected Context context;

    @Before
    public void setUpApp() throws Exception {
        // The reset comes first, so no singleton built during an earlier test is reused.
        resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDownApp() throws Exception {
        resetSingletons();
    }

    /** Stores a profile as the app's profile screen would. */
    protected void setProfile(int height, int weight, int target) {
        // getInstance is called before the static getPersonInfo, in the same order the tests use;
        // updatePersonInfo then stores the edited profile.
        PersonManager manager = PersonManager.getInstance(context);
        PersonInfo info = PersonManager.getPersonInfo();
        info.setHeight(height);
        info.setWeight(weight);
        info.setTarget(target);
        manager.updatePersonInfo(info);
    }

    /** Runs the main looper until the condition holds (network replies and AsyncTasks land there). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Fails after 15 seconds. Each round idles the main looper and only then checks the
        // condition, so queued work runs even when the condition already holds. The 20 ms sleep
        // gives network threads time to post their replies.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits for the screen an activity (or the app) opens, checks it, and hands back its intent. */
    protected static Intent nextIntent(Activity from, Class<? extends Activity> expected) throws Exception {
        // A one-element array, because the lambda cannot assign a local. Each poll takes the
        // activity's next recorded start, or else the application's, for starts made through the
        // app context.
        Intent[] next = new Intent[1];
        await(() -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            next[0] = intent;
            return intent != null;
        });
        // The first start found must be the expected screen; any other screen fails here rather
        // than being skipped.
        org.junit.Assert.assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Opens the screen an activity opens, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        // setup takes the new activity through create, start and resume, as the system would.
        return Robolectric.buildActivity(expected, nextIntent(from, expected)).setup().get();
    }

    /** Runs the next service of that type the app started, as the system would; other starts are skipped. */
    protected static <T extends android.app.Service> T runStartedService(Class<T> type) throws Exception {
        // Each poll drains every recorded service start and drops those of other types for good,
        // stopping at the first one of this type.
        Intent[] found = new Intent[1];
        await(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        // The service is created and given one start command with flags 0 and start id 1.
        return Robolectric.buildService(type, found[0]).create().startCommand(0, 1).get();
    }

    private static void resetSingletons() throws Exception {
        // Static flags and listeners that the field list does not cover are reset through the
        // app's own setters.
        com.quarinor.mobilecbb.sport.net.GetHistoryData.setmToserver(false);
        com.quarinor.mobilecbb.update.sdk.UpdateAgent.setUpdateListener(null);
        com.quarinor.mobilecbb.update.sdk.UpdateAgent.setDialogListener(null);
        // nineoldandroids keeps its running animations and their handler per thread.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        // Removing the thread's handler makes the next test build a new one on its own main
        // looper.
        Field handler = com.nineoldandroids.animation.ValueAnimator.class.getDeclaredField("sAnimationHandler");
        handler.setAccessible(true);
        ((ThreadLocal<?>) handler.get(null)).remove();
        for (String[] singleton : SINGLETONS) {
            Field field;
            try {
                field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            } catch (ClassNotFoundException e) {
                continue;
            }
            field.setAccessible(true);
            // A Timer is cancelled before it is dropped, so its thread stops firing into the next
            // test.
            if (field.get(null) instanceof java.util.Timer) {
                ((java.util.Timer) field.get(null)).cancel();
            }
            // Nulling the field makes the next getInstance build a fresh object with the new
            // context.
            field.set(null, null);
        }
    }
}
