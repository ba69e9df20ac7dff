/*
 * Stand-in for the pedometer server's /Pedometer/ API (user, step, trace): kept in memory, answered from what the
 * app sent. Part of the local replacement server (StubServer).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SportApi {
    private static final int PAGE = 20;

    /** Profiles by account id, with the keys user/get answers. */
    public final Map<String, JsonObject> users = new HashMap<>();
    /** Day totals by account id, then date: steps, calorie, distance. */
    public final Map<String, TreeMap<String, double[]>> steps = new HashMap<>();
    /** Traces by account id, then trace number; details by trace number. */
    public final Map<String, Map<String, JsonObject>> traces = new HashMap<>();
    public final Map<String, String> details = new HashMap<>();
    private final StubServer server;
    private int nextId = 1;

    SportApi(StubServer server) {
        this.server = server;
        server.route("/Pedometer/user/get", this::userGet);
        server.route("/Pedometer/user/save", r -> userSave(r, true));
        server.route("/Pedometer/user/update", r -> userSave(r, false));
        server.route("/Pedometer/user/upload", this::userUpload);
        server.route("/Pedometer/step/mark", this::stepMark);
        server.route("/Pedometer/step/upload", this::stepUpload);
        server.route("/Pedometer/step/list", this::stepList);
        server.route("/Pedometer/trace/upload", this::traceUpload);
        server.route("/Pedometer/trace/fetchTraceHistory", this::traceHistory);
        server.route("/Pedometer/trace/deleteTrace", this::traceDelete);
        server.route("/Pedometer/trace/getDetails", this::traceDetails);
        server.route("/Pedometer/trace/fetchTraceStatistics", r -> result(statistics(r.param("user_id"), r.intParam("type", 0))));
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static JsonObject status(int status) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        return json;
    }

    private static StubServer.Reply result(JsonElement data) {
        JsonObject json = status(1);
        json.addProperty("message", "ok");
        json.add("data", data);
        return StubServer.Reply.json(json);
    }

    private StubServer.Reply userGet(StubServer.Request r) {
        JsonObject user = users.get(r.param("userId"));
        if (user == null) {
            JsonObject reply = status(0);
            reply.addProperty("message", "no such user");
            return StubServer.Reply.json(reply);
        }
        JsonObject reply = status(1);
        reply.add("userInfo", user);
        return StubServer.Reply.json(reply);
    }

    private StubServer.Reply userSave(StubServer.Request r, boolean create) {
        String userId = r.param("userId");
        JsonObject user = users.get(userId);
        if (user == null) {
            if (!create) {
                return StubServer.Reply.json(status(0));
            }
            user = new JsonObject();
            user.addProperty("id", nextId++);
            user.addProperty("status", 1);
            user.addProperty("start_time", today());
            user.addProperty("distance", 0);
            user.add("server_time_pic", null);
            user.add("url_pic", null);
        }
        user.addProperty("gender", r.intParam("gender", 1));
        user.addProperty("nickname", r.param("nickname"));
        user.addProperty("weight", r.intParam("weight", 0));
        user.addProperty("height", r.intParam("height", 0));
        user.addProperty("target", r.intParam("target", -1));
        users.put(userId, user); // a new profile shows once it is whole
        return StubServer.Reply.json(status(1));
    }

    private StubServer.Reply userUpload(StubServer.Request r) {
        String userId = r.param("user_id");
        byte[] picture = r.files.get("picture");
        if (picture == null) {
            return StubServer.Reply.json(status(0));
        }
        String path = server.putFile("/Pedometer/portrait/" + userId + "/" + System.nanoTime() + ".jpg", picture);
        JsonObject info = new JsonObject();
        info.addProperty("server_time_pic", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        info.addProperty("url_pic", path.substring(1));
        JsonObject user = users.get(userId);
        if (user != null) {
            user.add("server_time_pic", info.get("server_time_pic"));
            user.add("url_pic", info.get("url_pic"));
        }
        JsonObject reply = status(1);
        reply.add("userInfo", info);
        return StubServer.Reply.json(reply);
    }

    private TreeMap<String, double[]> days(String userId) {
        return steps.computeIfAbsent(userId, k -> new TreeMap<>());
    }

    /** The server's date, and the last date it holds steps for (null before the first upload). */
    private StubServer.Reply stepMark(StubServer.Request r) {
        TreeMap<String, double[]> days = days(r.param("userId"));
        JsonObject reply = status(1);
        reply.addProperty("server_time", today());
        reply.addProperty("mark_time", days.isEmpty() ? null : days.lastKey());
        return StubServer.Reply.json(reply);
    }

    /** Each item is what the day gained since the last upload: added to the day's totals. */
    private StubServer.Reply stepUpload(StubServer.Request r) {
        TreeMap<String, double[]> days = days(r.param("userId"));
        for (JsonElement element : JsonParser.parseString(r.param("data")).getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            String date = item.get("createAt").getAsString();
            double[] day = days.getOrDefault(date, new double[3]).clone();
            day[0] += item.get("steps").getAsInt();
            day[1] += item.get("calorie").getAsDouble();
            day[2] += item.get("distance").getAsDouble();
            days.put(date, day); // whole, so that a reader never sees a day half added
        }
        return StubServer.Reply.json(status(1));
    }

    /** The day totals of the year of `date`. */
    private StubServer.Reply stepList(StubServer.Request r) {
        String year = r.param("date").substring(0, 4);
        JsonArray data = new JsonArray();
        for (Map.Entry<String, double[]> day : days(r.param("userId")).entrySet()) {
            if (day.getKey().startsWith(year)) {
                JsonObject item = new JsonObject();
                item.addProperty("create_at", day.getKey());
                item.addProperty("steps", (int) day.getValue()[0]);
                item.addProperty("calorie", Math.round(day.getValue()[1] * 100) / 100.0);
                item.addProperty("distance", Math.round(day.getValue()[2] * 100) / 100.0);
                data.add(item);
            }
        }
        JsonObject reply = status(1);
        reply.add("data", data);
        return StubServer.Reply.json(reply);
    }

    private Map<String, JsonObject> traces(String userId) {
        return traces.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    /** Count, distance and time of the user's traces of one type. */
    private JsonObject statistics(String userId, int type) {
        int count = 0;
        long consuming = 0;
        double distance = 0;
        for (JsonObject trace : traces(userId).values()) {
            if (trace.get("type").getAsInt() == type) {
                count++;
                consuming += trace.get("consuming").getAsLong();
                distance += trace.get("distance").getAsDouble();
            }
        }
        JsonObject statistics = new JsonObject();
        statistics.addProperty("type", type);
        statistics.addProperty("count", count);
        statistics.addProperty("consuming", consuming);
        statistics.addProperty("distance", distance);
        return statistics;
    }

    private StubServer.Reply traceUpload(StubServer.Request r) {
        JsonObject trace = JsonParser.parseString(r.param("trace_entity")).getAsJsonObject();
        trace.remove("id");
        trace.addProperty("isUpload", 1);
        String userId = trace.get("userId").getAsString();
        String traceNo = trace.get("traceNo").getAsString();
        byte[] file = r.files.get("trace_details_file");
        details.put(traceNo, file == null ? "" : new String(file, StandardCharsets.UTF_8));
        traces(userId).put(traceNo, trace);
        return result(statistics(userId, trace.get("type").getAsInt()));
    }

    /** Up to a page of the type's traces started on or before `last_time`, newest first. */
    private StubServer.Reply traceHistory(StubServer.Request r) {
        String last = r.param("last_time");
        int type = r.intParam("type", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject trace : traces(r.param("user_id")).values()) {
            if (trace.get("type").getAsInt() == type && trace.get("startTime").getAsString().substring(0, 10).compareTo(last) <= 0) {
                list.add(trace);
            }
        }
        list.sort(Comparator.comparing((JsonObject t) -> t.get("startTime").getAsString()).reversed());
        return result(new Gson().toJsonTree(list.subList(0, Math.min(PAGE, list.size()))));
    }

    private StubServer.Reply traceDelete(StubServer.Request r) {
        String userId = r.param("user_id");
        traces(userId).remove(r.param("trace_no"));
        details.remove(r.param("trace_no"));
        return result(statistics(userId, r.intParam("type", 0)));
    }

    private StubServer.Reply traceDetails(StubServer.Request r) {
        String detail = details.get(r.param("trace_no"));
        if (detail == null) {
            return StubServer.Reply.json(status(0));
        }
        return result(new com.google.gson.JsonPrimitive(detail));
    }
}
