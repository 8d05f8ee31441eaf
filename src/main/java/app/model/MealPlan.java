/*
 * One meal on one day, read from JSON by Gson. It carries the meal state, food count limits, the
 * food type menu, the food menu and the last-reserved foods. It extends ExpandableGroup so an
 * expandable list shows the meal name as the group title and the reserved foods as its children.
 * The constructor hands those two values to the superclass and also stores them in its own fields,
 * which its getters return.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

public class MealPlan extends ExpandableGroup<ReservedFood> implements Parcelable {
    @SerializedName("Id")
    private Integer id;

    @SerializedName("Date")
    private String date;

    @SerializedName("DayName")
    private String dayName;

    @SerializedName("MealId")
    private Integer mealId;

    @SerializedName("MealName")
    private String mealName;

    @SerializedName("MealState")
    private Integer mealState;

    @SerializedName("MealStateTitle")
    private String mealStateTitle;

    @SerializedName("FoodCountLimit")
    @Expose
    private List<FoodLimit> foodCountLimit;

    @SerializedName("FoodTypeMenu")
    @Expose
    private List<SelfSummary> foodTypeMenu;

    @SerializedName("FoodMenu")
    @Expose
    private List<Food> foodMenu;

    /**
     * When the object is built through the constructor, this is the same list object given to
     * ExpandableGroup as the group's children.
     */
    @SerializedName("LastReserved")
    @Expose
    private List<ReservedFood> lastReserved;

    public MealPlan(Integer id, String date, String dayName, Integer mealId, String mealName, Integer mealState,
                    List<FoodLimit> foodCountLimit, List<SelfSummary> foodTypeMenu, List<Food> foodMenu, List<ReservedFood> lastReserved) {
        // super must run first; the group title is mealName and the child list is lastReserved.
        super(mealName, lastReserved);
        this.id = id;
        this.date = date;
        this.dayName = dayName;
        this.mealId = mealId;
        this.mealName = mealName;
        this.mealState = mealState;
        this.foodCountLimit = foodCountLimit;
        this.foodTypeMenu = foodTypeMenu;
        this.foodMenu = foodMenu;
        this.lastReserved = lastReserved;
    }

    public String getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDayName() {
        return dayName;
    }

    public List<FoodLimit> getFoodCountLimit() {
        return foodCountLimit;
    }

    public List<Food> getFoodMenu() {
        return foodMenu;
    }

    public List<SelfSummary> getFoodTypeMenu() {
        return foodTypeMenu;
    }

    public Integer getId() {
        return id;
    }

    public List<ReservedFood> getLastReserved() {
        return lastReserved;
    }

    public Integer getMealId() {
        return mealId;
    }

    public String getMealName() {
        return mealName;
    }

    public Integer getMealState() {
        return mealState;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
