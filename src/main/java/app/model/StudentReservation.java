/*
 * One reservation already held for a meal, read by Gson as part of MealSchedule. It holds an id,
 * food name and id, IdModeFoodPrice, count, self name and id, price, a DtFa date string, and a
 * last state code with its name.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class StudentReservation {
    @SerializedName("Id")
    private Integer id;

    @SerializedName("FoodName")
    private String foodName;

    @SerializedName("IdFood")
    private Integer idFood;

    @SerializedName("IdModeFoodPrice")
    private Integer idModeFoodPrice;

    @SerializedName("Count")
    private Integer count;

    @SerializedName("SelfName")
    private String selfName;

    /**
     * IdFood, IdSelf and Count are Integer, so they are null when their keys are missing, and
     * callers that unbox them must check first.
     */
    @SerializedName("IdSelf")
    private Integer idSelf;

    @SerializedName("Price")
    private String price;

    @SerializedName("DtFa")
    private String dtFa;

    @SerializedName("LastState")
    private Integer lastState;

    @SerializedName("LastStateName")
    private String lastStateName;

    public Integer getCount() {
        return count;
    }

    public String getDtFa() {
        return dtFa;
    }

    public String getFoodName() {
        return foodName;
    }

    public Integer getId() {
        return id;
    }

    public Integer getIdFood() {
        return idFood;
    }

    public Integer getIdSelf() {
        return idSelf;
    }

    public Integer getLastState() {
        return lastState;
    }

    public String getPrice() {
        return price;
    }

    public String getSelfName() {
        return selfName;
    }
}
