/*
 * Drives the BaiduTrace module's script entry points under Robolectric and checks the JSON each
 * call answers with. Each test gets a fresh module and collects the (ret, err) pairs its
 * UZModuleContext callbacks receive. Tests set the device's GPS fix through the shadow
 * LocationManager and move the main looper's clock forward so timed work falls due. Helpers build
 * contexts from key/value pairs, read the newest ret and parse its "result" string as JSON.
 */
package com.dorrobex.baiduTrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Each test uses its own serviceId: the replacement service lives on for the whole run. */
@RunWith(RobolectricTestRunner.class)
public class BaiduTraceTest {
    /**
     * JUnit builds a new instance for each test method, so rets and errs start empty in every
     * test; BaiduTrace.mWakeLock, read later, is static and outlives the instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final BaiduTrace module = new BaiduTrace(new UZWebView(app));
    private final List<JSONObject> rets = new ArrayList<>();
    private final List<JSONObject> errs = new ArrayList<>();

    /**
     * Arguments alternate key and value, and keys must be Strings; an odd count throws
     * ArrayIndexOutOfBoundsException. The callback appends ret and err together, so rets.get(i)
     * and errs.get(i) come from the same answer.
     */
    private UZModuleContext params(Object... keysAndValues) throws Exception {
        JSONObject params = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new UZModuleContext(params, (ret, err) -> {
            rets.add(ret);
            errs.add(err);
        });
    }

    /**
     * Throws IndexOutOfBoundsException if the module has not answered yet in this test.
     */
    private JSONObject last() {
        return rets.get(rets.size() - 1);
    }

    /**
     * The module's ret carries the service reply as JSON text under "result"; parsing it gives
     * fields such as status, points or entities.
     */
    private JSONObject result() throws Exception {
        return new JSONObject(last().getString("result"));
    }

