package com.brilavan.ad.common;

import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.core.common.utils.LogUtil;

import java.util.HashMap;

/**
 * One ad request, built by the host from a map of string values. Keys read here: "id", "code",
 * "type", "openType", "subStyle", "positionName", "platformName"; the agents and views read others
 * (width, height, x, y, xdelay, isSplash, adAgentName) through getValue/getIntValue.
 * Every report sets the status and is logged under the tag "ADParam" as
 * "report id=.. type=.." plus "code=.. msg=.." and "sdkCode=.. sdkMsg=.." where given.
 */
public class ADParam {
    private static final String TAG = "ADParam";

    /**
     * Status holds the last report, not the furthest one. Any report overwrites the previous
     * value, and it is STATUS_NONE before the first.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DATA_LOADED = 1;
    public static final int STATUS_LOAD_SUCCESS = 2;
    public static final int STATUS_LOAD_FAIL = 3;
    public static final int STATUS_SHOW = 4;
    public static final int STATUS_OPEN_SUCCESS = 5;
    public static final int STATUS_OPEN_FAIL = 6;
    public static final int STATUS_CLICKED = 7;
    public static final int STATUS_CLOSED = 8;

    /**
     * Used only by splashTrack, which logs the constant's name.
     */
    public enum EVENTStatus { LOADFAIL, LOADDATA, SELFSHOW, LOADSUCC, SHOW, CLICKED, CLOSE }

    /**
     * Called by setStatusClosed after the status is already STATUS_CLOSED.
     */
    public interface NativeDataColseListener {
        void nativeClose();
    }

    private HashMap<String, String> values;
    private int status = STATUS_NONE;
    private NativeAdData nativeData;
    private NativeDataColseListener nativeDataColseListener;

    /**
     * The map is kept as given. setValue writes into the caller's map, and the caller's later
     * changes show here.
     */
    public ADParam(HashMap<String, String> values) {
        this.values = values;
    }

    /** Never null: "" when the key is absent. */
    public String getValue(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    /** -1 when the value is missing or not a number. */
    public int getIntValue(String key) {
        // "" or " 12" give -1 and "12" gives 12. A stored "-1" reads the same as a missing value.
        try {
            return Integer.parseInt(getValue(key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns -1 without a numeric "id", and that -1 appears in every report line.
     */
    public int getId() {
        return getIntValue("id");
    }

    public String getCode() {
        return getValue("code");
    }

    public String getType() {
        return getValue("type");
    }

    public String getOpenType() {
        return getValue("openType");
    }

    public int getSubstyle() {
        return getIntValue("subStyle");
    }

    public String getPositionName() {
        return getValue("positionName");
    }

    public String getPlatformName() {
        return getValue("platformName");
    }

    public int getStatus() {
        return status;
    }

    public NativeAdData getNativeData() {
        return nativeData;
    }

    public void setmNativeDataColseListener(NativeDataColseListener listener) {
        this.nativeDataColseListener = listener;
    }

    public void onDataLoaded() {
        report(STATUS_DATA_LOADED, "onDataLoaded", "");
    }

    public void setStatusLoadSuccess() {
        report(STATUS_LOAD_SUCCESS, "setStatusLoadSuccess", "");
    }

    /** Keeps the data for the host; counts as a load success. */
    public void setNativeDataLoadSuccess(NativeAdData data) {
        this.nativeData = data;
        report(STATUS_LOAD_SUCCESS, "setNativeDataLoadSuccess", "");
    }

    public void setStatusLoadFail(String code, String msg) {
        report(STATUS_LOAD_FAIL, "setStatusLoadFail", " code=" + code + " msg=" + msg);
    }

    public void setStatusLoadFail(String code, String msg, String sdkCode, String sdkMsg) {
        report(STATUS_LOAD_FAIL, "setStatusLoadFail", " code=" + code + " msg=" + msg + " sdkCode=" + sdkCode + " sdkMsg=" + sdkMsg);
    }

    public void onADShow() {
        report(STATUS_SHOW, "onADShow", "");
    }

    public void openSuccess() {
        report(STATUS_OPEN_SUCCESS, "openSuccess", "");
    }

    public void openFail(String code, String msg) {
        report(STATUS_OPEN_FAIL, "openFail", " code=" + code + " msg=" + msg);
    }

    public void openFail(String code, String msg, String sdkCode, String sdkMsg) {
        report(STATUS_OPEN_FAIL, "openFail", " code=" + code + " msg=" + msg + " sdkCode=" + sdkCode + " sdkMsg=" + sdkMsg);
    }

    /** Also reaches the OnClickListener of the kept NativeAdData. */
    public void onClicked() {
        // The status is set and logged before the data's click listener runs.
        report(STATUS_CLICKED, "onClicked", "");
        if (nativeData != null && nativeData.getOnClickListener() != null) {
            nativeData.getOnClickListener().onAdClick();
        }
    }

    public void setStatusClosed() {
        // The status is set and logged before the close listener runs.
        report(STATUS_CLOSED, "setStatusClosed", "");
        if (nativeDataColseListener != null) {
            nativeDataColseListener.nativeClose();
        }
    }

    /** Launch-splash events, logged like the reports: "splashTrack agent=.. event=.. code=..". */
    public static void splashTrack(String agentName, EVENTStatus status, String code) {
        // Static, so no ADParam status changes.
        LogUtil.i(TAG, "splashTrack agent=" + agentName + " event=" + status + " code=" + code);
    }

    /**
     * Every report comes through here: status first, then one log line. Example: "onADShow id=1
     * type=plaque".
     */
    private void report(int status, String name, String extra) {
        this.status = status;
        LogUtil.i(TAG, name + " id=" + getId() + " type=" + getType() + extra);
    }
}
