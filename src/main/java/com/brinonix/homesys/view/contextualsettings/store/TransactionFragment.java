/*
 * Transaction-history screen with a points summary, a day selector, SMS and voice-call tabs and a
 * swipe-to-refresh list. As the view for TransactionPresenter, it builds the presenter in
 * onViewCreated and leaves the selected type and day index to it. Tab taps call changeType, the
 * number picker calls loadData with the chosen index, and a swipe reloads the current index. The
 * presenter replies through updateData or loadDataFail, and both stop the refresh spinner.
 */
package com.brinonix.homesys.view.contextualsettings.store;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinonix.homesys.R;
import com.brinonix.homesys.view.contextualsettings.store.bean.TransactionBean;
import com.brinonix.homesys.view.contextualsettings.store.custom.DividerItemDecoration;
import com.brinonix.homesys.view.contextualsettings.store.custom.NumberPickerDialog;

import java.util.ArrayList;
import java.util.List;

public class TransactionFragment extends Fragment implements ITransactionContract.View {
    private String TAG = TransactionFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private TransactionAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressDialog mDialog;

    private ITransactionContract.Presenter mPresenter;

    private TextView mDayTV;
    private ImageView mIconIV;
    private TextView mRemainingPointsTV;
    private TextView mPointsTV;

    private View mSMSLine;
    private View mVoiceCallLine;

    public static TransactionFragment newInstance() {
        return new TransactionFragment();
    }

    @Override
    public void setPresenter(ITransactionContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaction, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated :  ");

        getView().findViewById(R.id.select_view).setOnClickListener(onClickSelect);
        mDayTV = (TextView) getView().findViewById(R.id.day_tv);
        mIconIV = (ImageView) getView().findViewById(R.id.icon);
        mRemainingPointsTV = (TextView) getView().findViewById(R.id.remaining_points);
        mPointsTV = (TextView) getView().findViewById(R.id.points);

        mSMSLine = getView().findViewById(R.id.sms_line);
        mVoiceCallLine = getView().findViewById(R.id.voice_call_line);

        getView().findViewById(R.id.sms_btn).setOnClickListener(onClickSMS);
        getView().findViewById(R.id.voice_call_btn).setOnClickListener(onClickVoiceCall);

        mRecyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        initRecyclerView();
        initSwipeRefresh();

        mDialog = new ProgressDialog(getContext());
        mDialog.setMessage(getString(R.string.nocontent_please_wait));
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(true);

        // mPresenter is not assigned here directly. The calls that follow rely on the presenter
        // constructor having passed itself to setPresenter.
        new TransactionPresenter(this.getContext(), this);
        mPresenter.start();

        // Formats the day string resource with the presenter's selected day.
        String day = getResources().getString(R.string.day, mPresenter.getSelectedDay());
        mDayTV.setText(day);
    }

    // type 1: SMS
    private View.OnClickListener onClickSMS = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The underlines switch at once, whatever the outcome of the load that changeType
            // starts.
            mPresenter.changeType(1);
            mSMSLine.setVisibility(View.VISIBLE);
            mVoiceCallLine.setVisibility(View.INVISIBLE);
        }
    };

    // type 2: voice call
    private View.OnClickListener onClickVoiceCall = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPresenter.changeType(2);
            mSMSLine.setVisibility(View.INVISIBLE);
            mVoiceCallLine.setVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener onClickSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSelectDialog();
        }
    };

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        // Adds a white divider between rows, with sizes converted through ScreenUtils from 1 and
        // 20.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 0, ScreenUtils.convertDIPToPixels(getContext(), 1), Color.WHITE, ScreenUtils.convertDIPToPixels(getContext(), 20), ScreenUtils.convertDIPToPixels(getContext(), 20)));

        mAdapter = new TransactionAdapter(getContext());

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initSwipeRefresh() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the index already selected, so neither the day nor the type changes.
                mPresenter.loadData(mPresenter.getSelectedIndex());
            }
        });
    }

    private void showSelectDialog(){
        NumberPickerDialog numberPickerDialog;
        // The presenter supplies the picker's bounds, current index and labels, passed in the
        // order max, min, selected index, interval array.
        numberPickerDialog = new NumberPickerDialog(
                getContext(), R.string.days,
                new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // The picker's current value is the newly chosen index.
                        int selectedIndex = picker.getValue();
                        mPresenter.loadData(selectedIndex);

                        // The label is read back from the presenter after loadData, so it shows
                        // whatever selected day the presenter then holds.
                        String day = getResources().getString(R.string.day, mPresenter.getSelectedDay());
                        mDayTV.setText(day);

                    }
                },
                mPresenter.getMaxDayIndex(), mPresenter.getMinDayIndex(), mPresenter.getSelectedIndex(), mPresenter.getDayIntervalArray());
        numberPickerDialog.show();
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void setLoadingIndicator(final boolean active) {
        if (active) {
            // The isShowing checks make repeated calls with the same flag harmless.
            if( !mDialog.isShowing() ){
                mDialog.show();
            }
        } else {
            if( mDialog.isShowing() ){
                mDialog.dismiss();
            }
        }
    }

    @Override
    public void updateData(int type, String points, List<TransactionBean.Transaction> dataList) {
        // Types other than 1 and 2 leave the icon and label as they were, but the points and list
        // are still updated below.
        switch (type) {
            case 1:
            mIconIV.setImageResource(R.drawable.icon_sms_point);
            mRemainingPointsTV.setText(R.string.sms_point);
                break;
            case 2:
                mIconIV.setImageResource(R.drawable.icon_settings_voicecall);
                mRemainingPointsTV.setText(R.string.voice_call_point);
                break;
        }

        mPointsTV.setText(points);
        mAdapter.updateData(dataList);
        // Ends the spinner started by a swipe; calling it when no refresh is running has no
        // visible effect.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void loadDataFail(String errorMessage) {
        // A failure resets the summary to "0" and leaves the icon and label as they were;
        // errorMessage is not shown here.
        mPointsTV.setText("0");


        // An empty list, rather than null, clears the rows and keeps the adapter holding a list.
        mAdapter.updateData(new ArrayList<TransactionBean.Transaction>());


        mSwipeRefreshLayout.setRefreshing(false);
    }
}
