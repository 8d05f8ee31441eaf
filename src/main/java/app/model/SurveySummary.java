/*
 * A short listing of a survey as read by Gson: its id and name, the end of its active period as a
 * string, and type and participation type codes with titles. Only the id, name and end string have
 * getters.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class SurveySummary {
    @SerializedName("SurveyID")
    private Integer surveyId;

    @SerializedName("SurveyName")
    private String surveyName;

    @SerializedName("ActiveToDateTime")
    private String activeToDateTime;

    @SerializedName("Type")
    private Integer type;

    @SerializedName("TypeTitle")
    private String typeTitle;

    @SerializedName("ParticipationType")
    private Integer participationType;

    @SerializedName("ParticipationTypeTitle")
    private String participationTypeTitle;

    public String getActiveToDateTime() {
        return this.activeToDateTime;
    }

    public Integer getSurveyId() {
        return this.surveyId;
    }

    public String getSurveyName() {
        return this.surveyName;
    }
}
