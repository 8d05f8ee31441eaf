/*
 * A student's profile as read by Gson: IdPersonCompany, name, MeliCode, student code, mobile,
 * university name and credit.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class StudentInfo {
    @SerializedName("IdPersonCompany")
    private Integer idPersonCompany;

    @SerializedName("Name")
    private String name;

    @SerializedName("MeliCode")
    private String meliCode;

    @SerializedName("CodeStudent")
    private Integer codeStudent;

    @SerializedName("Mobile")
    private String mobile;

    /**
     * The JSON key is spelled NameUnivercity and the field name differs, so keep this annotation
     * when renaming the field.
     */
    @SerializedName("NameUnivercity")
    private String universityName;

    /**
     * Credit arrives as a string, not a number.
     */
    @SerializedName("Credit")
    private String credit;

    public Integer getCodeStudent() {
        return codeStudent;
    }

    public String getCredit() {
        return credit;
    }

    public String getName() {
        return name;
    }

    public String getUniversityName() {
        return universityName;
    }
}
