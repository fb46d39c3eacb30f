/*
 * RecyclerView adapter for the last menu level, where each row shows a device name taken from its
 * default settings. Tapping a row toasts that name and opens AddDeviceLearningActivity with the
 * row's battery, binding, name and type. The data list is held by reference, and the public detail
 * fields are rewritten on each bind, so they reflect the most recently bound row.
 */
package com.brinonix.homesys.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.brinonix.homesys.R;

import java.util.ArrayList;

public class ListAdapter_Level3 extends RecyclerView.Adapter<ListAdapter_Level3.MyViewHolder> {

    private ArrayList<AddDevices> mDataset;
    public String battery_text;
    public Context mContext;
    public String battery_img;
    public String device_name;
    public String device_type;
    public String bind_text;
    public String bind_img;



    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView ;
        public MyViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.textView);
        }
    }


    /**
     * Keeps the caller's list itself, not a copy.
     */
    public ListAdapter_Level3(Context context, ArrayList<AddDevices> myDataset) {
        mDataset = myDataset;
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_text_view, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // The name comes from the setting at the same index as the row, so row 2 reads
        // default_settings entry 2 of its own item.
        final String level3_category = mDataset.get(position).getDefault_settings().get(position).getName();
        battery_text = mDataset.get(position).getBattery_text();
        battery_img = mDataset.get(position).getBattery_img();
        device_name = level3_category;
        device_type = mDataset.get(position).getDevice_type();
        bind_text = mDataset.get(position).getBinding_text();
        bind_img = mDataset.get(position).getBinding_img();

        holder.mTextView.setText(level3_category);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            // position is the bind-time index captured as final, and the name is read again from
            // the data here rather than reused from level3_category.
            public void onClick(View v) {
                Toast.makeText(mContext, level3_category+" is clicked.", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(mContext, AddDeviceLearningActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("battery_text", mDataset.get(position).getBattery_text());
                bundle.putString("battery_img", mDataset.get(position).getBattery_img());
                bundle.putString("device_name", mDataset.get(position).getDefault_settings().get(position).getName());
                bundle.putString("device_type", mDataset.get(position).getDevice_type());
                bundle.putString("bind_text", mDataset.get(position).getBinding_text());
                bundle.putString("bind_img", mDataset.get(position).getBinding_img());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
