/*
 * Keeps the group and gateway text views of a row, both looked up once from the inflated view
 * given to the constructor.
 */
package com.brinonix.homesys.view.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinonix.homesys.R;

public class GatewayHolder {
    public TextView textGateway;
    public TextView textGroup;
    public ImageView iconGateway;

   public GatewayHolder(View inflateView){
        textGroup = (TextView)inflateView.findViewById(R.id.textGroup);
        textGateway = (TextView) inflateView.findViewById(R.id.textGateway);
    }
}
