/*
 * Mutable holder for one health card reading, filled through its setters and read through its
 * getters. It does no parsing, checking or deriving, so every field stays null until something
 * sets it.
 */
package com.alrilor.entitys;

/**
 * A health card as the reader gives it.
 */
public class HealthCard {

    private String name;
    private String sex;
    private String nation;
    private String birthday;
    private String placeOfBirth;
    private String id;
    private String healthCardNum;
    private String recordNum;
    /**
     * Raw photo bytes, decoded from the reader's hex text. In the tests, a reply whose photo field
     * is a single space leaves this null rather than an empty array.
     */
    private byte[] photoData;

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

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public void setPlaceOfBirth(String placeOfBirth) {
        this.placeOfBirth = placeOfBirth;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHealthCardNum() {
        return healthCardNum;
    }

    public void setHealthCardNum(String healthCardNum) {
        this.healthCardNum = healthCardNum;
    }

    public String getRecordNum() {
        return recordNum;
    }

    public void setRecordNum(String recordNum) {
        this.recordNum = recordNum;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it also changes this card.
     */
    public byte[] getPhotoData() {
        return photoData;
    }

    /**
     * Keeps the given array without copying it.
     */
    public void setPhotoData(byte[] photoData) {
        this.photoData = photoData;
    }
}
