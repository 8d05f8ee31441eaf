/*
 * A food on a meal's menu, read from JSON by Gson, with its price kept as a string and the list of
 * selfs that serve it. It implements Parcelable because MealSchedule uses it as the child type of
 * its ExpandableGroup. Equality and hashing go by food name alone, so two entries with the same
 * name and different ids count as the same item in sets and list lookups.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FoodItem implements Parcelable {
    @SerializedName("Id")
    private Integer id;

    @SerializedName("FoodName")
    private String foodName;

    @SerializedName("IdModeFoodPrice")
    private Integer idModeFoodPrice;

    @SerializedName("Price")
    private String price;

    @SerializedName("IdFood")
    private Integer idFood;

    @SerializedName("Count")
    private Integer count;

    @SerializedName("Selfs")
    @Expose
    private List<SelfEntry> selfs;

    /**
     * Restores only foodName and then price, in that order; every other field stays null.
     */
    public FoodItem(Parcel in) {
        foodName = in.readString();
        price = in.readString();
    }

    public static final Creator<FoodItem> CREATOR = new Creator<FoodItem>() {
        @Override
        public FoodItem createFromParcel(Parcel in) {
            return new FoodItem(in);
        }

        @Override
        public FoodItem[] newArray(int size) {
            return new FoodItem[size];
        }
    };

    public String getFoodName() {
        return foodName;
    }

    public Integer getId() {
        return id;
    }

    public Integer getIdFood() {
        return idFood;
    }

    public Integer getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public boolean equals(Object obj) {
        // Two null names count as equal, and a null name never equals a non-null one. For example,
        // two items both named "Rice" with ids 1 and 2 compare equal.
        boolean result = true;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FoodItem)) {
            return false;
        }
        FoodItem other = (FoodItem) obj;
        if (this.getFoodName() != null) {
            result = this.getFoodName().equals(other.getFoodName());
        } else if (other.getFoodName() != null) {
            result = false;
        }
        return result;
    }

    // Equal foods must hash alike, so the hash follows the name as equals does.
    @Override
    public int hashCode() {
        return getFoodName() != null ? getFoodName().hashCode() : 0;
    }

    public List<SelfEntry> getSelfs() {
        return selfs;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
