/*
 * Supplies a three-page fragment pager for one trace: a map, an info and a stage fragment, each
 * given the trace number under the "trace_no" argument. The array order fixes page order, and
 * share forwards a share action to the fragment on a given page.
 */
package com.quarinor.mobilecbb.sport.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.quarinor.mobilecbb.sport.ui.ShareableFragment;
import com.quarinor.mobilecbb.sport.ui.TraceInfoFragment;
import com.quarinor.mobilecbb.sport.ui.TraceMapFragment;
import com.quarinor.mobilecbb.sport.ui.TraceStageFragment;

public class TraceDetailPagerAdapter extends FragmentPagerAdapter {

    private TraceMapFragment mMapFragment = new TraceMapFragment();
    private TraceInfoFragment mInfoFragment = new TraceInfoFragment();
    private TraceStageFragment mStageFragment = new TraceStageFragment();

    /**
     * The index in this array is the page index used by getItem, instantiateItem and share: 0 map,
     * 1 info, 2 stage.
     */
    private ShareableFragment[] mFragments = new ShareableFragment[]{mMapFragment, mInfoFragment, mStageFragment};

    public TraceDetailPagerAdapter(FragmentManager fm, String traceNo) {
        super(fm);
        // One Bundle instance is set on all three fragments before any is attached, so each reads
        // the same trace number.
        Bundle args = new Bundle();
        args.putString("trace_no", traceNo);
        for (int i = 0; i < mFragments.length; i++) {
            mFragments[i].setArguments(args);
        }
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    /**
     * After a restore the fragment manager hands back its own fragments; sharing goes to those.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        mFragments[position] = (ShareableFragment) super.instantiateItem(container, position);
        return mFragments[position];
    }

    /**
     * pos must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
     */
    public void share(int pos) {
        mFragments[pos].onShare();
    }
}
