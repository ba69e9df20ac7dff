/*
 * Checks GetHistoryData's profile traffic against the stub. It covers reading a known user's
 * profile into PersonManager, the new-user case, a history reply without records, adding and then
 * editing a profile, and uploading and then downloading the portrait file. Replies land on the
 * main looper, so each test uses await on server state or on PersonManager.
 */
package com.quarinor.mobilecbb.sport.net;

import com.google.gson.JsonObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quarinor.mobilecbb.sport.ServerTestBase;
import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.tools.FileUtils;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class GetHistoryDataTest extends ServerTestBase {

    /** user/get as the launch screen makes it; hands back whether ReqUserGet accepted the reply. */
    private Boolean userGet(String id) throws Exception {
        // Stays null until onSuccess runs, so await also fails the test if the request never
        // succeeds.
        final AtomicReference<Boolean> accepted = new AtomicReference<>();
        RequestParams params = new RequestParams();
        params.put("userId", id);
        HttpUtil.doPost("https://pedometer.example/Pedometer/user/get", params, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                accepted.set(GetHistoryData.ReqUserGet(response, context));
            }
        });
        await(() -> accepted.get() != null);
        return accepted.get();
    }

    @Test
    public void knownUser_profileIsStored() throws Exception {
        signIn(USER_ID);
        knownUser(USER_ID, 180, 72, 9000);

        assertTrue(userGet(USER_ID));

        // The manager is created before the static getPersonInfo is read.
        PersonManager.getInstance(context);
        PersonInfo info = PersonManager.getPersonInfo();
        assertEquals(180, info.getHeight());
        assertEquals(72, info.getWeight());
        assertEquals(9000, info.getTarget());
        assertEquals("老王", info.getName());
        // Gender 0 reads back as false.
        assertFalse(info.getSex());
        assertEquals(1, info.getStatus());
        assertEquals(7, info.getId());
        // The seeded distance of 12000 becomes the total mileage, as a long.
        assertEquals(12000L, info.getTotalMileage());
    }

    @Test
    public void unknownUser_isNew() throws Exception {
        signIn(USER_ID);

        // With no profile seeded, the reply is still accepted, and status 0 marks the user as new.
        assertTrue(userGet(USER_ID));

        PersonManager.getInstance(context);
        assertEquals(0, PersonManager.getPersonInfo().getStatus());
    }

    @Test
    public void history_replyWithoutRecords_isAnEmptyYear() throws Exception {
        // A status 1 reply with no records is accepted and still stores one row for that year.
        assertTrue(GetHistoryData.getMonthData(new JSONObject("{\"status\":1}"), context, true, "2025"));
        assertEquals(1, new com.quarinor.mobilecbb.sport.data.AccessData(context).getCalorieInfoServerDownYearValue("2025").size());
    }

    @Test
    public void profile_savedForNewUser_updatedForKnownOne() throws Exception {
        signIn(USER_ID);
        setProfile(168, 55, 6000);

        // The profile set just above is sent; the server shows it once the user's key appears.
        GetHistoryData.ReqUserAdd(context);
        await(() -> server.sport.users.containsKey(USER_ID));
        JsonObject saved = server.sport.users.get(USER_ID);
        assertEquals(168, saved.get("height").getAsInt());
        assertEquals(55, saved.get("weight").getAsInt());
        assertEquals(6000, saved.get("target").getAsInt());

        // Weight and target change while height stays the same. The edit updates the same object
        // the server already holds, so saved can be watched directly.
        setProfile(168, 53, 7000);
        GetHistoryData.ReqUserEdit(context);
        await(() -> saved.get("target").getAsInt() == 7000); // the server sets it last
        assertEquals(53, saved.get("weight").getAsInt());
    }

    @Test
    public void portrait_uploadedThenDownloadedToTheCache() throws Exception {
        signIn(USER_ID);
        knownUser(USER_ID, 175, 65, 5000);
        // The portrait is cached per user id under the SD path; the parent folders are created
        // first.
        File header = new File(FileUtils.getSDPath() + "/QuariNorSport/cache/image/" + USER_ID + "/header.jpg");
        header.getParentFile().mkdirs();
        // A short byte sequence, compared byte for byte after each transfer.
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5};
        Files.write(header.toPath(), picture);
        PersonManager.getInstance(context);

        GetHistoryData.ReqUserPic(context);
        // The portrait URL reads as the string "null" until the upload reply sets it.
        await(() -> !"null".equals(PersonManager.getPersonInfo().getPortraitURL()));
        String url = PersonManager.getPersonInfo().getPortraitURL();
        // The server files the upload under the URL's path, which is the URL with the host prefix
        // removed.
        assertArrayEquals(picture, server.file(url.substring("https://fitness-api.example".length())));

        assertTrue(header.delete());
        // The cached file is deleted so that this call has to download the portrait again.
        server.chunked = true; // no length given
        GetHistoryData.ReqUserPic(context);
        // Waits for the file to appear, then for its contents.
        await(header::exists);
        // The file is sized first and filled after, so the wait is for its bytes.
        await(() -> java.util.Arrays.equals(picture, Files.readAllBytes(header.toPath())));
        assertNotNull(url);
    }
}
