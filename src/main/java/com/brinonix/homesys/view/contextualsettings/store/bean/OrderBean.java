package com.brinonix.homesys.view.contextualsettings.store.bean;

/**
 * Answer to POST /store/api/v1/orders: the order's id and its status ("unpaid" when the product
 * needs a payment, "paid" when nothing was to pay).
 */
public class OrderBean {
    private String order_id;
    private String product_id;
    private String status;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
