/*
 * List adapter over the offline map update entries, one row per city showing name, progress
 * percent and a status label.
 */
package com.quarinor.mobilecbb.sport.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.quarinor.mobilecbb.sport.R;

import java.util.List;

/**
 * 已下载 (或下载中) 的离线地图列表
 */
public class LocalMapAdapter extends BaseAdapter {
    private final List<MKOLUpdateElement> mList;
    private final MKOfflineMap mOffline;

    public LocalMapAdapter(List<MKOLUpdateElement> list, MKOfflineMap offline) {
        // The list reference is kept as given, so updateView clears and refills the caller's own
        // list.
        mList = list;
        mOffline = offline;
    }

    /**
     * 从离线地图模块重新读取列表并刷新
     */
    public void updateView() {
        mList.clear();
        List<MKOLUpdateElement> all = mOffline.getAllUpdateInfo();
        // A null from getAllUpdateInfo leaves the list empty rather than failing.
        if (all != null) {
            mList.addAll(all);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public MKOLUpdateElement getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when no recycled view is offered; otherwise the old row's views
        // are rewritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline_map_list, parent, false);
        }
        // Only FINISHED and DOWNLOADING get their own labels; every other status is shown as
        // paused.
        MKOLUpdateElement element = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(element.cityName);
        ((TextView) convertView.findViewById(R.id.ratio)).setText(element.ratio + "%");
        ((TextView) convertView.findViewById(R.id.update)).setText(
                element.status == MKOLUpdateElement.FINISHED ? "已完成" : element.status == MKOLUpdateElement.DOWNLOADING ? "下载中" : "已暂停");
        return convertView;
    }
}
