/*
 * Replacement for Baidu's trace service, which cannot be had here: one in-memory service per
 * serviceId for the whole process, holding entities, their uploaded points, circular fences and
 * the enter/exit alarms that the points raise. Every reply is JSON text with status 0 on success,
 * otherwise a non-zero status and a message; successful fence replies carry fence_id.
 */
package com.baidu.trace;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TraceService {
    /** A point's time is in seconds. */
    record Point(double lng, double lat, long time) {
    }

    private record Entity(Map<String, String> columns, List<Point> points) {
        Point latest() {
            return points.isEmpty() ? null : points.get(points.size() - 1);
        }
    }

    /** alarmCondition is a bit set of actions: 1 enter, 2 exit, 3 both. */
    private record Fence(int id, List<String> monitored, Point center, int radius,
                         int alarmCondition, List<JSONObject> alarms) {
        boolean contains(Point p) {
            return distance(center, p) <= radius;
        }
    }

    private static final int PARAM_ERROR = 1;
    private static final int NOT_FOUND = 2;
    private static final int EXISTS = 3;
    private static final Map<Long, TraceService> SERVICES = new HashMap<>();

    private final Map<String, Entity> entities = new LinkedHashMap<>();
    private final Map<Integer, Fence> fences = new LinkedHashMap<>();
    private int nextFenceId = 1;

    static synchronized TraceService of(long serviceId) {
        return SERVICES.computeIfAbsent(serviceId, id -> new TraceService());
    }

    synchronized String addEntity(String name, String columnKey) {
        if (TextUtils.isEmpty(name)) {
            return error(PARAM_ERROR, "entity_name is required");
        }
        if (entities.containsKey(name)) {
            return error(EXISTS, "entity " + name + " already exists");
        }
        entities.put(name, new Entity(pairs(columnKey), new ArrayList<>()));
        return reply(new JSONObject());
    }

    /** Adds an entity's points in order; each fence watching it records the moves it asks for. */
    synchronized void upload(String name, List<Point> points) {
        Entity entity = entities.computeIfAbsent(name, n -> new Entity(new HashMap<>(), new ArrayList<>()));
        for (Point p : points) {
            Point previous = entity.latest();
            entity.points.add(p);
            for (Fence fence : fences.values()) {
                if (!fence.monitored.contains(name)) {
                    continue;
                }
                boolean was = previous != null && fence.contains(previous);
                int action = fence.contains(p) ? 1 : 2;
                if (was != (action == 1) && (fence.alarmCondition & action) != 0) {
                    fence.alarms.add(json("monitored_person", name,
                            "action", action == 1 ? "enter" : "exit", "time", p.time));
                }
            }
        }
    }

    /** pageIndex counts from 1; pageSize 0 means 100. */
    synchronized String queryEntityList(String names, String columnKey, int activeTime,
                                        int pageSize, int pageIndex) {
        List<String> wanted = list(names);
        Map<String, String> columns = pairs(columnKey);
        JSONArray found = new JSONArray();
        for (Map.Entry<String, Entity> e : entities.entrySet()) {
            Entity entity = e.getValue();
            Point latest = entity.latest();
            if ((wanted.isEmpty() || wanted.contains(e.getKey()))
                    && entity.columns.entrySet().containsAll(columns.entrySet())
                    && (activeTime <= 0 || latest != null && latest.time >= activeTime)) {
                JSONObject item = new JSONObject(entity.columns);
                put(item, "entity_name", e.getKey());
                if (latest != null) {
                    put(item, "realtime_point", json("location", location(latest), "loc_time", latest.time));
                }
                found.put(item);
            }
        }
        return found.length() == 0 ? error(NOT_FOUND, "no entity found")
                : reply(page(found, pageSize, pageIndex, "entities"));
    }

    /** The points of the window by time, paged. */
    synchronized String queryHistoryTrack(String name, int startTime, int endTime, int pageSize, int pageIndex) {
        Entity entity = entities.get(name);
        if (entity == null) {
            return error(NOT_FOUND, "entity " + name + " not found");
        }
        if (endTime < startTime) {
            return error(PARAM_ERROR, "end_time is before start_time");
        }
        List<Point> window = new ArrayList<>();
        for (Point p : entity.points) {
            if (p.time >= startTime && p.time <= endTime) {
                window.add(p);
            }
        }
        window.sort((a, b) -> Long.compare(a.time, b.time));
        JSONArray points = new JSONArray();
        for (Point p : window) {
            points.put(json("location", location(p), "loc_time", p.time));
        }
        return reply(put(page(points, pageSize, pageIndex, "points"), "entity_name", name));
    }

    /** center is "lng,lat"; radius is in meters. */
    synchronized String createCircularFence(String monitored, String center, int radius,
                                            int alarmCondition) {
        Point c;
        try {
            String[] lngLat = center.split(",");
            c = new Point(Double.parseDouble(lngLat[0]), Double.parseDouble(lngLat[1]), 0);
        } catch (RuntimeException e) {
            c = null;
        }
        if (c == null || radius <= 0 || alarmCondition < 1 || alarmCondition > 3) {
            return error(PARAM_ERROR, "center must be lng,lat, radius positive, alarm_condition 1 to 3");
        }
        Fence fence = new Fence(nextFenceId++, list(monitored), c, radius, alarmCondition, new ArrayList<>());
        fences.put(fence.id, fence);
        return reply(json("fence_id", fence.id));
    }

    /** In or out by each person's latest point; unknown before any point. */
    synchronized String queryMonitoredStatus(int fenceId, String persons) {
        Fence fence = fences.get(fenceId);
        if (fence == null) {
            return fenceNotFound(fenceId);
        }
        JSONArray statuses = new JSONArray();
        for (String person : persons(fence, persons)) {
            Entity entity = entities.get(person);
            Point latest = entity == null ? null : entity.latest();
            statuses.put(json("monitored_person", person, "monitored_status",
                    latest == null ? "unknown" : fence.contains(latest) ? "in" : "out"));
        }
        return reply(json("fence_id", fenceId, "size", statuses.length(), "monitored_person_statuses", statuses));
    }

    synchronized String queryFenceHistoryAlarmInfo(int fenceId, String persons, int beginTime, int endTime) {
        Fence fence = fences.get(fenceId);
        if (fence == null) {
            return fenceNotFound(fenceId);
        }
        List<String> wanted = persons(fence, persons);
        JSONArray alarms = new JSONArray();
        for (JSONObject alarm : fence.alarms) {
            long time = alarm.optLong("time");
            if (wanted.contains(alarm.optString("monitored_person")) && time >= beginTime && time <= endTime) {
                alarms.put(alarm);
            }
        }
        return reply(json("fence_id", fenceId, "size", alarms.length(), "alarms", alarms));
    }

    synchronized String deleteFence(int fenceId) {
        return fences.remove(fenceId) == null ? fenceNotFound(fenceId) : reply(json("fence_id", fenceId));
    }

    private static List<String> persons(Fence fence, String persons) {
        return TextUtils.isEmpty(persons) ? fence.monitored : list(persons);
    }

    private static String fenceNotFound(int fenceId) {
        return error(NOT_FOUND, "fence " + fenceId + " not found");
    }

    private static JSONObject page(JSONArray all, int pageSize, int pageIndex, String key) {
        int size = pageSize > 0 ? pageSize : 100;
        int from = Math.max(pageIndex, 1) * size - size;
        JSONArray items = new JSONArray();
        for (int i = from; i < Math.min(from + size, all.length()); i++) {
            items.put(all.opt(i));
        }
        return json("total", all.length(), "size", items.length(), key, items);
    }

    /** Great-circle distance in meters. */
    private static double distance(Point a, Point b) {
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.lat))
                * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static JSONArray location(Point p) {
        return new JSONArray(Arrays.asList(p.lng, p.lat));
    }

    private static List<String> list(String commaSeparated) {
        List<String> items = new ArrayList<>();
        for (String s : TextUtils.isEmpty(commaSeparated) ? new String[0] : commaSeparated.split(",")) {
            items.add(s.trim());
        }
        return items;
    }

    /** "k1=v1,k2=v2" as a map. */
    private static Map<String, String> pairs(String commaSeparated) {
        Map<String, String> map = new HashMap<>();
        for (String pair : list(commaSeparated)) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return map;
    }

    private static String reply(JSONObject body) {
        return put(put(body, "status", 0), "message", "success").toString();
    }

    private static String error(int status, String message) {
        return json("status", status, "message", message).toString();
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
