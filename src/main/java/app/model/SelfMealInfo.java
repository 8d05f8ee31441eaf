/*
 * Maps one self entry from JSON: its id, its name, and the list of Meal objects nested under
 * Meals. A single parse therefore yields every meal listed for that self.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SelfMealInfo {
    @SerializedName("SelfId")
    private Integer selfId;
    @SerializedName("SelfName")
    private String selfName;
    @SerializedName("Meals")
    @Expose
    private List<Meal> meals;

    public List<Meal> getMeals() {
        return meals;
    }

    public Integer getSelfId() {
        return selfId;
    }

    public String getSelfName() {
        return selfName;
    }
}
