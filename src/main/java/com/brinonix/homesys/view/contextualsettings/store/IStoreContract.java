package com.brinonix.homesys.view.contextualsettings.store;

import com.brinonix.homesys.view.contextualsettings.store.bean.ProductBean;

import java.util.List;

/**
 * Contract between the store tab (StoreFragment) and StorePresenter, which loads the product list
 * and splits it into SMS and voice-call (TTS) products.
 */
public interface IStoreContract {

    interface View {
        void setPresenter(Presenter presenter);

        boolean isActive();

        void setLoadingIndicator(boolean active);

        void updateData();

        void updateConditionView();

        void loadDataFail(String errorMessage);
    }

    interface Presenter {
        void start();

        List<ProductBean> getSMSDataList();

        List<ProductBean> getVoiceCallDataList();

        void loadProductData();
    }
}
