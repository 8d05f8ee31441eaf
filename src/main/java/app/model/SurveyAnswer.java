/*
 * One answer option read by Gson, an id and its text, as held in a SurveyQuestion's answer list.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class SurveyAnswer {
    @SerializedName("ID")
    private Integer id;

    @SerializedName("TextAnswer")
    private String textAnswer;

    public Integer getId() {
        return this.id;
    }

    public String getTextAnswer() {
        return this.textAnswer;
    }
}
