/*
 * Holds the status fields that Gson fills from each API reply; subclasses add their own data
 * field.
 */
package com.meta.android.mpg.foundation.net;

/**
 * Common fields of the API's JSON replies.
 */
public class BaseResponse {

    protected int returnCode;
    protected String returnMsg;
    protected String message;

    public boolean isSuccess() {
        // Success is read only from the JSON returnCode, not from the HTTP status.
        return returnCode == 200;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public String getMessage() {
        return message;
    }
}
