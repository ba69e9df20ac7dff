/*
 * Robolectric tests of the screens around sign-in: the launcher routers and the index page.
 * SplashActivity and MainActivity must send a user without an account to the login page, and a
 * signed-in user to IndexPageActivity. The index page must show the nickname and load the
 * portrait. It must also open the person-info and binding pages with the user's id, and the token
 * where needed, in the url. Finally, it must remove the account once exit is confirmed.
 */
package com.dranovel.phiaccount.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranovel.phiaccount.ExternalInterface;
import com.dranovel.phiaccount.MainActivity;
import com.dranovel.phiaccount.R;
import com.dranovel.phiaccount.SplashActivity;
import com.dranovel.phiaccount.WebAppInterface;
import com.dranovel.phiaccount.account.AccountCons;
import com.quarinor.mobilecbb.sport.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IndexPageActivityTest extends ServerTestBase {

    /**
     * Registers a fresh user on the stub server and signs in through the real login page and
     * bridge, then returns the server id.
     */
    private String signInThroughThePage() throws Exception {
        String id = server.account.register("13800000002", "pw", "跑友");
        Intent login = new Intent(context, WebViewActivity.class).putExtra("url", AccountCons.LOGIN_URI);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, login).setup().get();
        WebAppInterface.getInstance(page).loginSuccess(submit("generalunify/login", "phone=13800000002&password=pw"));
        return id;
    }

    @Test
    public void routers_openTheLoginPageWithoutAnAccount_andTheIndexPageWithOne() throws Exception {
        for (Class<? extends android.app.Activity> router : new Class[]{SplashActivity.class, MainActivity.class}) {
            android.app.Activity activity = Robolectric.buildActivity(router).setup().get();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(AccountCons.LOGIN_URI, next.getStringExtra("url"));
            // The login page that was started must accept its own url and stay open.
            assertFalse(Robolectric.buildActivity(WebViewActivity.class, next).setup().get().isFinishing());
        }
        // Signing in between the loops checks the same routers once without an account and once
        // with one.
        signInThroughThePage();
        for (Class<? extends android.app.Activity> router : new Class[]{SplashActivity.class, MainActivity.class}) {
            android.app.Activity activity = Robolectric.buildActivity(router).setup().get();
            assertEquals(IndexPageActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void indexPage_showsTheUser_opensItsPages_andExitRemovesTheAccount() throws Exception {
        String id = signInThroughThePage();
        Map<String, String> account = server.account.byId(id);
        IndexPageActivity index = Robolectric.buildActivity(IndexPageActivity.class).setup().get();

        assertEquals("跑友", ((TextView) index.findViewById(R.id.index_user_name)).getText().toString());
        ImageView portrait = index.findViewById(R.id.index_portrait);
        // The portrait arrives asynchronously, so the test polls until the ImageView has a
        // drawable.
        await(() -> portrait.getDrawable() != null);

        portrait.performClick();
        // getNextStartedActivity hands out started intents in order, so reading right after each
        // click gets that click's intent.
        String personInfo = shadowOf(index).getNextStartedActivity().getStringExtra("url");
        assertTrue(personInfo.startsWith(AccountCons.PORTRAIT_URI + "?phicommid=" + id));
        // The url must end with the accessToken the stub server holds for this user.
        assertTrue(personInfo.endsWith("accessToken=" + account.get("accessToken")));
        index.findViewById(R.id.index_bind_account).performClick();
        String bind = shadowOf(index).getNextStartedActivity().getStringExtra("url");
        assertTrue(bind.startsWith(AccountCons.THREE_BIND_URI + "?phicommid=" + id));

        index.findViewById(R.id.index_exit_bt).performClick();
        // Exit first asks for confirmation; only the positive button removes the account and
        // closes the page.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(index::isFinishing);
        assertFalse(new ExternalInterface(context).hasUser());
    }
}
