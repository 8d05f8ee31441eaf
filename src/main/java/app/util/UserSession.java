/*
 * Keeps the session state in one process-wide object: login flag, token, student id, name, card
 * number, dates, server and software type, center name and credit text. Callers reach it through
 * getInstance and read or write fields with plain getters and setters. Nothing here is persisted
 * or validated, so values start as null or false and last only while the process lives.
 */
package app.util;

public class UserSession {

    /**
     * Created eagerly when the class loads, so getInstance normally returns it without locking;
     * the lazy path below runs only if this field is null.
     */
    private static UserSession instance = new UserSession();
    private boolean loggedIn;

    /**
     * The Integer wrappers let the numeric fields stay null until they are set, just like the
     * string fields.
     */
    private Integer todayDateNumber = null;
    private String softwareType = null;
    private String customerServer = null;
    private String cardNumber = null;
    private String expireDate = null;
    private String fullName = null;
    private String token = null;
    private String todayDate = null;
    private Integer studentId = null;
    private String centerName;
    private String creditText;

    /**
     * The private constructor leaves getInstance as the only way to obtain the session.
     */
    private UserSession() {
        super();
    }

    /**
     * Synchronized, with a second null check, so that two threads entering the lazy path create at
     * most one instance.
     */
    private static synchronized void ensureInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
    }

    public static UserSession getInstance() {
        if (instance == null) {
            ensureInstance();
        }
        return instance;
    }

    public String getToken() {
        return this.token;
    }

    public void setStudentId(Integer studentId) {
        this.studentId = studentId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getCreditText() {
        return creditText;
    }

    public void setTodayDateNumber(Integer todayDateNumber) {
        this.todayDateNumber = todayDateNumber;
    }

    public void setCreditText(String creditText) {
        this.creditText = creditText;
    }

    // Accepts the value but stores nothing.
    public void setUnusedFlag(boolean unusedFlag) {
    }

    public String getCenterName() {
        return centerName;
    }

    public void setCenterName(String centerName) {
        this.centerName = centerName;
    }

    public String getCustomerServer() {
        return this.customerServer;
    }

    public void setCustomerServer(String customerServer) {
        this.customerServer = customerServer;
    }

    public String getExpireDate() {
        return this.expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getFullName() {
        return this.fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getSoftwareType() {
        return this.softwareType;
    }

    public void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }

    public String getCardNumber() {
        return this.cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public Integer getStudentId() {
        return studentId;
    }

    public void setTodayDate(String todayDate) {
        this.todayDate = todayDate;
    }

    public String getTodayDate() {
        return this.todayDate;
    }

    public Integer getTodayDateNumber() {
        return this.todayDateNumber;
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }
}
