package com.brinonix.homesys.view.contextualsettings.store;

/**
 * Contract between a product list (ProductFragment) and ProductPresenter, which sends an order for
 * the product the user picked.
 */
public interface IProductContract {

    interface View {
        void setPresenter(Presenter presenter);
    }

    interface Presenter {
        void start();

        void uploadOrder(int product_id, String per_hour, String per_hour_code, String period_count,
                         String period_cost, String period, String currency_code, String dev_mac,
                         String dev_mac_description, String product_owner, String country_code);
    }
}
