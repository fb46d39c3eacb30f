package com.brinonix.homesys.view.contextualsettings.store;

import com.brinonix.homesys.view.contextualsettings.store.bean.TransactionBean;

import java.util.List;

/**
 * Contract between the transaction tab (TransactionFragment) and TransactionPresenter. The type is
 * 1 for SMS and 2 for voice call; the day range is picked by its index in getDayIntervalArray().
 */
public interface ITransactionContract {

    interface View {
        void setPresenter(Presenter presenter);

        boolean isActive();

        void setLoadingIndicator(boolean active);

        void updateData(int type, String points, List<TransactionBean.Transaction> dataList);

        void loadDataFail(String errorMessage);
    }

    interface Presenter {
        void start();

        void changeType(int type);

        void loadData(int selectedIndex);

        String[] getDayIntervalArray();

        int getMinDayIndex();

        int getMaxDayIndex();

        int getSelectedIndex();

        int getSelectedDay();
    }
}
