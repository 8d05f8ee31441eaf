/*
 * Maps a meal's id and name from the MealId and MealName JSON keys, both exposed only through
 * getters.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class Meal {
    @SerializedName("MealId")
    private Integer mealId;
    @SerializedName("MealName")
    private String mealName;

    public Integer getMealId() {
        return mealId;
    }

    public String getMealName() {
        return mealName;
    }
}
