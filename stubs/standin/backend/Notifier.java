/*
 * Part of the stand-in for the vendor back-end (see StandInServer): turns the changes the stand-in
 * makes into the XMPP chat messages the app's ConnectXmpp listens for.
 */
package standin.backend;

import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Sends the "refresh_*" messages (subject = what to re-fetch, body = JSON with gateway_id and the
 * item id) to every XMPP user of the account that owns the gateway, and "kick_subuser" (body
 * {"udid":..}) to a removed sub-user.
 */
final class Notifier {

    static final String REFRESH_GATEWAYS = "refresh_gateways";
    static final String REFRESH_GATEWAY = "refresh_gateway";
    static final String REFRESH_DEVICES = "refresh_devices";
    static final String REFRESH_DEVICE = "refresh_device";
    static final String REFRESH_LOGS = "refresh_logs";
    static final String REFRESH_LOG = "refresh_log";
    static final String REFRESH_SCENES = "refresh_scenes";
    static final String REFRESH_SCENE = "refresh_scene";
    static final String REFRESH_ALERTS = "refresh_alerts";
    static final String REFRESH_ALERT = "refresh_alert";
    static final String REFRESH_VIDEOS = "refresh_videos";
    static final String REFRESH_VIDEO = "refresh_video";
    static final String KICK_SUBUSER = "kick_subuser";

    private final State state;
    private final XmppServer xmpp;

    Notifier(State state, XmppServer xmpp) {
        this.state = state;
        this.xmpp = xmpp;
    }

    /** Sends subject with body {"gateway_id":g} to the users of gateway g's account. */
    void gateway(int g, String subject) {
        gateway(g, subject, null);
    }

    /** Sends subject with body {"gateway_id":g, ...extra} to the users of gateway g's account. */
    void gateway(int g, String subject, ObjectNode extra) {
        ObjectNode body = Json.obj();
        body.put("gateway_id", g);
        if (extra != null) {
            Json.merge(body, extra);
        }
        List<String> users;
        synchronized (state) {
            ObjectNode account = state.accountOfGateway(g);
            if (account == null) {
                return;
            }
            users = state.xmppUsersOf(account);
        }
        String text = Json.write(body);
        for (String user : users) {
            xmpp.send(user + "@" + state.host(), subject, text);
        }
    }

    /** refresh_device with the device's id and, when given, its new state. */
    void device(int g, int deviceId, JsonNode deviceState) {
        ObjectNode extra = Json.obj();
        extra.put("device_id", deviceId);
        if (deviceState != null) {
            extra.put("device_state", Json.copy(deviceState));
        }
        gateway(g, REFRESH_DEVICE, extra);
    }

    void item(int g, String subject, String field, String id, boolean numeric) {
        ObjectNode extra = Json.obj();
        if (numeric) {
            extra.put(field, Json.parseInt(id, 0));
        } else {
            extra.put(field, id);
        }
        gateway(g, subject, extra);
    }

    /** Sends kick_subuser with {"udid":udid} to the sub-user's own XMPP user (to = its bare JID). */
    void kick(String xmppUser, String udid) {
        ObjectNode body = Json.obj();
        body.put("udid", udid);
        xmpp.send(xmppUser + "@" + state.host(), KICK_SUBUSER, Json.write(body));
    }
}
