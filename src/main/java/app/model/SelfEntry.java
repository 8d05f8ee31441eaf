/*
 * An id and name pair read by Gson; FoodItem holds a list of these under Selfs.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class SelfEntry {
    @SerializedName("Id")
    private Integer id;

    @SerializedName("Name")
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
