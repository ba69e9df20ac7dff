/*
 * Binds each LabItem to a row of the item_lab_list layout, showing only its name; SimpleAdapter
 * supplies the list, inflation and view holder.
 */
package com.quarinor.mobilecbb.sport.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.model.LabItem;

import java.util.List;

public class LabListAdapter extends SimpleAdapter<LabItem> {

	public LabListAdapter(Context context, List<LabItem> datas) {
		super(context, datas);
	}

	@Override
	public int getItemResourceId() {
		return R.layout.item_lab_list;
	}

	@Override
	public void bindData(int position, View convertView, SimpleAdapter<LabItem>.ViewHolder holder) {
		LabItem item = getItem(position);
		System.out.println("name " + item.name);

		// The row layout must hold a TextView with id text_name, or the cast or findView result
		// fails here.
		TextView name = (TextView) holder.findView(R.id.text_name);
		name.setText(item.name);
	}
}
