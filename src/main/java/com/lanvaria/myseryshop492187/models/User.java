/*
 * Holds a user's profile as parsed from JSON by Gson, extending Person with account, bank,
 * location, level, agent and terms fields. Each @SerializedName maps a snake_case JSON key to a
 * camelCase field, and the other fields are matched by their own names under Gson's default
 * naming. Most fields start with non-null defaults (empty strings, false, -1, 0 or new objects),
 * so a user built with the no-arg constructor, or parsed from JSON that lacks those keys, still
 * returns usable values. role, claveMX, the two token fields and the three file storage fields
 * have no default and stay null until they are parsed or set.
 */
package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

public class User extends Person {
    /**
     * Starts true, so a user whose JSON omits this key counts as confirmed.
     */
    private boolean confirmed = true;
    @SerializedName("having_bank_profile")
    private boolean havingBankProfile = false;

    @SerializedName("authentication_token")
    private String authenticationToken = "";

    @SerializedName("actable_type")
    private String actableType = "";


    /**
     * Stays -1 until an id is parsed or set with setId.
     */
    private int id = -1;

    private int points = 0;

    private String email = "";

    private String mobile = "";

    @SerializedName("avatar")
    private String imageUrl = "";

    /**
     * Kept as text with a default of "0", so the amount is held exactly as the JSON sends it and
     * is never parsed into a number here.
     */
    @SerializedName("total_payment")
    private String totalPayment = "0";

    @SerializedName("bank_name")
    private String bankName = "";

    @SerializedName("bank_account_type")
    private String bankAccountType = "";

    @SerializedName("bank_account_number")
    private String bankAccountNumber = "";

    @SerializedName("phone_company")
    private String phoneCompany = "";

    private String status = "";

    @SerializedName("mercado_pago_email")
    private String mercadoPagoEmail = "";

    /**
     * Has no default, so getRole returns null until a role is parsed or set.
     */
    private String role;

    /**
     * Given an object up front so a fresh user already has a country; getCountry also guards
     * against the field being set to null later.
     */
    private Country country = new Country();

    private Commune commune = new Commune();

    @SerializedName("bank_account_key")
    private String claveMX;

    @SerializedName("cellphone")
    private String phoneNumber = "";

    private long registerEpoch = 0;

    /**
     * Starts as an empty Level, but unlike country and commune its getter has no null guard.
     */
    private Level level = new Level();

    @SerializedName("mixpanel_token")
    private String mixpanelToken;

    @SerializedName("device_token")
    private String firebaseToken;

    @SerializedName("active_gps_permissions")
    private boolean activeGpsPermissions;

    @SerializedName("profile_complete")
    private boolean profileComplete;

    @SerializedName("having_basic_profile")
    private boolean havingBasicProfile;

    @SerializedName("having_personal_profile")
    private boolean havingPersonalProfile;

    /**
     * The access key, secret key and bucket come from the files_* JSON keys and have no defaults,
     * so all three are null until they are parsed or set.
     */
    @SerializedName("files_acces_key")
    private String S3AccesKey;

    @SerializedName("files_secret_key")
    private String S3SecretKey;

    @SerializedName("files_bucket")
    private String S3FilesBucket;

    @SerializedName("is_pro")
    private boolean proAgent;

    @SerializedName("agent_pro_postulated")
    private boolean proAgentPostulated;

    /**
     * Set to 0 again by the constructor, so an unparsed user reads 0.
     */
    private float  confiability;


    @SerializedName("last_agent_pro_postulation")
    private ProagentLastPostulation proagentLastPostulation ;

    /**
     * Read from accept_terms_and_conditions; the getter and setter drop the "is" prefix from the
     * field name.
     */
    @SerializedName("accept_terms_and_conditions")
    private boolean isTermAccepted;

    /**
     * Gson runs this no-arg constructor before it fills fields, so the values set here remain for
     * any key the JSON lacks. These are a new Commune (replacing the one from the declaration),
     * both agent flags false, zero confiability, an empty ProagentLastPostulation and terms not
     * accepted.
     */
    public User() {
        commune = new Commune();
        proAgent = false;
        proAgentPostulated = false;
        confiability = 0;
        proagentLastPostulation = new ProagentLastPostulation();
        isTermAccepted = false;
    }

    public ProagentLastPostulation getProagentLastPostulation() {
        return proagentLastPostulation;
    }

    public void setProagentLastPostulation(ProagentLastPostulation proagentLastPostulation) {
        this.proagentLastPostulation = proagentLastPostulation;
    }

