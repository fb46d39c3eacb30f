/*
 * Shows purchase records in a RecyclerView, one row per record, each with a product name, a price
 * and a creation date. The owner supplies a whole new list through updateData, which replaces the
 * reference and redraws every row. Rows are inflated from item_purchase, and each ViewHolder looks
 * up its three text views once.
 */
package com.brinonix.homesys.view.contextualsettings.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.view.contextualsettings.store.bean.PurchaseBean;

import java.util.List;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.ViewHolder> {
    static final String TAG = PurchaseAdapter.class.getSimpleName();
    private List<PurchaseBean> mDataList;
    private Context mContext;
    private OnRecyclerViewItemClickListener mListener;

    public PurchaseAdapter(Context context, OnRecyclerViewItemClickListener l) {
        mContext = context;
        mListener = l;
    }

    public void updateData(List<PurchaseBean> dataList) {
        mDataList = dataList;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_purchase, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PurchaseAdapter.ViewHolder holder, int position) {
        PurchaseBean bean = mDataList.get(position);

        // Both texts are cleared when a record has no details, because a recycled holder would
        // otherwise keep the name and price of the row it showed before.
        if (bean.getDetail() == null || bean.getDetail().size() == 0) {
            holder.mNameTV.setText("");
            holder.mPriceTV.setText("");

        } else {
            // Only the first detail is shown, so a record with three details displays the name and
            // price at index 0 alone.
            PurchaseBean.DetailBean detail = bean.getDetail().get(0);

            String productName = detail.getProduct_name();
            String productPrice = detail.getProduct_price();

            holder.mNameTV.setText(productName);
            holder.mPriceTV.setText(productPrice);

        }
        String created = bean.getCreated();
        holder.mDateTV.setText(created);
    }

    @Override
    public int getItemCount() {

        // Before the first updateData the list is null, so this reports 0 and onBindViewHolder is
        // never asked to read it.
        return mDataList == null ? 0 : mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mNameTV, mPriceTV, mDateTV;

        public ViewHolder(View itemView) {
            super(itemView);
            mNameTV = (TextView) itemView.findViewById(R.id.product_name);
            mPriceTV = (TextView) itemView.findViewById(R.id.price);
            mDateTV = (TextView) itemView.findViewById(R.id.date);
        }


        @Override
        public void onClick(View v) {


        }
    }


}
