/*
 * Holds one menu food as read from JSON by Gson, keyed by names such as FoodId and FoodName, along
 * with its nested SelfMenu entries. There are no setters, so only deserialization fills the
 * fields.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Food {
    @SerializedName("FoodId")
    private Integer foodId;
    @SerializedName("FoodName")
    private String foodName;
    @SerializedName("FoodType")
    private Integer foodType;
    @SerializedName("Compounds")
    private String compounds;
    @SerializedName("FoodState")
    private Integer foodState;
    @SerializedName("PriceId")
    private Integer priceId;
    @SerializedName("SelfMenu")
    @Expose
    private List<SelfMenuItem> selfMenu;

    public Integer getFoodId() {
        return foodId;
    }

    public String getFoodName() {
        return foodName;
    }

    public Integer getFoodState() {
        return foodState;
    }

    public Integer getFoodType() {
        return foodType;
    }

    public Integer getPriceId() {
        return priceId;
    }

    public List<SelfMenuItem> getSelfMenu() {
        return selfMenu;
    }

    // Two foods are considered equal when their names match.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if(!(obj instanceof  Food))
        {
            return false;
        }
        Food other = (Food) obj;
        // Two foods with null names count as equal. Id, type, state and price are ignored, so
        // foods that share a name but differ in id collapse into one entry in a set or map.
        return (this.getFoodName()!= null ? this.getFoodName().equals(other.getFoodName()) : other.getFoodName() == null);

    }

    // Equal foods must hash alike, so the hash follows the name as equals does.
    @Override
    public int hashCode() {
        return getFoodName() != null ? getFoodName().hashCode() : 0;
    }
}
