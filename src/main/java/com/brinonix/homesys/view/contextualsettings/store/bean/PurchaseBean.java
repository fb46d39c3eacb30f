/*
 * Two nested beans model a purchase: the outer one holds the creation time as raw text and a list
 * of line beans, each with a product name and a price, both also kept as text.
 */
package com.brinonix.homesys.view.contextualsettings.store.bean;

import java.util.List;

/**
 * One purchase from GET /store/api/v1/purchases?year=YYYY: when it was made and the products it
 * contained.
 */
public class PurchaseBean {
    private String created;
    private List<DetailBean> detail;

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this bean; null
     * when never set.
     */
    public List<DetailBean> getDetail() {
        return detail;
    }

    public void setDetail(List<DetailBean> detail) {
        this.detail = detail;
    }

    /**
     * One product line of a purchase.
     */
    public static class DetailBean {
        private String product_name;
        private String product_price;

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public String getProduct_price() {
            return product_price;
        }

        public void setProduct_price(String product_price) {
            this.product_price = product_price;
        }
    }
}
