package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Generic server reply; after a reservation, Id names the new one. Credit is bound but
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

    public Integer getId() {
        return id;
    }
}
