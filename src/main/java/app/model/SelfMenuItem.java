/*
 * One self's offer for a food as read by Gson: the self id and name, Yarane and price as strings,
 * and MaxReserveCount. The getters cover the id, name, Yarane and price.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class SelfMenuItem {
    @SerializedName("SelfId")
    private Integer selfId;

    @SerializedName("SelfName")
    private String selfName;

    @SerializedName("Yarane")
    private String yarane;

    @SerializedName("Price")
    private String price;

    @SerializedName("MaxReserveCount")
    private Integer maxReserveCount;

    public String getPrice() {
        return this.price;
    }

    public Integer getSelfId() {
        return this.selfId;
    }

    public String getSelfName() {
        return this.selfName;
    }

    public String getYarane() {
        return this.yarane;
    }
}
