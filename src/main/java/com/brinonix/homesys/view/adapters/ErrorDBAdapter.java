/*
 * Lists stored ErrorItem records. Each row is a freshly inflated engineer_customer layout filled
 * with the record's account, stack trace, date and the device build fields.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinonix.homesys.R;

import java.util.ArrayList;

public class ErrorDBAdapter extends BaseAdapter {

    String[] month={"January","February","March","April","May","June","July","August","September","October"};
    String[] countries={"India","Pakistan","Sri Lanka","China","Bangladesh","Nepal","Afghanistan",
            "North Korea","South Korea","Japan"};
    private ArrayList<ErrorItem> mListItems;

    private LayoutInflater inflater;

    /**
     * Keeps the caller's list by reference, so getCount and getItem follow later changes made to
     * it.
     */
    public ErrorDBAdapter(Context context, ArrayList<ErrorItem> resource) {

        mListItems=resource;
        inflater=(LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public ErrorItem getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids do not tell rows apart; callers must use the
        // position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so each call inflates a new row and looks up all eleven text
        // views again.
        View myView = inflater.inflate(R.layout.engineer_customer, parent, false);

        ErrorItem currentListData = getItem(position);


        TextView Acount = (TextView)myView.findViewById(R.id.userAccount);
        Acount.setText(currentListData.getAccount());

        TextView stacktrace = (TextView)myView.findViewById(R.id.stacktraceLog);
        stacktrace.setText(currentListData.getStackTrace());

        TextView date_m = (TextView)myView.findViewById(R.id.errorDate);
        date_m.setText(currentListData.getDate());

        TextView brand_m = (TextView)myView.findViewById(R.id.brandName);
        brand_m.setText(currentListData.getBrand());

        TextView devicename = (TextView)myView.findViewById(R.id.deviceName);
        devicename.setText(currentListData.getDevice());

        TextView modelname= (TextView)myView.findViewById(R.id.modelName);
        modelname.setText(currentListData.getModel());

        TextView idname = (TextView)myView.findViewById(R.id.idName);
        idname.setText(currentListData.getIDName());

        TextView pname = (TextView)myView.findViewById(R.id.productName);
        pname.setText(currentListData.getProduct());


        TextView sdkname = (TextView)myView.findViewById(R.id.sdkName);
        sdkname.setText(currentListData.getSDK());

        TextView rename = (TextView)myView.findViewById(R.id.releaseName);
        rename.setText(currentListData.getRelease());

        TextView increname = (TextView)myView.findViewById(R.id.IncrementalName);
        increname.setText(currentListData.getIncremental());


        return myView;
    }

}
