/*
 * Maps a menu reply: a numeric State, a Message, a Foods list of FoodInfo entries, and Limits.
 * Limits is typed as plain objects, so Gson leaves each entry as generic maps or values, and no
 * getter exposes it.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MenuResponse {
    @SerializedName("State")
    private Integer state;
    @SerializedName("Message")
    private String message;
    @SerializedName("Foods")
    @Expose
    private List<FoodInfo> foods;
    @SerializedName("Limits")
    @Expose
    private List<Object> limits;

    public List<FoodInfo> getFoods() {
        return foods;
    }

    public String getMessage() {
        return message;
    }

    public Integer getState() {
        return state;
    }
}
