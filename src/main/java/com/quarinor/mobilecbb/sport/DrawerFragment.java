/*
 * Fragment for the side drawer's menu. It inflates the drawer layout, binds its views and click
 * handlers through ViewUtils, and shows the user's name and round portrait. Once the activity is
 * created, it places the HomeFragment singleton into R.id.container. The host activity must call
 * setUp with the drawer view id, the content view id and the DrawerLayout. Before that,
 * isDrawerOpen returns false, toggle does nothing, and the lock-mode setters have no layout to act
 * on. The listener installed by setUp animates the content and the drawer together as the drawer
 * slides, and it tells HomeFragment when a drag begins.
 */
package com.quarinor.mobilecbb.sport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranovel.phiaccount.ExternalInterface;
import com.nineoldandroids.view.ViewHelper;
import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.tools.AsyncImageCache;
import com.quarinor.mobilecbb.sport.tools.BitmapUtils;
import com.quarinor.mobilecbb.sport.tools.DensityUtils;
import com.quarinor.mobilecbb.sport.tools.FileUtils;
import com.quarinor.mobilecbb.sport.ui.LabsActivity;
import com.quarinor.mobilecbb.sport.ui.PersonalSettingsActivity;
import com.quarinor.mobilecbb.sport.ui.SettingActivity;
import com.quarinor.mobilecbb.sport.ui.WelcomeActivity;
import com.quarinor.mobilecbb.sport.view.DrawerLayout;
import com.quarinor.mobilecbb.sport.view.RippleLayout;
import com.umeng.analytics.MobclickAgent;
import com.viewinject.ViewUtils;
import com.viewinject.annotation.ViewInject;
import com.viewinject.annotation.event.OnClick;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

public class DrawerFragment extends Fragment {
	public static final String TAG = "Sport:DrawerFragment";
	/**
	 * The HomeFragment singleton; it is shown in the container and notified when a drag starts.
	 */
	private HomeFragment homeFragment;
	/**
	 * Set only by setUp; null until then.
	 */
	private DrawerLayout mDrawerLayout;
	private View mContainerView;

	private Context mContext;

	private DrawerLayout.DrawerListener mDrawerToggle;
	private View mDrawerParent;

	@ViewInject(R.id.portrait_layout)
	private RippleLayout mPortraitLayout;
	@ViewInject(R.id.portrait)
	private ImageView mPortrait;
	@ViewInject(R.id.name)
	private TextView mNameView;

	@ViewInject(R.id.drawer_default_message)
	private View defaultMessageView;

	@ViewInject(R.id.drawer_account)
	private View accountView;
	@ViewInject(R.id.drawer_setting)
	private View settingView;
	@ViewInject(R.id.drawer_welcome)
	private View welcomeView;

	private PersonManager mManager;
	/**
	 * Reloaded from PersonManager on every onResume.
	 */
	PersonInfo personInfo;

