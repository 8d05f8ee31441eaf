/*
 * Maps a user profile from JSON that mixes lower-case keys such as given_name and role with
 * capitalized keys such as StudentId and ExpireDate. The student id, personnel id, credit and
 * expire date all arrive as strings, not numbers. Gender, stId, credit and role have no getter.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class StudentProfile {
    @SerializedName("given_name")
    private String givenName;
    @SerializedName("family_name")
    private String familyName;
    @SerializedName("gender")
    private String gender;
    @SerializedName("StudentId")
    private String studentId;
    @SerializedName("Personneli")
    private String personnelId;
    @SerializedName("Stid")
    private String stId;
    @SerializedName("ExpireDate")
    private String expireDate;
    @SerializedName("Credit")
    private String credit;
    /**
     * SurveyForce is a primitive int, so a missing SurveyForce key leaves it at 0 instead of null.
     */
    @SerializedName("SurveyForce")
    private int surveyForce;
    @SerializedName("role")
    private String role;
    @SerializedName("CenterName")
    private String centerName;

    public String getCenterName() {
        return centerName;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getPersonnelId() {
        return personnelId;
    }

    public String getStudentId() {
        return studentId;
    }

    public int getSurveyForce() {
        return surveyForce;
    }
}
