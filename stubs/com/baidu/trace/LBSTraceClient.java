/*
 * Replacement for Baidu's trace SDK (v2 API), which cannot be had here: the client. While a
 * trace runs it gathers the device's last known GPS fix every gatherInterval seconds and hands
 * the gathered points to the service every packInterval seconds and at stop; the other calls
 * go to the in-memory service (TraceService) of their serviceId and hear its reply at once.
 */
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LBSTraceClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationManager locationManager;
    private final Runnable gatherTask = this::gather;
    private final Runnable packTask = this::pack;
    private final List<TraceService.Point> gathered = new ArrayList<>();
    private int gatherInterval = 5;
    private int packInterval = 30;
    private Trace trace;
    private long lastFixTime = -1;

    public LBSTraceClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Every mode reads the GPS fix here. */
    public void setLocationMode(LocationMode mode) {
    }

    public void setInterval(int gatherInterval, int packInterval) {
        this.gatherInterval = gatherInterval;
        this.packInterval = packInterval;
    }

    public void startTrace(Trace trace, OnStartTraceListener listener) {
        if (this.trace != null) {
            listener.onTraceCallback(10, "trace already started");
        } else if (trace.serviceId <= 0 || TextUtils.isEmpty(trace.entityName)) {
            listener.onTraceCallback(11, "serviceId and entityName are required");
        } else if (gatherInterval <= 0 || packInterval <= 0) {
            listener.onTraceCallback(12, "intervals must be positive");
        } else {
            this.trace = trace;
            gather();
            handler.postDelayed(packTask, packInterval * 1000L);
            listener.onTraceCallback(0, "trace started");
        }
    }

    public void stopTrace(Trace trace, OnStopTraceListener listener) {
        if (this.trace != trace) {
            listener.onStopTraceFailed(20, "trace not started");
            return;
        }
        handler.removeCallbacks(gatherTask);
        handler.removeCallbacks(packTask);
        upload();
        this.trace = null;
        listener.onStopTraceSuccess();
    }

    private void gather() {
        Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix != null && fix.getTime() != lastFixTime) {
            lastFixTime = fix.getTime();
            gathered.add(new TraceService.Point(fix.getLongitude(), fix.getLatitude(), fix.getTime() / 1000));
        }
        handler.postDelayed(gatherTask, gatherInterval * 1000L);
    }

    private void pack() {
        upload();
        handler.postDelayed(packTask, packInterval * 1000L);
    }

    private void upload() {
        TraceService.of(trace.serviceId).upload(trace.entityName, gathered);
        gathered.clear();
    }

    public void addEntity(long serviceId, String entityName, String columnKey, OnEntityListener listener) {
        listener.onAddEntityCallback(TraceService.of(serviceId).addEntity(entityName, columnKey));
    }

    public void queryEntityList(long serviceId, String entityNames, String columnKey, int returnType,
                                int activeTime, int pageSize, int pageIndex, OnEntityListener listener) {
        listener.onQueryEntityListCallback(TraceService.of(serviceId)
                .queryEntityList(entityNames, columnKey, activeTime, pageSize, pageIndex));
    }

    public void queryHistoryTrack(long serviceId, String entityName, int simpleReturn, int isProcessed,
                                  String processOption, int startTime, int endTime, int pageSize,
                                  int pageIndex, OnTrackListener listener) {
        listener.onQueryHistoryTrackCallback(TraceService.of(serviceId)
                .queryHistoryTrack(entityName, startTime, endTime, pageSize, pageIndex));
    }

    public void createCircularFence(long serviceId, String creator, String fenceName, String fenceDesc,
                                    String monitoredPersons, String observers, String validTimes,
                                    int validCycle, String validDate, String validDays, int coordType,
                                    String center, int radius, int precision, int alarmCondition,
                                    OnGeoFenceListener listener) {
        listener.onCreateCircularFenceCallback(TraceService.of(serviceId)
                .createCircularFence(monitoredPersons, center, radius, alarmCondition));
    }

    public void queryMonitoredStatus(long serviceId, int fenceId, String monitoredPersons,
                                     OnGeoFenceListener listener) {
        listener.onQueryMonitoredStatusCallback(TraceService.of(serviceId)
                .queryMonitoredStatus(fenceId, monitoredPersons));
    }

    public void queryFenceHistoryAlarmInfo(long serviceId, int fenceId, String monitoredPersons,
                                           int beginTime, int endTime, OnGeoFenceListener listener) {
        listener.onQueryHistoryAlarmCallback(TraceService.of(serviceId)
                .queryFenceHistoryAlarmInfo(fenceId, monitoredPersons, beginTime, endTime));
    }

    public void deleteFence(long serviceId, int fenceId, OnGeoFenceListener listener) {
        listener.onDeleteFenceCallback(TraceService.of(serviceId).deleteFence(fenceId));
    }
}
