/*
 * Part of the stand-in for the vendor back-end (see StandInServer): its web pages (plain HTML), the
 * files it serves (speed-test data, demo and recorded videos) and the pictures (snapshots, icons).
 */
package standin.backend;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import standin.backend.Http.Answer;
import standin.backend.Http.Request;

/**
 * /mobile/*, /manual/*, /expiration/* (HTML), /speedtest/zero.data (256 KiB of zeros),
 * /mobile/demo.mp4 and /media/videos/{id}.mp4 (a tiny MP4-shaped file), /live/{d}.flv (the start
 * of an FLV stream), /images/** and camera snapshots (generated PNG).
 */
final class Pages {

    private static final int ZERO_DATA_SIZE = 256 * 1024;

    private final State state;
    private final Map<String, byte[]> cache = new HashMap<String, byte[]>();

    Pages(State state) {
        this.state = state;
    }

    Answer index() {
        return Answer.html("Back-end stand-in", "<p>REST API on " + Http.esc(state.base()) + ", XMPP on "
                + Http.esc(state.xServer()) + ".</p>");
    }

    Answer route(Request req) {
        String s0 = req.seg(0);
        if (s0.equals("speedtest")) {
            return Answer.bytes("application/octet-stream", new byte[ZERO_DATA_SIZE]);
        }
        if (s0.equals("media") || (s0.equals("mobile") && "demo.mp4".equals(req.seg(1)))) {
            return Answer.bytes("video/mp4", mp4());
        }
        if (s0.equals("live")) {
            return Answer.bytes("video/x-flv", flv());
        }
        if (s0.equals("images")) {
            String kind = req.size() > 1 ? req.seg(1) : "";
            String name = req.size() > 2 ? req.seg(2) : "picture";
            if (kind.equals("videos")) {
                return png("video-" + name, 320, 180, false);
            }
            return png(kind + "-" + name, 96, 96, true);
        }
        if (s0.equals("favicon.ico")) {
            return png("favicon", 32, 32, true);
        }
        if (s0.equals("manual")) {
            return Answer.html("Quick start guide", "<ol><li>Plug the gateway into your router and power.</li>"
                    + "<li>Create your account in the app and enter the 16-character access code.</li>"
                    + "<li>Add your detectors, then arm the system from the Security screen.</li></ol>");
        }
        if (s0.equals("expiration")) {
            return Answer.html("Service expired", "<p>The service of this account has expired (reference "
                    + Http.esc(req.seg(1)) + "). Please renew it.</p>");
        }
        return mobile(req);
    }

