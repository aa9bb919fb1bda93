/*
 * Mutable holder for one social security card reading, filled through setters with no parsing,
 * checks or derived values. The fields follow the order of the reader's reply as the tests read
 * it: card data from the identification code to SSNum first, then the holder's name, sex, nation,
 * place of birth and birthday. In the tests, only a version 2.00 reply carries nameExtend after
 * the name. A version 1.00 card therefore leaves nameExtend null, and its later fields sit one
 * place earlier in the reply, though they land in the same fields here.
 */
package com.alrilor.entitys;

/**
 * A social security card as the reader gives it.
 */
public class SSCard {

    private String cardIdentificationCode;
    private String cardClass;
    /**
     * Holds the version text, "1.00" or "2.00" in the tests. That value goes with whether the
     * reply had an extended name.
     */
    private String cardCanonicalVersion;
    private String initOrganizationNum;
    /**
     * Dates are kept as the reader's text, for example "20200101"; nothing here parses them.
     */
    private String issuingDate;
    private String expirationDate;
    /**
     * Kept apart from SSNum: the tests read "C123" into cardNum and "S456" into SSNum.
     */
    private String cardNum;
    private String SSNum;
    private String name;
    /**
     * Null for a version 1.00 card. The tests' 2.00 card fills it with the name in Latin letters,
     * "ZHAO LIU".
     */
    private String nameExtend;
    private String sex;
    private String nation;
    private String placeOfBirth;
    private String birthday;

    public String getCardIdentificationCode() {
        return cardIdentificationCode;
    }

    public void setCardIdentificationCode(String cardIdentificationCode) {
        this.cardIdentificationCode = cardIdentificationCode;
    }

    public String getCardClass() {
        return cardClass;
    }

    public void setCardClass(String cardClass) {
        this.cardClass = cardClass;
    }

    public String getCardCanonicalVersion() {
        return cardCanonicalVersion;
    }

    public void setCardCanonicalVersion(String cardCanonicalVersion) {
        this.cardCanonicalVersion = cardCanonicalVersion;
    }

    public String getInitOrganizationNum() {
        return initOrganizationNum;
    }

    public void setInitOrganizationNum(String initOrganizationNum) {
        this.initOrganizationNum = initOrganizationNum;
    }

    public String getIssuingDate() {
        return issuingDate;
    }

    public void setIssuingDate(String issuingDate) {
        this.issuingDate = issuingDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getSSNum() {
        return SSNum;
    }

    public void setSSNum(String SSNum) {
        this.SSNum = SSNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameExtend() {
        return nameExtend;
    }

    public void setNameExtend(String nameExtend) {
        this.nameExtend = nameExtend;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public void setPlaceOfBirth(String placeOfBirth) {
        this.placeOfBirth = placeOfBirth;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
