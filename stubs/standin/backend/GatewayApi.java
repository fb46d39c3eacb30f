/*
 * Part of the stand-in for the vendor back-end (see StandInServer): the gateway calls (gateway,
 * devices and their commands, alerts, videos, scenes, logs, remotes, temperature histories,
 * schedules, adding devices, gateway registration / check / upgrade).
 */
package standin.backend;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import standin.backend.Http.Answer;
import standin.backend.Http.ApiError;
import standin.backend.Http.Request;

/**
 * Answers /gateway/{g}/... from the state. Callers hold the state's monitor. Every change sends the
 * matching refresh message through the {@link Notifier}.
 */
final class GatewayApi {

    /**
     * The store of accounts and gateway entries; every method here reads and changes its JSON
     * nodes in place, and answers that hand data out wrap it in Json.copy so that a later change
     * cannot reach a response already built.
     */
    private final State state;
    private final Notifier notifier;
    /**
     * Receives every /schedule and /schedules call from route, with the entry already resolved and
     * its access checked.
     */
    private final Schedules schedules;
    /** Start time (ms) of a running camera recording, by device id. */
    private final Map<Integer, Long> recordings = new HashMap<Integer, Long>();

    GatewayApi(State state, Notifier notifier) {
        this.state = state;
        this.notifier = notifier;
        this.schedules = new Schedules();
    }

    /** GET /gateways (Gateways) or /didgateways (GatewaysUDID: each gateway with its owner's muid). */
    Answer list(State.Session s, boolean withMuid) {
        // With withMuid and a phone session, the gateways of every account sharing the phone's
        // udid are gathered, each tagged with its owner's user_id; otherwise only the session
        // account's gateways are listed, still tagged with muid when withMuid is set.
        ArrayNode out = Json.arr();
        if (withMuid && s.phone != null) {
            String udid = Json.text(s.phone, "udid");
            for (ObjectNode account : state.accountsOfUdid(udid)) {
                addGateways(out, account, true);
            }
        } else {
            addGateways(out, s.account, withMuid);
        }
        ObjectNode o = Json.obj();
        o.put("gateways", out);
        return Answer.json(o);
    }

    private void addGateways(ArrayNode out, ObjectNode account, boolean withMuid) {
        ArrayNode ids = Json.arrField(account, "gateway_ids");
        for (int i = 0; i < ids.size(); i++) {
            // Ids that no longer resolve to an entry are skipped, so a stale id in gateway_ids
            // drops out of the list instead of failing the whole call.
            ObjectNode e = state.entry(ids.get(i).asInt());
            if (e != null) {
                ObjectNode gw = state.gatewayView(e);
                if (withMuid) {
                    gw.put("muid", Json.intOf(account, "user_id", 0));
                }
                out.add(gw);
            }
        }
    }

