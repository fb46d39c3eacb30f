/*
 * Binds GatewayUDID items into rows inflated from gateway_row and keeps a GatewayHolder in each
 * row's tag so recycled rows skip the view lookups. Every row shows the gateway's name. A row also
 * shows a "group:" header with the gateway's MUID when that MUID has not been seen in an earlier
 * rendered row. MuidArray records the MUIDs already given a header and only grows, so whether a
 * header appears depends on the order in which rows are rendered over the adapter's lifetime.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.gateway.GatewayUDID;
import com.brinonix.homesys.view.holders.GatewayHolder;

import java.util.ArrayList;
import java.util.List;

public class ListGatewayUDIDAdapter extends ArrayAdapter<GatewayUDID>
{
	/**
	 * MUIDs that already received a header, in the order their rows were first rendered; shared by
	 * every getView call.
	 */
	List<Integer> MuidArray = new ArrayList<Integer>();

	private Context ctxt;
	private List<GatewayUDID> gateways;

	public ListGatewayUDIDAdapter(Context context, List<GatewayUDID> objects)
	{
		super(context, 0, objects);
		this.gateways = objects;
		this.ctxt = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		GatewayHolder devHolder = null;
		GatewayUDID device = gateways.get(position);
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(ctxt);
			convertView = inflater.inflate(R.layout.gateway_row, parent, false);
			devHolder = new GatewayHolder(convertView);
			convertView.setTag(devHolder);
		} else
		{
			devHolder = (GatewayHolder) convertView.getTag();
		}

		Log.d("", device.getGroup_Flag());

		// Show the group header only for the first gateway of each MUID
		boolean isOldMUID=false;
			// Linear scan; e.g. with MuidArray [3, 7] and a device MUID of 7, the second entry
			// matches and the header is hidden.
			for (int i : MuidArray) {
				if (device.getMuid() == i) {
					isOldMUID = true;
					break;
				}
				Log.d("+++++++++++++", "" + i);
			}
				if (!isOldMUID){
					devHolder.textGroup.setText("group: " + device.getMuid());
					devHolder.textGroup.setVisibility(View.VISIBLE);
					devHolder.textGroup.setClickable(false);
					MuidArray.add(device.getMuid());
				} else {
					// Hiding here also clears a header left visible on a recycled row that showed
					// another gateway.
					devHolder.textGroup.setVisibility(View.GONE);
				}
		devHolder.textGateway.setText(device.getGatewaySettings().getGatewayName());

		return convertView;
	}

}
