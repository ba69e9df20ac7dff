/*
 * Robolectric test of changing the portrait from the person-info page. After signing in, the
 * chooser from updatePortrait leads to a gallery pick and then a crop. The cropped bitmap is
 * uploaded, and the stored portrait url changes to the one the server now holds, with the file
 * present on the server.
 */
package com.dranovel.phiaccount.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.dranovel.phiaccount.ExternalInterface;
import com.dranovel.phiaccount.WebAppInterface;
import com.dranovel.phiaccount.account.AccountCons;
import com.dranovel.phiaccount.activity.WebViewActivity;
import com.quarinor.mobilecbb.sport.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class HeadPortraitToolTest extends ServerTestBase {

    @Test
    public void chosenAndCroppedPicture_isUploaded() throws Exception {
        String id = server.account.register("13800000003", "pw", "骑手");
        Intent login = new Intent(context, WebViewActivity.class).putExtra("url", AccountCons.LOGIN_URI);
        WebAppInterface.getInstance(Robolectric.buildActivity(WebViewActivity.class, login).setup().get())
                .loginSuccess(submit("generalunify/login", "phone=13800000003&password=pw"));
        // Recorded before the change so that the wait below can detect the new url.
        String before = new ExternalInterface(context).getPortrait();
        Intent info = new Intent(context, WebViewActivity.class).putExtra("url", AccountCons.PORTRAIT_URI + "?phicommid=" + id);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, info).setup().get();

        WebAppInterface.getInstance(page).updatePortrait();
        AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 is the one that starts the gallery pick, as the ACTION_PICK check below asserts.
        shadowOf(choose).clickOnItem(1);
        Intent gallery = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Delivering the picked image uri as the result is what makes the page start the crop.
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));

        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        // The crop result carries a 150 by 150 bitmap filled with red in its data extra, and the
        // upload starts from this result.
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        await(() -> !before.equals(new ExternalInterface(context).getPortrait()));
        String after = new ExternalInterface(context).getPortrait();
        assertEquals(server.account.byId(id).get("figureurl"), after);
        // Strips the server host prefix to get the path the uploaded file was stored under.
        assertNotNull(server.file(after.substring("https://cloud.account.example".length())));
        assertNotEquals(before, after);
    }
}
