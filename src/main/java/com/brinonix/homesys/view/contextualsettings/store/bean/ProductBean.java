/*
 * Holds one store product as ten string fields, each with a getter and setter named after its
 * snake_case key, so accessor-based mapping lines up with the server's keys. Prices, counts and
 * costs all stay as text: nothing here parses, rounds or checks them, and any field the answer
 * lacks stays null, so a caller that does arithmetic must parse the text and handle null itself.
 */
package com.brinonix.homesys.view.contextualsettings.store.bean;

/**
 * One store product from GET /store/api/v1/products (see /work/tools/notes/store-api.md).
 * product_type is "SMS" or "TTS"; the pricing terms are sent back unchanged in an order.
 */
public class ProductBean {
    /**
     * Unset until a setter or the mapper fills it; the bean adds no default and no check, so a
     * missing id simply stays null.
     */
    private String product_id;
    private String product_type;
    private String product_name;
    /**
     * Kept as text, so no precision is lost to floating point, and any formatting or parsing is
     * left to the caller.
     */
    private String product_price;
    private String currency_code;
    private String period;
    private String period_count;
    private String period_cost;
    private String per_hour;
    private String per_hour_code;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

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

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getPeriod_count() {
        return period_count;
    }

    public void setPeriod_count(String period_count) {
        this.period_count = period_count;
    }

    public String getPeriod_cost() {
        return period_cost;
    }

    public void setPeriod_cost(String period_cost) {
        this.period_cost = period_cost;
    }

    public String getPer_hour() {
        return per_hour;
    }

    public void setPer_hour(String per_hour) {
        this.per_hour = per_hour;
    }

    public String getPer_hour_code() {
        return per_hour_code;
    }

    public void setPer_hour_code(String per_hour_code) {
        this.per_hour_code = per_hour_code;
    }
}
