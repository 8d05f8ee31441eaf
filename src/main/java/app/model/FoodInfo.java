/*
 * Describes one food from the server: its id and name, its food type id and type name, a Yarane
 * value and a price. Gson binds each field to its JSON key, and the getters expose them read-only.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class FoodInfo {
    @SerializedName("FoodId")
    private Integer foodId;

    @SerializedName("FoodName")
    private String foodName;

    @SerializedName("FoodTypeId")
    private Integer foodTypeId;

    @SerializedName("FoodTypeName")
    private String foodTypeName;

    /**
     * Yarane and Price are Integer here, so a missing key leaves them null, and callers that unbox
     * them must check first.
     */
    @SerializedName("Yarane")
    private Integer yarane;

    @SerializedName("Price")
    private Integer price;

    public Integer getFoodId() {
        return this.foodId;
    }

    public String getFoodName() {
        return this.foodName;
    }

    public Integer getFoodTypeId() {
        return this.foodTypeId;
    }

    public String getFoodTypeName() {
        return this.foodTypeName;
    }

    public Integer getPrice() {
        return this.price;
    }

    public Integer getYarane() {
        return this.yarane;
    }
}
