/*
 * Starts a fresh stub server before each test and stops it after, and adds helpers for
 * server-backed tests. One helper stores a signed-in account in the app's account manager, one
 * posts a form to the stub's account pages the way their script would, and one seeds a profile the
 * server already holds. JUnit runs the superclass @Before first, so the app reset in SportTestBase
 * happens before the server starts. Server state such as seeded users lasts for one test only.
 */
package com.quarinor.mobilecbb.sport;

import com.dranovel.phiaccount.account.AccountMgr;
import com.dranovel.phiaccount.account.AuthInfo;
import com.dranovel.phiaccount.account.User;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/** Tests against the local replacement server, with a signed-in account. */
public abstract class ServerTestBase extends SportTestBase {
    /**
     * One fixed id used by both signIn and knownUser, so the stored account and the server profile
     * match.
     */
    protected static final String USER_ID = "10086";
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for each test, so users and traces never carry over between tests.
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        // @After runs even when the test fails, so the server is stopped either way.
        server.stop();
    }

    /** Stores the account as the login page's bridge does. */
    protected void signIn(String id) {
        // Nickname, portrait and access token are all built from the id, so each id gets its own
        // token; finishLogin stores the user in the AccountMgr singleton, which SportTestBase
        // clears after each test.
        User user = new User();
        user.setQuarinorId(id);
        user.setNickname("跑者");
        user.setFigureurl("https://cloud.account.example/mobile-user/portrait/" + id + ".jpg");
        AuthInfo auth = new AuthInfo();
        auth.setAccessToken("token-" + id);
        user.setAuthInfo(auth);
        AccountMgr.getUniqueInstance(context).finishLogin(user);
    }

    /** What the account pages' script does: posts the form, and hands back the reply it gives the bridge. */
    protected static String submit(String page, String form) throws Exception {
        // setDoOutput makes this a POST with the form as its body; getInputStream throws on an
        // error status, so a rejected form fails the test here.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL("https://cloud.account.example/mobile-user/" + page).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** A profile the server already holds. */
    protected JsonObject knownUser(String id, int height, int weight, int target) {
        // Status 1 is read back as a known user, against 0 for an unknown one. The returned object
        // is the one the server holds, so a test can watch the server change it.
        JsonObject user = new JsonObject();
        user.addProperty("id", 7);
        user.addProperty("status", 1);
        user.addProperty("distance", 12000);
        user.addProperty("weight", weight);
        user.addProperty("height", height);
        user.addProperty("nickname", "老王");
        user.addProperty("gender", 0);
        user.addProperty("target", target);
        user.addProperty("start_time", "2026-01-01");
        user.add("server_time_pic", null);
        user.add("url_pic", null);
        // Keyed by account id, which user/get looks up.
        server.sport.users.put(id, user);
        return user;
    }
}
