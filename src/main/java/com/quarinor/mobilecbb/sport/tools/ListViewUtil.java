/*
 * Adds up the measured heights of all adapter rows plus the dividers between them.
 */
package com.quarinor.mobilecbb.sport.tools;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {
    /**
     * 列表全部行 (含分隔线) 的总高度
     */
    public static int getListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int height = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        // Dividers sit only between rows: three rows of 100 px with a 2 px divider give 304; an
        // empty adapter gives 0.
        return height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
    }
}
