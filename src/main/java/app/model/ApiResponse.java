package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Generic server reply. Only the error code and message can be read; Id and Credit are bound but
 * unread.
 */
public class ApiResponse {
    @SerializedName("ErrorCode")
    private Integer errorCode;

    @SerializedName("ErrorMessage")
    private String errorMessage;

    @SerializedName("Id")
    private Integer id;

    @SerializedName("Credit")
    private String credit;

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
