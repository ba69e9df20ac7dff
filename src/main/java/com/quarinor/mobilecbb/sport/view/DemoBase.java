/*
 * Runs the default back handling, then replaces the closing transition with the move_left_in and
 * move_right_out animations.
 */
package com.quarinor.mobilecbb.sport.view;

import android.support.v4.app.FragmentActivity;

import com.quarinor.mobilecbb.sport.R;

/**
 * 图表界面的基类：返回时左右滑出
 */
public abstract class DemoBase extends FragmentActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }
}
