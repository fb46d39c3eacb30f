/*
 * Shows one row per element of the given list, inflated from list_settings_row. The icon is set to
 * the same PIR sensor pictogram at every position, and the list elements themselves are not drawn.
 * Item ids are simply the positions.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brinonix.homesys.R;

import java.util.ArrayList;
import java.util.List;

public class ListSettingsAdapter extends BaseAdapter{

	Context context;
	/**
	 * Replaced by the constructor's list and read directly, so changes to that list affect the
	 * next getCount and getView.
	 */
	List<Object> popList = new ArrayList<Object>();
	
	public ListSettingsAdapter(Context context, List<Object> list) {
		this.context = context;
		this.popList = list;
	}

	@Override
	public int getCount() {
		return popList.size();
	}

	@Override
	public Object getItem(int position) {
		return popList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Inflates only when no recycled row is offered; a recycled row is reused as is because
        // every row gets identical content.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.list_settings_row, null);
        }
        
		ImageView iconSetting =(ImageView) view.findViewById(R.id.iconSetting);
		iconSetting.setImageResource(R.drawable.picto_pir_sensor);

        return view;
	}

}
