/*
 * Maps an invoice entry's number, date and time from JSON; only the invoice number has a getter.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class InvoiceSummary {
    @SerializedName("InvoiceNumber")
    private Integer invoiceNumber;
    @SerializedName("Date")
    private String date;
    @SerializedName("Time")
    private String time;

    public Integer getInvoiceNumber() {
        return invoiceNumber;
    }
}
