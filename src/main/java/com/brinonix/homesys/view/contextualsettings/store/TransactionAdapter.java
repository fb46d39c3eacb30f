/*
 * RecyclerView adapter that shows one row per transaction, with phone number, gateway name and log
 * time, from the list last given to updateData.
 */
package com.brinonix.homesys.view.contextualsettings.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.view.contextualsettings.store.bean.TransactionBean;

import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {
    static final String TAG = TransactionAdapter.class.getSimpleName();

    /**
     * Stays null until updateData is called. Until then getItemCount reports 0, so
     * onBindViewHolder is not reached.
     */
    private List<TransactionBean.Transaction> mDataList;
    private Context mContext;

    public TransactionAdapter(Context context) {
        mContext = context;
    }

    public void updateData(List<TransactionBean.Transaction> dataList) {
        // The list is stored as given, not copied. Later changes to it appear only after another
        // notification.
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_transaction, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position is within getItemCount, so it indexes mDataList directly.
        TransactionBean.Transaction data = mDataList.get(position);

        String phoneNum = data.getPhone_number();
        String gatewayNum = data.getGateway_name();
        String date = data.getLog_time();

        holder.mPhoneTV.setText(phoneNum);
        holder.mGatewayTV.setText(gatewayNum);
        holder.mDateTV.setText(date);
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView mPhoneTV;
        TextView mGatewayTV;
        TextView mDateTV;

        public ViewHolder(View view) {
            super(view);
            // The lookups run once per holder and are reused each time the holder is bound.
            mPhoneTV = (TextView) view.findViewById(R.id.phone_tv);
            mGatewayTV = (TextView) view.findViewById(R.id.gateway_tv);
            mDateTV = (TextView) view.findViewById(R.id.date_tv);
        }

        @Override
        public void onClick(View v) {
        }

    }

}
