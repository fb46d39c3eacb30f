/*
 * Part of the stand-in for the vendor back-end (see StandInServer): the security and automation
 * schedules of a gateway (week lists, add / modify / delete, overlap check).
 */
package standin.backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import standin.backend.Http.Answer;
import standin.backend.Http.Request;

/**
 * A stored schedule keeps the fields the app's Schedule shows plus event_start_date /
 * event_stop_date ("yyyy-MM-dd HH:mm:ss", as the app posts them). recurrence "0" runs once,
 * "1" every day, any other value (the app uses "4") on the listed weekdays ("0,1,..,6", 0 =
 * Sunday) from the start date on.
 */
final class Schedules {

    private static final long DAY = 86400000L;

    Schedules() {
    }

    /** One run of a schedule: start and end times (ms). */
    private static final class Run {
        final long start;
        final long end;

        Run(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

    Answer route(Request req, ObjectNode e, int g) {
        ObjectNode lists = Json.objField(e, "schedules");
        if (req.seg(2).equals("schedules")) {
            // GET /gateway/{g}/schedules/{yyyy}/{M}/{d}/{security|automation}
            if (req.size() < 7) {
                throw Http.notFound("Use /schedules/{yyyy}/{M}/{d}/{security|automation}");
            }
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(Json.parseInt(req.seg(3), 2000), Json.parseInt(req.seg(4), 1) - 1, Json.parseInt(req.seg(5), 1));
            String action = req.seg(6);
            return week(Json.arrField(lists, action), c.getTimeInMillis());
        }
        ObjectNode body = req.obj();
        if (req.method.equals("DELETE")) {
            String id = Json.text(body, "id");
            boolean removed = Json.remove(Json.arrField(lists, "security"), "event_id", id)
                    | Json.remove(Json.arrField(lists, "automation"), "event_id", id);
            return answer(removed ? "0" : "404", removed ? "Schedule deleted" : "Unknown schedule " + id);
        }
        boolean modify = req.method.equals("PUT");
        if (!req.method.equals("POST") && !modify) {
            throw Http.notFound("Unknown call " + req.method + " " + req.path);
        }
        String action = Json.text(body, "action");
        if (!action.equals("security") && !action.equals("automation")) {
            return answer("400", "action must be security or automation");
        }
        ArrayNode list = Json.arrField(lists, action);
        ObjectNode old = null;
        if (modify) {
            old = Json.find(list, "event_id", Json.text(body, "id"));
            if (old == null) {
                return answer("404", "Unknown schedule " + Json.text(body, "id"));
            }
        }
        ObjectNode s;
        try {
            s = fromBody(body, action, e);
        } catch (ParseException ex) {
            return answer("400", "Bad date: " + ex.getMessage());
        }
        if (action.equals("security") && start(s) >= stop(s) && Json.intOf(s, "recurrence", 0) == 0) {
            return answer("400", "The end must be after the start");
        }
        if (action.equals("security")) {
            ArrayNode overlapping = Json.arr();
            for (int i = 0; i < list.size(); i++) {
                ObjectNode other = (ObjectNode) list.get(i);
                if (old != null && other == old) {
                    continue;
                }
                if (overlap(s, other)) {
                    overlapping.add(view(other, null));
                }
            }
            if (overlapping.size() > 0) {
                ObjectNode o = Json.obj();
                o.put("error_id", "300");
                o.put("error_desc", "This schedule overlaps " + overlapping.size() + " other schedule(s)");
                o.put("overlapping_schedules", overlapping);
                return Answer.json(o);
            }
        }
        if (old != null) {
            s.put("event_id", Json.intOf(old, "event_id", 0));
            Json.remove(list, "event_id", Json.text(old, "event_id"));
        } else {
            s.put("event_id", nextId(lists));
        }
        list.add(s);
        return answer("200", modify ? "Schedule modified" : "Schedule added");
    }

    private static Answer answer(String errorId, String desc) {
        ObjectNode o = Json.obj();
        o.put("error_id", errorId);
        o.put("error_desc", desc);
        return Answer.json(o);
    }

    private static int nextId(ObjectNode lists) {
        return Math.max(Math.max(Json.maxInt(Json.arrField(lists, "security"), "event_id"),
                Json.maxInt(Json.arrField(lists, "automation"), "event_id")), 500) + 1;
    }

    /** A stored schedule from a POST / PUT body. */
    private ObjectNode fromBody(ObjectNode body, String action, ObjectNode e) throws ParseException {
        ObjectNode s = Json.obj();
        long start = parse(Json.text(body, "event_start_date"));
        long stop = Json.has(body, "event_stop_date") ? parse(Json.text(body, "event_stop_date")) : start;
        int recurrence = Json.intOf(body, "recurrence", 0);
        if (recurrence != 0 && stop < start) {
            stop += DAY;
        }
        s.put("event_id", 0);
        s.put("description", Json.text(body, "name"));
        s.put("alarm_mode", Json.intOf(body, "alarm_mode", 0));
        s.put("sound_on_mode_change", Json.intOf(body, "sound_on", 0));
        s.put("recurrence", recurrence);
        s.put("weekdays", recurrence == 4 || Json.has(body, "weekdays") ? Json.text(body, "weekdays") : "");
        s.put("exception", 0);
        int sceneId = Json.intOf(body, "scene_id", 0);
        s.put("scene_id", sceneId);
        String sceneName = "";
        if (action.equals("automation")) {
            ObjectNode scene = Json.find(Json.arrField(e, "scenes"), "scene_id", String.valueOf(sceneId));
            sceneName = scene == null ? "" : Json.text(scene, "scene_name");
        }
        s.put("scene_name", sceneName);
        s.put("in_progress", 0);
        s.put("event_start_date", State.time(start));
        s.put("event_stop_date", State.time(stop));
        return s;
    }

    private static long parse(String text) throws ParseException {
        String t = text.trim();
        SimpleDateFormat f = new SimpleDateFormat(t.length() <= 10 ? "yyyy-MM-dd" : t.split(":").length == 2
                ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss");
        return f.parse(t).getTime();
    }

    private static long start(JsonNode s) {
        try {
            return parse(Json.text(s, "event_start_date"));
        } catch (ParseException e) {
            return 0L;
        }
    }

    private static long stop(JsonNode s) {
        try {
            return parse(Json.text(s, "event_stop_date"));
        } catch (ParseException e) {
            return start(s);
        }
    }

    /** The runs of schedule s that start in [from, to). */
    private static List<Run> runs(JsonNode s, long from, long to) {
        List<Run> out = new ArrayList<Run>();
        long start = start(s);
        long length = Math.max(0L, stop(s) - start);
        int recurrence = Json.intOf(s, "recurrence", 0);
        if (recurrence == 0) {
            if (start >= from && start < to) {
                out.add(new Run(start, start + length));
            }
            return out;
        }
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(start);
        Calendar day = State.dayStart(first);
        long timeOfDay = start - day.getTimeInMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Math.max(from, day.getTimeInMillis()) - DAY);
        c = State.dayStart(c);
        String weekdays = Json.text(s, "weekdays");
        while (c.getTimeInMillis() < to) {
            long runStart = c.getTimeInMillis() + timeOfDay;
            int code = c.get(Calendar.DAY_OF_WEEK) - 1;
            boolean on = recurrence == 1 || (weekdays.length() == 0 ? code == first.get(Calendar.DAY_OF_WEEK) - 1
                    : ("," + weekdays.replace(" ", "") + ",").contains("," + code + ","));
            if (on && runStart >= start && runStart >= from && runStart < to) {
                out.add(new Run(runStart, runStart + length));
            }
            c.add(Calendar.DATE, 1);
        }
        return out;
    }

    /** True when a run of a overlaps a run of b (checked over the two weeks after both began). */
    private static boolean overlap(JsonNode a, JsonNode b) {
        long from = Math.min(start(a), start(b)) - DAY;
        long to = Math.max(start(a), start(b)) + 15 * DAY;
        List<Run> ra = runs(a, from, to);
        List<Run> rb = runs(b, from, to);
        for (Run x : ra) {
            for (Run y : rb) {
                long xe = Math.max(x.end, x.start + 60000L);
                long ye = Math.max(y.end, y.start + 60000L);
                if (x.start < ye && y.start < xe) {
                    return true;
                }
            }
        }
        return false;
    }

    /** GET .../schedules/{y}/{M}/{d}/{kind}: the runs in the 7 days from that date, by start time. */
    private Answer week(ArrayNode list, long monday) {
        final List<Object[]> found = new ArrayList<Object[]>();
        for (int i = 0; i < list.size(); i++) {
            for (Run r : runs(list.get(i), monday, monday + 7 * DAY)) {
                found.add(new Object[] {list.get(i), r});
            }
        }
        Collections.sort(found, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] x, Object[] y) {
                long a = ((Run) x[1]).start;
                long b = ((Run) y[1]).start;
                return a < b ? -1 : a > b ? 1 : 0;
            }
        });
        ArrayNode out = Json.arr();
        for (Object[] f : found) {
            out.add(view((JsonNode) f[0], (Run) f[1]));
        }
        ObjectNode o = Json.obj();
        o.put("schedules", out);
        return Answer.json(o);
    }

    /** The schedule as the app's Schedule reads it, with date fields for run r (or its first run). */
    private static ObjectNode view(JsonNode s, Run r) {
        ObjectNode o = Json.obj();
        String[] fields = {"event_id", "description", "alarm_mode", "sound_on_mode_change", "recurrence", "weekdays",
            "exception", "scene_id", "scene_name"};
        for (String f : fields) {
            o.put(f, Json.copy(s.get(f)));
        }
        long start = r == null ? start(s) : r.start;
        long end = r == null ? stop(s) : r.end;
        long now = System.currentTimeMillis();
        o.put("in_progress", now >= start && now < end ? 1 : 0);
        ObjectNode d = o.putObject("date");
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        SimpleDateFormat ampm = new SimpleDateFormat("h:mm a", java.util.Locale.US);
        d.put("date", State.day(start));
        d.put("start_time", hm.format(new Date(start)));
        d.put("start_time_str", ampm.format(new Date(start)));
        d.put("start_date", State.time(start));
        d.put("end_time", hm.format(new Date(end)));
        d.put("end_time_str", ampm.format(new Date(end)));
        d.put("end_date", State.day(end));
        d.put("stop_date", State.time(end));
        return o;
    }
}
