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

import java.util.ArrayList;

/**
 * Shows one row per category string, and a tap opens AddDeviceListActivity for that category.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {


    public Context mContext;
    public String json;
    private ArrayList<String> mDataset;

    public MyAdapter(Context context, ArrayList<String> myDataset, String json) {
        // The list is kept by reference, so later changes to it show only after the adapter is
        // notified.
        mDataset = myDataset;
        mContext = context;
        this.json = json;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_text_view, parent, false);
        return new MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final String category = mDataset.get(position);
        holder.mTextView.setText(category);
        // Matching is exact and case-sensitive. Any other string, including an unknown category,
        // gets the video icon.
        if (category.equals("Home Automation")) {
            holder.mImageView.setImageResource(R.drawable.home_automation);
        } else if (category.equals("Security")) {
            holder.mImageView.setImageResource(R.drawable.home_security);
        } else {
            holder.mImageView.setImageResource(R.drawable.home_video);
        }

        // A new listener is set on every bind because holders are reused for other positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddDeviceListActivity.class);
                Bundle bundle = new Bundle();
                // The extras pass on the category text, its adapter position as "categoryItem",
                // and the json string unchanged. The receiving activity reads these keys.
                bundle.putString("category", category);
                bundle.putInt("categoryItem", position);
                bundle.putString("json", json);
                intent.putExtras(bundle);
                mContext.startActivity(intent);

            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        // each data item is just a string in this case
        public TextView mTextView;
        public ImageView mImageView;

        public MyViewHolder(View v) {
            super(v);
            mTextView = v.findViewById(R.id.textView);
            mImageView = v.findViewById(R.id.img_icon);
        }
    }
}
