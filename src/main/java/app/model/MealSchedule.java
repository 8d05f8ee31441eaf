/*
 * One meal on a given date in the week menu, read from JSON by Gson. It holds the foods on offer,
 * the meal id and name, existing reservations, the date in Dt and DtFa forms, and the weekday
 * name. It extends ExpandableGroup with FoodItem children, so the meal name heads the group and
 * mealList supplies its rows.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

public class MealSchedule extends ExpandableGroup<FoodItem> implements Parcelable {
    @SerializedName("List")
    @Expose
    private List<FoodItem> mealList;

    @SerializedName("Dt")
    private String dt;

    @SerializedName("IdMeal")
    private Integer idMeal;

    @SerializedName("MealName")
    private String mealName;

    /**
     * Holds reservations already made for this meal, kept apart from the menu foods in mealList.
     */
    @SerializedName("StudentReserve")
    @Expose
    private List<StudentReservation> studentReserve;

    @SerializedName("DayOfWeekName")
    private String dayOfWeekName;

    @SerializedName("DtFa")
    private String dtFa;

    /**
     * The first argument becomes both the group's child list and mealList; persianDate fills dtFa
     * and dayOfWeek fills dayOfWeekName.
     */
    public MealSchedule(List<FoodItem> mealList, String dt, Integer idMeal, String mealName,
                        List<StudentReservation> studentReserve, String persianDate, String dayOfWeek) {
        super(mealName, mealList);
        this.mealList = mealList;
        this.dt = dt;
        this.idMeal = idMeal;
        this.mealName = mealName;
        this.studentReserve = studentReserve;
        this.dtFa = persianDate;
        this.dayOfWeekName = dayOfWeek;
    }

    public String getDayOfWeekName() {
        return this.dayOfWeekName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDt() {
        return dt;
    }

    public String getDtFa() {
        return dtFa;
    }

    public List<FoodItem> getMealList() {
        return mealList;
    }

    public Integer getIdMeal() {
        return idMeal;
    }

    public String getMealName() {
        return mealName;
    }

    public List<StudentReservation> getStudentReserve() {
        return studentReserve;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
