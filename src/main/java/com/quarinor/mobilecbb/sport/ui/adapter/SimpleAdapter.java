/*
 * Supplies rows to a list from a List of items: getView inflates the layout named by
 * getItemResourceId only when no recycled row is offered, stores a ViewHolder in the row's tag,
 * and then passes position, row and holder to bindData, which subclasses implement to fill the
 * row. The holder caches each child View by id, so findViewById runs once per id per row.
 */
package com.quarinor.mobilecbb.sport.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类：子类给出行布局并填充数据，ViewHolder 缓存行内的 View
 */
public abstract class SimpleAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> datas;

    public SimpleAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    public abstract int getItemResourceId();

    public abstract void bindData(int position, View convertView, ViewHolder holder);

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with attachToRoot false lets the list attach the row itself while still
            // using the parent's layout params.
            convertView = LayoutInflater.from(context).inflate(getItemResourceId(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder that was set on it when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        bindData(position, convertView, holder);
        return convertView;
    }

    public class ViewHolder {
        private final SparseArray<View> views = new SparseArray<View>();
        private final View convertView;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        public View findView(int id) {
            View view = views.get(id);
            if (view == null) {
                // An id that is not found caches null, so a later lookup of that id searches the
                // row again.
                view = convertView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}
