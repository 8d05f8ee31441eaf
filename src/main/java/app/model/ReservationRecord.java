/*
 * One reservation row as read by Gson. Date, meal, food, self name, count and price are strings;
 * it also holds a food type name, a price type and a state code.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class ReservationRecord {
    @SerializedName("Id")
    private Integer id;

    @SerializedName("Date")
    private String date;

    @SerializedName("MealName")
    private String mealName;

    @SerializedName("FoodName")
    private String foodName;

    @SerializedName("SelfName")
    private String selfName;

    @SerializedName("Count")
    private String count;

    @SerializedName("Price")
    private String price;

    @SerializedName("FoodTypeName")
    private String foodTypeName;

    @SerializedName("PriceType")
    private Integer priceType;

    /**
     * State is a primitive int, so a reply without State leaves it 0 rather than null, unlike the
     * Integer fields.
     */
    @SerializedName("State")
    private int state;

    /**
     * The constructor leaves id, foodTypeName and priceType null; those fields get values only
     * from JSON.
     */
    public ReservationRecord(String date, String mealName, String foodName, String selfName, String count, String price, int state) {
        this.date = date;
        this.mealName = mealName;
        this.foodName = foodName;
        this.selfName = selfName;
        this.count = count;
        this.price = price;
        this.state = state;
    }

    public String getCount() {
        return this.count;
    }

    public String getFoodName() {
        return this.foodName;
    }

    public String getMealName() {
        return this.mealName;
    }

    public String getPrice() {
        return this.price;
    }

    public Integer getPriceType() {
        return this.priceType;
    }

    public String getSelfName() {
        return this.selfName;
    }

    public int getState() {
        return this.state;
    }
}
