/*
 * One day of a menu as read by Gson: an id, a title, a date string and the meal schedules for that
 * day, in reply order.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DayMenu {
    @SerializedName("DayId")
    private Integer dayId;

    @SerializedName("DayTitle")
    private String dayTitle;

    @SerializedName("DayDate")
    private String dayDate;

    @SerializedName("Meals")
    @Expose
    private ArrayList<MealSchedule> meals;

    /**
     * The constructor takes the date before the title, which is the reverse of the field order, so
     * check argument order at call sites.
     */
    public DayMenu(Integer dayId, String dayDate, String dayTitle, ArrayList<MealSchedule> meals) {
        this.dayId = dayId;
        this.dayDate = dayDate;
        this.dayTitle = dayTitle;
        this.meals = meals;
    }

    public String getDayDate() {
        return dayDate;
    }

    public String getDayTitle() {
        return dayTitle;
    }

    public ArrayList<MealSchedule> getMeals() {
        return meals;
    }
}
