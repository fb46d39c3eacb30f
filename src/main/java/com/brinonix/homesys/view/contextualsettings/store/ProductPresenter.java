/*
 * Sends one product order to the server and only logs how it ends. uploadOrder passes its
 * arguments to Observables.getOrderObservable, subscribes on the io scheduler so the request runs
 * off the main thread, and observes on the Android main thread. The constructor hands this
 * presenter to its view through setPresenter, so the view has its presenter reference as soon as
 * the presenter is built.
 */
package com.brinonix.homesys.view.contextualsettings.store;

import android.content.Context;
import android.util.Log;

import com.brinonix.homesys.view.contextualsettings.store.api.Observables;
import com.brinonix.homesys.view.contextualsettings.store.api.Utils;
import com.brinonix.homesys.view.contextualsettings.store.bean.OrderBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ProductPresenter implements IProductContract.Presenter {

    private final String TAG = ProductPresenter.class.getSimpleName();
    private final Context mContext;
    private final IProductContract.View mView;

    public ProductPresenter(Context context, IProductContract.View view) {
        mContext = context;
        mView = view;

        view.setPresenter(this);
    }

    @Override
    public void start() {

    }


    @Override
    public void uploadOrder(int product_id, String per_hour, String per_hour_code, String period_count,
                            String period_cost, String period, String currency_code, String dev_mac,
                            String dev_mac_description, String product_owner, String country_code) {
        // Concatenating with an empty string turns the int id into its decimal text, e.g. 12
        // becomes "12", because the observable takes string arguments.
        Observables.getOrderObservable(mContext, "" + product_id, per_hour, per_hour_code, period_count,
                period_cost, period, currency_code, dev_mac,
                dev_mac_description, product_owner,country_code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderBean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull OrderBean body) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failed upload is only logged through Utils.logError; the view is not
                        // told about it.
                        Utils.logError(TAG, e);
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete");
                    }
                });
    }
}
