/*
 * Part of the stand-in for the vendor back-end (see StandInServer): its in-memory state, seeded
 * from the plain JSON data file /standin/backend/seed.json.
 */
package standin.backend;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.node.TextNode;

/**
 * The stand-in's model: accounts (with their bound phones, sub-users, store data), gateways (each
 * with its Gateway object as the API shows it and its devices, alerts, videos, logs, scenes,
 * remotes, schedules and temperature histories), the add-device catalogue, store products, HTTP
 * sessions and the diagnostic reports received. Every access holds this object's monitor; the
 * public read helpers return copies.
 */
public class State {

    /** Salt the app appends to the account password before hashing it into the XMPP password. */
    static final String XMPP_SALT = System.getProperty("standin.xmpp.salt", "SALT_PLACEHOLDER");

    private static final Pattern TIME_TOKEN = Pattern.compile("\\{(now|today|epoch):([+-]?\\d+)([mhd]?)\\}");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One HTTP session, named by its LKS cookie value. */
    static final class Session {
        final String token;
        final ObjectNode account;
        /** "owner" (password login), "bound" (bound master phone) or "sub" (sub-user phone). */
        final String kind;
        /** The bound phone / sub-user entry for udid logins, else null. */
        final ObjectNode phone;

        Session(String token, ObjectNode account, String kind, ObjectNode phone) {
            this.token = token;
            this.account = account;
            this.kind = kind;
            this.phone = phone;
        }
    }

    private final ObjectNode root;
    private final String base;
    private final String host;
    private final int xmppPort;
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final ArrayNode remoteLogs = Json.arr();
    private final ArrayNode pushRegistrations = Json.arr();
    private int nextId = 10000;

    private State(ObjectNode root, String base, String host, int xmppPort) {
        this.root = root;
        this.base = base;
        this.host = host;
        this.xmppPort = xmppPort;
    }

    static State load(ObjectNode seed, String base, String host, int xmppPort) {
        long now = System.currentTimeMillis();
        ObjectNode root = (ObjectNode) resolve(seed, base, now);
        State state = new State(root, base, host, xmppPort);
        return state;
    }

    /** Replaces {base} in texts and the {now:..}/{today:..}/{epoch:..} time tokens. */
    private static JsonNode resolve(JsonNode node, String base, long now) {
        if (node.isObject()) {
            ObjectNode out = Json.obj();
            Iterator<Map.Entry<String, JsonNode>> it = node.getFields();
            while (it.hasNext()) {
                Map.Entry<String, JsonNode> e = it.next();
                out.put(e.getKey(), resolve(e.getValue(), base, now));
            }
            return out;
        }
        if (node.isArray()) {
            ArrayNode out = Json.arr();
            for (int i = 0; i < node.size(); i++) {
                out.add(resolve(node.get(i), base, now));
            }
            return out;
        }
        if (node.isTextual()) {
            String s = node.getTextValue().replace("{base}", base);
            Matcher m = TIME_TOKEN.matcher(s);
            if (m.matches() && m.group(1).equals("epoch")) {
                return Json.F.numberNode((int) (shift(now, m.group(2), m.group(3)) / 1000L));
            }
            StringBuffer sb = new StringBuffer();
            m.reset();
            while (m.find()) {
                long t = shift(now, m.group(2), m.group(3));
                String text = m.group(1).equals("today") ? day(t) : m.group(1).equals("now") ? time(t)
                        : String.valueOf(t / 1000L);
                m.appendReplacement(sb, Matcher.quoteReplacement(text));
            }
            m.appendTail(sb);
            return new TextNode(sb.toString());
        }
        return node;
    }

