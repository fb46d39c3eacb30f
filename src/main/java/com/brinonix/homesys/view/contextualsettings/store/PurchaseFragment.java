/*
 * Displays the purchases of one chosen year and lets the user pick another year or pull to reload.
 * onViewCreated wires the views, then builds a PurchasePresenter, which stores itself here through
 * setPresenter, and calls start to load the current year. The year picker and the swipe gesture
 * both call loadPurchaseData with a year string. The presenter answers through
 * setLoadingIndicator, updateData or loadDataFail, which feed the adapter and stop the refresh
 * spinner. The year text view is the shared state: the swipe handler reads it and the picker
 * writes it.
 */
package com.brinonix.homesys.view.contextualsettings.store;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinonix.homesys.R;
import com.brinonix.homesys.view.contextualsettings.store.bean.PurchaseBean;
import com.brinonix.homesys.view.contextualsettings.store.custom.DividerItemDecoration;
import com.brinonix.homesys.view.contextualsettings.store.custom.NumberPickerDialog;

import java.util.ArrayList;
import java.util.List;

public class PurchaseFragment extends Fragment implements IPurchaseContract.View, OnRecyclerViewItemClickListener {


    protected ProgressDialog mDialog;
    protected TextView mYearTV;
    private RecyclerView mRecyclerView;
    private PurchaseAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private IPurchaseContract.Presenter mPresenter;


    public static PurchaseFragment newInstance() {

        return new PurchaseFragment();
    }

    @Override
    public void setPresenter(@NonNull IPurchaseContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_purchase, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().findViewById(R.id.select_view).setOnClickListener(onClickSelect);
        mYearTV = (TextView) getView().findViewById(R.id.year);

        mRecyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);

        initRecyclerView();
        initSwipeRefresh();

        mDialog = new ProgressDialog(getContext());
        mDialog.setMessage(getString(R.string.nocontent_please_wait));
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(true);

        // The presenter registers itself with this view when created.
        new PurchasePresenter(getContext(), this);
        // start must follow the presenter's construction because mPresenter is only set inside
        // that constructor, and start also stores the selected year that the next line reads.
        mPresenter.start();

        mYearTV.setText("" + mPresenter.getSelectedYear());


    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        mRecyclerView.setLayoutManager(layoutManager);

        // The divider arguments are converted from dp, so on a screen with density 3 the 1 dp line
        // becomes 3 px and the two 20 dp values become 60 px.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 0,
                ScreenUtils.convertDIPToPixels(getContext(), 1.0F),
                Color.WHITE,
                ScreenUtils.convertDIPToPixels(getContext(), 20.0F),
                ScreenUtils.convertDIPToPixels(getContext(), 20.0F)));

        mAdapter = new PurchaseAdapter(getContext(), this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initSwipeRefresh() {
        // Set up progress indicator
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);

// Set up swipe to refresh
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads whatever year the text view shows, so a refresh after picking a year
                // fetches that same year again.
                String year = mYearTV.getText().toString().trim();
                mPresenter.loadPurchaseData(year);
            }
        });

    }

    private View.OnClickListener onClickSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSelectDialog();
        }
    };

    private void showSelectDialog() {
        // The picker gets the presenter's maximum, minimum and selected year in that order, all
        // computed by the presenter.
        NumberPickerDialog dialog = new NumberPickerDialog(getContext(), R.string.year, new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Each call of the listener starts a new load and then shows the new year, so the
                // text view matches the request in flight.
                int year = picker.getValue();
                String strYear = year + "";

                mPresenter.loadPurchaseData(strYear);

                mYearTV.setText(strYear);

            }
        }, mPresenter.getMaxYear(), mPresenter.getMinYear(), mPresenter.getSelectedYear());

        dialog.show();
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        // The isShowing checks make repeated calls harmless: a second true does not show the
        // dialog again, and false with no dialog open does nothing.
        if (active) {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        } else {
            if (mDialog.isShowing()) {

                mDialog.dismiss();
            }
        }

    }

    @Override
    public void updateData(List<PurchaseBean> dataList) {
        // mAdapter is null until onViewCreated has run, so results that arrive earlier are dropped
        // instead of throwing.
        if (mAdapter == null) {
            return;
        }
        mAdapter.updateData(dataList);
        // Stops the pull-to-refresh spinner, which the loading dialog does not cover.
        mSwipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void loadDataFail(String status) {

        // A failure gives the adapter an empty list, so rows from an earlier year are not left on
        // screen.
        mAdapter.updateData(new ArrayList<PurchaseBean>());
        mSwipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public boolean isActive() {
        // The presenter checks this when subscribing and cancels the request if the fragment is
        // not attached.
        return isAdded();
    }


    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

}
