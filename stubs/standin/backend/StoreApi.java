/*
 * Part of the stand-in for the vendor back-end (see StandInServer): the prepaid SMS / voice-call
 * store (/store/api/v1/...), as /work/tools/notes/store-api.md describes it.
 */
package standin.backend;

import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import standin.backend.Http.Answer;
import standin.backend.Http.ApiError;
import standin.backend.Http.Request;

/**
 * GET store/status (public; "status":"1" shows the store), GET products, POST orders (a product
 * that costs something answers "unpaid" and credits nothing; a free one is "paid", credited and
 * listed as a purchase), GET purchases?year=, GET transactions?type=&amp;days=.
 */
final class StoreApi {

    private final State state;

    StoreApi(State state) {
        this.state = state;
    }

    Answer route(Request req) {
        // /store/api/v1/<call>
        if (req.size() < 4 || !"api".equals(req.seg(1)) || !"v1".equals(req.seg(2))) {
            throw Http.notFound("Unknown store call " + req.path);
        }
        String call = req.seg(3);
        if (call.equals("store") && "status".equals(req.seg(4))) {
            // one line: the app keeps the value after the first ':' of each line
            String status;
            synchronized (state) {
                status = Json.text(Json.objField(state.root(), "store"), "status");
            }
            ObjectNode o = Json.obj();
            o.put("status", status.length() > 0 ? status : "1");
            return Answer.json(o);
        }
        synchronized (state) {
            State.Session s = state.session(req.token());
            if (s == null) {
                throw new ApiError(401, 305, "Session expired");
            }
            ObjectNode account = s.account;
            ObjectNode data = Json.objField(account, "store");
            ObjectNode store = Json.objField(state.root(), "store");
            if (call.equals("products") && req.method.equals("GET")) {
                return Answer.json(Json.copy(Json.arrField(store, "products")));
            }
            if (call.equals("orders") && req.method.equals("POST")) {
                return order(req, data, store);
            }
            if (call.equals("purchases") && req.method.equals("GET")) {
                String year = req.param("year");
                if (!year.matches("\\d{4}")) {
                    throw Http.badRequest("year must have four digits");
                }
                ArrayNode all = Json.arrField(data, "purchases");
                ArrayNode out = Json.arr();
                for (int i = 0; i < all.size(); i++) {
                    if (Json.text(all.get(i), "created").startsWith(year)) {
                        out.add(Json.copy(all.get(i)));
                    }
                }
                return Answer.json(out);
            }
            if (call.equals("transactions") && req.method.equals("GET")) {
                String type = req.param("type");
                int days = Json.parseInt(req.param("days"), -1);
                if (!type.equals("SMS") && !type.equals("TTS")) {
                    throw Http.badRequest("type must be SMS or TTS");
                }
                if (days <= 0) {
                    throw Http.badRequest("days must be a positive number");
                }
                String since = State.time(System.currentTimeMillis() - days * 86400000L);
                ArrayNode all = Json.arrField(Json.objField(data, "transactions"), type);
                ArrayNode out = Json.arr();
                for (int i = 0; i < all.size(); i++) {
                    if (Json.text(all.get(i), "log_time").compareTo(since) >= 0) {
                        out.add(Json.copy(all.get(i)));
                    }
                }
                ObjectNode o = Json.obj();
                o.put("type", type);
                String points = Json.text(Json.objField(data, "points"), type);
                o.put("points", points.length() > 0 ? points : "0");
                o.put("transactions", out);
                return Answer.json(o);
            }
        }
        throw Http.notFound("Unknown store call " + req.method + " " + req.path);
    }

    private Answer order(Request req, ObjectNode data, ObjectNode store) {
        Map<String, String> form = req.form();
        String productId = req.param("product_id").trim();
        ObjectNode product = Json.find(Json.arrField(store, "products"), "product_id", productId);
        if (product == null) {
            throw Http.badRequest("Unknown product " + productId);
        }
        boolean free = Json.toDouble(product.get("period_cost"), 1) == 0.0;
        String orderId = String.valueOf(5000 + state.newId());
        ObjectNode order = Json.arrField(data, "orders").addObject();
        order.put("order_id", orderId);
        order.put("product_id", productId);
        order.put("status", free ? "paid" : "unpaid");
        order.put("created", State.now());
        for (Map.Entry<String, String> f : form.entrySet()) {
            if (!order.has(f.getKey())) {
                order.put(f.getKey(), f.getValue());
            }
        }
        if (free) {
            String type = Json.text(product, "product_type");
            ObjectNode points = Json.objField(data, "points");
            JsonNode credit = Json.objField(store, "credits").get(productId);
            int add = credit == null ? 0 : Json.toInt(credit, 0);
            points.put(type, String.valueOf(Json.parseInt(Json.text(points, type), 0) + add));
            ObjectNode purchase = Json.obj();
            purchase.put("purchase_id", String.valueOf(9000 + state.newId()));
            purchase.put("created", State.now());
            ObjectNode line = purchase.putArray("detail").addObject();
            line.put("product_id", productId);
            line.put("product_name", Json.text(product, "product_name"));
            line.put("product_price", Json.text(product, "product_price"));
            Json.prepend(Json.arrField(data, "purchases"), purchase);
        }
        ObjectNode o = Json.obj();
        o.put("order_id", orderId);
        o.put("product_id", productId);
        o.put("status", free ? "paid" : "unpaid");
        return Answer.json(o);
    }
}
