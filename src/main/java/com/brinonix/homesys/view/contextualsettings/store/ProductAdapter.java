/*
 * Binds a list of store products to RecyclerView rows. Each row shows the fixed icon for the type,
 * the product name, and the price with the currency code appended. The list is replaced through
 * updateData, and a row tap reports the row's current adapter position to the listener.
 */
package com.brinonix.homesys.view.contextualsettings.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.view.contextualsettings.store.bean.ProductBean;

import java.util.List;

/**
 * One row per product of one type: the type's icon, the product's name and its price; a tap on a
 * row goes to the listener.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    /**
     * The list is null until updateData is first called.
     */
    private List<ProductBean> mDataList;
    private final Context mContext;
    /**
     * One icon for every row, chosen by the owner for the product type.
     */
    private final int mIconResId;
    /**
     * May be null, in which case taps are ignored.
     */
    private final OnRecyclerViewItemClickListener mListener;

    public ProductAdapter(Context context, int iconResId, OnRecyclerViewItemClickListener l) {
        mContext = context;
        mIconResId = iconResId;
        mListener = l;
    }

    /**
     * Keeps the given list without copying it; a null list shows zero rows.
     */
    public void updateData(List<ProductBean> dataList) {
        mDataList = dataList;
        // Every row is rebound, since no finer change information is available.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout parameters.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_product, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // No null check is needed here, because getItemCount returns 0 for a null list, so no row
        // is bound.
        ProductBean bean = mDataList.get(position);

        holder.mIconIV.setImageResource(mIconResId);
        holder.mNameTV.setText(bean.getProduct_name());
        // For example, price "5" with currency "USD" shows "5 USD", a null price with "USD" shows
        // " USD", and "5" with no currency shows "5".
        String price = bean.getProduct_price() == null ? "" : bean.getProduct_price();
        if (bean.getCurrency_code() != null) {
            price = price + " " + bean.getCurrency_code();
        }
        holder.mPriceTV.setText(price);
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mIconIV;
        TextView mNameTV, mPriceTV;

        public ViewHolder(View itemView) {
            super(itemView);
            mIconIV = (ImageView) itemView.findViewById(R.id.icon);
            mNameTV = (TextView) itemView.findViewById(R.id.product_name);
            mPriceTV = (TextView) itemView.findViewById(R.id.price);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row being removed or awaiting relayout reports NO_POSITION, and such taps are
            // dropped.
            int position = getAdapterPosition();
            if (mListener != null && position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(v, position);
            }
        }
    }
}
