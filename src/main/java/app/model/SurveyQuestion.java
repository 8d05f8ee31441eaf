/*
 * A survey question as read by Gson: its id, its text, an answer type code with its title, and the
 * list of answers offered.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SurveyQuestion {
    @SerializedName("ID")
    private Integer id;

    @SerializedName("TextQuestion")
    private String textQuestion;

    /**
     * answerType is an Integer code and may be null if the key is missing; its title is stored but
     * has no getter.
     */
    @SerializedName("AnswerType")
    private Integer answerType;

    @SerializedName("AnswerTypeTitle")
    private String answerTypeTitle;

    @SerializedName("AnswerList")
    private List<SurveyAnswer> answerList;

    public List<SurveyAnswer> getAnswerList() {
        return this.answerList;
    }

    public Integer getAnswerType() {
        return this.answerType;
    }

    public Integer getId() {
        return this.id;
    }

    public String getTextQuestion() {
        return this.textQuestion;
    }
}
