/*
 * One day in a menu grouped by day: the day id, title and date, state code and title, an ActiveDay
 * string, and that day's meal plans.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MealGroup {
    @SerializedName("GroupId")
    private Integer groupId;

    @SerializedName("DayTitle")
    private String dayTitle;

    @SerializedName("DayDate")
    private String dayDate;

    @SerializedName("DayId")
    private Integer dayId;

    @SerializedName("DayState")
    private String dayState;

    @SerializedName("DayStateTitle")
    private String dayStateTitle;

    @SerializedName("ActiveDay")
    private String activeDay;

    @SerializedName("Meals")
    @Expose
    private List<MealPlan> meals;

    public String getActiveDay() {
        return activeDay;
    }

    public String getDayDate() {
        return dayDate;
    }

    public String getDayTitle() {
        return dayTitle;
    }

    public List<MealPlan> getMeals() {
        return meals;
    }
}
