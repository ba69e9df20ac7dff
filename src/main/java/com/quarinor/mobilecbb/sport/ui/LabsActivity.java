/*
 * Shows a list of experimental features, where each LabItem pairs a title with an activity class
 * and tapping an item starts that class. ViewUtils.inject applies the @ContentView layout and
 * binds mListView and the back button handler, so it runs before initData uses mListView. The list
 * is built in code and holds a single offline-map entry.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.model.LabItem;
import com.quarinor.mobilecbb.sport.ui.adapter.LabListAdapter;
import com.viewinject.ViewUtils;
import com.viewinject.annotation.ContentView;
import com.viewinject.annotation.ViewInject;
import com.viewinject.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

// @formatter:off
/**
 * 实验室<br/>
 * <p/>
 */
// @formatter:on
@ContentView(R.layout.activity_labs)
public class LabsActivity extends Activity {
    /**
     * Filled in by ViewUtils.inject; it stays null until onCreate has run the inject call.
     */
    @ViewInject(R.id.list_lab)
    private ListView mListView;
    private LabListAdapter mAdapter;

    private Context mContext;
    private List<LabItem> mLabs;

    @SuppressLint("NewApi") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before ViewUtils.inject sets the content view, since Android rejects window
        // features requested after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除title
        mContext = getApplicationContext();
        ViewUtils.inject(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.white));
        }
        initData();
    }

    /**
     * Builds the lab entries, then binds them to the list; adding a feature means adding another
     * LabItem here.
     */
    private void initData() {
        mLabs = new ArrayList<>();
        LabItem<OffLineMapActivity> localMap = new LabItem<>(
                getString(R.string.setting_local_map),
                OffLineMapActivity.class);
        mLabs.add(localMap);

        mAdapter = new LabListAdapter(mContext, mLabs);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                LabItem labItem = mAdapter.getItem(position);
                // The item's target class decides which screen opens; the intent is built from the
                // application context.
                Intent i = new Intent(getApplicationContext(), labItem.target);
                startActivity(i);
            }
        });
    }

    /**
     * Bound by ViewUtils to the back button's click; it simply closes the screen.
     */
    @OnClick(value = R.id.back_btn) private void back(View v) {
        finish();
    }
}
