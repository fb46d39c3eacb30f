/*
 * Part of the stand-in for the vendor back-end (see StandInServer): the HTTP router, the session
 * check and the account calls (login, device-id login, registration, bound phones, sub-users,
 * push, speed reports).
 */
package standin.backend;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import standin.backend.Http.Answer;
import standin.backend.Http.ApiError;
import standin.backend.Http.Request;

/**
 * Routes every request: public calls first (login, device-id login, registration of a user, web
 * pages, files, images, reports, store status), then the calls that need a session (the LKS
 * cookie), which answer HTTP 403 with error_id 305 without one.
 */
final class Routes implements HttpHandler {

    private final State state;
    private final Notifier notifier;
    private final GatewayApi gateways;
    private final StoreApi store;
    private final Pages pages;
    private final CameraSite camera;

    Routes(State state, Notifier notifier) {
        this.state = state;
        this.notifier = notifier;
        this.gateways = new GatewayApi(state, notifier);
        this.store = new StoreApi(state);
        this.pages = new Pages(state);
        this.camera = new CameraSite(state);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            Request req = new Request(ex);
            if (CameraSite.isCameraPage(req)) {
                // the camera's own pages, reached through the P2P tunnel stand-in
                camera.handle(ex, req);
                return;
            }
            try {
                answer = route(req);
            } catch (ApiError e) {
                answer = e.answer();
            } catch (RuntimeException e) {
                System.err.println("[standin] " + req.method + " " + req.path + " failed: " + e);
                e.printStackTrace();
                ObjectNode body = Json.obj();
                body.put("error_id", 500);
                body.put("error_desc", "Stand-in error: " + e);
                answer = Answer.json(500, body);
            }
        } catch (IOException e) {
            ex.close();
            return;
        }
        answer.send(ex);
    }

    private Answer route(Request req) {
        String s0 = req.seg(0);
        if (s0 == null) {
            return pages.index();
        }
        String m = req.method;
        // ---- public calls
        if (s0.equals("login") && req.size() == 1 && m.equals("POST")) {
            return login(req);
        }
        if (s0.equals("login") && "reset".equals(req.seg(1)) && m.equals("POST")) {
            return reset(req);
        }
        if (s0.equals("didlogin") && m.equals("POST")) {
            return didLogin(req);
        }
        if (s0.equals("logout")) {
            state.endSession(req.token());
            ObjectNode o = Http.okBody();
            return Answer.json(o);
        }
        if (s0.equals("init")) {
            ObjectNode o = Http.okBody();
            o.put("base_uri", state.base());
            return Answer.json(o);
        }
        if (s0.equals("appBps")) {
            return speed(req);
        }
        if (s0.equals("reguser") && m.equals("POST")) {
            synchronized (state) {
                return regUser(req);
            }
        }
        if (s0.equals("store")) {
            return store.route(req);
        }
        if (s0.equals("test") && "remote_log.php".equals(req.seg(1))) {
            JsonNode report = req.json();
            if (report == null) {
                report = Json.F.textNode(req.text());
            }
            state.addRemoteLog(report);
            System.out.println("[standin] remote log: " + Json.write(report));
            ObjectNode o = Http.okBody();
            o.put("result", "logged");
            return Answer.json(o);
        }
        if (s0.equals("speedtest") || s0.equals("mobile") || s0.equals("manual") || s0.equals("expiration")
                || s0.equals("images") || s0.equals("media") || s0.equals("live") || s0.equals("favicon.ico")) {
            return pages.route(req);
        }
        if (s0.equals("gateway") && req.size() >= 5 && "device".equals(req.seg(2))
                && "snapshot".equals(req.seg(4))) {
            // camera pictures are read by image loaders that may send no cookie
            return pages.snapshot(req);
        }
        // ---- calls that need a session
        synchronized (state) {
            State.Session session = auth(req);
            if (s0.equals("gateways") && m.equals("GET")) {
                return gateways.list(session, false);
            }
            if (s0.equals("didgateways") && m.equals("GET")) {
                return gateways.list(session, true);
            }
            if (s0.equals("gateway")) {
                return gateways.route(req, session);
            }
            if (s0.equals("user") && m.equals("PUT")) {
                Json.merge(Json.objField(session.account, "profile"), req.obj());
                if (Json.has(req.obj(), "GDPR")) {
                    // the policy consent (PolicyActivity): the next login goes through
                    session.account.put("GDPR", Json.text(req.obj(), "GDPR"));
                }
                return Answer.ok();
            }
            if (s0.equals("reggw") && m.equals("POST")) {
                return gateways.register(req, session);
            }
            if (s0.equals("push") && m.equals("POST")) {
                return push(req, session);
            }
            if (s0.equals("appMain")) {
                return appMain(req, session);
            }
            if (s0.equals("regsubuser") && m.equals("POST")) {
                return regSubuser(req, session);
            }
            if (s0.equals("subuserlog") && m.equals("GET")) {
                ObjectNode o = Json.obj();
                o.put("subusers", Json.copy(Json.arrField(session.account, "subuser_log")));
                return Answer.json(o);
            }
            if (s0.equals("webqrc") && m.equals("POST")) {
                return webQrc(req, session);
            }
        }
        throw Http.notFound("Unknown call " + req.method + " " + req.path);
    }

    /**
     * The request's session, or HTTP 403 with error_id 305 (expired / missing session). Not 401: the
     * JDK's HttpURLConnection (the RestTemplate's transport here) hides the body of a 401 answer to
     * a POST / PUT sent in streaming mode, and the app reads error_id from that body.
     */
    private State.Session auth(Request req) {
        State.Session s = state.session(req.token());
        if (s == null) {
            throw new ApiError(403, 305, "Session expired");
        }
        return s;
    }

    // ---------------------------------------------------------------- login

    /** POST /login {"l","p"}: checks the account, opens a session (cookie LKS). */
    private Answer login(Request req) {
        synchronized (state) {
            ObjectNode body = req.obj();
            String l = Json.text(body, "l");
            String p = Json.text(body, "p");
            if (l.length() == 0) {
                l = req.param("login");
                p = req.param("password");
            }
            ObjectNode account = l.length() == 0 ? null : state.accountByLogin(l);
            if (account == null || !Json.text(account, "password").equals(p)) {
                throw new ApiError(403, 101, "Invalid login or password");
            }
            State.Session s = state.newSession(account, "owner", null);
            return loginAnswer(s, false);
        }
    }

    /**
     * POST /didlogin {"udid"} or {"udid","muid"}: logs a bound phone or an active sub-user in by its
     * device id; with muid the answer also carries the raw XMPP password (xmpp_p). Unknown: 101.
     */
    private Answer didLogin(Request req) {
        synchronized (state) {
            String udid = req.param("udid");
            String muid = req.param("muid");
            ObjectNode account = null;
            ObjectNode phone = null;
            if (udid.length() > 0) {
                if (muid.length() > 0) {
                    account = state.accountById(Json.parseInt(muid, -1));
                    phone = account == null ? null : State.phoneOf(account, udid);
                } else {
                    List<ObjectNode> accounts = state.accountsOfUdid(udid);
                    if (!accounts.isEmpty()) {
                        account = accounts.get(0);
                        phone = State.phoneOf(account, udid);
                    }
                }
            }
            if (phone == null) {
                throw new ApiError(403, 101, "This phone is not bound to an account");
            }
            boolean sub = Json.has(phone, "id") && Json.find(Json.arrField(account, "subusers"), "udid", udid) != null;
            State.Session s = state.newSession(account, sub ? "sub" : "bound", phone);
            return loginAnswer(s, muid.length() > 0);
        }
    }

    private Answer loginAnswer(State.Session s, boolean withXmppPassword) {
        ObjectNode account = s.account;
        ObjectNode o = Http.okBody();
        o.put("GDPR", Json.text(account, "GDPR").length() > 0 ? Json.text(account, "GDPR") : "1");
        if ("sub".equals(s.kind)) {
            o.put("user_id", Json.parseInt(Json.text(s.phone, "user_id"), Json.intOf(account, "user_id", 0)));
            o.put("user_level", Json.text(s.phone, "user_level"));
        } else {
            o.put("user_id", Json.intOf(account, "user_id", 0));
            o.put("user_level", Json.text(account, "user_level").length() > 0 ? Json.text(account, "user_level") : "0");
        }
        String xmppUser = s.phone != null ? Json.text(s.phone, "xmpp_user") : Json.text(account, "xmpp_user");
        o.put("x_login", xmppUser + "@" + state.host());
        o.put("x_server", state.xServer());
        o.put("sms_support", account.path("sms_support").asBoolean(true));
        o.put("outcall_support", account.path("outcall_support").asBoolean(true));
        if (withXmppPassword && s.phone != null) {
            o.put("xmpp_p", Json.text(s.phone, "xmpp_p"));
        }
        return Answer.json(o).header("Set-Cookie", "LKS=" + s.token + "; Path=/");
    }

    /** POST /login/reset: a known login gets a (pretend) reset mail. */
    private Answer reset(Request req) {
        synchronized (state) {
            String login = null;
            ObjectNode body = req.obj();
            java.util.Iterator<JsonNode> it = body.getElements();
            while (it.hasNext()) {
                String v = it.next().asText();
                if (v.indexOf('@') > 0) {
                    login = v;
                    break;
                }
            }
            ObjectNode account = login == null ? null : state.accountByLogin(login);
            if (account == null) {
                throw new ApiError(400, 102, "Unknown account");
            }
            ObjectNode o = Http.okBody();
            o.put("error_desc", "An e-mail to reset the password has been sent to " + Json.text(account, "login"));
            return Answer.json(o);
        }
    }

    /**
     * POST /appBps (PushData with the measured speed): keeps it in the "speed_reports" list and
     * echoes it as a SpeedResponse.
     */
    private Answer speed(Request req) {
        ObjectNode body = req.obj();
        ObjectNode o = Json.obj();
        double bps = Json.toDouble(body.has("deviceBps") ? body.get("deviceBps") : body.get("device_bps"), 0);
        o.put("deviceBps", bps);
        String type = Json.text(body, "deviceType");
        o.put("deviceType", type.length() > 0 ? type : Json.text(body, "device_type"));
        synchronized (state) {
            ObjectNode report = (ObjectNode) Json.copy(o);
            report.put("time", State.now());
            Json.arrField(state.root(), "speed_reports").add(report);
        }
        o.put("error_id", "0");
        o.put("error_desc", "");
        return Answer.json(o);
    }

    // ---------------------------------------------------------------- registration

    /** POST /reguser {login,password,confirm_password,country}: adds an account without gateway. */
    private Answer regUser(Request req) {
        String login = req.param("login").trim();
        String password = req.param("password");
        if (login.indexOf('@') <= 0) {
            throw new ApiError(400, 1, "The login must be an e-mail address");
        }
        if (password.length() == 0 || !password.equals(req.param("confirm_password"))) {
            throw new ApiError(400, 1, "The passwords do not match");
        }
        if (state.accountByLogin(login) != null) {
            throw new ApiError(400, 2, "This account already exists");
        }
        int id = Json.maxInt(state.accounts(), "user_id") + 1;
        ObjectNode a = Json.obj();
        a.put("user_id", id);
        a.put("login", login);
        a.put("password", password);
        a.put("xmpp_user", "user" + id);
        a.put("user_level", "0");
        a.put("GDPR", "1");
        a.put("sms_support", true);
        a.put("outcall_support", true);
        a.put("country", req.param("country"));
        a.putObject("profile");
        a.putArray("gateway_ids");
        a.putArray("bound_phones");
        a.putArray("subusers");
        a.putArray("subuser_log");
        ObjectNode storeData = a.putObject("store");
        ObjectNode points = storeData.putObject("points");
        points.put("SMS", "0");
        points.put("TTS", "0");
        storeData.putArray("purchases");
        ObjectNode tx = storeData.putObject("transactions");
        tx.putArray("SMS");
        tx.putArray("TTS");
        storeData.putArray("orders");
        state.accounts().add(a);
        ObjectNode o = Http.okBody();
        o.put("user_id", id);
        return Answer.json(o);
    }

    // ---------------------------------------------------------------- push

    /** POST /push (PushData): records the push token; "remove":"1" drops it. */
    private Answer push(Request req, State.Session s) {
        ObjectNode body = req.obj();
        ObjectNode rec = (ObjectNode) Json.copy(body);
        rec.put("user_id", Json.intOf(s.account, "user_id", 0));
        rec.put("time", State.now());
        state.addPushRegistration(rec);
        return Answer.ok();
    }

    // ---------------------------------------------------------------- bound phones and sub-users

    /**
     * /appMain. GET: the sub-users. POST action "apply" (asks for a bind code for this phone),
     * "validate" (checks the code, binds the phone: http_code 200), "updsubuser" (is_active+udid or
     * nick_name+suid), "delsubuser" (udid; the phone gets kick_subuser).
     */
    private Answer appMain(Request req, State.Session s) {
        ObjectNode account = s.account;
        if (req.method.equals("GET")) {
            ArrayNode list = Json.arr();
            ArrayNode subs = Json.arrField(account, "subusers");
            for (int i = 0; i < subs.size(); i++) {
                JsonNode sub = subs.get(i);
                ObjectNode o = Json.obj();
                String[] fields = {"id", "user_id", "user_level", "nickname", "app_version", "is_active", "m_not_valid", "udid"};
                for (String f : fields) {
                    o.put(f, Json.text(sub, f));
                }
                list.add(o);
            }
            ObjectNode o = Http.okBody();
            o.put("subusers", list);
            return Answer.json(o);
        }
        String action = req.param("action");
        String udid = req.param("udid");
        if (action.equals("apply")) {
            if (udid.length() == 0) {
                throw new ApiError(400, 1, "udid is missing");
            }
            ObjectNode pending = Json.objField(account, "pending_binds");
            ObjectNode p = pending.putObject(udid);
            p.put("bind_code", Json.text(state.root(), "bind_code"));
            p.put("device_token", req.param("device_token"));
            p.put("app_version", req.param("app_version"));
            p.put("time", State.now());
            System.out.println("[standin] bind code for phone " + udid + ": " + Json.text(state.root(), "bind_code"));
            return Answer.ok();
        }
        if (action.equals("validate")) {
            ObjectNode pending = Json.objField(account, "pending_binds");
            String code = req.param("bind_code");
            ObjectNode o = Json.obj();
            if (code.length() == 0 || !code.equals(Json.text(state.root(), "bind_code"))) {
                o.put("http_code", 400);
                o.put("error_id", 1);
                o.put("error_desc", "The bind code is not valid");
                return Answer.json(o);
            }
            ArrayNode bound = Json.arrField(account, "bound_phones");
            ObjectNode phone = Json.find(bound, "udid", udid);
            if (phone == null) {
                phone = bound.addObject();
                phone.put("udid", udid);
                phone.put("xmpp_user", "phone" + state.newId());
                phone.put("xmpp_p", State.randomToken(8));
            }
            phone.put("device_token", req.param("device_token"));
            phone.put("app_version", req.param("app_version"));
            pending.remove(udid);
            o.put("http_code", 200);
            o.put("error_id", 0);
            o.put("error_desc", "This phone is now bound to the account");
            return Answer.json(o);
        }
        ArrayNode subs = Json.arrField(account, "subusers");
        if (action.equals("updsubuser")) {
            ObjectNode sub;
            String logMsg;
            if (req.param("suid").length() > 0) {
                sub = Json.find(subs, "id", req.param("suid"));
                if (sub == null) {
                    return manageAnswer("1", "Unknown sub-user");
                }
                sub.put("nickname", req.param("nick_name"));
                logMsg = "Sub-user renamed";
            } else {
                sub = Json.find(subs, "udid", udid);
                if (sub == null) {
                    return manageAnswer("1", "Unknown sub-user");
                }
                String active = req.param("is_active").equals("1") ? "1" : "0";
                sub.put("is_active", active);
                logMsg = active.equals("1") ? "Sub-user activated" : "Sub-user deactivated";
            }
            addSubuserLog(account, sub, logMsg, logMsg.endsWith("renamed") ? "3" : active(sub) ? "1" : "2");
            return manageAnswer("0", "update success");
        }
        if (action.equals("delsubuser")) {
            ObjectNode sub = Json.find(subs, "udid", udid);
            if (sub == null) {
                return manageAnswer("1", "Unknown sub-user");
            }
            Json.remove(subs, "udid", udid);
            state.endSessionsOf(udid);
            addSubuserLog(account, sub, "Sub-user removed", "4");
            notifier.kick(Json.text(sub, "xmpp_user"), udid);
            return manageAnswer("0", "delete success");
        }
        throw new ApiError(400, 1, "Unknown action " + action);
    }

    private static boolean active(ObjectNode sub) {
        return "1".equals(Json.text(sub, "is_active"));
    }

    private Answer manageAnswer(String errorId, String desc) {
        ObjectNode o = Json.obj();
        o.put("error_id", errorId);
        o.put("error_desc", desc);
        return Answer.json(o);
    }

    private void addSubuserLog(ObjectNode account, ObjectNode sub, String msg, String type) {
        ArrayNode log = Json.arrField(account, "subuser_log");
        ObjectNode e = Json.obj();
        e.put("log_id", String.valueOf(Json.maxInt(log, "log_id") + 1));
        e.put("user_id", Json.text(account, "user_id"));
        e.put("suser_id", Json.text(sub, "id"));
        e.put("log_msg", msg);
        e.put("log_time", State.now());
        e.put("extra_info", Json.text(sub, "nickname"));
        e.put("log_type", type);
        Json.prepend(log, e);
    }

    /** POST /regsubuser {udid,device_token,app_version,device_type}: shares the account with a phone. */
    private Answer regSubuser(Request req, State.Session s) {
        String udid = req.param("udid");
        if (udid.length() == 0) {
            throw new ApiError(400, 1, "The QR code holds no phone id");
        }
        ArrayNode subs = Json.arrField(s.account, "subusers");
        if (Json.find(subs, "udid", udid) != null) {
            throw new ApiError(400, 2, "This phone already shares the account");
        }
        int id = Math.max(Json.maxInt(subs, "id"), 10) + 1;
        int userId = 2000 + id;
        ObjectNode sub = subs.addObject();
        sub.put("id", String.valueOf(id));
        sub.put("user_id", String.valueOf(userId));
        sub.put("user_level", "1");
        sub.put("nickname", "Phone " + id);
        sub.put("app_version", req.param("app_version"));
        sub.put("is_active", "1");
        sub.put("m_not_valid", "0");
        sub.put("udid", udid);
        sub.put("device_token", req.param("device_token"));
        sub.put("device_type", req.param("device_type"));
        sub.put("xmpp_user", "sub" + id);
        sub.put("xmpp_p", State.randomToken(8));
        addSubuserLog(s.account, sub, "Sub-user added", "1");
        ObjectNode o = Http.okBody();
        o.put("id", String.valueOf(id));
        return Answer.json(o);
    }

    /** POST /webqrc {action,bind_code,udid}: the web login by QR code; accepts the account's bind code. */
    private Answer webQrc(Request req, State.Session s) {
        String code = req.param("bind_code");
        if (code.length() == 0) {
            throw new ApiError(400, 1, "The QR code holds no code");
        }
        ObjectNode rec = Json.objField(s.account, "web_logins");
        rec.put(code, State.now());
        return Answer.ok();
    }
}
