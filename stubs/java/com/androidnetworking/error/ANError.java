// Stand-in for Fast Android Networking's com.androidnetworking.error.ANError: what onError gets.
// errorCode = HTTP status (0 when no answer or an unreadable one), errorBody = raw body of an HTTP
// error answer (null otherwise), errorDetail = "responseFromServerError", "parseError" or "connectionError".
package com.androidnetworking.error;

public class ANError extends Exception {
    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";
    public static final String PARSE_ERROR = "parseError";
    public static final String CONNECTION_ERROR = "connectionError";

    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    public ANError(int errorCode, String errorBody, String errorDetail, Throwable cause) {
        super(errorDetail, cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
