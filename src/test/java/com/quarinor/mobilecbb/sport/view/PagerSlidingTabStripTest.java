/*
 * Checks PagerSlidingTabStrip wired to a ViewPager that has a three-page adapter. A page change
 * made on the pager must reach the listener given to the strip, and clicking a tab must move the
 * pager. The listener is set before setViewPager, and the assertions depend on the strip
 * forwarding onPageSelected to it in the order the changes happen.
 */
package com.quarinor.mobilecbb.sport.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarinor.mobilecbb.sport.SportTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class PagerSlidingTabStripTest extends SportTestBase {

    @Test
    public void pagerPageChanges_reachTheListenerGivenToTheStrip_andTabsSwitchPages() {
        ViewPager pager = new ViewPager(context);
        // Each page is a plain View that is added to the container and matched by identity in
        // isViewFromObject, which is the least a PagerAdapter needs to work.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "页" + position;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        final List<Integer> selected = new ArrayList<>();
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(context);
        strip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        strip.setViewPager(pager);

        pager.setCurrentItem(2);
        ((LinearLayout) strip.getChildAt(0)).getChildAt(1).performClick();

        // The first event comes from setCurrentItem(2) and the second from the tab click.
        assertEquals(2, (int) selected.get(0));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, (int) selected.get(1));
    }
}
