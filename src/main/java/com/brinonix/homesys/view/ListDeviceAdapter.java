/*
 * RecyclerView adapter listing devices that can be added directly, with each row showing the name
 * of its first default setting. Tapping a row opens AddDeviceLearningActivity with that row's
 * battery, binding, name and type under the same keys the other add-device adapters use.
 */
package com.brinonix.homesys.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinonix.homesys.R;

import java.util.ArrayList;

public class ListDeviceAdapter  extends RecyclerView.Adapter<ListDeviceAdapter.MyViewHolder> {
    String TAG = ListDeviceAdapter.class.getSimpleName();
    private ArrayList<AddDevices> myDataset;
    private ArrayList<Settings> getDefault_settings;
    public Context mContext;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView ;
        public MyViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.textView);
        }
    }



    /**
     * The default_settings list is kept only until the first bind, which replaces it with the
     * bound row's settings.
     */
    public ListDeviceAdapter(Context context, ArrayList<AddDevices> myDataset, ArrayList<Settings> default_settings) {
        this.myDataset = myDataset;
        this.getDefault_settings = default_settings;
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

        // Each row needs at least one default setting, since both the label and the click use
        // entry 0.
        getDefault_settings = myDataset.get(position).getDefault_settings();
        // Logs the row's category at error level on every bind.
        Log.e(TAG, "category : " + myDataset.get(position).getCategory());
        holder.mTextView.setText(getDefault_settings.get(0).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddDeviceLearningActivity.class);
                Bundle bundle = new Bundle();
                // Values are read from the dataset at click time using the position captured at
                // bind time, not from the getDefault_settings field, which by then may hold
                // another row's settings.
                bundle.putString("battery_text", myDataset.get(position).getBattery_text());
                bundle.putString("battery_img", myDataset.get(position).getBattery_img());
                bundle.putString("bind_text", myDataset.get(position).getBinding_text());
                bundle.putString("bind_img", myDataset.get(position).getBinding_img());
                bundle.putString("device_name", myDataset.get(position).default_settings.get(0).getName());
                bundle.putString("device_type", myDataset.get(position).getDevice_type());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return myDataset.size();
    }
}
