/*
 * Shows each Gateway's name, read from its settings, in a gateway_row layout. The GatewayHolder is
 * kept in the view tag so recycled rows skip the view lookups.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.gateway.Gateway;
import com.brinonix.homesys.view.holders.GatewayHolder;

import java.util.List;

public class ListGatewayAdapter extends ArrayAdapter<Gateway> {


    private List<Gateway> gateways;
    private Context ctxt;


    public ListGatewayAdapter(Context ctxt, List<Gateway> objects) {
        super(ctxt, 0, objects);
        this.gateways = objects;
        this.ctxt = ctxt;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Gateway gateway = gateways.get(position);

        GatewayHolder gatewayHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(ctxt).inflate(R.layout.gateway_row, parent, false);
            gatewayHolder = new GatewayHolder(convertView);
            convertView.setTag(gatewayHolder);
        } else {
            gatewayHolder = (GatewayHolder) convertView.getTag();
        }

        // Every gateway must have non-null settings; a null getGatewaySettings fails here while
        // the row is being bound.
        gatewayHolder.textGateway.setText(gateway.getGatewaySettings().getGatewayName());


        return convertView;
    }


}
