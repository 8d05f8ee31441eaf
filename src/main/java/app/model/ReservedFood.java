/*
 * A food already reserved for a meal, read from JSON by Gson with its self, food, type, count,
 * price type, Yarane, price, reserve state, id and op fields. MealPlan uses it as the child type
 * of its ExpandableGroup, which is why it implements Parcelable. Most fields get values only from
 * JSON; the three-argument constructor sets just the food id, food type and food name.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReservedFood implements Parcelable {
    @SerializedName("SelfId")
    private Integer selfId;

    @SerializedName("SelfName")
    private String selfName;

    @SerializedName("FoodName")
    private String foodName;

    @SerializedName("FoodType")
    private Integer foodType;

    @SerializedName("FoodTypeTitle")
    private String foodTypeTitle;

    @SerializedName("FoodId")
    private Integer foodId;

    @SerializedName("Count")
    private Integer count;

    @SerializedName("PriceType")
    private Integer priceType;

    /**
     * Yarane and Price are strings here, while FoodInfo keeps the same keys as Integer.
     */
    @SerializedName("Yarane")
    private String yarane;

    @SerializedName("Price")
    private String price;

    @SerializedName("ReserveState")
    private Integer reserveState;

    @SerializedName("Id")
    private Integer id;

    @SerializedName("Op")
    private Integer op;

    @SerializedName("OpTitle")
    private String opTitle;

    public ReservedFood(Integer foodId, Integer foodType, String foodName) {
        this.foodId = foodId;
        this.foodType = foodType;
        this.foodName = foodName;
    }

    /**
     * Reads nothing from the parcel, so an instance made through CREATOR has every field null.
     */
    public ReservedFood(Parcel in) {
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances of this class from a
     * Parcel.
     */
    public static final Creator<ReservedFood> CREATOR = new Creator<ReservedFood>() {
        @Override
        public ReservedFood createFromParcel(Parcel in) {
            return new ReservedFood(in);
        }

        @Override
        public ReservedFood[] newArray(int size) {
            return new ReservedFood[size];
        }
    };

    public Integer getCount() {
        return count;
    }

    public Integer getFoodId() {
        return foodId;
    }

    public String getFoodName() {
        return foodName;
    }

    public Integer getFoodType() {
        return foodType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPrice() {
        return price;
    }

    public Integer getPriceType() {
        return priceType;
    }

    public Integer getReserveState() {
        return reserveState;
    }

    public Integer getSelfId() {
        return selfId;
    }

    public String getSelfName() {
        return selfName;
    }

    public String getYarane() {
        return yarane;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
