/*
 * Exposes a location-trace SDK to script pages as module methods. startTrace builds the trace
 * client and begins collection, and every other method forwards its options to that client and
 * answers through the callback helpers. The client and trace are instance state set by startTrace,
 * so the query, fence and entity methods do nothing, and never answer, until startTrace has run. A
 * partial wake lock made in the constructor is kept in a static field that PowerReceiver acquires
 * while the screen is off and releases when it comes on; a successful stopTrace unregisters that
 * receiver and releases the lock. Replies are JSON objects, usually {status, result} with the raw
 * service reply as a string.
 */
package com.dorrobex.baiduTrace;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.LocationMode;
import com.baidu.trace.OnEntityListener;
import com.baidu.trace.OnGeoFenceListener;
import com.baidu.trace.OnStartTraceListener;
import com.baidu.trace.OnStopTraceListener;
import com.baidu.trace.OnTrackListener;
import com.baidu.trace.Trace;
import com.baidu.trace.TraceLocation;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduTrace extends UZModule {

    public BaiduTrace(UZWebView webView) {
        super(webView);
        pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // Creates the partial wake lock once per module instance; it is not acquired here, only
        // when PowerReceiver sees the screen turn off.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "track upload");
    }
    private LBSTraceClient client = null;
    private Trace trace;
    /**
     * Static so PowerReceiver, which holds no reference to this module, can reach it; each new
     * module instance overwrites it.
     */
    public static PowerManager.WakeLock mWakeLock;
    public PowerManager pm = null;
    /**
     * One receiver instance for the module's lifetime, so the object passed to registerReceiver is
     * the same one later passed to unregisterReceiver.
     */
    private PowerReceiver powerReceiver = new PowerReceiver();


    public void jsmethod_startTrace(final UZModuleContext uzContext) {
        /**
         * 注册广播（电源锁）
         */
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Registers on every startTrace call with the same receiver instance; a successful
        // stopTrace unregisters it.
        mContext.registerReceiver(powerReceiver, filter);
        // Missing options fall back to 0 or empty for serviceId and entityName, and to 2, 5 and 30
        // for traceType, gatherInterval and packInterval.
        long serviceId = uzContext.optLong("serviceId");
        String entityName = uzContext.optString("entityName");
        int traceType = uzContext.optInt("traceType", 2);
        int gatherInterval = uzContext.optInt("gatherInterval", 5);
        int packInterval = uzContext.optInt("packInterval", 30);
        // A fresh client on each call replaces any earlier one; the other methods use whichever
        // client was last built here.
        client = new LBSTraceClient(mContext);
        client.setLocationMode(LocationMode.High_Accuracy);
        client.setInterval(gatherInterval, packInterval);
        trace = new Trace(mContext.getApplicationContext(), serviceId, entityName, traceType);
        client.startTrace(trace, new OnStartTraceListener() {
            @Override
            public void onTracePushCallback(byte messageType, String message) {
                // Push messages are only logged, not passed to the script.
                Log.i("QXZ", message);
            }

            @Override
            public void onTraceCallback(int messageCode, String message) {
                JSONObject ret = new JSONObject();
                try {
                    // Only messageCode is reported; the message text is dropped, so the script
                    // must interpret the code itself.
                    ret.put("messageCode", messageCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                uzContext.success(ret, false);
            }
        });
    }


    public void jsmethod_stopTrace(final UZModuleContext uzContext) {
        // Without a prior startTrace there is no client, and the call returns with no reply.
        if (client != null) {
            client.stopTrace(trace, new OnStopTraceListener() {
                @Override
                public void onStopTraceSuccess() {
                    // Unregisters the receiver so screen events stop toggling the lock, then
                    // releases the lock if the screen was off, because releasing a lock that is
                    // not held throws.
                    mContext.unregisterReceiver(powerReceiver);
                    if (mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }
                    // -1 is not above zero, so callback answers through success with status true.
                    callback(uzContext, true, -1);
                }

                @Override
                public void onStopTraceFailed(int errorCode, String message) {
                    // A positive errorCode goes through the error channel; zero or a negative code
                    // falls through to success with status false.
                    callback(uzContext, false, errorCode);
                }
            });
        }
    }

    /**
     * Chooses the channel by errorCode: any value above 0 adds {code} and calls error, for example
     * errorCode 5 gives error({status:false},{code:5}); 0 or below calls success with only the
     * status.
     */
    public void callback(UZModuleContext moduleContext, boolean status, int errorCode) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
            if (errorCode > 0) {
                JSONObject err = new JSONObject();
                err.put("code", errorCode);
                moduleContext.error(ret, err, false);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, false);
    }
    /**
     * 查询实时位置标注
     * @param uzContext
     */
    public void jsmethod_queryRTTrack(final UZModuleContext uzContext){
        // Queries the entity list with the given filters; returnType defaults to 0, and the other
        // numeric options also become 0 when absent.
        if(client != null){
            long serviceId = uzContext.optLong("serviceId");
            String entityName = uzContext.optString("entityName");
            String columnKey = uzContext.optString("columnKey");
            int returnType = uzContext.optInt("returnType", 0);
            int activeTime = uzContext.optInt("activeTime");
            int pageSize = uzContext.optInt("pageSize");
            int pageIndex = uzContext.optInt("pageIndex");
            client.queryEntityList(serviceId, entityName, columnKey, returnType, activeTime, pageSize, pageIndex, new OnEntityListener() {
                @Override
                public void onRequestFailedCallback(String message) {
                    // null selects the String overload of callback, so the reply is {status:false}
                    // with no result key.
                    callback(uzContext,false,null);
                }
                @Override
                public void onQueryEntityListCallback(String reply) {
                    try {
                        JSONObject dataJson = new JSONObject(reply);
                        // A reply counts as success only if it parses as JSON and has status 0;
                        // for example status 0 yields {status:true, result:reply}, while status 3
                        // or a missing status yields status false with the raw reply.
                        if(null != dataJson && dataJson.has("status") && dataJson.getInt("status") == 0){
                            callback(uzContext,true,reply);
                        } else{
                            callback(uzContext,false,reply);
                        }
                    } catch (JSONException e) {
                        // Unparseable replies still reach the script, as status false with the raw
                        // text.
                        callback(uzContext,false,reply);
                        e.printStackTrace();
                    }
                }
                @Override
                public void onReceiveLocation(TraceLocation location) {

                }
            });
        }
    }

    public void jsmethod_queryHistoryTrack(final UZModuleContext uzContext){
        if(client != null){
            long serviceId = uzContext.optLong("serviceId");
            String entityName = uzContext.optString("entityName");
            // simpleReturn and isProcessed default to 0; times and paging default to 0 when
            // absent.
            int simpleReturn = uzContext.optInt("simpleReturn", 0);
            int isProcessed = uzContext.optInt("isProcessed", 0);
            int startTime = uzContext.optInt("startTime");
            int endTime = uzContext.optInt("endTime");
            int pageSize = uzContext.optInt("pageSize");
            int pageIndex = uzContext.optInt("pageIndex");
            String optStr = "";
            /**
             * isProcessed 为1时进行轨迹处理，并传入轨迹处理选项
             */
            if(isProcessed == 1){
                // With any other value, such as the default 0, the option string stays empty.
                optStr = "need_denoise=1,need_vacuate=1,need_mapmatch=1";
            }
            client.queryHistoryTrack(serviceId, entityName, simpleReturn, isProcessed, optStr, startTime, endTime, pageSize, pageIndex, new OnTrackListener() {
                @Override
                public void onRequestFailedCallback(String message) {
                    callback(uzContext,false,null);
                }

                @Override
                public void onQueryHistoryTrackCallback(String reply) {
                    try {
                        JSONObject dataJson = new JSONObject(reply);
                        // Same rule as the entity query: status 0 is success, and the raw reply is
                        // passed through as result either way.
                        if(null != dataJson && dataJson.has("status") && dataJson.getInt("status") == 0){
                            callback(uzContext,true,reply);
                        } else{
                            callback(uzContext,false,reply);
                        }
                    } catch (JSONException e) {
                        callback(uzContext,false,reply);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 创建圆形围栏
     * @param uzContext
     */
    public void jsmethod_createCircularFence(final UZModuleContext uzContext){
        // Returns silently before startTrace, like the other query methods.
        if(client == null){
            return;
        }
        long serviceId = uzContext.optLong("serviceId");
        String creator = uzContext.optString("creator");
        String fenceName = uzContext.optString("fenceName");
        String fenceDesc = uzContext.optString("fenceDesc");
        String monitorEntity = uzContext.optString("monitorEntity");
        String observers = uzContext.optString("observers");
        int validCycle = uzContext.optInt("validCycle");
        // coordType and alarmCondition default to 1; the other numeric options default to 0 and
        // the strings to empty.
        int coordType = uzContext.optInt("coordType", 1);
        String center = uzContext.optString("center");
        int radius = uzContext.optInt("radius");
        int alarmCondition = uzContext.optInt("alarmCondition", 1);
        /**
         * 有效时间范围固定为0800,2300，即上午8时0分开始，晚上11时0分结束
         */
        client.createCircularFence(serviceId,  creator,  fenceName,  fenceDesc,  monitorEntity,  observers, "0800,2300", validCycle,  "", "",  coordType,  center,  radius,  30,  alarmCondition,  new OnGeoFenceListener() {
            @Override
            public void onRequestFailedCallback(String message) {
                callback(uzContext,false,null);
            }
            @Override
            public void onCreateCircularFenceCallback(String reply) {
                try {
                    JSONObject dataJson = new JSONObject(reply);
                    if(null != dataJson && dataJson.has("status") && dataJson.getInt("status") == 0){
                        // getInt throws if fence_id is absent, which the catch turns into status
                        // false with the raw reply.
                        int fenceId = dataJson.getInt("fence_id");
                        JSONObject data = new JSONObject();
                        data.put("fenceId",fenceId);
                        data.put("status", true);
                        // On success the script gets {fenceId, status:true} instead of the raw
                        // reply.
                        uzContext.success(data, false);
                    } else{
                        callback(uzContext,false,reply);
                    }
                } catch (JSONException e) {
                    callback(uzContext,false,reply);
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 查询监控对象围栏状态
     */
    public void jsmethod_queryMonitoredStatus(final UZModuleContext uzContext){
        if(client != null){
            long serviceId = uzContext.optLong("serviceId");
            int fenceId = uzContext.optInt("fenceId");
            String monitoredPersons = uzContext.optString("monitoredPersons");
            client.queryMonitoredStatus(serviceId, fenceId, monitoredPersons, new OnGeoFenceListener() {
                @Override
                public void onRequestFailedCallback(String message) {
                    callback(uzContext,false,null);
                }

                @Override
                public void onQueryMonitoredStatusCallback(String reply) {
                    try {
                        JSONObject dataJson = new JSONObject(reply);
                        if(null != dataJson && dataJson.has("status") && dataJson.getInt("status") == 0){
                            // The fence id, and the reply with the monitored statuses as result.
                            int fence_id = dataJson.getInt("fence_id");
                            JSONObject data = new JSONObject();
                            data.put("fenceId",fence_id);
                            data.put("status", true);
                            // result holds the whole reply text as a string, not a parsed object.
                            data.put("result", reply);
                            uzContext.success(data, false);
                        } else{
                            callback(uzContext,false,reply);
                        }
                    } catch (JSONException e) {
                        callback(uzContext,false,reply);
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * 查询电子围栏历史报警信息
     * @param uzContext
     */
    public void jsmethod_queryFenceHistoryAlarmInfo(final UZModuleContext uzContext){
        if(client != null){
            long serviceId = uzContext.optLong("serviceId");
            int fenceId = uzContext.optInt("fenceId");
            String monitoredPersons = uzContext.optString("monitoredPersons");
            // The script's startTime option is sent as the begin time.
            int beginTime = uzContext.optInt("startTime");
            int endTime = uzContext.optInt("endTime");
            client.queryFenceHistoryAlarmInfo( serviceId,  fenceId,  monitoredPersons,  beginTime,  endTime, new OnGeoFenceListener() {
                @Override
                public void onRequestFailedCallback(String message) {
                    callback(uzContext,false,null);
                }
                @Override
                public void onQueryHistoryAlarmCallback(String reply) {
                    try {
                        JSONObject dataJson = new JSONObject(reply);
                        // Status 0 passes the raw reply through as success; anything else reports
                        // failure with the same reply.
                        if(null != dataJson && dataJson.has("status") && dataJson.getInt("status") == 0){
                            callback(uzContext,true,reply);
                        } else{
                            callback(uzContext,false,reply);
                        }
                    } catch (JSONException e) {
                        callback(uzContext,false,reply);
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * 删除围栏
     */
    public void jsmethod_deleteFence(UZModuleContext uzContext){
        if(client != null){
            long serviceId = uzContext.optLong("serviceId");
            int fenceId = uzContext.optInt("fenceId");
            client.deleteFence( serviceId,  fenceId, new OnGeoFenceListener() {
                @Override
                public void onDeleteFenceCallback(String reply) {
                    try {
                        // A missing status reads as -1 and so counts as failure; only status 0 is
                        // success.
                        callback(uzContext, new JSONObject(reply).optInt("status", -1) == 0, reply);
                    } catch (JSONException e) {
                        callback(uzContext,false,reply);
                    }
                }

                @Override
                public void onRequestFailedCallback(String message) {
                    callback(uzContext,false,null);
                }
            });
        }
    }

    /**
     * apicloud调用该方法在轨迹服务中添加entity
     * @param uzContext
     */
    public void jsmethod_addEntity(final UZModuleContext uzContext){
        if(client != null){
            long serviceId = uzContext.optLong("serviceId");
            String entityName = uzContext.optString("entityName");
            String columnKey = uzContext.optString("columnKey");
            client.addEntity(serviceId, entityName, columnKey, new OnEntityListener() {
                @Override
                public void onRequestFailedCallback(String message) {
                    callback(uzContext,false,null);
                }
                @Override
                public void onAddEntityCallback(String reply) {
                    // The reply is returned with status true whatever it contains, so the script
                    // must read the reply's own status.
                    callback(uzContext,true,reply);
                }
            });
        }
    }

    /**
     * Always answers through success, so failure shows only as status false; result is added only
     * when non-empty, so null or an empty string gives {status:false} alone.
     */
    public void callback(UZModuleContext moduleContext, boolean status, String result) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
            if (!TextUtils.isEmpty(result)) {
                ret.put("result", result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, false);
    }

    /**
     * Answers through success with only the result key and no status.
     */
    public void callback(UZModuleContext moduleContext, String result) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, false);
    }

}
