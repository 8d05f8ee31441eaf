/*
 * Mobile user data read by Gson: an id and a full name, a WebService string, a UC string and a
 * software type. All are kept as strings and exposed read-only, with no setters.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class MobileUserInfo {
    @SerializedName("MobileUserID")
    private String mobileUserId;

    @SerializedName("MobileUserFullName")
    private String mobileUserFullName;

    @SerializedName("WebService")
    private String webService;

    @SerializedName("UC")
    private String uc;

    @SerializedName("SoftwareType")
    private String softwareType;

    public String getMobileUserFullName() {
        return mobileUserFullName;
    }

    public String getMobileUserId() {
        return mobileUserId;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public String getUc() {
        return uc;
    }

    public String getWebService() {
        return webService;
    }
}
