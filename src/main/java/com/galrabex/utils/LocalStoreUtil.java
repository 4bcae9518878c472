/*
 * Persists app state as typed key/value pairs in one private SharedPreferences file and reads it
 * back. Each public static setter writes one key, or a fixed group of keys for Campus and
 * DatingUserProfile, through getSharedEditor, and each getter reads through getSharedPreference.
 * Both helpers throw on a null Context; every public static method catches that and any other
 * exception, prints it, and falls back to a default. Some setters use commit, which writes to disk
 * before returning, and others use apply, which updates memory at once and writes later.
 * getAccessToken reorders the stored token through getAccess before returning it.
 */
package com.galrabex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galrabex.bean.Campus;
import com.galrabex.bean.DatingUserProfile;

public class LocalStoreUtil {

    /**
     * Every accessor in this class reads and writes this one file, so a key such as "name" or
     * "age" must stay unique across all the methods below.
     */
    public static final String PREF_FILE_NAME = "com.galrabex";

    /**
     * Holds no state: every other member is static, so an instance adds nothing.
     */
    public LocalStoreUtil() {
    }

    /**
     * Writes the four Campus fields under campus_id, name, address and user_id in a single commit.
     * A null campus throws inside the first getter call, and a null context throws in
     * getSharedEditor. Either way the throw comes before commit, so nothing is stored. These keys
     * are distinct from the dating profile's dating_name, dating_user_id and dating_campus_id.
     */
    public static void saveCampus(Campus campus, Context context) {
        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putString("campus_id", campus.getCampus_id());
            editor.putString("name", campus.getName());
            editor.putString("address", campus.getAddress());
            editor.putString("user_id", campus.getUser_id());
            // commit writes synchronously and returns a success flag, which is ignored here.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new Campus from the four keys even when nothing was saved, so an empty store gives
     * an object whose fields are all null. A null context makes getSharedPreference throw before
     * the Campus is created, and the method then returns null.
     */
    public static Campus getCampus(Context context) {
        Campus campus = null;
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            campus = new Campus();
            campus.setCampus_id(pref.getString("campus_id", null));
            campus.setName(pref.getString("name", null));
            campus.setAddress(pref.getString("address", null));
            campus.setUser_id(pref.getString("user_id", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return campus;
    }

    /**
     * Stored with commit under "nickname". A null value has the same effect as removing the key,
     * so getNickname then returns null.
     */
    public static void saveNickname(String nickname,Context context) {
        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putString("nickname", nickname);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when no nickname is stored and when the context is null, so callers cannot
     * tell the two cases apart.
     */
    public static String getNickname(Context context) {
        String nickname=null;
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            nickname=pref.getString("nickname", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nickname;
    }


    /**
     * Uses the same commit-based String pattern as saveNickname, under the key registrationId.
     */
    public static void saveRegistrationId(String registrationId,Context context) {
        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putString("registrationId", registrationId);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when the key is unset or the context is null.
     */
    public static String getRegistrationId(Context context) {
        String registrationId=null;
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            registrationId=pref.getString("registrationId", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return registrationId;
    }

    /**
     * The string is stored exactly as given under detach_time, with no parsing or format check, so
     * readers must agree on its format.
     */
    public static void saveDetachTime(String str,Context context) {
        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putString("detach_time", str);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when detach_time was never written.
     */
    public static String getDetachTime(Context context) {
        String str=null;
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            str=pref.getString("detach_time",null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Writes last_validation_time, the same key getLastLastValidationTime reads back.
     */
    public static void saveLastValidationTime(String str,Context context) {
        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putString("last_validation_time", str);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads last_validation_time and returns null when it is unset or the context is null.
     */
    public static String getLastLastValidationTime(Context context) {
        String str=null;
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            str=pref.getString("last_validation_time",null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }



    /**
     * This int setter and many below use apply: the in-memory value changes at once, so a
     * following getSwitchLastSeen already sees it, while the disk write happens in the background.
     */
    public static void saveSwitchLastSeen(int seen_switch,Context context){

        try{
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("last_seen_switch",seen_switch);
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the key is unset or the context is null. It also returns 0 when the key holds
     * a non-int value: getInt then throws ClassCastException, and the catch absorbs it.
     */
    public static int getSwitchLastSeen(Context context){

        int seen_switch=0;

        try{
            SharedPreferences preferences=LocalStoreUtil.getSharedPreference(context);
            seen_switch=preferences.getInt("last_seen_switch",0);

        }catch (Exception e){
            e.printStackTrace();
        }
        return seen_switch;
    }

    /**
     * Uses the same apply-based int pattern as saveSwitchLastSeen, under last_seen_new.
     */
    public static void saveLastSeenNew(int seen_new,Context context){

        try{
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("last_seen_new",seen_new);
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 0 when last_seen_new is unset or on failure.
     */
    public static int getLastSeenNew(Context context){

        int seen_new=0;
        try{
            SharedPreferences preferences=LocalStoreUtil.getSharedPreference(context);
            seen_new=preferences.getInt("last_seen_new",0);
        }catch (Exception e){
            e.printStackTrace();
        }
        return seen_new;
    }


    /**
     * Uses the apply-based int pattern, under last_seen_hot.
     */
    public static void saveLastSeenHot(int seen_hot,Context context){

        try{
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("last_seen_hot",seen_hot);
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 0 when last_seen_hot is unset or on failure.
     */
    public static int getLastSeenHot(Context context){

        int seen_hot=0;
        try{
            SharedPreferences preferences=LocalStoreUtil.getSharedPreference(context);
            seen_hot=preferences.getInt("last_seen_hot",0);
        }catch (Exception e){
            e.printStackTrace();
        }
        return seen_hot;
    }

    /**
     * Uses the apply-based int pattern, under last_seen_my.
     */
    public static void saveLastSeenMy(int seen_my,Context context){

        try{
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("last_seen_my",seen_my);
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 0 when last_seen_my is unset or on failure.
     */
    public static int getLastSeenMy(Context context){

        int seen_my=0;
        try{
            SharedPreferences preferences=LocalStoreUtil.getSharedPreference(context);
            seen_my=preferences.getInt("last_seen_my",0);
        }catch (Exception e){
            e.printStackTrace();
        }
        return seen_my;
    }

    /**
     * Uses the apply-based int pattern, under last_seen_all.
     */
    public static void saveLastSeenAll(int seen_all,Context context){

        try{
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("last_seen_all",seen_all);
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 0 when last_seen_all is unset or on failure.
     */
    public static int getLastSeenAll(Context context){

        int seen_all=0;
        try{
            SharedPreferences preferences=LocalStoreUtil.getSharedPreference(context);
            seen_all=preferences.getInt("last_seen_all",0);
        }catch (Exception e){
            e.printStackTrace();
        }
        return seen_all;
    }

    /**
     * Stored with apply under trigger_point_new.
     */
    public static void setValueOfTriggerPointNew(int number,Context context){

        try{
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("trigger_point_new",number);
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The default here is 19 rather than 0. The local initializer and the getInt fallback are both
     * 19, so an unset key and a null context give the same result. The other three trigger-point
     * getters follow the same rule.
     */
    public static int getValueOfTriggerPointNew(Context context){
        int number=19;
        try{
            SharedPreferences preferences=LocalStoreUtil.getSharedPreference(context);
            number=preferences.getInt("trigger_point_new",19);
        }catch (Exception e){
            e.printStackTrace();
        }
        return number;
    }

    /**
     * Stored with apply under trigger_point_hot.
     */
    public static void setValueOfTriggerPointHot(int number,Context context){

        try{
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("trigger_point_hot",number);
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns 19 when trigger_point_hot is unset or on failure.
     */
    public static int getValueOfTriggerPointHot(Context context){
        int number=19;
        try{
            SharedPreferences preferences=LocalStoreUtil.getSharedPreference(context);
            number=preferences.getInt("trigger_point_hot",19);
        }catch (Exception e){
            e.printStackTrace();
        }
        return number;
    }

    /**
     * Stored with apply under trigger_point_my.
     */
    public static void setValueOfTriggerPointMy(int number,Context context){

        try{
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("trigger_point_my",number);
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns 19 when trigger_point_my is unset or on failure.
     */
    public static int getValueOfTriggerPointMy(Context context){
        int number=19;
        try{
            SharedPreferences preferences=LocalStoreUtil.getSharedPreference(context);
            number=preferences.getInt("trigger_point_my",19);
        }catch (Exception e){
            e.printStackTrace();
        }
        return number;
    }


    /**
     * Stored with apply under trigger_point_all.
     */
    public static void setValueOfTriggerPointAll(int number,Context context){

        try{
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("trigger_point_all",number);
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns 19 when trigger_point_all is unset or on failure.
     */
    public static int getValueOfTriggerPointAll(Context context){
        int number=19;
        try{
            SharedPreferences preferences=LocalStoreUtil.getSharedPreference(context);
            number=preferences.getInt("trigger_point_all",19);
        }catch (Exception e){
            e.printStackTrace();
        }
        return number;
    }

    /**
     * Stored with apply under first_run.
     */
    public static void setFirstRun(int number,Context context){

        try{
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("first_run",number);
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 until setFirstRun stores another value, and 0 on a null context.
     */
    public static int getFirstRun(Context context){
        int number=0;
        try{
            SharedPreferences preferences=LocalStoreUtil.getSharedPreference(context);
            number=preferences.getInt("first_run",0);
        }catch (Exception e){
            e.printStackTrace();
        }
        return number;
    }


    /**
     * Writes first_run_message, the key getFirstRunMessage reads.
     */
    public static void setFirstRunMesage(int number,Context context){

        try{
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("first_run_message",number);
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 until first_run_message is written.
     */
    public static int getFirstRunMessage(Context context){
        int number=0;
        try{
            SharedPreferences preferences=LocalStoreUtil.getSharedPreference(context);
            number=preferences.getInt("first_run_message",0);
        }catch (Exception e){
            e.printStackTrace();
        }
        return number;
    }


    

    /**
     * Unlike the apply-based int setters above, this one and those that follow use commit.
     */
    public static void saveCounter(int count,Context context) {
        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("counter", count);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when counter is unset or on failure.
     */
    public static int getCounter(Context context) {
        int count=0;
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            count=pref.getInt("counter", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Stored with commit under max.
     */
    public static void saveMax(int count,Context context) {
        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("max", count);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when max is unset or on failure.
     */
    public static int getMax(Context context) {
        int count=0;
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            count=pref.getInt("max", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Stored with commit under threadcount.
     */
    public static void saveThreadCount(int threadCount,Context context) {
        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("threadcount", threadCount);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default is 1, not 0, both when threadcount is unset and when the context is null.
     */
    public static int getThreadCount(Context context) {
        int threadCount=1;
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            threadCount=pref.getInt("threadcount", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return threadCount;
    }

    /**
     * Reads any caller-supplied key as a String, so it can also reach keys owned by other methods
     * in this class. If the key holds an int or boolean, getString throws ClassCastException and
     * the inner catch leaves the result null. The outer catch handles the null-context exception
     * from getSharedPreference.
     */
    public static String getNotificationDetails(String key,Context context) {
        String value = null;
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            try {
                value = pref.getString(key, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Writes a String under any caller-supplied key with commit. If that key is one another method
     * reads with getInt or getBoolean, the reader's catch makes it fall back to its default.
     */
    public static void saveNotificationDetails(String key, String value,Context context) {
        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored with commit under notification_state.
     */
    public static void saveNotificationState(String notificationstate,Context context) {
        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putString("notification_state", notificationstate);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The unset case and the failure case give different results here. A missing key yields "on",
     * while a null context sets status to null in the catch.
     */
    public static String getNotificationState(Context context) {
        String status;
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            status = pref.getString("notification_state", "on");
        } catch (Exception e) {
            status = null;
            e.printStackTrace();
        }
        return status;
    }


    /**
     * Stored as a plain string under update_time, with no format check.
     */
    public static void saveUpdateTime(String updateTime,Context context) {
        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putString("update_time", updateTime);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when update_time is unset or on failure.
     */
    public static String getUpdateTime(Context context) {
        String updateTime = null;
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            updateTime = pref.getString("update_time", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return updateTime;

    }


    /**
     * Stored with commit under picturerun.
     */
    public static void saveFirstPictureRun(int val,Context context) {
        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("picturerun", val);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 until picturerun is written.
     */
    public static int getFirstPictureRun(Context context) {
        int val = 0;
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            val = pref.getInt("picturerun", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }


    /**
     * Stored with commit under allrun.
     */
    public static void saveFirstAllRun(int val,Context context) {
        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("allrun", val);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 until allrun is written.
     */
    public static int getFirstAllRun(Context context) {
        int val = 0;
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            val = pref.getInt("allrun", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }
    /**
     * Stored with commit under mypoints.
     */
    public static void savemypoints(int mypoints,Context context) {
        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("mypoints", mypoints);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to 100 rather than 0, both when mypoints is unset and on a null context.
     */
    public static int getmypoints(Context context) {
        int mypoints = 100;
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            mypoints = pref.getInt("mypoints", 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mypoints;
    }
    /**
     * Stored with commit under mypointsdelta. It is separate from mypoints, and nothing here
     * combines the two.
     */
    public static void savemypointsdelta(int mypointsdelta,Context context) {
        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("mypointsdelta", mypointsdelta);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when mypointsdelta is unset or on failure.
     */
    public static int getmypointsdelta(Context context) {
        int mypointsdelta = 0;
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            mypointsdelta = pref.getInt("mypointsdelta", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mypointsdelta;
    }

    /**
     * Stored with commit under banduration. The unit is whatever the caller uses, since no
     * conversion happens here.
     */
    public static void setBanDuration(int banDuration,Context context) {
        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("banduration", banDuration);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when banduration is unset or on failure.
     */
    public static int getBanDuration(Context context) {
        int banDuration = 0;
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            banDuration = pref.getInt("banduration", 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return banDuration;
    }

    /**
     * The start time is stored as a plain string under banstarttime, with no parsing.
     */
    public static void setBanStartTime(String banStartTime, Context context) {
        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putString("banstarttime", banStartTime);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Defaults to the empty string rather than null, so callers get "" both when nothing is stored
     * and on a null context.
     */
    public static String getBanStartTime(Context context) {
        String banStartTime = "";
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            banStartTime = pref.getString("banstarttime", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return banStartTime;

    }

    /**
     * Stored with commit as an int under isbanned, not as a boolean.
     */
    public static void setisbanned(int isBanned, Context context) {
        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("isbanned", isBanned);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when isbanned is unset or on failure.
     */
    public static int getisbanned(Context context) {
        int isBanned = 0;
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            isBanned = pref.getInt("isbanned", 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isBanned;
    }

    /**
     * Stored with commit under isPValidated.
     */
    public static void saveisPValidated(int isPValidated,Context context) {
        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("isPValidated", isPValidated);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when isPValidated is unset or on failure.
     */
    public static int getisPValidated(Context context) {
        int val=0;
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            val= pref.getInt("isPValidated",0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Stored with apply under dating_demo.
     */
    public static void setDatingDemo(int datingDemo, Context context) {

        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("dating_demo", datingDemo);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when dating_demo is unset or on failure.
     */
    public static int getDatingDemo(Context context) {
        int number = 0;
        try {
            SharedPreferences preferences = LocalStoreUtil.getSharedPreference(context);
            number = preferences.getInt("dating_demo", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }


    /**
     * Stored with apply under user_swipe. The caller supplies the new total; nothing is
     * incremented here.
     */
    public static void setUserSwipeCounter(int userSwipeCounter, Context context) {

        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putInt("user_swipe", userSwipeCounter);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when user_swipe is unset or on failure.
     */
    public static int getUserSwipeCounter(Context context) {
        int number = 0;
        try {
            SharedPreferences preferences = LocalStoreUtil.getSharedPreference(context);
            number = preferences.getInt("user_swipe", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * Builds a new DatingUserProfile from the 11 keys that saveUserDatingProfile writes, so with
     * nothing saved every field is null. Only a null context, which throws before the object is
     * created, makes it return null. The user id, name and campus id use a dating_ prefix, which
     * keeps them apart from the Campus keys user_id, name and campus_id.
     */
    public static DatingUserProfile getUserDatingProfile(Context context) {
        DatingUserProfile datingUserProfile = null;
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            datingUserProfile = new DatingUserProfile();
            datingUserProfile.setUser_id(pref.getString("dating_user_id", null));
            datingUserProfile.setName(pref.getString("dating_name", null));
            datingUserProfile.setGender(pref.getString("gender", null));
            datingUserProfile.setDp(pref.getString("dp", null));
            datingUserProfile.setOwn_campus_visible(pref.getString("own_campus_visible", null));
            datingUserProfile.setDp_visible(pref.getString("dp_visible", null));
            datingUserProfile.setPreference(pref.getString("preference", null));
            datingUserProfile.setDescription(pref.getString("description", null));
            datingUserProfile.setCampus_id(pref.getString("dating_campus_id", null));
            datingUserProfile.setEver_matched(pref.getString("ever_matched", null));
            datingUserProfile.setAge(pref.getString("age", null));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return datingUserProfile;
    }

    /**
     * Writes all 11 fields through one editor and one commit. A null profile or context throws
     * before commit, so none of the fields is stored. These keys must match getUserDatingProfile
     * and ClearDatingUserProfile, so a new field needs adding in all three.
     */
    public static void saveUserDatingProfile(DatingUserProfile datingUserProfile, Context context) {
        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putString("dating_user_id", datingUserProfile.getUser_id());
            editor.putString("dating_name", datingUserProfile.getName());
            editor.putString("gender", datingUserProfile.getGender());
            editor.putString("dp", datingUserProfile.getDp());
            editor.putString("own_campus_visible", datingUserProfile.getOwn_campus_visible());
            editor.putString("dp_visible", datingUserProfile.getDp_visible());
            editor.putString("preference", datingUserProfile.getPreference());
            editor.putString("description", datingUserProfile.getDescription());
            editor.putString("dating_campus_id", datingUserProfile.getCampus_id());
            editor.putString("ever_matched", datingUserProfile.getEver_matched());
            editor.putString("age", datingUserProfile.getAge());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The boolean is stored with apply under first_left_swipe.
     */
    public static void setFirstLeftSwipeShown(boolean first_left_swipe, Context context) {

        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putBoolean("first_left_swipe",first_left_swipe);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false until the flag is set, and false on a null context.
     */
    public static boolean getFirstLeftSwipeShown(Context context) {
        boolean first_left_swipe=false;
        try {
            SharedPreferences preferences = LocalStoreUtil.getSharedPreference(context);
            first_left_swipe = preferences.getBoolean("first_left_swipe",false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return first_left_swipe;
    }

    /**
     * The boolean is stored with apply under first_right_swipe.
     */
    public static void setFirstRightSwipeShown(boolean first_right_swipe, Context context) {

        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putBoolean("first_right_swipe",first_right_swipe);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false until the flag is set, and false on a null context.
     */
    public static boolean getFirstRightSwipeShown(Context context) {
        boolean first_right_swipe=false;
        try {
            SharedPreferences preferences = LocalStoreUtil.getSharedPreference(context);
            first_right_swipe = preferences.getBoolean("first_right_swipe",false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return first_right_swipe;
    }

    /**
     * Stores the string as given, with commit. getAccessToken does not return it unchanged but
     * passes it through getAccess.
     */
    public static void setAccessToken(String access, Context context) {

        try {
            SharedPreferences.Editor editor = LocalStoreUtil.getSharedEditor(context);
            editor.putString("access_token", access);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when nothing is stored or the context is null. It also returns "" when the stored
     * value has fewer than 16 characters: substring in getAccess then throws
     * StringIndexOutOfBoundsException, which is caught here.
     */
    public static String getAccessToken(Context context) {
        String access="";
        try {
            SharedPreferences preferences = LocalStoreUtil.getSharedPreference(context);
            access = preferences.getString("access_token", "");


            // The empty check skips getAccess, whose substring calls need at least 16 characters.
            access=TextUtils.isEmpty(access)?"":getAccess(access);

        } catch (Exception e) {
            e.printStackTrace();
            // Without this reset, a failure inside getAccess would leave access holding the raw
            // stored string, and that string would be returned instead of "".
            access = "";
        }
        return access;
    }

    /**
     * Each remove runs in its own edit and commit, so every key costs one synchronous write. An
     * exception partway leaves the earlier keys already removed. The 11 keys match
     * saveUserDatingProfile, so the Campus keys and all other data stay untouched.
     */
    public static void ClearDatingUserProfile(Context context) {
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            pref.edit().remove("dating_name").commit();
            pref.edit().remove("dating_user_id").commit();
            pref.edit().remove("age").commit();
            pref.edit().remove("dating_campus_id").commit();
            pref.edit().remove("own_campus_visible").commit();
            pref.edit().remove("dp_visible").commit();
            pref.edit().remove("dp").commit();
            pref.edit().remove("description").commit();
            pref.edit().remove("ever_matched").commit();
            pref.edit().remove("gender").commit();
            pref.edit().remove("preference").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes exactly the four keys saveCampus writes, with one commit each. getCampus afterwards
     * returns a Campus whose fields are all null.
     */
    public static void ClearCampusDetails(Context context) {
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);
            pref.edit().remove("campus_id").commit();
            pref.edit().remove("name").commit();
            pref.edit().remove("address").commit();
            pref.edit().remove("user_id").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes six key families for the suffixes 1 to 3, 18 keys in all. The suffix is appended
     * directly, so for i = 1 the keys are notification1, bakar_id1, count1, notification21,
     * bakar_id21 and count21.
     */
    public static void ClearNotificationDetails(Context context) {
        try {
            SharedPreferences pref = LocalStoreUtil.getSharedPreference(context);

            // The condition i < 4 with a start of 1 gives i = 1, 2 and 3; no key ending in 0 is
            // removed.
            for (int i = 1; i < 4; i++) {
                // This inner try means a failure on one suffix skips only the rest of that
                // iteration, and the loop goes on to the next suffix.
                try {
                    pref.edit().remove("notification" + i).commit();
                    pref.edit().remove("bakar_id" + i).commit();
                    pref.edit().remove("count" + i).commit();
                    pref.edit().remove("notification2" + i).commit();
                    pref.edit().remove("bakar_id2" + i).commit();
                    pref.edit().remove("count2" + i).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both helpers throw a checked Exception on a null context, and every public caller catches it
     * and falls back. edit() creates a new Editor on each call, so edits made in different public
     * methods never share a pending batch.
     */
    private static SharedPreferences.Editor getSharedEditor(Context context) throws Exception {
        if (context == null) {
            throw new Exception("Context null Exception");
        } else {
            return getSharedPreference(context).edit();
        }
    }

    /**
     * MODE_PRIVATE restricts the file to this app. Android caches the SharedPreferences object per
     * file name, so repeated calls see the same in-memory data.
     */
    private static SharedPreferences getSharedPreference(Context context) throws Exception {
        if (context == null) {
            throw new Exception("Context null Exception");
        } else {
            return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        }
    }

    // Rebuilds the token from its stored form: first 10 chars, then the last 10, then chars 10..16.
    private static String getAccess(String access_token) {


        // The input needs at least 16 characters: shorter input throws
        // StringIndexOutOfBoundsException at this line or the next, and getAccessToken catches it.
        String fst=access_token.substring(0, 10);
        String sec=access_token.substring(10, 16);
        // These are the last 10 characters, which overlap fst or sec when the input has fewer than
        // 26 characters. For a 20-character input, thrd covers indices 10 to 20 and so repeats the
        // six characters in sec.
        String thrd=access_token.substring(access_token.length() - 10);

        // The result is always 26 characters (10 + 10 + 6), whatever the input length. For a
        // 40-character input, indices 30 to 40 come between 0 to 10 and 10 to 16, and indices 16
        // to 30 are dropped. For exactly 26 characters, the result is a permutation of the input.
        return fst+thrd+sec;
    }

}
