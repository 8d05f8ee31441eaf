/*
 * Carries one food order line. The full constructor builds it from date, student, self, meal,
 * food, price and count values, and Gson serializes it under keys such as StudentId and Count. Id,
 * State and Message are never set by a constructor, so they stay null unless Gson fills them from
 * JSON.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FoodOrder implements Serializable {
    @SerializedName("Id")
    private Integer id;

    @SerializedName("Date")
    private String date;

    @SerializedName("StudentId")
    private Integer studentId;

    @SerializedName("SelfId")
    private Integer selfId;

    @SerializedName("MealId")
    private Integer mealId;

    @SerializedName("FoodId")
    private Integer foodId;

    @SerializedName("FoodName")
    private String foodName;

    @SerializedName("FoodTypeId")
    private Integer foodTypeId;

    @SerializedName("PriceType")
    private Integer priceType;

    @SerializedName("Price")
    private Integer price;

    @SerializedName("Yarane")
    private Integer yarane;

    @SerializedName("Count")
    private Integer count;

    @SerializedName("Op")
    private Integer op;

    @SerializedName("State")
    private Integer state;

    @SerializedName("Message")
    private String message;

    /**
     * The empty constructor lets a deserializer create an instance first and then set its fields
     * directly.
     */
    public FoodOrder() {
    }

    /**
     * Each argument is stored in the field of the same name, in the order given; yarane and op are
     * kept exactly as passed.
     */
    public FoodOrder(String date, Integer studentId, Integer selfId, Integer mealId, Integer foodId, String foodName, Integer foodTypeId, Integer priceType, Integer price, Integer yarane, Integer count, Integer op) {
        this.date = date;
        this.studentId = studentId;
        this.selfId = selfId;
        this.mealId = mealId;
        this.foodId = foodId;
        this.foodName = foodName;
        this.foodTypeId = foodTypeId;
        this.priceType = priceType;
        this.price = price;
        this.yarane = yarane;
        this.count = count;
        this.op = op;
    }


    public Integer getCount() {
        return count;
    }

    /**
     * Count is the only field with a setter, so a built order can change its quantity while every
     * other field keeps its constructed value.
     */
    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getFoodId() {
        return foodId;
    }

    public String getFoodName() {
        return foodName;
    }

    public String getMessage() {
        return message;
    }

    public Integer getPrice() {
        return price;
    }

    public Integer getState() {
        return state;
    }
}