    private Answer mobile(Request req) {
        String page = req.seg(1) == null ? "" : req.seg(1);
        if (page.equals("about_licences")) {
            return Answer.html("Licences", "<p>This application uses open-source libraries; their licences "
                    + "come with their distributions.</p>");
        }
        if (page.equals("about_privacy")) {
            return Answer.html("Privacy", "<p>The stand-in back-end keeps its data in memory only.</p>");
        }
        synchronized (state) {
            int g = Json.parseInt(req.seg(2), -1);
            ObjectNode e = state.entry(g);
            if (e == null) {
                throw Http.notFound("Unknown gateway " + req.seg(2));
            }
            if (page.equals("add_device")) {
                if (req.size() > 3) {
                    String type = req.seg(3);
                    e.put("pending_device_type", type);
                    e.put("binding_polls", 0);
                    return Answer.html("Add a device", "<p>Put the " + Http.esc(type)
                            + " into pairing mode, then wait for the system to find it.</p>");
                }
                StringBuilder sb = new StringBuilder("<ul>");
                ArrayNode groups = Json.arrField(Json.objField(state.root(), "add_devices"), "devices");
                for (int i = 0; i < groups.size(); i++) {
                    java.util.Iterator<String> it = groups.get(i).getFieldNames();
                    while (it.hasNext()) {
                        sb.append("<li>").append(Http.esc(it.next())).append("</li>");
                    }
                }
                sb.append("</ul><p>Choose a kind of device, put it into pairing mode and follow its leaflet.</p>");
                return Answer.html("Add a device", sb.toString());
            }
            if (page.equals("test_device")) {
                ObjectNode dev = State.device(e, Json.parseInt(req.seg(3), -1));
                String name = dev == null ? "device " + req.seg(3) : Json.text(dev.get("device_settings"), "name");
                return Answer.html("Device test", "<p>Test of " + Http.esc(name)
                        + ": trigger the device now; the system confirms each signal received.</p>");
            }
            if (page.equals("sec_sched") || page.equals("automation_sched")) {
                String action = page.equals("sec_sched") ? "security" : "automation";
                ArrayNode list = Json.arrField(Json.objField(e, "schedules"), action);
                StringBuilder sb = new StringBuilder("<table border=\"1\" cellpadding=\"4\"><tr><th>Name</th><th>Start</th>"
                        + "<th>End</th><th>Repeat</th></tr>");
                for (int i = 0; i < list.size(); i++) {
                    JsonNode s = list.get(i);
                    sb.append("<tr><td>").append(Http.esc(Json.text(s, "description"))).append("</td><td>")
                            .append(Http.esc(Json.text(s, "event_start_date"))).append("</td><td>")
                            .append(Http.esc(Json.text(s, "event_stop_date"))).append("</td><td>")
                            .append(Json.intOf(s, "recurrence", 0) == 0 ? "once" : "days " + Http.esc(Json.text(s, "weekdays")))
                            .append("</td></tr>");
                }
                sb.append("</table>");
                return Answer.html(action.equals("security") ? "Security schedule" : "Automation schedule", sb.toString());
            }
        }
        throw Http.notFound("Unknown page " + req.path);
    }

    /** Camera pictures: POST /gateway/{g}/device/{d}/snapshot and GET .../snapshot/2[/...]. */
    Answer snapshot(Request req) {
        // The picture is drawn from the gateway and device segments and cached in png under that
        // key, so every request for one camera returns the same image, unlike a camera whose
        // snapshot changes with its scene.
        return png("snapshot-" + req.seg(1) + "-" + req.seg(3), 640, 360, false);
    }

    private Answer png(String key, int w, int h, boolean icon) {
        byte[] data;
        synchronized (cache) {
            data = cache.get(key);
            if (data == null) {
                data = icon ? Images.icon(key, w) : Images.snapshot(key, w, h);
                cache.put(key, data);
            }
        }
        return Answer.bytes("image/png", data);
    }

    /** The start of an FLV live stream: its header (video only) and an empty first tag size. */
    private static byte[] flv() {
        return new byte[] {'F', 'L', 'V', 1, 1, 0, 0, 0, 9, 0, 0, 0, 0};
    }

    /** A few hundred bytes shaped like an MP4 file (ftyp, free and mdat boxes). */
    private static byte[] mp4() {
        // The ftyp, free and mdat boxes are filled in, but the mdat payload is all zeros and there
        // is no moov box, which MP4 players need for playback. A player therefore cannot show a
        // picture from this file, unlike a real recorded video.
        byte[] out = new byte[512];
        int[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        for (int i = 0; i < ftyp.length; i++) {
            out[i] = (byte) ftyp[i];
        }
        int[] free = {0, 0, 0, 8, 'f', 'r', 'e', 'e'};
        for (int i = 0; i < free.length; i++) {
            out[24 + i] = (byte) free[i];
        }
        int mdat = out.length - 32;
        out[32] = (byte) (mdat >> 24);
        out[33] = (byte) (mdat >> 16);
        out[34] = (byte) (mdat >> 8);
        out[35] = (byte) mdat;
        out[36] = 'm';
        out[37] = 'd';
        out[38] = 'a';
        out[39] = 't';
        return out;
    }
}
