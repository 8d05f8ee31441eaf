/*
 * Gson-mapped record for one bank payment gateway. Each @SerializedName ties a field to its JSON
 * key, and the getters expose the bank id, the bank name and the gateway bank id.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class BankGateway {
    @SerializedName("BankID")
    private Integer bankId;

    @SerializedName("BankName")
    private String bankName;

    @SerializedName("IPGBankID")
    private Integer ipgBankId;

    @SerializedName("IPGID")
    private Integer ipgId;

    @SerializedName("IPGName")
    private String ipgName;

    /**
     * Returns a primitive int by unboxing the Integer field, so a reply without BankID makes this
     * throw NullPointerException; getIpgBankId behaves the same way.
     */
    public int getBankId() {
        return this.bankId;
    }

    public String getBankName() {
        return this.bankName;
    }

    public int getIpgBankId() {
        return this.ipgBankId;
    }
}
