/*
 * Reply to a payment request mapped by Gson: invoice number, action, action type, amount, code,
 * result and a list of token items.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentResponse {
    @SerializedName("InvoiceNumber")
    private Integer invoiceNumber;

    @SerializedName("Action")
    private String action;

    @SerializedName("ActionType")
    private String actionType;

    @SerializedName("Amount")
    private String amount;

    @SerializedName("Code")
    private Integer code;

    @SerializedName("Result")
    private String result;

    /**
     * Declared as List<Object>, so Gson fills it with maps, lists, strings, doubles or booleans
     * mirroring the raw JSON.
     */
    @SerializedName("Tokenitems")
    @Expose
    private List<Object> tokenItems;

    /**
     * Sets only the invoice number and amount; every other field stays null.
     */
    public PaymentResponse(Integer invoiceNumber, String amount) {
        this.invoiceNumber = invoiceNumber;
        this.amount = amount;
    }
}
