/*
 * Outcome of a reservation as mapped by Gson. It holds a state code and message for the reply,
 * plus the row's id, date, meal, food and self ids, counts, prices, and state, type, op and
 * provider codes.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class ReserveResult {
    @SerializedName("StateCode")
    private Integer stateCode;

    @SerializedName("StateMessage")
    private String stateMessage;

    @SerializedName("Id")
    private Integer id;

    @SerializedName("Date")
    private String date;

    @SerializedName("MealID")
    private Integer mealId;

    @SerializedName("FoodID")
    private Integer foodId;

    @SerializedName("SelfID")
    private Integer selfId;

    @SerializedName("Counts")
    private Integer counts;

    @SerializedName("LastCounts")
    private Integer lastCounts;

    @SerializedName("Price")
    private String price;

    /**
     * Price and SobsidPrice are kept as strings, unlike the Integer id and count fields.
     */
    @SerializedName("SobsidPrice")
    private String sobsidPrice;

    @SerializedName("PriceType")
    private Integer priceType;

    @SerializedName("State")
    private Integer state;

    @SerializedName("Type")
    private Integer type;

    @SerializedName("OP")
    private Integer op;

    @SerializedName("Provider")
    private Integer provider;

    @SerializedName("StudentIDNum")
    private Integer studentIdNum;

    /**
     * Fills every field except stateCode, stateMessage and studentIdNum, which get values only
     * from JSON. Even so, only the state code and message have getters.
     */
    public ReserveResult(Integer id, String date, Integer mealId,
                         Integer foodId, Integer selfId, Integer counts, Integer lastCounts,
                         String price, String sobsidPrice, Integer priceType,
                         Integer state, Integer type, Integer op, Integer provider) {
        this.id = id;
        this.date = date;
        this.mealId = mealId;
        this.foodId = foodId;
        this.selfId = selfId;
        this.counts = counts;
        this.lastCounts = lastCounts;
        this.price = price;
        this.sobsidPrice = sobsidPrice;
        this.priceType = priceType;
        this.state = state;
        this.type = type;
        this.op = op;
        this.provider = provider;
    }

    /**
     * Returns null when the reply has no StateCode, since the field is an Integer and not an int.
     */
    public Integer getStateCode() {
        return stateCode;
    }

    public String getStateMessage() {
        return stateMessage;
    }
}