    private static long shift(long now, String amount, String unit) {
        long n = Long.parseLong(amount.startsWith("+") ? amount.substring(1) : amount);
        long ms = "m".equals(unit) ? 60000L : "h".equals(unit) ? 3600000L : 86400000L;
        return now + n * ms;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static int epochNow() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    static String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            sb.append(String.format("%02x", Integer.valueOf(b[i] & 0xff)));
        }
        return sb.toString();
    }

    /** SHA-1 hex of (password + salt), characters 7..23: the XMPP password the app derives. */
    static String xmppPasswordFor(String accountPassword) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] d = md.digest((accountPassword + XMPP_SALT).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < d.length; i++) {
                sb.append(String.format("%02x", Integer.valueOf(d[i] & 0xff)));
            }
            return sb.toString().substring(7, 23);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- settings

    /** The REST base URI, e.g. http://127.0.0.1:18080. */
    public String base() {
        return base;
    }

    String host() {
        return host;
    }

    /** The "host:port" the login answers give as x_server. */
    String xServer() {
        return host + ":" + xmppPort;
    }

    ObjectNode root() {
        return root;
    }

    synchronized int newId() {
        return ++nextId;
    }

    // ---------------------------------------------------------------- accounts

    ArrayNode accounts() {
        return Json.arrField(root, "accounts");
    }

    ObjectNode owner() {
        return (ObjectNode) accounts().get(0);
    }

    public synchronized String ownerLogin() {
        return Json.text(owner(), "login");
    }

    public synchronized String ownerPassword() {
        return Json.text(owner(), "password");
    }

    ObjectNode accountByLogin(String login) {
        ArrayNode a = accounts();
        for (int i = 0; i < a.size(); i++) {
            if (Json.text(a.get(i), "login").equalsIgnoreCase(login.trim())) {
                return (ObjectNode) a.get(i);
            }
        }
        return null;
    }

    ObjectNode accountById(int userId) {
        return Json.find(accounts(), "user_id", String.valueOf(userId));
    }

    /** The account that owns gateway g, or null. */
    ObjectNode accountOfGateway(int g) {
        ArrayNode a = accounts();
        for (int i = 0; i < a.size(); i++) {
            ArrayNode ids = Json.arrField((ObjectNode) a.get(i), "gateway_ids");
            for (int j = 0; j < ids.size(); j++) {
                if (ids.get(j).asInt() == g) {
                    return (ObjectNode) a.get(i);
                }
            }
        }
        return null;
    }

    /** The bound phone or active sub-user entry with this udid in account, or null. */
    static ObjectNode phoneOf(ObjectNode account, String udid) {
        ObjectNode p = Json.find(Json.arrField(account, "bound_phones"), "udid", udid);
        if (p != null) {
            return p;
        }
        ObjectNode s = Json.find(Json.arrField(account, "subusers"), "udid", udid);
        if (s != null && "1".equals(Json.text(s, "is_active"))) {
            return s;
        }
        return null;
    }

    /** Accounts where udid is a bound phone or an active sub-user. */
    List<ObjectNode> accountsOfUdid(String udid) {
        List<ObjectNode> out = new ArrayList<ObjectNode>();
        ArrayNode a = accounts();
        for (int i = 0; i < a.size(); i++) {
            if (phoneOf((ObjectNode) a.get(i), udid) != null) {
                out.add((ObjectNode) a.get(i));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- sessions

    synchronized Session newSession(ObjectNode account, String kind, ObjectNode phone) {
        String token = randomToken(16);
        Session s = new Session(token, account, kind, phone);
        sessions.put(token, s);
        return s;
    }

    synchronized Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    synchronized void endSession(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    /** Drops every session: the next authenticated call answers 305. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /** Sets the store status GET /store/api/v1/store/status answers ("1" shows the store). */
    public synchronized void setStoreStatus(String status) {
        Json.objField(root, "store").put("status", status);
    }

    /** Drops the sessions opened by a phone (e.g. a removed sub-user). */
    synchronized void endSessionsOf(String udid) {
        Iterator<Map.Entry<String, Session>> it = sessions.entrySet().iterator();
        while (it.hasNext()) {
            Session s = it.next().getValue();
            if (s.phone != null && udid.equals(Json.text(s.phone, "udid"))) {
                it.remove();
            }
        }
    }

    // ---------------------------------------------------------------- gateways

    ArrayNode gatewayEntries() {
        return Json.arrField(root, "gateways");
    }

    /** The gateway entry (access_code, gateway, devices, alerts, ...) of gateway g, or null. */
    ObjectNode entry(int g) {
        ArrayNode a = gatewayEntries();
        for (int i = 0; i < a.size(); i++) {
            if (Json.intOf(a.get(i).get("gateway"), "gateway_id", -1) == g) {
                return (ObjectNode) a.get(i);
            }
        }
        return null;
    }

    /** The Gateway object as the API answers it (with the current count of new alerts). */
    ObjectNode gatewayView(ObjectNode entry) {
        ObjectNode gw = (ObjectNode) Json.copy(entry.get("gateway"));
        int count = 0;
        ArrayNode alerts = Json.arrField(entry, "alerts");
        for (int i = 0; i < alerts.size(); i++) {
            if (alerts.get(i).path("isNew").asBoolean()) {
                count++;
            }
        }
        gw.put("new_alerts_count", count);
        return gw;
    }

    static ObjectNode device(ObjectNode entry, int d) {
        return Json.find(Json.arrField(entry, "devices"), "device_id", String.valueOf(d));
    }

    /** A copy of gateway g as GET /gateway/{g} answers it, or null. */
    public synchronized JsonNode gatewayCopy(int g) {
        ObjectNode e = entry(g);
        return e == null ? null : gatewayView(e);
    }

    /** A copy of device d (searched in every gateway), or null. */
    public synchronized JsonNode deviceCopy(int d) {
        ArrayNode a = gatewayEntries();
        for (int i = 0; i < a.size(); i++) {
            ObjectNode dev = device((ObjectNode) a.get(i), d);
            if (dev != null) {
                return Json.copy(dev);
            }
        }
        return null;
    }

    /** A copy of one list of gateway g ("devices", "alerts", "videos", "logs", "scenes", "remotes"). */
    public synchronized JsonNode listCopy(int g, String name) {
        ObjectNode e = entry(g);
        return e == null ? null : Json.copy(Json.arrField(e, name));
    }

    /** A copy of the stored schedules of gateway g ("security" or "automation"). */
    public synchronized JsonNode schedulesCopy(int g, String action) {
        ObjectNode e = entry(g);
        return e == null ? null : Json.copy(Json.arrField(Json.objField(e, "schedules"), action));
    }

    /** A copy of the owner account (login, sub-users, bound phones, store data, ...). */
    public synchronized JsonNode accountCopy() {
        return Json.copy(owner());
    }

    /** A copy of the whole model. */
    public synchronized JsonNode copy() {
        return Json.copy(root);
    }

    // ---------------------------------------------------------------- reports

    synchronized void addRemoteLog(JsonNode report) {
        remoteLogs.add(report);
    }

    public synchronized List<JsonNode> remoteLogsCopy() {
        List<JsonNode> out = new ArrayList<JsonNode>();
        for (int i = 0; i < remoteLogs.size(); i++) {
            out.add(Json.copy(remoteLogs.get(i)));
        }
        return out;
    }

    synchronized void addPushRegistration(JsonNode data) {
        pushRegistrations.add(data);
    }

    /** Copies of the push registrations (/push bodies) received, oldest first. */
    public synchronized JsonNode pushRegistrationsCopy() {
        return Json.copy(pushRegistrations);
    }

    // ---------------------------------------------------------------- XMPP users

    /**
     * The XMPP password of user (the local part of a JID): for an account owner the hash the app
     * derives from the account password; for a bound phone or a sub-user its raw xmpp_p. Null for an
     * unknown user.
     */
    synchronized String xmppPassword(String user) {
        ArrayNode a = accounts();
        for (int i = 0; i < a.size(); i++) {
            ObjectNode acc = (ObjectNode) a.get(i);
            if (user.equals(Json.text(acc, "xmpp_user"))) {
                return xmppPasswordFor(Json.text(acc, "password"));
            }
            ObjectNode p = Json.find(Json.arrField(acc, "bound_phones"), "xmpp_user", user);
            if (p == null) {
                p = Json.find(Json.arrField(acc, "subusers"), "xmpp_user", user);
            }
            if (p != null) {
                return Json.text(p, "xmpp_p");
            }
        }
        return null;
    }

    /** The XMPP users that get an account's refresh messages: owner, bound phones, active sub-users. */
    synchronized List<String> xmppUsersOf(ObjectNode account) {
        List<String> out = new ArrayList<String>();
        out.add(Json.text(account, "xmpp_user"));
        ArrayNode b = Json.arrField(account, "bound_phones");
        for (int i = 0; i < b.size(); i++) {
            out.add(Json.text(b.get(i), "xmpp_user"));
        }
        ArrayNode s = Json.arrField(account, "subusers");
        for (int i = 0; i < s.size(); i++) {
            if ("1".equals(Json.text(s.get(i), "is_active"))) {
                out.add(Json.text(s.get(i), "xmpp_user"));
            }
        }
        return out;
    }

    /** Today's date shifted by days, as a Calendar at 00:00. */
    static Calendar dayStart(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d;
    }
}
