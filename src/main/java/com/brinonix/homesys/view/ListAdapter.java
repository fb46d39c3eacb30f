/*
 * RecyclerView adapter for a device-adding menu in which each row shows a category name and an
 * icon. Tapping a row either opens a deeper category screen or goes straight to device learning.
 * Rows come from the AddDevicesISlevel3 list held by reference, so changes to that list show on
 * the next bind, and the json string is only carried forward to the deeper screen. The public
 * battery, binding, name and type fields are rewritten on every bind, so they hold the values of
 * the most recently bound row, not of a chosen one.
 */
package com.brinonix.homesys.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.devices.Device;

import java.util.ArrayList;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder> {
    String TAG = ListAdapter.class.getSimpleName();
    private ArrayList<AddDevicesISlevel3> mDataset;
    public String battery_text;
    public Context mContext;
    public String battery_img;
    public String device_name;
    public String device_type;
    public String bind_text;
    public String bind_img;
    public String add_device_icon;
    Device mDevice;
    /**
     * Opaque string passed unchanged to AddDeviceListLevel3Activity under the key json.
     */
    public String json;


    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView ;
        public ImageView img_icon ;
        public MyViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.textView);
            img_icon = (ImageView)v.findViewById(R.id.img_icon);
        }
    }


    public ListAdapter(Context context, ArrayList<AddDevicesISlevel3> myDataset,String json) {
        mDataset = myDataset;
        this.mContext = context;
        this.json = json;
    }

    @Override
    public ListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_text_view, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // All row values are read once here; the click handler below captures isLevel3,
        // level2_category and position as they were at bind time.
        final String isLevel3 = mDataset.get(position).getIsLevel3();
        final String level2_category = mDataset.get(position).getLevel2_category();
        String add_device_icon = mDataset.get(position).getAdd_device_icon();
        battery_text = mDataset.get(position).getBattery_text();
        battery_img = mDataset.get(position).getBattery_img();
        // Each row needs at least one default setting, and the first one's name is taken.
        device_name = mDataset.get(position).getDefault_settings().get(0).getName();
        device_type = mDataset.get(position).getDevice_type();
        bind_text = mDataset.get(position).getBinding_text();
        bind_img = mDataset.get(position).getBinding_img();

        // isLevel3 is compared as text, so only the exact string true takes the category branch,
        // where the icon is chosen by category name; other rows map their add_device_icon through
        // Device.get_device_picto.
        if(isLevel3.equals("true"))
        {
            if (level2_category.equals("Metering Plug"))
            {
                holder.img_icon.setImageResource(R.drawable.picto_meterinig_plug);
            }
            else if (level2_category.equals("On/Off Plug"))
            {
                holder.img_icon.setImageResource(R.drawable.picto_on_off_plug);
            }
            else if (level2_category.equals("In Wall Module"))
            {
                holder.img_icon.setImageResource(R.drawable.picto_inwall_module);
            }
            else if (level2_category.equals("Pir Detector"))
            {
                holder.img_icon.setImageResource(R.drawable.picto_pir_detector);
            }
            else if (level2_category.equals("Magnetic Dector"))
            {
                holder.img_icon.setImageResource(R.drawable.picto_meterinig_plug);
            }
            else if (level2_category.equals("Siren"))
            {
                holder.img_icon.setImageResource(R.drawable.picto_siren_add);
            }
        }else {
            holder.img_icon.setImageResource(new Device().get_device_picto(add_device_icon));
        }
        // The row label is the category name in both branches.
        holder.mTextView.setText(level2_category);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Level-3 rows open the next menu and pass it the level-1 index and category, this
                // row's position as category_Item2, and the json. The level2_category and category
                // keys carry the same category, the first captured at bind time and the second
                // read again at click time.
                if (isLevel3.equals("true"))
                {
                    int pos1 = mDataset.get(position).getLevel1_item();
                    String category = mDataset.get(position).getLevel1_category();
                    String category1 = mDataset.get(position).getLevel2_category();
                    Intent intent = new Intent(mContext, AddDeviceListLevel3Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("level1_category", category);
                    bundle.putString("level2_category", level2_category);
                    bundle.putInt("category_Item1", pos1);
                    bundle.putInt("category_Item2", position);
                    bundle.putString("json",json);
                    bundle.putString("category", category1);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);

                }else{
                    // Other rows jump straight to learning with the row's battery, binding and
                    // type details.
                    Intent intent = new Intent(mContext, AddDeviceLearningActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("battery_text", mDataset.get(position).getBattery_text());
                    bundle.putString("battery_img", mDataset.get(position).getBattery_img());
                    // a directly addable row is named by its own name (level2_category)
                    bundle.putString("device_name", level2_category);
                    bundle.putString("device_type", mDataset.get(position).getDevice_type());
                    bundle.putString("bind_text", mDataset.get(position).getBinding_text());
                    bundle.putString("bind_img", mDataset.get(position).getBinding_img());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }

            }
        });
    }
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
