/*
 * Builds the header of a share picture. It draws a top background image at the origin, a rounded
 * avatar, the user's nickname and today's date over it, and a logo centred near the bottom edge of
 * the canvas. The constructor works out the avatar file path from the account id and picks the
 * nickname, and prepare() turns these into markers for the base class to draw. Subclasses call
 * super.prepare() first and then place their own content below mTopHeight. Once the image is
 * saved, finishCreate() hands the file path to ShareUtils.shareImg.
 */
package com.quarinor.mobilecbb.sport.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dranovel.phiaccount.ExternalInterface;
import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.tools.BitmapUtils;
import com.quarinor.mobilecbb.sport.tools.FileUtils;
import com.quarinor.mobilecbb.sport.tools.ShareUtils;
import com.quarinor.mobilecbb.sport.tools.TimeFormatHelper;

import java.io.File;

/**
 * 顶部较大logo图
 *
 */
public class BaseBigHeaderShareTask extends BaseShareTask {
    /**
     * Height in pixels of the top background image, set in prepare(). Subclasses use it as the y
     * where their content starts, so it is only valid after super.prepare() has run.
     */
    protected int mTopHeight;
    protected Context mContext;
    protected String mHeaderPath;
    protected String mNickName;

    public BaseBigHeaderShareTask(Context context) {
        super(context);
        mContext = context;

        PersonManager.getInstance(context);
        PersonInfo mPerson = PersonManager.getPersonInfo();
        ExternalInterface mExternalInterface = new ExternalInterface(mContext);
        String uid = mExternalInterface.getQuarinorId();
        // Avatar file under the storage cache folder, in one subfolder per account id.
        mHeaderPath = FileUtils.getSDPath()
                + "/QuariNorSport/cache/image/"
                + File.separator
                + uid
                + File.separator
                + "header.jpg";
        mNickName = mPerson.getName();
        // An empty name or the literal text "null" falls back to the app name, so the name marker
        // always has text.
        if (TextUtils.isEmpty(mNickName) || TextUtils.equals("null", mNickName)) {
            mNickName = mContext.getResources().getString(R.string.app_name);
        }
    }

    protected void prepare() {
        super.prepare();
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_top_bg);
        // Added first, so it is drawn first and every later marker paints over it.
        addMarker(bitmap, 0, 0);
        Bitmap headBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bj_share_image);
        File file = new File(mHeaderPath);
        if (file.exists()) {
            // A file that does not decode (cut short, say) keeps the default picture.
            Bitmap fileBitmap = BitmapFactory.decodeFile(mHeaderPath);
            if (fileBitmap != null) {
                headBitmap = fileBitmap;
            }
        }
        int roundCorner = mContext.getResources().getDimensionPixelSize(R.dimen.share_avatar_radius);
        Bitmap imageBitmap = BitmapUtils.getRoundBitmap(headBitmap, roundCorner);
        // The source is recycled once it has been rounded; only the rounded result becomes a
        // marker.
        headBitmap.recycle();
        int top = mContext.getResources().getDimensionPixelSize(R.dimen.share_avatar_margin_top);
        int left = mContext.getResources().getDimensionPixelSize(R.dimen.share_avatar_margin_left);
        addMarker(imageBitmap, left, top);
        String time = TimeFormatHelper.getDateChina();
        int sX = mContext.getResources().getDimensionPixelSize(R.dimen.share_name_x);
        int sY = mContext.getResources().getDimensionPixelSize(R.dimen.share_name_y);
        addMarker(mNickName, sX, sY, mNameSize);
        sX = mContext.getResources().getDimensionPixelSize(R.dimen.share_date_x);
        sY = mContext.getResources().getDimensionPixelSize(R.dimen.share_date_y);
        addMarker(time, sX, sY, mDateSize);
        // Read here while the bitmap is still live, because the draw loop recycles it after
        // prepare() returns.
        mTopHeight = bitmap.getHeight();
        int mMarginBottom = mContext.getResources().getDimensionPixelSize(R.dimen.share_logo_margin_bottom);
        Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo);
        // Centres the logo horizontally: a 1080 px wide canvas and a 300 px logo give x = 390. The
        // y puts the logo's bottom edge mMarginBottom above the canvas bottom.
        sX = (mWidth - logo.getWidth()) / 2;
        sY = mHeight - logo.getHeight() - mMarginBottom;
        addMarker(logo, sX, sY);
    }

    @Override
    protected void finishCreate(Context context, String path) {
        super.finishCreate(context, path);
        // Runs on the main thread with the path returned by doInBackground.
        ShareUtils.shareImg(context, path);
    }

}