    public float getConfiability() {
        return confiability;
    }

    public void setConfiability(float confiability) {
        this.confiability = confiability;
    }

    public boolean isProAgentPostulated() {
        return proAgentPostulated;
    }

    public void setProAgentPostulated(boolean proAgentPostulated) {
        this.proAgentPostulated = proAgentPostulated;
    }

    public boolean isProAgent() {
        return proAgent;
    }

    public void setProAgent(boolean proAgent) {
        this.proAgent = proAgent;
    }

    /**
     * Never returns null. When commune is null it returns a new empty Commune without storing it,
     * so changes made to that returned object are lost, and the next call gets another fresh one.
     */
    public Commune getCommune() {
        if (this.commune == null) {
            return new Commune();
        }
        return this.commune;
    }

    public void setCommune(Commune commune) {
        this.commune = commune;
    }

    public String getMercadoPagoEmail() {
        return mercadoPagoEmail;
    }

    public void setMercadoPagoEmail(String mercadoPagoEmail) {
        this.mercadoPagoEmail = mercadoPagoEmail;
    }

    /**
     * Same guard as getCommune: a null country yields a new, unstored Country on each call.
     */
    public Country getCountry() {
        if (this.country != null) {
            return this.country;
        } else {
            return new Country();
        }
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public long getRegisterEpoch() {
        return registerEpoch;
    }

    public void setRegisterEpoch(long registerEpoch) {
        this.registerEpoch = registerEpoch;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    /**
     * Returns the field as is, so a null passed to setLevel comes back as null.
     */
    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public String getActableType() {
        return actableType;
    }

    public void setActableType(String actableType) {
        this.actableType = actableType;
    }


    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getBankName() {

        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAccountType() {
        return bankAccountType;
    }

    public void setBankAccountType(String bankAccountType) {
        this.bankAccountType = bankAccountType;
    }

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        this.bankAccountNumber = bankAccountNumber;
    }

    public String getClaveMX() {
        return claveMX;
    }

    public void setClaveMX(String claveMX) {
        this.claveMX = claveMX;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Returns the stored text, which defaults to "0", not a number.
     */
    public String getTotalPayment() {
        return totalPayment;
    }

    public void setTotalPayment(String totalPayment) {
        this.totalPayment = totalPayment;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getPhoneCompany() {
        return phoneCompany;
    }

    public void setPhoneCompany(String phoneCompany) {
        this.phoneCompany = phoneCompany;
    }

    public String getMixpanelToken() {
        return mixpanelToken;
    }

    public void setMixpanelToken(String mixpanelToken) {
        this.mixpanelToken = mixpanelToken;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    public boolean isProfileComplete() {
        return profileComplete;
    }

    public void setProfileComplete(boolean profileComplete) {
        this.profileComplete = profileComplete;
    }

    public boolean isHavingBasicProfile() {
        return havingBasicProfile;
    }

    public void setHavingBasicProfile(boolean havingBasicProfile) {
        this.havingBasicProfile = havingBasicProfile;
    }

    public boolean isHavingPersonalProfile() {
        return havingPersonalProfile;
    }

    public void setHavingPersonalProfile(boolean havingPersonalProfile) {
        this.havingPersonalProfile = havingPersonalProfile;
    }

    public boolean isHavingBankProfile() {
        return havingBankProfile;
    }

    public void setHavingBankProfile(boolean havingBankProfile) {
        this.havingBankProfile = havingBankProfile;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getS3AccesKey() {
        return S3AccesKey;
    }

    public void setS3AccesKey(String s3AccesKey) {
        S3AccesKey = s3AccesKey;
    }

    public String getS3SecretKey() {
        return S3SecretKey;
    }

    public void setS3SecretKey(String s3SecretKey) {
        S3SecretKey = s3SecretKey;
    }

    public String getS3FilesBucket() {
        return S3FilesBucket;
    }

    public void setS3FilesBucket(String s3FilesBucket) {
        S3FilesBucket = s3FilesBucket;
    }

    public boolean isTermAccepted() {
        return isTermAccepted;
    }

    public void setTermAccepted(boolean termAccepted) {
        isTermAccepted = termAccepted;
    }

    public boolean isActiveGpsPermissions() {
        return activeGpsPermissions;
    }

    public void setActiveGpsPermissions(boolean activeGpsPermissions) {
        this.activeGpsPermissions = activeGpsPermissions;
    }
}
