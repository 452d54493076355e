// Stand-in for LINE SDK com.linecorp.linesdk.LineApiResponse: a response code with data on success, an error message otherwise.
package com.linecorp.linesdk;

public class LineApiResponse<R> {
    private final LineApiResponseCode responseCode;
    private final R responseData;
    private final String errorMessage;

    private LineApiResponse(LineApiResponseCode responseCode, R responseData, String errorMessage) {
        this.responseCode = responseCode;
        this.responseData = responseData;
        this.errorMessage = errorMessage;
    }

    public static <T> LineApiResponse<T> createAsSuccess(T data) {
        return new LineApiResponse<>(LineApiResponseCode.SUCCESS, data, null);
    }

    public static <T> LineApiResponse<T> createAsError(LineApiResponseCode code, String errorMessage) {
        return new LineApiResponse<>(code, null, errorMessage);
    }

    public boolean isSuccess() {
        return responseCode == LineApiResponseCode.SUCCESS;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    /** Throws when the response is not a success, as the SDK does. */
    public R getResponseData() {
        if (responseData == null) throw new java.util.NoSuchElementException("response data is not present: " + errorMessage);
        return responseData;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
