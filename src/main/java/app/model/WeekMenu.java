/*
 * A menu as read by Gson: a Dt string and the meal schedules under the List key, kept in reply
 * order.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeekMenu {
    @SerializedName("Dt")
    private String dt;

    @SerializedName("List")
    @Expose
    private List<MealSchedule> meals;

    public String getDt() {
        return dt;
    }

    public List<MealSchedule> getMeals() {
        return meals;
    }
}
