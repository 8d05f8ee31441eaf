/*
 * Maps a login reply from JSON keys such as access_token and error_description. Only the access
 * token is readable; the other three fields have no getter.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName("username")
    private String username;
    @SerializedName("password")
    private String password;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("error_description")
    private String errorDescription;

    public String getAccessToken() {
        return accessToken;
    }
}
