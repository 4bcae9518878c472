/*
 * Plain bean for one dating profile, whose every value is a string. It pairs each field with a
 * public key constant such as "dating_user_id" or "age", which outside code can use to name the
 * field when storing or sending it. Unlike the other beans here, it is not Serializable.
 */
package com.galrabex.bean;

public class DatingUserProfile {
    /**
     * These keys are not read anywhere in this class; each names one of the fields below, and
     * DATING_USER_PROFILE_TAG is the key for the whole profile.
     */
    public static final String DATING_USER_PROFILE_TAG = "dating_user_profile";
    public static final String USER_ID = "dating_user_id";
    public static final String USER_NAME = "dating_name";
    public static final String USER_CAMPUS_ID="dating_campus_id";
    public static final String USER_DESCRIPTION = "description";
    public static final String USER_PREFERENCE = "preference";
    public static final String USER_GENDER = "gender";
    public static final String USER_DP = "dp";
    public static final String USER_DP_VISIBLE = "dp_visible";
    public static final String USER_CAMPUS_VISIBLE = "own_campus_visible";
    public static final String USER_EVER_MATCHED = "ever_matched";
    public static final String USER_AGE = "age";

    /**
     * Age and the visibility and matched flags are strings too, so any numeric or boolean meaning
     * is parsed by callers.
     */
    private String user_id;
    private String name;
    private String gender;
    private String campus_id;
    private String description;
    private String dp_visible;
    /**
     * Name taken from the USER_CAMPUS_VISIBLE key "own_campus_visible".
     */
    private String own_campus_visible;
    private String dp;
    private String preference;
    private String ever_matched;
    private String age;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCampus_id() {
        return campus_id;
    }

    public void setCampus_id(String campus_id) {
        this.campus_id = campus_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public String getDp_visible() {
        return dp_visible;
    }

    public void setDp_visible(String dp_visible) {
        this.dp_visible = dp_visible;
    }

    public String getOwn_campus_visible() {
        return own_campus_visible;
    }

    public void setOwn_campus_visible(String own_campus_visible) {
        this.own_campus_visible = own_campus_visible;
    }

    public String getDp() {
        return dp;
    }

    public void setDp(String dp) {
        this.dp = dp;
    }

    public String getPreference() {
        return preference;
    }

    public void setPreference(String preference) {
        this.preference = preference;
    }

    public String getEver_matched() {
        return ever_matched;
    }

    public void setEver_matched(String ever_matched) {
        this.ever_matched = ever_matched;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
