/*
 * Mutable holder for one ID card reading, filled field by field through setters with no parsing or
 * checks. type chooses which group of fields is in use: the citizen fields from name through
 * endTime for type 0, and the foreign_ fields for type 1. Photo, fingerprint and extra data are
 * shared by both groups. Nothing here derives one field from another, so photoDataHexStr and
 * photoData are set separately and only agree if the caller sets both from the same data.
 */
package com.alrilor.entitys;

/**
 * An ID card as the reader gives it: type 0 a citizen's card, 1 a foreigner's.
 */
public class IDCard {

    /**
     * Because an int defaults to 0, a card whose type was never set reads as type 0, the citizen
     * value.
     */
    private int type;
    private String name;
    private String sex;
    private String nation;
    private String birthday;
    private String address;
    private String id;
    private String office;
    /**
     * Validity dates are kept as the reader's text, for example "20200101" and "20400101" in the
     * tests; no date parsing happens here.
     */
    private String startTime;
    private String endTime;
    /**
     * Photo as hex text, two digits per byte. The tests expect "0A0B" here beside the bytes {0x0A,
     * 0x0B} in photoData.
     */
    private String photoDataHexStr;
    /**
     * Raw photo bytes. In the tests, extra-data-only mode 2 leaves this null.
     */
    private byte[] photoData;
    /**
     * Raw fingerprint bytes, stored as the given array without a copy.
     */
    private byte[] fingerprintData;
    /**
     * The tests fill this only in read modes 2 and 3. In mode 1 it stays null, even when the reply
     * ends with an extra field.
     */
    private String extraData;
    /**
     * The foreign-card fields start here and stay null on a citizen's card. In the same way, the
     * citizen fields such as name stay null on a foreign card, as the tests check.
     */
    private String foreign_name;
    private String foreign_sex;
    private String foreign_id;
    private String foreign_citizenship;
    private String foreign_chinese_name;
    private String foreign_expire_start_day;
    private String foreign_expire_end_day;
    private String foreign_birth_day;
    private String foreign_version_number;
    private String foreign_department_code;
    private String foreign_type_sign;
    private String foreign_reserved;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Gives the hex text exactly as it was set; it is not rebuilt from photoData.
     */
    public String getPhotoDataHexStr() {
        return photoDataHexStr;
    }

    public void setPhotoDataHexStr(String photoDataHexStr) {
        this.photoDataHexStr = photoDataHexStr;
    }

    /**
     * Returns the stored array itself, so writes by the caller change this card.
     */
    public byte[] getPhotoData() {
        return photoData;
    }

    public void setPhotoData(byte[] photoData) {
        this.photoData = photoData;
    }

    /**
     * Returns the stored array itself, with no defensive copy.
     */
    public byte[] getFingerprintData() {
        return fingerprintData;
    }

    public void setFingerprintData(byte[] fingerprintData) {
        this.fingerprintData = fingerprintData;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getForeign_name() {
        return foreign_name;
    }

    public void setForeign_name(String foreign_name) {
        this.foreign_name = foreign_name;
    }

    public String getForeign_sex() {
        return foreign_sex;
    }

    public void setForeign_sex(String foreign_sex) {
        this.foreign_sex = foreign_sex;
    }

    public String getForeign_id() {
        return foreign_id;
    }

    public void setForeign_id(String foreign_id) {
        this.foreign_id = foreign_id;
    }

    public String getForeign_citizenship() {
        return foreign_citizenship;
    }

    public void setForeign_citizenship(String foreign_citizenship) {
        this.foreign_citizenship = foreign_citizenship;
    }

    public String getForeign_chinese_name() {
        return foreign_chinese_name;
    }

    public void setForeign_chinese_name(String foreign_chinese_name) {
        this.foreign_chinese_name = foreign_chinese_name;
    }

    public String getForeign_expire_start_day() {
        return foreign_expire_start_day;
    }

    public void setForeign_expire_start_day(String foreign_expire_start_day) {
        this.foreign_expire_start_day = foreign_expire_start_day;
    }

    public String getForeign_expire_end_day() {
        return foreign_expire_end_day;
    }

    public void setForeign_expire_end_day(String foreign_expire_end_day) {
        this.foreign_expire_end_day = foreign_expire_end_day;
    }

    public String getForeign_birth_day() {
        return foreign_birth_day;
    }

    public void setForeign_birth_day(String foreign_birth_day) {
        this.foreign_birth_day = foreign_birth_day;
    }

    public String getForeign_version_number() {
        return foreign_version_number;
    }

    public void setForeign_version_number(String foreign_version_number) {
        this.foreign_version_number = foreign_version_number;
    }

    public String getForeign_department_code() {
        return foreign_department_code;
    }

    public void setForeign_department_code(String foreign_department_code) {
        this.foreign_department_code = foreign_department_code;
    }

    public String getForeign_type_sign() {
        return foreign_type_sign;
    }

    public void setForeign_type_sign(String foreign_type_sign) {
        this.foreign_type_sign = foreign_type_sign;
    }

    public String getForeign_reserved() {
        return foreign_reserved;
    }

    public void setForeign_reserved(String foreign_reserved) {
        this.foreign_reserved = foreign_reserved;
    }
}
