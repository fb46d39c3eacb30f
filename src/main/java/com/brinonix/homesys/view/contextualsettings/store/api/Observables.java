package com.brinonix.homesys.view.contextualsettings.store.api;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.view.contextualsettings.store.bean.OrderBean;
import com.brinonix.homesys.view.contextualsettings.store.bean.ProductBean;
import com.brinonix.homesys.view.contextualsettings.store.bean.PurchaseBean;
import com.brinonix.homesys.view.contextualsettings.store.bean.TransactionBean;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * The store's HTTP calls as RxJava Observables. Each request is made when the Observable is
 * subscribed to (on the subscriber's scheduler) through AndroidNetworking, so it uses the OkHttp
 * client StoreActivity installed: 20 s timeouts and the LKS session cookie. A non-2xx answer ends
 * in onError with the ANError; a 200 answer's JSON is emitted as the bean(s) and then completes.
 * Paths and JSON: /work/tools/notes/store-api.md.
 */
public class Observables {

    private static final String STORE_PATH = "/store/api/v1";

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static String storeUrl(Context context, String path) {
        return HomeSysSettings.getBaseUri(context) + STORE_PATH + path;
    }

    /**
     * Runs the request and returns the answer's body, or throws the request's ANError.
     */
    private static String execute(ANRequest request) throws Exception {
        ANResponse<String> response = request.executeForString();
        if (!response.isSuccess()) {
            throw response.getError();
        }
        return response.getResult();
    }

    /** GET /store/api/v1/products: every SMS and TTS product. */
    public static Observable<List<ProductBean>> getProductObservable(final Context context) {
        return Observable.fromCallable(new Callable<List<ProductBean>>() {
            @Override
            public List<ProductBean> call() throws Exception {
                String body = execute(AndroidNetworking.get(storeUrl(context, "/products")).build());
                return MAPPER.readValue(body, new TypeReference<List<ProductBean>>() { });
            }
        });
    }

    /** POST /store/api/v1/orders: orders one product for the given gateway and owner. */
    public static Observable<OrderBean> getOrderObservable(final Context context, final String product_id,
                                                           final String per_hour, final String per_hour_code,
                                                           final String period_count, final String period_cost,
                                                           final String period, final String currency_code,
                                                           final String dev_mac, final String dev_mac_description,
                                                           final String product_owner, final String country_code) {
        return Observable.fromCallable(new Callable<OrderBean>() {
            @Override
            public OrderBean call() throws Exception {
                String body = execute(AndroidNetworking.post(storeUrl(context, "/orders"))
                        .addBodyParameter("product_id", product_id)
                        .addBodyParameter("per_hour", per_hour)
                        .addBodyParameter("per_hour_code", per_hour_code)
                        .addBodyParameter("period_count", period_count)
                        .addBodyParameter("period_cost", period_cost)
                        .addBodyParameter("period", period)
                        .addBodyParameter("currency_code", currency_code)
                        .addBodyParameter("dev_mac", dev_mac)
                        .addBodyParameter("dev_mac_description", dev_mac_description)
                        .addBodyParameter("product_owner", product_owner)
                        .addBodyParameter("country_code", country_code)
                        .build());
                return MAPPER.readValue(body, OrderBean.class);
            }
        });
    }

    /** GET /store/api/v1/purchases?year=YYYY: the purchases made in that year. */
    public static Observable<List<PurchaseBean>> getPurchaseObservable(final Context context, final String year) {
        return Observable.fromCallable(new Callable<List<PurchaseBean>>() {
            @Override
            public List<PurchaseBean> call() throws Exception {
                String body = execute(AndroidNetworking.get(storeUrl(context, "/purchases"))
                        .addQueryParameter("year", year)
                        .build());
                return MAPPER.readValue(body, new TypeReference<List<PurchaseBean>>() { });
            }
        });
    }

    /**
     * GET /store/api/v1/transactions?type=SMS|TTS&amp;days=N: the remaining points of that type and
     * the transactions of the last N days.
     */
    public static Observable<TransactionBean> getTransactionObservable(final Context context, final String type,
                                                                       final String days) {
        return Observable.fromCallable(new Callable<TransactionBean>() {
            @Override
            public TransactionBean call() throws Exception {
                String body = execute(AndroidNetworking.get(storeUrl(context, "/transactions"))
                        .addQueryParameter("type", type)
                        .addQueryParameter("days", days)
                        .build());
                return MAPPER.readValue(body, TransactionBean.class);
            }
        });
    }
}
