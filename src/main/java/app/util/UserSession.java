package app.util;

public class UserSession {

    /**
     * Created when the class loads, so getInstance normally returns it without taking the lock.
     */
    private static UserSession instance = new UserSession();
    /**
     * false until setLoggedIn(true). The other fields start as null.
     */
    private boolean loggedIn;

    private Integer userId = null;
    private String password = null;
    private String username = null;
    private String name = null;
    private String lastName = null;
    private String phone = null;
    private String token = null;
    private String email = null;
    private Integer level = null;
    private String address;
    private String nationalCode;

    private UserSession() {
        super();
    }

    /**
     * Synchronized, with a second null check inside, so that concurrent callers arriving while
     * instance is null create only one object.
     */
    private static synchronized void ensureInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
    }

    /**
     * Returns the single process-wide session. The setters are not synchronized.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            ensureInstance();
        }
        return instance;
    }

    public String getToken() {
        return this.token;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getNationalCode() {
        return nationalCode;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setNationalCode(String nationalCode) {
        this.nationalCode = nationalCode;
    }

    // Accepts the value but stores nothing.
    public void setUnusedFlag(boolean unusedFlag) {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String cardNumber) {
        // Stores the card number shown on the profile, and getName returns it.
        this.name = cardNumber;
    }

    public Integer getLevel() {
        return level;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return this.email;
    }

    public Integer getUserId() {
        return this.userId;
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }
}
