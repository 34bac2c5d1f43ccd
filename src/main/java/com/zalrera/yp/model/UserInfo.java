/*
 * Holds the signed-in user's account fields as plain values. Each field has a getter and a setter,
 * except alias, which only has a setter. No method checks or links fields: setBirthday does not
 * update year, month or day, and setting those does not rewrite birthday, so whoever fills the
 * object must keep them in step. The class does not implement Serializable, so it cannot be put
 * into an Intent or Bundle as a Serializable extra.
 */
package com.zalrera.yp.model;

/**
 * The signed-in user's account data, as read back from the preferences by UserUtils.getUserInfo.
 * year, month and day are parsed from birthday.
 */
public class UserInfo {
    /**
     * Every String field is null until its setter runs, and nothing here trims or validates what
     * is passed in.
     */
    private String uid;
    private String email;
    private String alias;
    private String firstName;
    private String lastName;
    private String gender;
    /**
     * The eight sized image URLs are independent fields. Setting one leaves the others null, so a
     * caller wanting a given size must check that field itself.
     */
    private String image70;
    private String image120;
    private String image140;
    private String image200;
    private String image240;
    private String image300;
    private String image400;
    private String image600;
    private String password;
    private String birthday;
    /**
     * businessOwner is a String, not a boolean. No parsing happens here, so callers compare its
     * text themselves.
     */
    private String businessOwner;
    private String businessName;
    private String businessZip;
    /**
     * year, month and day read 0 until set. Their setters do no range check, so a month of 13 or a
     * day of 0 is stored as given.
     */
    private int year;
    private int month;
    private int day;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getImage70() {
        return image70;
    }

    public void setImage70(String image70) {
        this.image70 = image70;
    }

    public String getImage120() {
        return image120;
    }

    public void setImage120(String image120) {
        this.image120 = image120;
    }

    public String getImage140() {
        return image140;
    }

    public void setImage140(String image140) {
        this.image140 = image140;
    }

    public String getImage200() {
        return image200;
    }

    public void setImage200(String image200) {
        this.image200 = image200;
    }

    public String getImage240() {
        return image240;
    }

    public void setImage240(String image240) {
        this.image240 = image240;
    }

    public String getImage300() {
        return image300;
    }

    public void setImage300(String image300) {
        this.image300 = image300;
    }

    public String getImage400() {
        return image400;
    }

    public void setImage400(String image400) {
        this.image400 = image400;
    }

    public String getImage600() {
        return image600;
    }

    public void setImage600(String image600) {
        this.image600 = image600;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBusinessOwner() {
        return businessOwner;
    }

    public void setBusinessOwner(String businessOwner) {
        this.businessOwner = businessOwner;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getBusinessZip() {
        return businessZip;
    }

    public void setBusinessZip(String businessZip) {
        this.businessZip = businessZip;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
