/*
 * Holds a center name and a version string read from JSON by Gson; only the name has a getter.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class CenterInfo {
    @SerializedName("CenterName")
    private String centerName;

    @SerializedName("Version")
    private String version;

    public String getCenterName() {
        return centerName;
    }
}