    /**
     * time is in seconds and Location stores milliseconds, so 1005 becomes 1005000. The fix
     * replaces the previous one, and code only sees it when it next reads the last known location.
     */
    private void fix(double lng, double lat, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lng);
        location.setLatitude(lat);
        location.setTime(time * 1000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Moves the main looper's clock forward and runs the delayed tasks that fall due in that span.
     */
    private void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The waits in the tests are chosen against these numbers: 5 for gatherInterval and 30 for
     * packInterval.
     */
    private void start(long serviceId, String entityName) throws Exception {
        module.jsmethod_startTrace(params("serviceId", serviceId, "entityName", entityName,
                "gatherInterval", 5, "packInterval", 30));
    }

    /**
     * Returns the "points" array of the parsed reply; an error reply has no points, so
     * getJSONArray throws JSONException.
     */
    private JSONArray history(long serviceId, String entityName, int start, int end, int pageSize,
                              int pageIndex) throws Exception {
        module.jsmethod_queryHistoryTrack(params("serviceId", serviceId, "entityName", entityName,
                "startTime", start, "endTime", end, "pageSize", pageSize, "pageIndex", pageIndex));
        return result().getJSONArray("points");
    }

    /**
     * No startTrace has run, so the expectation is that none of these calls answers at all and
     * rets stays empty.
     */
    @Test
    public void callsBeforeStartTraceDoNothing() throws Exception {
        module.jsmethod_stopTrace(params());
        module.jsmethod_addEntity(params("serviceId", 1, "entityName", "a"));
        module.jsmethod_queryRTTrack(params("serviceId", 1));
        module.jsmethod_queryHistoryTrack(params("serviceId", 1, "entityName", "a"));
        module.jsmethod_createCircularFence(params("serviceId", 1, "center", "1,1", "radius", 5));
        module.jsmethod_queryMonitoredStatus(params("serviceId", 1, "fenceId", 1));
        module.jsmethod_queryFenceHistoryAlarmInfo(params("serviceId", 1, "fenceId", 1));
        module.jsmethod_deleteFence(params("serviceId", 1, "fenceId", 1));
        assertTrue(rets.isEmpty());
    }

    /**
     * The fix at 1000 is set before start, and 1005 replaces it 5 seconds into the trace.
     */
    @Test
    public void startTraceGathersTheDeviceLocationAndPacksIt() throws Exception {
        fix(116.40, 39.90, 1000);
        start(2, "car");
        assertEquals(0, last().getInt("messageCode"));
        module.jsmethod_addEntity(params("serviceId", 2, "entityName", "car"));
        fix(116.41, 39.91, 1005);
        pass(10);
        // Ten seconds in, the points have been gathered but not yet handed on, so the history is
        // still empty.
        assertEquals(0, history(2, "car", 0, 2000, 0, 0).length());
        pass(20);
        // Thirty seconds in, both fixes are there, in time order, so index 1 is the one from 1005.
        JSONArray points = history(2, "car", 0, 2000, 0, 0);
        assertEquals(2, points.length());
        assertEquals(1005, points.getJSONObject(1).getLong("loc_time"));
        assertEquals(116.41, points.getJSONObject(1).getJSONArray("location").getDouble(0), 1e-9);
    }

    /**
     * stopTrace hands on the point gathered at start without waiting for the 30 second pack, so
     * one point shows up at once.
     */
    @Test
    public void stopTraceUploadsTheLastPointsAndASecondStopFails() throws Exception {
        fix(116.40, 39.90, 1000);
        start(3, "car");
        module.jsmethod_stopTrace(params());
        assertTrue(last().getBoolean("status"));
        assertNull(errs.get(errs.size() - 1));
        assertEquals(1, history(3, "car", 0, 2000, 0, 0).length());
        // The trace is already stopped, so this stop is expected to fail: status false and an err
        // whose code is above zero.
        module.jsmethod_stopTrace(params());
        assertFalse(last().getBoolean("status"));
        assertTrue(errs.get(errs.size() - 1).getInt("code") > 0);
    }

    /**
     * The first bike succeeds with reply status 0. The second bike is a duplicate: the ret's
     * status is still true, but the reply's status is non-zero.
     */
    @Test
    public void addEntityAnswersTrueWithTheReplyEvenWhenItFails() throws Exception {
        start(4, "car");
        module.jsmethod_addEntity(params("serviceId", 4, "entityName", "bike", "columnKey", "city=x"));
        assertTrue(last().getBoolean("status"));
        assertEquals(0, result().getInt("status"));
        module.jsmethod_addEntity(params("serviceId", 4, "entityName", "bike"));
        assertTrue(last().getBoolean("status"));
        assertTrue(result().getInt("status") != 0);
    }

    /**
     * bike is added before the first upload at 30 seconds creates car, so car comes second in the
     * list and carries the fix from 1000 as its realtime point.
     */
    @Test
    public void queryRTTrackListsEntitiesWithTheirLatestPoint() throws Exception {
        fix(116.40, 39.90, 1000);
        start(5, "car");
        module.jsmethod_addEntity(params("serviceId", 5, "entityName", "bike"));
        pass(30);
        module.jsmethod_queryRTTrack(params("serviceId", 5));
        assertTrue(last().getBoolean("status"));
        JSONArray entities = result().getJSONArray("entities");
        assertEquals(2, entities.length());
        assertEquals(1000, entities.getJSONObject(1).getJSONObject("realtime_point").getLong("loc_time"));
        // An entity name that matches nothing gives status false together with a non-zero reply
        // status.
        module.jsmethod_queryRTTrack(params("serviceId", 5, "entityName", "nobody"));
        assertFalse(last().getBoolean("status"));
        assertTrue(result().getInt("status") != 0);
    }

    /**
     * No fix exists at start. Each loop pass sets a fix and then waits 5 seconds, so each timed
     * gather picks up one of 1000, 1005, 1010 and 1015. stopTrace then hands all four on.
     */
    @Test
    public void queryHistoryTrackKeepsToTheTimeWindowAndPages() throws Exception {
        start(6, "car");
        for (int t = 1000; t <= 1015; t += 5) {
            fix(116.40, 39.90 + t / 1e5, t);
            pass(5);
        }
        module.jsmethod_stopTrace(params());
        // Points 1005, 1010 and 1015 fall in the window, so total is 3; page 2 of size 2 begins at
        // index 2 and holds only 1015.
        JSONArray page = history(6, "car", 1005, 1015, 2, 2);
        assertEquals(3, result().getInt("total"));
        assertEquals(1, page.length());
        assertEquals(1015, page.getJSONObject(0).getLong("loc_time"));
        // endTime before startTime is expected to fail.
        module.jsmethod_queryHistoryTrack(params("serviceId", 6, "entityName", "car",
                "startTime", 1015, "endTime", 1005));
        assertFalse(last().getBoolean("status"));
    }

    /**
     * Service 7 is new in this run, so its first fence gets id 1; a center without a latitude is
     * expected to be refused.
     */
    @Test
    public void createCircularFenceAnswersTheFenceIdOrTheFailedReply() throws Exception {
        start(7, "car");
        module.jsmethod_createCircularFence(params("serviceId", 7, "monitorEntity", "car",
                "center", "116.397,39.909", "radius", 500));
        assertTrue(last().getBoolean("status"));
        assertEquals(1, last().getInt("fenceId"));
        module.jsmethod_createCircularFence(params("serviceId", 7, "center", "116.397", "radius", 500));
        assertFalse(last().getBoolean("status"));
        assertTrue(result().getInt("status") != 0);
    }

    /**
     * The fix at 1100 is about 140 m from the center, inside the 500 m radius, so walker is "in";
     * idle has no points at all, so it stays "unknown".
     */
    @Test
    public void queryMonitoredStatusHandsTheStatusesToScript() throws Exception {
        start(8, "walker");
        module.jsmethod_createCircularFence(params("serviceId", 8, "monitorEntity", "walker,idle",
                "center", "116.397,39.909", "radius", 500));
        fix(116.398, 39.910, 1100);
        pass(30);
        module.jsmethod_queryMonitoredStatus(params("serviceId", 8, "fenceId", 1));
        assertEquals(1, last().getInt("fenceId"));
        JSONArray statuses = result().getJSONArray("monitored_person_statuses");
        assertEquals("in", statuses.getJSONObject(0).getString("monitored_status"));
        assertEquals("unknown", statuses.getJSONObject(1).getString("monitored_status"));
    }

    /**
     * The three fences use alarmCondition 1, 2 and 3. The trace is stopped and restarted so that
     * its immediate gather takes the outside fix at 1000 as walker's first point. That first point
     * raises no alarm. 1100 is inside, giving enter, and 1200 is outside, giving exit.
     */
    @Test
    public void queryFenceHistoryAlarmInfoKeepsEnterOrExitByAlarmConditionAndWindow() throws Exception {
        start(9, "walker");
        for (int condition = 1; condition <= 3; condition++) {
            module.jsmethod_createCircularFence(params("serviceId", 9, "monitorEntity", "walker",
                    "center", "116.397,39.909", "radius", 500, "alarmCondition", condition));
        }
        module.jsmethod_stopTrace(params());
        fix(116.420, 39.909, 1000);
        start(9, "walker");
        fix(116.398, 39.910, 1100);
        // Without this 5 second wait, the gather would read only the later fix at 1200, and the
        // 1100 point would never be recorded.
        pass(5);
        fix(116.380, 39.920, 1200);
        pass(30);
        // These strings are the JSONArray.toString forms of the actions: fence 1 keeps only enter,
        // fence 2 only exit and fence 3 both.
        String[] expected = {"[\"enter\"]", "[\"exit\"]", "[\"enter\",\"exit\"]"};
        for (int fence = 1; fence <= 3; fence++) {
            module.jsmethod_queryFenceHistoryAlarmInfo(params("serviceId", 9, "fenceId", fence,
                    "startTime", 0, "endTime", 2000));
            JSONArray actions = new JSONArray();
            JSONArray alarms = result().getJSONArray("alarms");
            for (int i = 0; i < alarms.length(); i++) {
                actions.put(alarms.getJSONObject(i).getString("action"));
            }
            assertEquals(expected[fence - 1], actions.toString());
        }
        // A window starting at 1150 leaves out the enter at 1100, so only the exit at 1200
        // remains.
        module.jsmethod_queryFenceHistoryAlarmInfo(params("serviceId", 9, "fenceId", 3,
                "startTime", 1150, "endTime", 2000));
        assertEquals(1200, result().getJSONArray("alarms").getJSONObject(0).getLong("time"));
        assertEquals(1, result().getInt("size"));
    }

    @Test
    public void deleteFenceAnswersScript() throws Exception {
        start(10, "car");
        module.jsmethod_createCircularFence(params("serviceId", 10, "center", "116.397,39.909", "radius", 500));
        // The first delete succeeds. Fence 1 is then gone, so the second delete is expected to
        // fail.
        module.jsmethod_deleteFence(params("serviceId", 10, "fenceId", 1));
        assertTrue(last().getBoolean("status"));
        module.jsmethod_deleteFence(params("serviceId", 10, "fenceId", 1));
        assertFalse(last().getBoolean("status"));
    }

    /**
     * sendBroadcast only queues delivery, and idle() runs the receivers before each check. After
     * stopTrace, a new screen-off is expected to leave the lock released.
     */
    @Test
    public void screenOffHoldsTheWakeLockUntilScreenOnOrStopTrace() throws Exception {
        start(11, "car");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BaiduTrace.mWakeLock.isHeld());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BaiduTrace.mWakeLock.isHeld());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        module.jsmethod_stopTrace(params());
        assertFalse(BaiduTrace.mWakeLock.isHeld());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BaiduTrace.mWakeLock.isHeld());
    }
}
