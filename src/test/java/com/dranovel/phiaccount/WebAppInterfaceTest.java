/*
 * Robolectric tests of the WebAppInterface bridge behind WebViewActivity's login page, run against
 * the stub account server from ServerTestBase. Most tests register a user, open the login page and
 * pass submit's reply for the login form into loginSuccess. They then check the outcome through
 * AccountManager, ExternalInterface or the latest toast. The tests also cover refusing a login URL
 * on a foreign host, and updating or deleting the stored account.
 */
package com.dranovel.phiaccount;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.dranovel.phiaccount.account.AccountCons;
import com.dranovel.phiaccount.activity.WebViewActivity;
import com.quarinor.mobilecbb.sport.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebAppInterfaceTest extends ServerTestBase {

    /**
     * Builds the page through setup(), so it has been created, started and resumed before the
     * bridge is called.
     */
    private WebViewActivity openLoginPage() {
        Intent intent = new Intent(context, WebViewActivity.class).putExtra("url", AccountCons.LOGIN_URI);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void signIn_storesTheAccount_andReportsTheUser() throws Exception {
        String id = server.account.register("13800000001", "secret", "晨跑者");
        WebViewActivity page = openLoginPage();
        // Makes the later isFinishing check meaningful: the page must stay open until the login
        // succeeds.
        assertFalse(page.isFinishing());

        String reply = submit("generalunify/login", "phone=13800000001&password=secret");
        WebAppInterface.getInstance(page).loginSuccess(reply);

        assertTrue(page.isFinishing());
        // A single stored account shows the reply was saved once, with the server id inside its
        // account_data.
        Account[] accounts = AccountManager.get(context).getAccountsByType("PhiAccount");
        assertEquals(1, accounts.length);
        assertTrue(AccountManager.get(context).getUserData(accounts[0], "account_data").contains(id));
        ExternalInterface user = new ExternalInterface(context);
        assertTrue(user.hasUser());
        assertEquals(id, user.getQuarinorId());
        assertEquals("晨跑者", user.getNickName());
        assertEquals(server.account.byId(id).get("figureurl"), user.getPortrait());
    }

    @Test
    public void wrongPassword_storesNothing_andShowsTheReason() throws Exception {
        server.account.register("13800000001", "secret", "晨跑者");
        WebViewActivity page = openLoginPage();

        WebAppInterface.getInstance(page).loginSuccess(submit("generalunify/login", "phone=13800000001&password=nope"));

        // A failed reply must leave no account behind.
        assertFalse(new ExternalInterface(context).hasUser());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginPage_onAnotherHostIsRefused() {
        Intent intent = new Intent(context, WebViewActivity.class).putExtra("url", "http://elsewhere.example/mobile-user/generalunify/tologin");
        // The same login path on a different host makes the page finish during setup instead of
        // loading.
        assertTrue(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void updateInfo_changesOnlyThatUser_deleteRemovesTheAccount() throws Exception {
        String id = server.account.register("13800000001", "secret", "晨跑者");
        WebViewActivity page = openLoginPage();
        WebAppInterface bridge = WebAppInterface.getInstance(page);
        bridge.loginSuccess(submit("generalunify/login", "phone=13800000001&password=secret"));
        ExternalInterface user = new ExternalInterface(context);

        // An id that is not the signed-in user's is ignored, so the nickname stays unchanged.
        bridge.getUpdateInfo("99999", "nickname", "别人");
        assertEquals("晨跑者", user.getNickName());
        bridge.getUpdateInfo(id, "nickname", "夜跑者");
        assertEquals("夜跑者", user.getNickName());
        bridge.getUpdateInfo(id, "figureurl", "https://cloud.account.example/mobile-user/portrait/new.png");
        assertEquals("https://cloud.account.example/mobile-user/portrait/new.png", user.getPortrait());

        bridge.deleteAccount();
        // Idles the main looper so that anything deleteAccount posts there runs before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(user.hasUser());
    }
}
