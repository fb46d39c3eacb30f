package com.brinonix.homesys.view.contextualsettings.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.view.contextualsettings.store.bean.ProductBean;
import com.brinonix.homesys.view.contextualsettings.store.custom.DividerItemDecoration;

import java.util.List;
import java.util.Locale;

/**
 * The products of one type ("SMS" or "TTS") inside the store tab. StoreFragment hands over the
 * list; a tap on a product asks for confirmation and then orders it through ProductPresenter for
 * the current gateway and account.
 */
public class ProductFragment extends Fragment implements IProductContract.View, OnRecyclerViewItemClickListener {
    private static final String ARG_TYPE = "type";

    private IProductContract.Presenter mPresenter;
    private RecyclerView mRecyclerView;
    private ProductAdapter mAdapter;
    private List<ProductBean> mDataList;

    public static ProductFragment newInstance(String type) {
        ProductFragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(IProductContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String type = getArguments() == null ? null : getArguments().getString(ARG_TYPE);
        int iconResId = TextUtils.equals(type, "TTS") ? R.drawable.icon_settings_voicecall : R.drawable.icon_sms_point;

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 0,
                ScreenUtils.convertDIPToPixels(getContext(), 1.0F),
                Color.WHITE,
                ScreenUtils.convertDIPToPixels(getContext(), 20.0F),
                ScreenUtils.convertDIPToPixels(getContext(), 20.0F)));
        mAdapter = new ProductAdapter(getContext(), iconResId, this);
        mRecyclerView.setAdapter(mAdapter);
        // The list may have arrived before this child was first shown.
        mAdapter.updateData(mDataList);

        // The presenter registers itself with this view when created.
        new ProductPresenter(getContext(), this);
        mPresenter.start();
    }

    /**
     * Called by StoreFragment, possibly before this fragment has a view; the list is kept and shown
     * once the view exists.
     */
    public void updateData(List<ProductBean> dataList) {
        mDataList = dataList;
        if (mAdapter != null) {
            mAdapter.updateData(dataList);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        final ProductBean bean = mDataList.get(position);
        String price = bean.getProduct_price() == null ? "" : bean.getProduct_price();
        if (bean.getCurrency_code() != null) {
            price = price + " " + bean.getCurrency_code();
        }
        new AlertDialog.Builder(getContext())
                .setTitle(bean.getProduct_name())
                .setMessage(price)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        order(bean);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    private void order(ProductBean bean) {
        // The product's pricing terms go back as listed; the order is for the current gateway (the
        // app knows its id, not its MAC) and the logged-in account.
        mPresenter.uploadOrder(Integer.parseInt(bean.getProduct_id()),
                bean.getPer_hour(), bean.getPer_hour_code(), bean.getPeriod_count(),
                bean.getPeriod_cost(), bean.getPeriod(), bean.getCurrency_code(),
                "" + HomeSysSettings.getGatewayId(getContext()),
                HomeSysSettings.getGatewayName(getContext()),
                HomeSysSettings.getAccountLogin(getContext()),
                Locale.getDefault().getCountry());
    }
}