	/**
	 * The name, the portrait and the account point all open personal settings.
	 */
	@OnClick({ R.id.name, R.id.portrait, R.id.account_point })
	public void enterAccount(View v) {
		Intent intent = new Intent();
		intent.setClass(mContext, PersonalSettingsActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.drawer_default_message)
	public void enterUserMessage(View v) {
		Intent intent = new Intent();
		intent.setClass(mContext, PersonalSettingsActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.drawer_setting)
	public void enterSetting(View v) {
		Intent mShareIntent = new Intent();
		mShareIntent.setClass(mContext, SettingActivity.class);
		startActivity(mShareIntent);
	}

	@OnClick(R.id.drawer_welcome)
	public void enterWelcome(View v) {
		Intent mAboutIntent = new Intent();
		mAboutIntent.setClass(mContext, WelcomeActivity.class);
		startActivity(mAboutIntent);

	}

	@OnClick(R.id.drawer_labs)
	public void enterLabs(View v) {
		Intent intent = new Intent(getActivity(), LabsActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is kept rather than the activity, so the stored reference does
		// not tie this fragment to one activity instance.
		mContext = getActivity().getApplicationContext();
		homeFragment = HomeFragment.getInstance();
		// 友盟测试模式
		MobclickAgent.setCatchUncaughtExceptions(false);
		MobclickAgent.setDebugMode(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This uses the activity's fragment manager, so R.id.container must exist in the
		// activity's layout by now.
		switchFragment(homeFragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.drawer, container, false);
		// Injection must run before the view is returned, so that the @ViewInject fields and
		// @OnClick handlers are bound.
		ViewUtils.inject(this, v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume shows any name or portrait change made in
		// PersonalSettingsActivity after returning.
		refreshUIByAccountState();
	}

	public void refreshUIByAccountState() {
		mManager = PersonManager.getInstance(mContext);
		personInfo = PersonManager.getPersonInfo();
		mNameView.setText(personInfo.getName());
		displayAndRefreshUserPortrait();
	}

	/**
	 * Picks the portrait source in order. First it tries a cached file at <SD
	 * root>/QuariNorSport/cache/image/<quarinor id>/header.jpg. Next it uses portraitURL when that
	 * is neither null nor the literal string "null". Otherwise it shows the default drawable.
	 */
	private void displayAndRefreshUserPortrait() {

		String portraitURL = personInfo.getPortraitURL();
		ExternalInterface externalInterface = new ExternalInterface(mContext);
		String fileUriString = null;
		String rootFilePatch = FileUtils.getSDPath();
		// getSDPath can return null; the local file is then skipped and the URL branch decides.
		if (rootFilePatch != null) {
			String userFilePatch = rootFilePatch + AppConfig.IMAGE_CACHE_PATH + externalInterface.getQuarinorId() + "/" + AppConfig.IMAGE_FILE_NAME;
			// Any error from the existence check is swallowed, leaving fileUriString null so the
			// URL branch is used.
			try {
				boolean isExist = new File(userFilePatch).exists();
				if (isExist) {
					fileUriString = userFilePatch;
				}
			} catch (Exception e) {

			}
		}

		if (fileUriString != null) {
			try {
				FileInputStream in = new FileInputStream(fileUriString);
				Bitmap defaultBmp = BitmapFactory.decodeStream(in);
				in.close();
				// The rounding radius is 49 dp converted to pixels for this screen's density.
				int radius = DensityUtils.dp2px(mContext, 49);
				Bitmap roundBmp = BitmapUtils.getRoundBitmap(defaultBmp, radius);
				mPortrait.setImageBitmap(roundBmp);
			} catch (IOException e) {
				// On a read failure the portrait keeps whatever image it already had.
				e.printStackTrace();
			}
		} else {
			if (portraitURL != null && !portraitURL.equals("null") && mPortrait != null) {
				AsyncImageCache asyncImageCache = AsyncImageCache.from(mContext);
				asyncImageCache.displayPortraitImage(true, false, mPortrait, R.drawable.bj_share_image, 0, 0, new AsyncImageCache.NetworkImageGenerator(portraitURL, portraitURL), false,
						false, true);
			} else {
				mPortrait.setImageResource(R.drawable.bj_share_image);
			}
		}

	}

	private void switchFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		// Replace swaps out any fragment already in the container instead of stacking a second
		// one.
		fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
	}

	/**
	 * Returns true if the drawer fragment is open.
	 */
	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mDrawerParent);
	}

	public void toggle() {

		if (isDrawerOpen()) {
			if (mDrawerLayout != null) {
				mDrawerLayout.closeDrawer(mDrawerParent);
			}
		} else {
			if (mDrawerLayout != null) {
				mDrawerLayout.openDrawer(mDrawerParent);
			}
		}

	}

	/**
	 * These lock-mode setters use mDrawerLayout directly, so setUp must already have supplied a
	 * layout.
	 */
	public void setDrawerLockModeToUnlock() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	public void setDrawerLockModeToLockClose() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void setDrawerLockModeToLockOpen() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
	}

	public void setUp(int fragmentId, int containerId, DrawerLayout drawerLayout) {
		// Both ids are looked up in the activity, so its content view must already be set.
		mDrawerParent = getActivity().findViewById(fragmentId);
		mContainerView = getActivity().findViewById(containerId);
		mDrawerLayout = drawerLayout;
		if (mDrawerLayout != null) {
			// The scrim is fully transparent, so the content is not dimmed; onDrawerSlide fades it
			// instead.
			mDrawerLayout.setScrimColor(0x00000000);
		}

		mDrawerToggle = new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
				// Only the start of a drag is forwarded; the idle and settling states are ignored.
				if (newState == DrawerLayout.STATE_DRAGGING) {
					homeFragment.onDrawerStateChanged();
				}
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// slideOffset runs from 0 (closed) to 1 (open). At 1 the content is scaled to
				// 0.75, has alpha 0.6, and is shifted right by half its width.
				float rate = 1 - 0.25f * slideOffset;
				float alpha = 1 - 0.4f * slideOffset;
				float mainTranslationX = slideOffset * mContainerView.getWidth() * 0.5f;
				ViewHelper.setTranslationX(DrawerFragment.this.mContainerView, mainTranslationX);
				ViewHelper.setScaleX(DrawerFragment.this.mContainerView, rate);
				ViewHelper.setScaleY(DrawerFragment.this.mContainerView, rate);
				ViewHelper.setAlpha(DrawerFragment.this.mContainerView, alpha);

				// The drawer scales from 0.5 to 1 and fades in with alpha equal to slideOffset.
				float sRate = 0.5f + slideOffset * 0.5f;
				// Scaling about the centre moves the drawer's visible edge inward; the shift of
				// width/2 × (sRate−1) undoes that, and subtracting getLeft cancels the layout's
				// own offset. For example, width 600 at offset 0.5 gives sRate 0.75 and a shift of
				// −75 − getLeft. The width is halved with integer division.
				float left = (drawerView.getWidth() / 2) * (sRate - 1) - drawerView.getLeft();
				ViewHelper.setTranslationX(drawerView, left);
				ViewHelper.setScaleX(drawerView, sRate);
				ViewHelper.setScaleY(drawerView, sRate);
				ViewHelper.setAlpha(drawerView, slideOffset);

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				if (!isAdded()) {
					return;
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				if (!isAdded()) {
					return;
				}
			}
		};

		if (mDrawerLayout != null) {
			mDrawerLayout.setDrawerListener(mDrawerToggle);
		}
	}

	/**
	 * Dismissed in onDestroyView if it is showing.
	 */
	private Dialog mDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * shutdownNow in onDestroyView interrupts tasks that are running and drops queued ones.
	 */
	private ExecutorService singleThreadExecutor;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (singleThreadExecutor != null) {
			singleThreadExecutor.shutdownNow();
		}

		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

}
