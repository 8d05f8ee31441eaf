/*
 * Maps a payment's invoice number and amount, both integers, from the InvoiceNumber and Amount
 * JSON keys, read through getters.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class PaymentInfo {
    @SerializedName("InvoiceNumber")
    private Integer invoiceNumber;
    @SerializedName("Amount")
    private Integer amount;

    public Integer getAmount() {
        return amount;
    }

    public Integer getInvoiceNumber() {
        return invoiceNumber;
    }
}
