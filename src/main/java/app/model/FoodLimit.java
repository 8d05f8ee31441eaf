/*
 * Maps one limit entry from JSON: a food type, a price type and a MaxCount value. There are no
 * setters, so only Gson fills it.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class FoodLimit {
    @SerializedName("FoodType")
    private Integer foodType;
    @SerializedName("MaxCount")
    private Integer maxCount;
    @SerializedName("PriceType")
    private Integer priceType;

    public Integer getFoodType() {
        return foodType;
    }

    public Integer getMaxCount() {
        return maxCount;
    }

    public Integer getPriceType() {
        return priceType;
    }
}
