/*
 * Body that Gson serializes to submit the answer to one question: a student number, survey and
 * question ids, answer text and a list of answer ids.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SurveyAnswerRequest {
    @SerializedName("ID")
    private Integer id;

    @SerializedName("StudentIdNum")
    private Integer studentIdNum;

    @SerializedName("SurveyID")
    private Integer surveyId;

    @SerializedName("QuestionID")
    private Integer questionId;

    @SerializedName("AnswerText")
    private String answerText;

    @SerializedName("AnswerIDList")
    private List<Integer> answerIdList;

    /**
     * The constructor never sets ID, so it stays null, and Gson leaves it out of the output unless
     * serializeNulls is enabled.
     */
    public SurveyAnswerRequest(Integer studentIdNum, Integer surveyId, Integer questionId, String answerText, List<Integer> answerIdList) {
        this.studentIdNum = studentIdNum;
        this.surveyId = surveyId;
        this.questionId = questionId;
        this.answerText = answerText;
        this.answerIdList = answerIdList;
    }
}