    /** The gateway entry g of the session's account, or 403 / 404. */
    private ObjectNode entry(State.Session s, String gid) {
        // An id that does not parse becomes -1 and is looked up like any other; no entry gives
        // 404, while an entry that exists but is not in the account's gateway_ids gives 403, so
        // the two statuses tell an unknown gateway from one the account may not reach.
        int g = Json.parseInt(gid, -1);
        ObjectNode e = state.entry(g);
        if (e == null) {
            throw Http.notFound("Unknown gateway " + gid);
        }
        // an account reaches the gateways it lists (those GET /gateways shows it), its own or shared
        ArrayNode ids = Json.arrField(s.account, "gateway_ids");
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).asInt() == g) {
                return e;
            }
        }
        throw new ApiError(403, 403, "This gateway is not in your account");
    }

    /**
     * seg(1) is the gateway id and seg(2) the resource; the gateway is resolved and access-checked
     * before any branch, so every handler below gets a permitted entry. Example: PUT /gateway/7
     * has size 2 and reaches updateGateway, GET /gateway/7/device/3 has size 4 and goes to device.
     */
    Answer route(Request req, State.Session s) {
        if (req.size() < 2) {
            throw Http.notFound("No gateway given");
        }
        ObjectNode e = entry(s, req.seg(1));
        // entry() has already succeeded with this same segment, so this parse gives the id that
        // found the entry.
        int g = Json.parseInt(req.seg(1), -1);
        String m = req.method;
        if (req.size() == 2) {
            if (m.equals("GET")) {
                return Answer.json(state.gatewayView(e));
            }
            if (m.equals("PUT")) {
                return updateGateway(req, e, g, s);
            }
            if (m.equals("POST")) {
                return gatewayCommand(req, e, g, s);
            }
            throw Http.notFound("Unknown call " + m + " " + req.path);
        }
        String what = req.seg(2);
        if (what.equals("check")) {
            ObjectNode o = Http.okBody();
            // gateway_test is 1 only when gateway_status is 1, a missing status counting as 1;
            // need_upgrade is 1 while any upgrade count is pending.
            o.put("gateway_test", Json.intOf(e.get("gateway"), "gateway_status", 1) == 1 ? 1 : 0);
            o.put("need_upgrade", Json.intOf(e.get("gateway"), "firmware_need_upgrade_cnt", 0) > 0 ? 1 : 0);
            return Answer.json(o);
        }
        // Copies the default firmware version over the current one and clears the pending count,
        // so a following check answers need_upgrade 0; the upgrade is logged under category 4.
        if (what.equals("upgrade")) {
            ObjectNode gw = (ObjectNode) e.get("gateway");
            gw.put("gateway_firmware_version", Json.text(gw, "gateway_default_firmware_version"));
            gw.put("firmware_need_upgrade_cnt", 0);
            addLog(e, g, "Firmware upgraded to " + Json.text(gw, "gateway_default_firmware_version"), "gateway", 0, 4);
            notifier.gateway(g, Notifier.REFRESH_GATEWAY);
            return Answer.ok();
        }
        if (what.equals("devices")) {
            ObjectNode o = Json.obj();
            o.put("devices", Json.copy(Json.arrField(e, "devices")));
            return Answer.json(o);
        }
        if (what.equals("device")) {
            return device(req, e, g);
        }
        if (what.equals("alerts")) {
            ObjectNode o = Json.obj();
            o.put("alerts", Json.copy(Json.arrField(e, "alerts")));
            return Answer.json(o);
        }
        if (what.equals("alert")) {
            return alert(req, e, g);
        }
        if (what.equals("videos")) {
            ObjectNode o = Json.obj();
            o.put("videos", Json.copy(Json.arrField(e, "videos")));
            return Answer.json(o);
        }
        if (what.equals("video")) {
            return video(req, e, g);
        }
        if (what.equals("scenes")) {
            return scenes(req, e);
        }
        if (what.equals("scene")) {
            return scene(req, e, g, s);
        }
        if (what.equals("logs")) {
            return logs(req, e);
        }
        if (what.equals("log")) {
            // str turns a missing fourth segment into an empty string, so the lookup never gets a
            // null id.
            ObjectNode log = Json.find(Json.arrField(e, "logs"), "log_id", str(req.seg(3)));
            if (log == null) {
                throw Http.notFound("Unknown log " + req.seg(3));
            }
            return Answer.json(Json.copy(log));
        }
        // Three resource names share one handler, which branches on seg(2) again.
        if (what.equals("remotes") || what.equals("remote") || what.equals("irrtcmd")) {
            return remotes(req, e, g);
        }
        if (what.equals("temps")) {
            return temps(req, e);
        }
        if (what.equals("schedules") || what.equals("schedule")) {
            return schedules.route(req, e, g);
        }
        if (what.equals("adddevices")) {
            return Answer.json(Json.copy(state.root().get("add_devices")));
        }
        // Resets binding_polls to 0, which starts a binding: newDevice's first poll after this
        // answers that nothing is there yet. The root's binding_max_time is sent as text.
        if (what.equals("getconf")) {
            e.put("binding_polls", 0);
            ObjectNode o = Http.okBody();
            ArrayNode conf = o.putArray("global_config");
            conf.addObject().put("BINDING_MAX_TIME", Json.text(state.root(), "binding_max_time"));
            return Answer.json(o);
        }
        if (what.equals("newdevice")) {
            return newDevice(e, g);
        }
        // Forgets the device type learned and the poll count, so a binding started later begins
        // fresh.
        if (what.equals("abort")) {
            e.remove("pending_device_type");
            e.put("binding_polls", 0);
            return Answer.ok();
        }
        throw Http.notFound("Unknown call " + m + " " + req.path);
    }

    /**
     * Used on seg results that serve as ids or parameters, turning a null segment into an empty
     * string.
     */
    private static String str(String s) {
        return s == null ? "" : s;
    }

    // ---------------------------------------------------------------- gateway

    /** PUT /gateway/{g} {"gateway_settings":{..partial..}}: merges into the stored settings. */
    private Answer updateGateway(Request req, ObjectNode e, int g, State.Session s) {
        // Incoming fields are copied one by one over the stored settings, so keys not sent keep
        // their values, while a nested object sent replaces the stored one whole (updateDevice
        // merges nested objects instead).
        ObjectNode gw = (ObjectNode) e.get("gateway");
        ObjectNode settings = Json.objField(gw, "gateway_settings");
        JsonNode incoming = req.obj().get("gateway_settings");
        if (incoming == null || !incoming.isObject()) {
            throw Http.badRequest("gateway_settings is missing");
        }
        // The alarm mode is read before and after the merge so that only a real change is logged;
        // e.g. stored "ARM" and incoming "ARM" logs nothing.
        String oldMode = Json.text(settings, "alarm_mode");
        java.util.Iterator<Map.Entry<String, JsonNode>> it = incoming.getFields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> f = it.next();
            settings.put(f.getKey(), Json.copy(f.getValue()));
        }
        String newMode = Json.text(settings, "alarm_mode");
        if (!newMode.equals(oldMode)) {
            // The icon is the lowercased mode, so mode PARTIAL logs with partial.png; such logs go
            // under category 1.
            addLog(e, g, "Alarm mode " + newMode + " set by " + who(s), newMode.toLowerCase(Locale.US), 0, 1);
        }
        notifier.gateway(g, Notifier.REFRESH_GATEWAY);
        return Answer.ok();
    }

    /**
     * Prefers the nickname of the session's phone and falls back to the account's login when there
     * is no phone or it has no nickname.
     */
    private static String who(State.Session s) {
        if (s.phone != null && Json.has(s.phone, "nickname")) {
            return Json.text(s.phone, "nickname");
        }
        return Json.text(s.account, "login");
    }

    /** POST /gateway/{g} {"gateway_command":{"panic":"1"}}: a panic raises an alert. */
    private Answer gatewayCommand(Request req, ObjectNode e, int g, State.Session s) {
        // Only panic "1" has an effect; any other command object is accepted and answered ok with
        // nothing changed.
        JsonNode cmd = req.obj().get("gateway_command");
        if (cmd == null || !cmd.isObject()) {
            throw Http.badRequest("gateway_command is missing");
        }
        if ("1".equals(Json.text(cmd, "panic"))) {
            // A panic gives an alert with sensor type WEB and sensor id 0 plus a category 3 log;
            // addAlert and addLog send their own list refreshes, and these lines add the refresh
            // of the single alert and of the gateway.
            String id = addAlert(e, g, "WEB", 0, "Panic alarm raised by " + who(s));
            addLog(e, g, "Panic alarm raised by " + who(s), "alert", 0, 3);
            notifier.item(g, Notifier.REFRESH_ALERT, "alert_id", id, false);
            notifier.gateway(g, Notifier.REFRESH_GATEWAY);
        }
        return Answer.ok();
    }

    /** Adds a new alert (recipients from the gateway's alert phones and e-mails); returns its id. */
    private String addAlert(ObjectNode e, int g, String sensorType, int sensorId, String desc) {
        ObjectNode a = Json.obj();
        // Alert ids are text ("a" followed by a new id), which is why alert() looks them up with
        // the segment as a string.
        String id = "a" + state.newId();
        a.put("alert_id", id);
        a.put("isNew", true);
        a.put("triggeredSensorType", sensorType);
        a.put("alertTimeString", State.now());
        a.put("triggeredSensorId", sensorId);
        a.put("canceledByDeviceId", 0);
        a.put("alertTime", State.epochNow());
        a.put("isCanceled", false);
        a.put("alertDescription", desc);
        a.put("canceledByDeviceStr", "");
        ArrayNode recipients = a.putArray("recipients");
        // A gateway without gateway_settings yields an alert with an empty recipients list.
        JsonNode settings = e.get("gateway").get("gateway_settings");
        ArrayNode phones = settings == null ? null : (ArrayNode) settings.get("alert_phones");
        if (phones != null) {
            for (int i = 0; i < phones.size(); i++) {
                // A phone's type defaults to 2 and type 2 is skipped; type 1 becomes an OUTCALL
                // recipient and any other type an SMS one. Example: phones of types 1, 2 and 3
                // give OUTCALL, nothing, SMS.
                int type = Json.intOf(phones.get(i), "type", 2);
                String number = Json.text(phones.get(i), "number");
                if (number.length() > 0 && type != 2) {
                    recipients.add(recipient(type == 1 ? "OUTCALL" : "SMS", number));
                }
            }
        }
        ArrayNode mails = settings == null ? null : (ArrayNode) settings.get("alert_emails");
        if (mails != null) {
            for (int i = 0; i < mails.size(); i++) {
                String address = Json.text(mails.get(i), "address");
                // Entries with an empty address add no EMAIL recipient.
                if (address.length() > 0) {
                    recipients.add(recipient("EMAIL", address));
                }
            }
        }
        a.putArray("videos");
        // Prepending keeps the alerts newest first; the REFRESH_ALERTS below is sent here, so
        // every caller of addAlert gets it.
        Json.prepend(Json.arrField(e, "alerts"), a);
        notifier.gateway(g, Notifier.REFRESH_ALERTS);
        return id;
    }

    /**
     * Each recipient is marked delivered at creation time and unread.
     */
    private static ObjectNode recipient(String type, String address) {
        ObjectNode r = Json.obj();
        r.put("recipientType", type);
        r.put("recipientAddr", address);
        r.put("deliveryNotification", 1);
        r.put("readNotification", 0);
        r.put("readNotifTime", 0);
        r.put("deliveryNotifTime", State.epochNow());
        return r;
    }

    /** Adds a log entry (newest first) and sends refresh_logs. */
    ObjectNode addLog(ObjectNode e, int g, String desc, String icon, int deviceId, int cat) {
        ArrayNode logs = Json.arrField(e, "logs");
        // The new id is one above the largest log_id, and the max with 0 makes it at least 1 for a
        // gateway with no logs. Example: logs with ids 4 and 9 give 10.
        int id = Math.max(Json.maxInt(logs, "log_id"), 0) + 1;
        ObjectNode log = Json.obj();
        log.put("log_id", id);
        log.put("desc", desc);
        log.put("log_time_string", State.now());
        log.put("device_id", deviceId);
        // cat becomes cat_id, the value logs() filters on for /logs/cat/{c}.
        log.put("cat_id", cat);
        // icon names a PNG under this server's /images/logs/ path.
        log.putObject("icon_uri").put("address", state.base() + "/images/logs/" + icon + ".png");
        Json.prepend(logs, log);
        notifier.gateway(g, Notifier.REFRESH_LOGS);
        return log;
    }

    // ---------------------------------------------------------------- devices

    private Answer device(Request req, ObjectNode e, int g) {
        String m = req.method;
        // seg(3) is the device id; one that does not parse becomes -1 and is looked up like any
        // other, and no device gives 404.
        int d = Json.parseInt(req.seg(3), -1);
        ObjectNode dev = State.device(e, d);
        if (dev == null) {
            throw Http.notFound("Unknown device " + req.seg(3));
        }
        // Exactly four segments address the device itself: GET, PUT or DELETE.
        if (req.size() == 4) {
            if (m.equals("GET")) {
                return Answer.json(Json.copy(dev));
            }
            if (m.equals("PUT")) {
                return updateDevice(req, e, g, dev);
            }
            if (m.equals("DELETE")) {
                // dev was fetched before the removal, so the log below can still read the removed
                // device's name.
                Json.remove(Json.arrField(e, "devices"), "device_id", String.valueOf(d));
                addLog(e, g, Json.text(dev.get("device_settings"), "name") + " removed", "gateway", d, 4);
                notifier.gateway(g, Notifier.REFRESH_DEVICES);
                return Answer.ok();
            }
            throw Http.notFound("Unknown call " + m + " " + req.path);
        }
        String cmd = req.seg(4);
        // switch needs the mode in seg(5); a shorter switch path falls through to the generic
        // command handling.
        if (cmd.equals("switch") && req.size() >= 6) {
            return switchMode(e, g, dev, req.seg(5));
        }
        // Stores the account and password from seg(5) and seg(6) only when both are non-empty and
        // the account is not the text "null"; these become the Basic credentials CameraSite
        // accepts for the camera pages. The answer is ok either way, with valid "1" or "0".
        if (cmd.equals("setivracc")) {
            ObjectNode settings = Json.objField(dev, "device_settings");
            String account = str(req.seg(5));
            String password = str(req.seg(6));
            boolean valid = account.length() > 0 && password.length() > 0 && !"null".equals(account);
            if (valid) {
                settings.put("p2p_account", account);
                settings.put("p2p_passwd", password);
                settings.put("pwd_valid", "1");
                notifier.device(g, d, null);
            }
            ObjectNode o = Http.okBody();
            o.put("valid", valid ? "1" : "0");
            return Answer.json(o);
        }
        // Any other path of six or more segments is answered ok without changing anything.
        if (req.size() >= 6) {
            // DVR calls /device/{d}/{type}/{cmd}
            return Answer.ok();
        }
        ObjectNode params = req.obj();
        // An absent param1 or param2 stays null, which command() takes as "unchanged" for level,
        // slat and zoom.
        String p1 = Json.has(params, "param1") ? Json.text(params, "param1") : null;
        String p2 = Json.has(params, "param2") ? Json.text(params, "param2") : null;
        ObjectNode o = Http.okBody();
        if (cmd.equals("rtsp") || cmd.equals("flv")) {
            // the live stream of the camera, served by this stand-in (Pages: /live/{d}.flv; the
            // rtsp URL names this server's port, which the player stand-in only connects to)
            o.put("rtsp_url", cmd.equals("rtsp") ? state.base().replace("http://", "rtsp://") + "/live/" + d
                    : state.base() + "/live/" + d + ".flv");
            o.put("max_duration", 300);
            return Answer.json(o);
        }
        // These commands are only noted; they also fall through to command(), which knows none of
        // them, so the device state is unchanged and no device notification is sent.
        if (cmd.equals("pan") || cmd.equals("tts") || cmd.equals("playvoice")) {
            cameraEvent(e, d, cmd, p1, p2);
        }
        if (cmd.equals("recordstart")) {
            recordings.put(Integer.valueOf(d), Long.valueOf(System.currentTimeMillis()));
            return Answer.json(o);
        }
        if (cmd.equals("recordstop")) {
            Long started = recordings.remove(Integer.valueOf(d));
            // The length is in whole seconds and at least 1, or 10 when no start was recorded,
            // then capped by record_max_length (default 30). Example: a start 45.6 s ago gives 45,
            // capped to 30.
            int length = started == null ? 10 : (int) Math.max(1L, (System.currentTimeMillis() - started.longValue()) / 1000L);
            int max = Json.intOf(dev.get("device_state"), "record_max_length", 30);
            addVideo(e, g, dev, "Recording from the app", Math.min(length, max));
            return Answer.json(o);
        }
        if (cmd.equals("slat") && "test".equals(p1)) {
            // the curtain test run from the device details: the curtain moves and it is logged
            addLog(e, g, Json.text(dev.get("device_settings"), "name") + " tested", "gateway", d, 4);
        }
        // Notifications are sent only when command() reports that the state really changed.
        if (command(e, g, dev, cmd, p1, p2)) {
            notifyState(g, dev);
        }
        return Answer.json(o);
    }

    /**
     * Notes a camera command in the gateway's "camera_events" list: pan / tts with their parameters,
     * playvoice with its type and the size of the decoded voice message.
     */
    private static void cameraEvent(ObjectNode e, int d, String cmd, String p1, String p2) {
        ObjectNode event = Json.obj();
        event.put("device_id", d);
        event.put("event", cmd);
        event.put("param1", p1);
        if (cmd.equals("playvoice")) {
            // The MIME decoder skips line breaks in the Base64 text; a string that is not Base64
            // makes decode throw IllegalArgumentException.
            event.put("voice_bytes", p2 == null ? 0 : java.util.Base64.getMimeDecoder().decode(p2).length);
        } else {
            event.put("param2", p2);
        }
        event.put("time", State.now());
        Json.arrField(e, "camera_events").add(event);
    }

    private void notifyState(int g, ObjectNode dev) {
        // Sends the device's current state first, then the refresh of the device list.
        notifier.device(g, Json.intOf(dev, "device_id", 0), dev.get("device_state"));
        notifier.gateway(g, Notifier.REFRESH_DEVICES);
    }

    /**
     * Applies a device command to the device's state: on / off / level (param1 level, param2 slat,
     * "-1" = unchanged) / up / down / stop / slat / resetcumulatedpower / zoom. True when the state
     * changed.
     */
    boolean command(ObjectNode e, int g, ObjectNode dev, String cmd, String p1, String p2) {
        ObjectNode st = Json.objField(dev, "device_state");
        String type = Json.text(dev, "device_type");
        // Change detection compares the state's JSON text before and after, so setting a value
        // already held (e.g. on for a plug already on) returns false and nothing is sent.
        String before = st.toString();
        if (cmd.equals("on")) {
            st.put("onoff", 1);
            // A dimmer turned on at level 0 goes to 100, so "on" is visible as light; power_level
            // becomes 60 only for states that already have that key.
            if (type.equals("DIMMER_SWITCH") && Json.intOf(st, "level", 0) == 0) {
                st.put("level", 100);
            }
            if (st.has("power_level")) {
                st.put("power_level", 60);
            }
        } else if (cmd.equals("off")) {
            st.put("onoff", 0);
            if (st.has("power_level")) {
                st.put("power_level", 0);
            }
        } else if (cmd.equals("level")) {
            // The level is clamped to 0..100 and text that does not parse counts as 0; e.g. "150"
            // gives 100 and "abc" gives 0. A dimmer's onoff then follows the level.
            if (p1 != null && !p1.equals("-1") && p1.length() > 0) {
                int level = Math.max(0, Math.min(100, Json.parseInt(p1, 0)));
                st.put("level", level);
                if (type.equals("DIMMER_SWITCH")) {
                    st.put("onoff", level > 0 ? 1 : 0);
                }
            }
            if (p2 != null && !p2.equals("-1") && p2.length() > 0) {
                st.put("slat", Math.max(0, Math.min(100, Json.parseInt(p2, 0))));
            }
        } else if (cmd.equals("up")) {
            // up and down move a shutter fully open or closed by setting level 100 or 0.
            st.put("level", 100);
        } else if (cmd.equals("down")) {
            st.put("level", 0);
        } else if (cmd.equals("slat")) {
            // A negative or unparsable slat is ignored; larger values are capped at 100.
            if (p1 != null && Json.parseInt(p1, -1) >= 0) {
                st.put("slat", Math.min(100, Json.parseInt(p1, 0)));
            }
        } else if (cmd.equals("resetcumulatedpower")) {
            st.put("cumulated_power", 0);
        } else if (cmd.equals("zoom")) {
            if (p1 != null) {
                // The zoom is clamped to 0..zoom_level_max, which defaults to 4; e.g. "9" with max
                // 4 gives 4.
                int max = Json.intOf(st, "zoom_level_max", 4);
                st.put("zoom_level", Math.max(0, Math.min(max, Json.parseInt(p1, 0))));
            }
        }
        // Commands not listed above change nothing and so return false.
        return !before.equals(st.toString());
    }

    /** GET /gateway/{g}/device/{d}/switch/{mode}: heater / TRV mode ("schedule" turns the TRV schedule on). */
    private Answer switchMode(ObjectNode e, int g, ObjectNode dev, String mode) {
        ObjectNode st = Json.objField(dev, "device_state");
        // "schedule" only turns the schedule on and leaves the mode; any other mode is stored as
        // text and turns the schedule off when the state has a schedule key or the device is a
        // TRV_CONTROL. Unlike command(), notifications go out even when nothing changed.
        if (mode.equals("schedule")) {
            st.put("schedule", "1");
        } else {
            st.put("mode", mode);
            if (st.has("schedule") || Json.text(dev, "device_type").equals("TRV_CONTROL")) {
                st.put("schedule", "0");
            }
        }
        notifyState(g, dev);
        return Answer.ok();
    }

    /**
     * PUT /gateway/{g}/device/{d}: {"device_settings":{..partial..}} merges into the settings;
     * trv_param (temperatures in tenths) and alarmbridge_param go to the device state, multisensor_param to the int1/int2
     * settings; {"device_state":{..}} merges into the state.
     */
    private Answer updateDevice(Request req, ObjectNode e, int g, ObjectNode dev) {
        ObjectNode body = req.obj();
        ObjectNode settings = Json.objField(dev, "device_settings");
        ObjectNode st = Json.objField(dev, "device_state");
        JsonNode incoming = body.get("device_settings");
        if (incoming != null && incoming.isObject()) {
            java.util.Iterator<Map.Entry<String, JsonNode>> it = incoming.getFields();
            while (it.hasNext()) {
                Map.Entry<String, JsonNode> f = it.next();
                String k = f.getKey();
                JsonNode v = f.getValue();
                if (k.equals("trv_param")) {
                    // stateValues first stores eco and comfort temperatures as sent; the loop
                    // below then overwrites them divided by ten.
                    stateValues(st, v);
                    // the app sends the TRV temperatures in tenths of a degree ("175" = 17.5)
                    for (String t : new String[] {"eco_temperature", "comfort_temperature"}) {
                        if (Json.has(v, t)) {
                            st.put(t, Json.toDouble(v.get(t), 0) / 10);
                        }
                    }
                } else if (k.equals("alarmbridge_param")) {
                    stateValues(st, v);
                } else if (k.equals("multisensor_param")) {
                    if (Json.has(v, "mt_int1")) {
                        settings.put("int1_mode", Json.intOf(v, "mt_int1", 0));
                    }
                    if (Json.has(v, "mt_int2")) {
                        settings.put("int2_mode", Json.intOf(v, "mt_int2", 0));
                    }
                    if (Json.has(v, "mt_int1_name")) {
                        settings.put("int1_name", Json.text(v, "mt_int1_name"));
                    }
                    if (Json.has(v, "mt_int2_name")) {
                        settings.put("int2_name", Json.text(v, "mt_int2_name"));
                    }
                } else if (v.isObject() && settings.get(k) instanceof ObjectNode) {
                    Json.merge((ObjectNode) settings.get(k), v);
                } else {
                    settings.put(k, Json.copy(v));
                }
            }
        }
        JsonNode stateIn = body.get("device_state");
        if (stateIn != null && stateIn.isObject()) {
            stateValues(st, stateIn);
        }
        // Sent after every PUT, whether or not a value changed; the device message carries no
        // state here, as in setivracc.
        notifier.device(g, Json.intOf(dev, "device_id", 0), null);
        notifier.gateway(g, Notifier.REFRESH_DEVICES);
        return Answer.ok();
    }

    /** Copies values into a device state, as numbers where DeviceState holds numbers. */
    private static void stateValues(ObjectNode st, JsonNode values) {
        java.util.Iterator<Map.Entry<String, JsonNode>> it = values.getFields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> f = it.next();
            String k = f.getKey();
            JsonNode v = f.getValue();
            // Null values are skipped, so sending null never clears a stored value.
            if (v.isNull()) {
                continue;
            }
            if (k.equals("eco_temperature") || k.equals("comfort_temperature")) {
                st.put(k, Json.toDouble(v, 0));
            } else if (k.equals("temperature") || k.equals("temperature_unit") || k.equals("mode") || k.equals("schedule")) {
                st.put(k, v.asText());
            } else if (v.isNumber() || Json.parseInt(v.asText(), Integer.MIN_VALUE) != Integer.MIN_VALUE) {
                st.put(k, Json.toInt(v, 0));
            } else {
                st.put(k, Json.copy(v));
            }
        }
    }

    /** Adds a camera recording to the videos (newest first) and sends refresh_videos. */
    private void addVideo(ObjectNode e, int g, ObjectNode dev, String title, int length) {
        // Video ids are text ("v" followed by a new id); the snapshot, download and streaming
        // addresses are built from that id under this server's base.
        String id = "v" + state.newId();
        ObjectNode v = Json.obj();
        ObjectNode settings = Json.objField(dev, "device_settings");
        v.put("videoTitle", title);
        v.put("video_id", id);
        v.put("videoType", 1);
        v.put("videoLength", length);
        v.put("ipCamName", Json.text(settings, "name"));
        v.put("videoRecordTimeString", State.now());
        v.put("videoRecordTime", State.epochNow());
        v.put("isNew", true);
        v.put("device_id", Json.intOf(dev, "device_id", 0));
        v.putObject("snapshotURI").put("address", state.base() + "/images/videos/" + id + ".png");
        // Example: a length of 75 seconds gives "01:15".
        v.put("videoLengthString", String.format(Locale.US, "%02d:%02d", Integer.valueOf(length / 60), Integer.valueOf(length % 60)));
        v.putObject("downloadURI").put("address", state.base() + "/media/videos/" + id + ".mp4");
        v.putObject("streamingURI").put("address", state.base() + "/media/videos/" + id + ".mp4");
        // Copies the camera's p2p settings as they are at recording time; later setivracc changes
        // do not reach this copy.
        ObjectNode p2p = v.putObject("p2pinfo");
        p2p.put("uuid", Json.text(settings, "p2p_uuid"));
        p2p.put("port", Json.text(settings, "p2p_port"));
        p2p.put("password", Json.text(settings, "p2p_passwd"));
        p2p.put("channel", Json.text(settings, "channel_id"));
        p2p.put("account", Json.text(settings, "p2p_account"));
        p2p.put("pwd_valid", Json.text(settings, "pwd_valid"));
        p2p.put("level", "1");
        Json.prepend(Json.arrField(e, "videos"), v);
        notifier.item(g, Notifier.REFRESH_VIDEO, "video_id", id, false);
        notifier.gateway(g, Notifier.REFRESH_VIDEOS);
    }

    /**
     * GET /gateway/{g}/newdevice while binding: answers error_id "300" (nothing yet) on the first
     * poll after /getconf, then adds a device of the type learned (/mobile/add_device/{g}/{type})
     * and answers its type and binding time.
     */
    private Answer newDevice(ObjectNode e, int g) {
        // Example: after getconf the count is 0, the first poll makes it 1 and answers "300", the
        // second makes it 2 and adds the device.
        int polls = Json.intOf(e, "binding_polls", 0) + 1;
        e.put("binding_polls", polls);
        if (polls < 2) {
            ObjectNode o = Json.obj();
            o.put("error_id", "300");
            o.put("error_desc", "No new device yet");
            return Answer.json(o);
        }
        String type = Json.text(e, "pending_device_type");
        if (type.length() == 0) {
            // A binding without a learned type adds a PIR_DETECTOR.
            type = "PIR_DETECTOR";
        }
        e.remove("pending_device_type");
        // -1000 keeps later polls below 2 (-999, -998, ...), so they answer "300" until getconf or
        // abort resets the count; one binding adds only one device.
        e.put("binding_polls", -1000);
        ObjectNode dev = newDeviceOf(e, type);
        Json.arrField(e, "devices").add(dev);
        addLog(e, g, Json.text(dev.get("device_settings"), "name") + " added", "gateway", Json.intOf(dev, "device_id", 0), 4);
        notifier.gateway(g, Notifier.REFRESH_DEVICES);
        ObjectNode o = Json.obj();
        o.put("error_id", "0");
        o.put("error_desc", "");
        o.put("device_type", type);
        o.put("binding_time", State.now());
        o.put("device_id", Json.intOf(dev, "device_id", 0));
        return Answer.json(o);
    }

    private ObjectNode newDeviceOf(ObjectNode e, String type) {
        // The new id is one above the largest device_id of this gateway.
        int id = Json.maxInt(Json.arrField(e, "devices"), "device_id") + 1;
        ObjectNode d = Json.obj();
        d.put("device_id", id);
        d.put("device_model", type.equals("CAMERA") ? "WIFI" : "UNET");
        d.put("device_type", type);
        ArrayNode cats = d.putArray("device_categories");
        ObjectNode settings = Json.obj();
        ObjectNode st = Json.obj();
        // The first letter is kept, the rest lowercased with underscores as spaces, then the id;
        // e.g. ON_OFF_PLUG with id 5 is named "On off plug 5".
        settings.put("name", type.charAt(0) + type.substring(1).toLowerCase(Locale.US).replace('_', ' ') + " " + id);
        // A new camera starts with fixed p2p credentials and pwd_valid "0"; setivracc replaces
        // them and marks them valid.
        if (type.equals("CAMERA")) {
            cats.add("video");
            settings.put("channel_id", "0");
            settings.put("p2p_uuid", "STANDIN-CAM-" + id);
            settings.put("p2p_account", "admin");
            settings.put("p2p_passwd", "cam12345");
            settings.put("p2p_port", "83");
            settings.put("p2p_enabled", "1");
            settings.put("pwd_valid", "0");
            st.put("zoom_level", 1);
            st.put("zoom_level_max", 4);
        } else if (type.equals("ON_OFF_PLUG") || type.equals("DIMMER_SWITCH") || type.equals("SHUTTER_SWITCH")) {
            cats.add("automation");
            // A shutter keeps only a level; plugs and dimmers start off at level 0.
            if (type.equals("SHUTTER_SWITCH")) {
                st.put("level", 0);
            } else {
                st.put("onoff", 0);
                st.put("level", 0);
            }
        } else {
            // Every type not named above counts as a security device and gets part-arm modes 1 and
            // 0.
            cats.add("security");
            settings.put("partarm1_mode", 1);
            settings.put("partarm2_mode", 0);
        }
        d.put("device_status", 1);
        d.put("device_status_desc", "Connected");
        d.put("device_status_long_desc", Json.text(settings, "name") + " is connected");
        // Devices whose categories include security run on battery (level 10, "100%"); cameras and
        // automation devices are mains powered (level 128, empty value).
        boolean mains = !cats.toString().contains("security");
        ObjectNode battery = d.putObject("battery");
        battery.put("level", mains ? 128 : 10);
        battery.put("value", mains ? "" : "100%");
        battery.put("type", mains ? "MAINS" : "BATTERY");
        ObjectNode signal = d.putObject("signal");
        signal.put("level", 8);
        signal.put("value", "80%");
        signal.put("type", type.equals("CAMERA") ? "WIFI" : "RF");
        d.put("device_state", st);
        d.putArray("device_commands");
        d.put("device_settings", settings);
        return d;
    }

    // ---------------------------------------------------------------- alerts and videos

    private Answer alert(Request req, ObjectNode e, int g) {
        String id = str(req.seg(3));
        ArrayNode alerts = Json.arrField(e, "alerts");
        // Alert ids are text, so the segment is compared as given.
        ObjectNode a = Json.find(alerts, "alert_id", id);
        if (a == null) {
            throw Http.notFound("Unknown alert " + id);
        }
        if (req.method.equals("GET")) {
            return Answer.json(Json.copy(a));
        }
        // Only isNew is taken from the body; any other field sent is ignored.
        if (req.method.equals("PUT")) {
            JsonNode body = req.obj();
            if (body.has("isNew")) {
                a.put("isNew", body.get("isNew").asBoolean());
            }
            notifier.item(g, Notifier.REFRESH_ALERT, "alert_id", id, false);
            notifier.gateway(g, Notifier.REFRESH_GATEWAY);
            return Answer.ok();
        }
        // Deleting an alert refreshes both the alert list and the gateway.
        if (req.method.equals("DELETE")) {
            Json.remove(alerts, "alert_id", id);
            notifier.gateway(g, Notifier.REFRESH_ALERTS);
            notifier.gateway(g, Notifier.REFRESH_GATEWAY);
            return Answer.ok();
        }
        throw Http.notFound("Unknown call " + req.method + " " + req.path);
    }

    private Answer video(Request req, ObjectNode e, int g) {
        String id = str(req.seg(3));
        ArrayNode videos = Json.arrField(e, "videos");
        ObjectNode v = Json.find(videos, "video_id", id);
        if (v == null) {
            throw Http.notFound("Unknown video " + id);
        }
        if (req.method.equals("GET")) {
            return Answer.json(Json.copy(v));
        }
        // A video PUT changes only isNew and sends only the refresh of that video, with no gateway
        // refresh.
        if (req.method.equals("PUT")) {
            JsonNode body = req.obj();
            if (body.has("isNew")) {
                v.put("isNew", body.get("isNew").asBoolean());
            }
            notifier.item(g, Notifier.REFRESH_VIDEO, "video_id", id, false);
            return Answer.ok();
        }
        if (req.method.equals("DELETE")) {
            Json.remove(videos, "video_id", id);
            notifier.gateway(g, Notifier.REFRESH_VIDEOS);
            return Answer.ok();
        }
        throw Http.notFound("Unknown call " + req.method + " " + req.path);
    }

    // ---------------------------------------------------------------- scenes and logs

    /** GET /scenes (stand-alone: no trigger device), /scenes/triggered, /scenes/all. */
    private Answer scenes(Request req, ObjectNode e) {
        // With no kind, only scenes whose trigger_device_id is 0 or missing are listed;
        // "triggered" lists the others and "all" every scene; any other kind gives an empty list.
        String kind = req.size() > 3 ? req.seg(3) : "";
        ArrayNode all = Json.arrField(e, "scenes");
        ArrayNode out = Json.arr();
        for (int i = 0; i < all.size(); i++) {
            boolean triggered = Json.intOf(all.get(i), "trigger_device_id", 0) != 0;
            if (kind.equals("all") || (kind.equals("triggered") && triggered) || (kind.length() == 0 && !triggered)) {
                out.add(Json.copy(all.get(i)));
            }
        }
        ObjectNode o = Json.obj();
        o.put("scenes", out);
        return Answer.json(o);
    }

    /** GET /scene/{s}; GET /scene/{s}/play runs its orders ("deviceId:command[:param]"). */
    private Answer scene(Request req, ObjectNode e, int g, State.Session s) {
        String id = str(req.seg(3));
        ObjectNode scene = Json.find(Json.arrField(e, "scenes"), "scene_id", id);
        if (scene == null) {
            throw Http.notFound("Unknown scene " + id);
        }
        if (req.size() == 4) {
            return Answer.json(Json.copy(scene));
        }
        String cmd = req.seg(4);
        // A scene command other than play is answered ok without effect.
        if (!cmd.equals("play")) {
            return Answer.ok();
        }
        ArrayNode orders = Json.arrField(scene, "scene_orders");
        for (int i = 0; i < orders.size(); i++) {
            // An order such as "12:level:50" runs command level with param1 "50" on device 12;
            // orders with fewer than two parts or an unknown device are skipped, and param2 is
            // always null, so a slat stays unchanged.
            String[] parts = orders.get(i).asText().split(":");
            if (parts.length < 2) {
                continue;
            }
            ObjectNode dev = State.device(e, Json.parseInt(parts[0], -1));
            if (dev != null && command(e, g, dev, parts[1], parts.length > 2 ? parts[2] : null, null)) {
                notifyState(g, dev);
            }
        }
        // The play is logged under category 2 even when no order changed a device.
        addLog(e, g, "Scene " + Json.text(scene, "scene_name") + " played by " + who(s), "scene", 0, 2);
        return Answer.ok();
    }

    /** GET /logs ({"logs":[..],"log_count":n}) and /logs/cat/{c}. */
    private Answer logs(Request req, ObjectNode e) {
        ArrayNode all = Json.arrField(e, "logs");
        ArrayNode out = Json.arr();
        // /logs/cat/{c} filters on cat_id compared as text, e.g. /logs/cat/3 gives the panic logs;
        // /logs/cat with no category lists all logs, and log_count is the size of the filtered
        // list.
        String cat = req.size() > 4 && "cat".equals(req.seg(3)) ? req.seg(4) : null;
        for (int i = 0; i < all.size(); i++) {
            if (cat == null || cat.equals(Json.text(all.get(i), "cat_id"))) {
                out.add(Json.copy(all.get(i)));
            }
        }
        ObjectNode o = Json.obj();
        o.put("logs", out);
        o.put("log_count", out.size());
        return Answer.json(o);
    }

    // ---------------------------------------------------------------- remotes

    /**
     * /remotes (GET list, POST add), /remotes/{r} (GET, PUT, DELETE), /remotes/{r}/{key} (number
     * key), /remote/{r}/{key} (POST key), /irrtcmd/{sub}/play/{cmd} (IR command).
     */
    private Answer remotes(Request req, ObjectNode e, int g) {
        ArrayNode remotes = Json.arrField(e, "remotes");
        String what = req.seg(2);
        if (what.equals("irrtcmd") || what.equals("remote")) {
            // seg(4) is not checked, so any /irrtcmd/{sub}/{x}/{cmd} is recorded;
            // /remote/{r}/{key} is answered ok with nothing recorded.
            if (what.equals("irrtcmd")) {
                // the IR blaster plays the command: kept in "ir_played" (newest last)
                ObjectNode played = Json.arrField(e, "ir_played").addObject();
                played.put("subdevice_id", str(req.seg(3)));
                played.put("command", str(req.seg(5)));
            }
            return Answer.ok();
        }
        // On /remotes a POST adds a remote and every other method lists them.
        if (req.size() == 3) {
            if (req.method.equals("POST")) {
                ObjectNode body = req.obj();
                ObjectNode r = Json.obj();
                // The new id is one above the largest remote id; type defaults to OTHER_REMOTE and
                // the name to "Remote" plus the id.
                int id = Json.maxInt(remotes, "id") + 1;
                r.put("id", id);
                r.put("type", Json.text(body, "type").length() > 0 ? Json.text(body, "type") : "OTHER_REMOTE");
                r.put("name", Json.text(body, "name").length() > 0 ? Json.text(body, "name") : "Remote " + id);
                r.put("commands", body.has("commands") ? Json.copy(body.get("commands")) : Json.arr());
                remotes.add(r);
                ObjectNode o = Http.okBody();
                o.put("id", id);
                return Answer.json(o);
            }
            ObjectNode o = Json.obj();
            o.put("remotes", Json.copy(remotes));
            return Answer.json(o);
        }
        String id = req.seg(3);
        ObjectNode r = Json.find(remotes, "id", id);
        if (r == null) {
            throw Http.notFound("Unknown remote " + id);
        }
        // Any path under /remotes/{r} with a further segment records that key, whatever the
        // method.
        if (req.size() >= 5) {
            // a number key of the remote
            ObjectNode played = Json.arrField(e, "ir_played").addObject();
            played.put("remote_id", id);
            played.put("key", str(req.seg(4)));
            return Answer.ok();
        }
        if (req.method.equals("GET")) {
            return Answer.json(Json.copy(r));
        }
        if (req.method.equals("PUT")) {
            ObjectNode body = req.obj();
            if (body.has("name")) {
                r.put("name", Json.text(body, "name"));
            }
            if (body.has("type")) {
                r.put("type", Json.text(body, "type"));
            }
            // commands is replaced only when an array is sent; other values are ignored.
            if (body.has("commands") && body.get("commands").isArray()) {
                r.put("commands", Json.copy(body.get("commands")));
            }
            return Answer.ok();
        }
        if (req.method.equals("DELETE")) {
            Json.remove(remotes, "id", id);
            return Answer.ok();
        }
        throw Http.notFound("Unknown call " + req.method + " " + req.path);
    }

    // ---------------------------------------------------------------- temperatures

    /**
     * GET /gateway/{g}/temps/{d}: the last 12 hours (hourly), 7 days (every 6 hours) and 30 days
     * (daily) of temperatures, in Celsius and Fahrenheit, from the device's seeded history.
     */
    private Answer temps(Request req, ObjectNode e) {
        String d = str(req.seg(3));
        ObjectNode dev = State.device(e, Json.parseInt(d, -1));
        if (dev == null) {
            throw Http.notFound("Unknown device " + d);
        }
        // Histories are keyed by the device id as text; without one the base is the device's
        // current temperature (default 20) and the swing 1.0 instead of the history's default 1.5.
        JsonNode hist = Json.objField(e, "temperature_histories").get(d);
        double base = hist != null ? Json.toDouble(hist.get("base"), 20)
                : Json.toDouble(dev.path("device_state").get("temperature"), 20);
        double swing = hist != null ? Json.toDouble(hist.get("swing"), 1.5) : 1.0;
        ObjectNode o = Json.obj();
        long now = System.currentTimeMillis();
        series(o, "temps", now, 12, 3600000L, base, swing);
        // 28 points six hours apart span the 7 days.
        series(o, "temps_7days", now, 28, 6 * 3600000L, base, swing);
        series(o, "temps_30days", now, 30, 86400000L, base, swing);
        return Answer.json(o);
    }

    private static void series(ObjectNode o, String key, long now, int count, long step, double base, double swing) {
        ArrayNode c = o.putArray(key);
        ArrayNode f = o.putArray(key + "_f");
        // The points end at now and run oldest first, the first lying (count - 1) steps earlier.
        long start = now - (count - 1) * step;
        for (int i = 0; i < count; i++) {
            long t = start + i * step;
            // The hour is taken from the epoch, so it is the UTC hour of day.
            double hour = (t / 3600000L) % 24;
            // A daily sine peaks at hour 15 and is lowest at hour 3, plus a small ripple by index.
            // Example: base 20, swing 1.5, hour 15, i 0 gives 21.5, sent as "21.5" and as 70.7 in
            // Fahrenheit.
            double v = base + swing * Math.sin((hour - 9) / 24.0 * 2 * Math.PI) + 0.3 * Math.sin(i * 1.7);
            ObjectNode pc = c.addObject();
            pc.put("temperature", String.format(Locale.US, "%.1f", Double.valueOf(v)));
            pc.put("temp_time_string", State.time(t));
            ObjectNode pf = f.addObject();
            // Fahrenheit is computed from the unrounded Celsius value.
            pf.put("temperature", String.format(Locale.US, "%.1f", Double.valueOf(v * 9 / 5 + 32)));
            pf.put("temp_time_string", State.time(t));
        }
    }

    // ---------------------------------------------------------------- registration of a gateway

    /** POST /reggw {"access_code"}: a 16-character code adds a new gateway to the account. */
    Answer register(Request req, State.Session s) {
        // The trimmed code must have exactly 16 characters, and a code already registered,
        // compared without case, gives error 2.
        String code = req.param("access_code").trim();
        if (code.length() != 16) {
            throw new ApiError(400, 1, "The access code must have 16 characters");
        }
        ArrayNode entries = state.gatewayEntries();
        for (int i = 0; i < entries.size(); i++) {
            if (code.equalsIgnoreCase(Json.text(entries.get(i), "access_code"))) {
                throw new ApiError(400, 2, "This system is already registered");
            }
        }
        // The new id is one above the largest gateway_id over all entries, whatever account holds
        // them.
        int g = 0;
        for (int i = 0; i < entries.size(); i++) {
            g = Math.max(g, Json.intOf(entries.get(i).get("gateway"), "gateway_id", 0));
        }
        g++;
        JsonNode template = state.root().get("new_gateway");
        // Without a new_gateway template, the first entry's gateway is copied, so this path needs
        // at least one entry.
        ObjectNode gw = template != null ? (ObjectNode) Json.copy(template) : (ObjectNode) Json.copy(entries.get(0).get("gateway"));
        gw.put("gateway_id", g);
        gw.put("last_gateway_register_time", State.epochNow());
        ObjectNode entry = Json.obj();
        entry.put("access_code", code);
        entry.put("gateway", gw);
        entry.putArray("devices");
        entry.putArray("alerts");
        entry.putArray("videos");
        entry.putArray("logs");
        entry.putArray("scenes");
        entry.putArray("remotes");
        ObjectNode sched = entry.putObject("schedules");
        sched.putArray("security");
        sched.putArray("automation");
        entry.putObject("temperature_histories");
        entries.add(entry);
        // Listing the id in the session account lets entry() grant it right away; the answer gives
        // the id as text.
        Json.arrField(s.account, "gateway_ids").add(g);
        notifier.gateway(g, Notifier.REFRESH_GATEWAYS);
        ObjectNode o = Http.okBody();
        o.put("gateway_id", String.valueOf(g));
        return Answer.json(o);
    }
}
