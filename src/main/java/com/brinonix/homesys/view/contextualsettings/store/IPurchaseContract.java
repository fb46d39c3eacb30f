package com.brinonix.homesys.view.contextualsettings.store;

import com.brinonix.homesys.view.contextualsettings.store.bean.PurchaseBean;

import java.util.List;

/**
 * Contract between the purchase tab (PurchaseFragment) and PurchasePresenter, which loads one
 * year's purchases at a time.
 */
public interface IPurchaseContract {

    interface View {
        void setPresenter(Presenter presenter);

        boolean isActive();

        void setLoadingIndicator(boolean active);

        void updateData(List<PurchaseBean> dataList);

        void loadDataFail(String status);
    }

    interface Presenter {
        void start();

        void loadPurchaseData(String year);

        int getMaxYear();

        int getMinYear();

        int getSelectedYear();
    }
}
