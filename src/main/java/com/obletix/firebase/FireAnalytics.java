/*
 * Gives out a FirebaseAnalytics instance only when Firebase may run and the user has given
 * consent, and null otherwise. The logging helpers take that possibly null instance and do nothing
 * when it is null, so callers can pass the result of getInstanceZombo straight through without
 * checks. Each helper logs one event with a single string parameter, a given Bundle, or no
 * parameters, and prints and swallows any exception thrown while logging. The string constants are
 * event and parameter names shared with callers.
 */
package com.obletix.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.dataprotection.EuDetector;

import java.text.NumberFormat;
import java.util.Locale;

public class FireAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    public static final String String_operation = "operation";
    public static final String String_button = "button";

    public static final String String_item = "item";
    public static final String String_type = "type";

    public static final String String_quality = "quality";





    // AUTOMATIC LOGGING
    public static final String String_auto = "auto";





    // CUSTOM LOGGING

    public static final String String_SoundSetShareSave= "SoundSetShareSave";
    public static final String String_SoundId = "SoundId";

    public static final String SoundSetShareSave02 = "SoundSetShareSave02";

    public static final String CustomSoundAdd = "CustomSoundAdd";

    public static final String RecordSound = "RecordSound";







    /**
     * The instance is not cached; both conditions are checked again on each call, so each caller
     * gets the current answer.
     */
    public static FirebaseAnalytics getInstanceZombo(Activity mActivity)
    {

        boolean isFirebaseOn = FireHelper.canRunFirebase(mActivity);
        boolean hasConsent = EuDetector.hasConsent(mActivity);

        if((isFirebaseOn) && (hasConsent)) {
            return FirebaseAnalytics.getInstance(mActivity);
        }
        else{
            return null;
        }
    }





    public static void logCustomEventWithIntParam(FirebaseAnalytics mFirebaseAnalytics, String eventId, String parameterName, Integer parameterValue){
        if(mFirebaseAnalytics != null){
            try {
                // A null value logs the event with no parameters rather than failing.
                if(parameterValue != null) {
                    // Formats with English digits and no grouping, so 12345 is sent as the string
                    // 12345 rather than 12,345 or in locale digits.
                    NumberFormat numberformat = NumberFormat.getInstance(Locale.ENGLISH);
                    numberformat.setGroupingUsed(false);
                    String valueString = numberformat.format(parameterValue);
                    Bundle bundleCustomLog = new Bundle();
                    bundleCustomLog.putString(parameterName, valueString);
                    mFirebaseAnalytics.logEvent(eventId, bundleCustomLog);
                }
                else{
                    mFirebaseAnalytics.logEvent(eventId, null);
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }


    public static void logCustomEventWithStringParam(FirebaseAnalytics mFirebaseAnalytics, String eventId, String parameterName, String parameterValue){
        if(mFirebaseAnalytics != null){
            try {
                // A null value drops the parameter and logs the bare event.
                if(parameterValue != null) {
                    Bundle bundleCustomLog = new Bundle();
                    bundleCustomLog.putString(parameterName, parameterValue);
                    mFirebaseAnalytics.logEvent(eventId, bundleCustomLog);
                }
                else{
                    mFirebaseAnalytics.logEvent(eventId, null);
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }




    public static void logCustomEventWithParams(FirebaseAnalytics mFirebaseAnalytics, String eventId, Bundle params){
        if(mFirebaseAnalytics != null){
            try {
                // A null Bundle also ends in an event with no parameters.
                if(params != null) {
                    mFirebaseAnalytics.logEvent(eventId, params);
                }
                else{
                    mFirebaseAnalytics.logEvent(eventId, null);
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }


    public static void logCustomEventWithIntToStringParam(FirebaseAnalytics mFirebaseAnalytics, String eventId, String parameterName, Integer parameterValue){
        if(mFirebaseAnalytics != null){
            try {
                // Same conversion as logCustomEventWithIntParam: the Integer is sent as a plain
                // English-digit string, and null logs the bare event.
                if(parameterValue != null) {
                    NumberFormat numberformat = NumberFormat.getInstance(Locale.ENGLISH);
                    numberformat.setGroupingUsed(false);
                    String valueString = numberformat.format(parameterValue);
                    Bundle bundleCustomLog = new Bundle();
                    bundleCustomLog.putString(parameterName, valueString);
                    mFirebaseAnalytics.logEvent(eventId, bundleCustomLog);
                }
                else{
                    mFirebaseAnalytics.logEvent(eventId, null);
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }







    public static void logCustomEvent(FirebaseAnalytics mFirebaseAnalytics, String eventId){
        if(mFirebaseAnalytics != null){
            try {
                // Any exception from logging is printed and not passed to the caller.
                mFirebaseAnalytics.logEvent(eventId, null);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }





}
