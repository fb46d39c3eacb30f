/*
 * Loads purchase records for one year and drives the purchase view through its loading, data and
 * failure callbacks. The constructor registers with the view and computes the year range, and
 * start then loads the newest year. Each load runs Observables.getPurchaseObservable on the io
 * scheduler and delivers on the main thread. The year last requested is kept so the view can read
 * it back.
 */
package com.brinonix.homesys.view.contextualsettings.store;

import android.content.Context;
import android.util.Log;

import com.brinonix.homesys.view.contextualsettings.store.api.Observables;
import com.brinonix.homesys.view.contextualsettings.store.api.Utils;
import com.brinonix.homesys.view.contextualsettings.store.bean.PurchaseBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PurchasePresenter implements IPurchaseContract.Presenter {

    private final String TAG = PurchasePresenter.class.getSimpleName();
    private final Context mContext;
    private final IPurchaseContract.View mView;
    private String mSelectedYear;
    private int mMinYear;
    private List<PurchaseBean> mDataList;
    private int mMaxYear;

    public PurchasePresenter(Context context, IPurchaseContract.View view) {
        mContext = context;
        mView = view;

        view.setPresenter(this);
        // Computing the years here means getMaxYear, getMinYear and start already have values when
        // the view calls them right after construction.
        getYears();
    }

    @Override
    public void start() {
        // Show the current year's list on start.
        loadPurchaseData("" + mMaxYear);
    }

    @Override
    public void loadPurchaseData(String year) {
        mView.setLoadingIndicator(true);
        // The year is stored before the request, so getSelectedYear returns the requested year
        // even when the load fails.
        mSelectedYear = year;
        Observables.getPurchaseObservable(mContext, year + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<PurchaseBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // When the view is no longer added, the subscription is disposed at once
                        // so none of the later callbacks touch it.
                        if (!mView.isActive()) {
                            // The view is no longer attached, so it must not be updated.
                            mView.setLoadingIndicator(false);
                            d.dispose();
                        }
                    }

                    @Override
                    public void onNext(@NonNull List<PurchaseBean> dataList) {
                        mDataList = dataList;
                        mView.setLoadingIndicator(false);
                        mView.updateData(mDataList);

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Utils.logError(TAG, e);
                        mView.setLoadingIndicator(false);
                        // An empty status is passed, and the view clears its list on failure.
                        mView.loadDataFail("");
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete");
                    }
                });
    }

    @Override
    public int getMaxYear() {
        return mMaxYear;
    }


    @Override
    public int getMinYear() {
        return mMinYear;
    }

    @Override
    public int getSelectedYear() {
        // Parses the stored string, so it needs an earlier loadPurchaseData call with a numeric
        // year; start provides one.
        return Integer.valueOf(mSelectedYear);
    }

    private void getYears() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        mMaxYear = calendar.get(Calendar.YEAR);

        // The range covers the current year and the two before it: if the calendar year is Y, the
        // picker spans Y-2 to Y.
        mMinYear = mMaxYear - 2;

    }
}
