/*
 * A full survey as read by Gson: its id and title, its state, type and participation type each
 * with a title, active and plain date ranges as strings, and its list of questions.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Survey {
    @SerializedName("ID")
    private Integer id;

    @SerializedName("Title")
    private String title;

    @SerializedName("State")
    private Integer state;

    @SerializedName("StateTitle")
    private String stateTitle;

    @SerializedName("Type")
    private Integer type;

    @SerializedName("TypeTitle")
    private String typeTitle;

    @SerializedName("ParticipationType")
    private Integer participationType;

    @SerializedName("ParticipationTypeTitle")
    private String participationTypeTitle;

    /**
     * Both the active date-times and the plain dates are kept as raw strings; nothing in this
     * class parses them.
     */
    @SerializedName("ActiveFromDateTime")
    private String activeFromDateTime;

    @SerializedName("ActiveToDateTime")
    private String activeToDateTime;

    @SerializedName("FromDate")
    private String fromDate;

    @SerializedName("ToDate")
    private String toDate;

    @SerializedName("QuestionList")
    private List<SurveyQuestion> questionList;

    public Integer getId() {
        return this.id;
    }

    public List<SurveyQuestion> getQuestionList() {
        return this.questionList;
    }

    public String getTitle() {
        return this.title;
    }
}
