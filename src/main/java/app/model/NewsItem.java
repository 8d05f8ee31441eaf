/*
 * Maps a news entry from JSON: id, title, registration date and an HTML body string. Getters
 * expose the body, title and date but not the id.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class NewsItem {
    @SerializedName("ID")
    private Integer id;
    @SerializedName("Title")
    private String title;
    @SerializedName("RegisterDate")
    private String registerDate;
    @SerializedName("HtmlText")
    private String htmlText;

    public String getHtmlText() {
        return htmlText;
    }

    public String getTitle() {
        return title;
    }

    public String getRegisterDate() {
        return registerDate;
    }
}
