/*
 * Reservation request body that Gson writes with lower-case keys: program, food, meal and self
 * ids, a count, and the date string dt.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class ReserveRequest {
    @SerializedName("idProgram")
    private Integer idProgram;

    @SerializedName("idFood")
    private Integer idFood;

    @SerializedName("idMeal")
    private Integer idMeal;

    @SerializedName("idSelf")
    private Integer idSelf;

    @SerializedName("count")
    private Integer count;

    @SerializedName("dt")
    private String dt;

    /**
     * Stores all six values as given, nulls included; Gson omits null fields from its output
     * unless serializeNulls is enabled.
     */
    public ReserveRequest(Integer idProgram, Integer idFood, Integer idMeal, Integer idSelf, Integer count, String dt) {
        this.idProgram = idProgram;
        this.idFood = idFood;
        this.idMeal = idMeal;
        this.idSelf = idSelf;
        this.count = count;
        this.dt = dt;
    }

    public Integer getCount() {
        return count;
    }

    /**
     * count is the only field with a setter; the ids and the date are fixed once the object is
     * constructed.
     */
    public void setCount(Integer count) {
        this.count = count;
    }

    public String getDt() {
        return dt;
    }

    public Integer getIdFood() {
        return idFood;
    }

    public Integer getIdMeal() {
        return idMeal;
    }

    public Integer getIdProgram() {
        return idProgram;
    }

    public Integer getIdSelf() {
        return idSelf;
    }
}
