// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.ad.model;

/** Codes used by the stand-in: see com.vivo.mobilead.util.AdStore (ERR_*). */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "AdError{code=" + errorCode + ", msg=" + errorMsg + "}";
    }
}
