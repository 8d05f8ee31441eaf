/*
 * Holds a minimum and a maximum increase value and the list of bank gateways, each read from JSON
 * by Gson.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IncreaseLimits {
    @SerializedName("MinIncrease")
    private Integer minIncrease;

    @SerializedName("MaxIncrease")
    private Integer maxIncrease;

    @SerializedName("ListIpgBanks")
    private List<BankGateway> listIpgBanks;

    /**
     * Returns null when the reply lacks ListIpgBanks, so callers must check before iterating.
     */
    public List<BankGateway> getListIpgBanks() {
        return this.listIpgBanks;
    }

    public Integer getMaxIncrease() {
        return this.maxIncrease;
    }

    public Integer getMinIncrease() {
        return this.minIncrease;
    }
}
