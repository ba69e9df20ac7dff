/*
 * Base activity for the main screens. It adds a helper that shows the R.string.refresh text as a
 * short toast.
 */
package com.quarinor.mobilecbb.sport;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * 主界面的基类
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * 提示网络不可用
     */
    public void showOfflineHint() {
        Toast.makeText(this, R.string.refresh, Toast.LENGTH_SHORT).show();
    }
}
