/*
 * Maps a self's ID, Name and _Total value from JSON; getters expose only the id and the name.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class SelfSummary {
    @SerializedName("ID")
    private Integer id;
    @SerializedName("Name")
    private String name;
    @SerializedName("_Total")
    private Integer total;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
