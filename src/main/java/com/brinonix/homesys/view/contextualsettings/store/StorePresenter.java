/*
 * Presenter that loads store products through Observables on an IO thread and delivers them on the
 * main thread. It sorts the products by product_type into SMS and TTS lists, which the view reads
 * through the getters once updateData is called. It shows the view's loading indicator for the
 * duration of the load and reports failures to the view only while the view is still attached.
 */
package com.brinonix.homesys.view.contextualsettings.store;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brinonix.homesys.view.contextualsettings.store.api.Observables;
import com.brinonix.homesys.view.contextualsettings.store.api.Utils;
import com.brinonix.homesys.view.contextualsettings.store.bean.ProductBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class StorePresenter implements IStoreContract.Presenter {
    private final String TAG = StorePresenter.class.getSimpleName();

    private final Context mContext;
    private final IStoreContract.View mView;

    /**
     * The getters return these lists themselves, so the view reads the same objects that onNext
     * fills.
     */
    private List<ProductBean> mSMSDataList = new ArrayList<>();
    private List<ProductBean> mVoiceCallDataList = new ArrayList<>();

    public StorePresenter(Context context, IStoreContract.View view) {
        mSMSDataList.clear();
        mVoiceCallDataList.clear();
        mContext = context;
        mView = view;
        // Constructing the presenter is enough to connect it to the view, with no separate call.
        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public List<ProductBean> getSMSDataList() {
        return mSMSDataList;
    }

    @Override
    public List<ProductBean> getVoiceCallDataList() {
        return mVoiceCallDataList;
    }

    @Override
    public void loadProductData() {
        mView.setLoadingIndicator(true);

        Observables.getProductObservable(mContext)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ProductBean>>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // If the view is no longer attached at subscription, the indicator is
                        // hidden and disposing stops any further callbacks for this load.
                        if (!mView.isActive()) {
                            mView.setLoadingIndicator(false);
                            disposable.dispose();
                            return;
                        }
                    }

                    @Override
                    public void onNext(List<ProductBean> productBeans) {
                        mView.setLoadingIndicator(false);
                        final int size = productBeans.size();

                        for (int i = 0; i < size; i++) {
                            ProductBean item = productBeans.get(i);
                            // The product id is lowercased in place, changing the emitted beans
                            // themselves.
                            productBeans.get(i).setProduct_id(productBeans.get(i).getProduct_id().toLowerCase());
                            String productType = item.getProduct_type();

                            // Example: types SMS, TTS and OTHER put the first item in the SMS
                            // list, the second in the voice-call list, and drop the third.
                            if (TextUtils.equals(productType, "SMS")) {
                                // Items are appended to whatever the list already holds.
                                mSMSDataList.add(item);
                            } else if (TextUtils.equals(productType, "TTS")) {
                                mVoiceCallDataList.add(item);
                            }
                        }

                        mView.updateData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.logError(TAG, e);
                        // The indicator is hidden even when the view is inactive; the error
                        // message goes to the view only when it is active.
                        mView.setLoadingIndicator(false);
                        if (mView.isActive()) {
                            mView.loadDataFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete");
                    }
                });
    }
}
