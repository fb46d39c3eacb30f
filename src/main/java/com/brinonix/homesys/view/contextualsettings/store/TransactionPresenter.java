package com.brinonix.homesys.view.contextualsettings.store;

import android.content.Context;
import android.util.Log;

import com.brinonix.homesys.view.contextualsettings.store.api.Observables;
import com.brinonix.homesys.view.contextualsettings.store.api.Utils;
import com.brinonix.homesys.view.contextualsettings.store.bean.TransactionBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds the selected type (1 SMS, 2 voice call) and day range, and loads the remaining points and
 * the transactions of that type over the last so many days.
 */
public class TransactionPresenter implements ITransactionContract.Presenter {

    private final String TAG = TransactionPresenter.class.getSimpleName();

    // The day ranges the picker offers; the picker's value is an index into this array.
    private static final String[] DAY_INTERVALS = {"7", "14", "30", "60", "90"};

    private final Context mContext;
    private final ITransactionContract.View mView;
    private int mType = 1;
    private int mSelectedIndex = 2;

    public TransactionPresenter(Context context, ITransactionContract.View view) {
        mContext = context;
        mView = view;

        view.setPresenter(this);
    }

    @Override
    public void start() {
        // SMS over the default range (30 days) on start.
        loadData(mSelectedIndex);
    }

    @Override
    public void changeType(int type) {
        mType = type;
        loadData(mSelectedIndex);
    }

    @Override
    public void loadData(int selectedIndex) {
        mView.setLoadingIndicator(true);
        // Stored before the request, so the view's day label follows the pick even if the load
        // fails.
        mSelectedIndex = selectedIndex;
        final int type = mType;
        Observables.getTransactionObservable(mContext, type == 2 ? "TTS" : "SMS", DAY_INTERVALS[selectedIndex])
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TransactionBean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        if (!mView.isActive()) {
                            // The view is no longer attached, so it must not be updated.
                            mView.setLoadingIndicator(false);
                            d.dispose();
                        }
                    }

                    @Override
                    public void onNext(@NonNull TransactionBean bean) {
                        if (!mView.isActive()) {
                            return;
                        }
                        mView.setLoadingIndicator(false);
                        // The type the request was made for, so icon and label match the data.
                        mView.updateData(type, bean.getPoints(), bean.getTransactions());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Utils.logError(TAG, e);
                        if (!mView.isActive()) {
                            return;
                        }
                        mView.setLoadingIndicator(false);
                        mView.loadDataFail("");
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete");
                    }
                });
    }

    @Override
    public String[] getDayIntervalArray() {
        return DAY_INTERVALS;
    }

    @Override
    public int getMinDayIndex() {
        return 0;
    }

    @Override
    public int getMaxDayIndex() {
        return DAY_INTERVALS.length - 1;
    }

    @Override
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    @Override
    public int getSelectedDay() {
        return Integer.parseInt(DAY_INTERVALS[mSelectedIndex]);
    }
}
