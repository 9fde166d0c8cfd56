/*
 * Reports errors to logcat and Firebase Crashlytics through one shared instance. Each exception
 * overload first turns the message into readable text, then logs it with the section names as
 * breadcrumbs, then records the exception itself. The error-code overload only logs.
 */
package com.lanvaria.myseryshop492187.errors;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ErrorLog {

    private static ErrorLog instance;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ErrorLog getInstance() {
        if(instance == null) {
            instance = new ErrorLog();
        }
        return instance;
    }

    public void display(String section,Exception e) {
        // A null message shows as "Mensaje nulo" and one shorter than 2 characters keeps "Sin
        // mensaje"; for example, "x" is shown as "Sin mensaje". A null e makes getMessage throw,
        // so the default text stays.
        String text = "Sin mensaje";
        String message = "Sin mensaje";

        try{
            message = e.getMessage();
        }catch (Exception es2){
            if(e!=null){
                message = e.toString();
            }
        }

        if(message!=null){
            if(message.length()>=2){
                text = message;
            }
        }else{
            text = "Mensaje nulo";
        }

        // Failures while logging are swallowed, so recordException below still runs.
        try {
            Log.e("Error "+section+" -> ",text,e);
            FirebaseCrashlytics.getInstance().log(section + "-> "+text);

        } catch (Exception e2) {
        }

        FirebaseCrashlytics.getInstance().recordException(e);

    }

    /**
     * Logs the text once, then each entry of sections as its own breadcrumb, in array order.
     */
    public void display(String[] sections,Exception e) {

        String text = "Sin mensaje";
        String message = "Sin mensaje";

        try{
            message = e.getMessage();
        }catch (Exception es2){
            if(e!=null){
                message = e.toString();
            }
        }

        if(message!=null){
            if(message.length()>=2){
                text = message;
            }
        }else{
            text = "Mensaje nulo";
        }

        try {
            Log.e("Error",text,e);
            FirebaseCrashlytics.getInstance().log(text);
            for(String sec:sections)
                FirebaseCrashlytics.getInstance().log(sec);

        } catch (Exception e2) {
        }

        FirebaseCrashlytics.getInstance().recordException(e);

    }

    public void display(String section,Throwable e) {
        String text = "Sin mensaje";
        String message = "Sin mensaje";

        try{
            message = e.getMessage();
        }catch (Exception es2){
            if(e!=null){
                message = e.toString();
            }
        }

        if(message!=null){
            if(message.length()>=2){
                text = message;
            }
        }else{
            text = "Mensaje nulo";
        }

        try {
            // The throwable is not passed to Log.e here, so logcat shows no stack trace;
            // Crashlytics still records it below.
            Log.e("Error "+section+" -> ",text);
            FirebaseCrashlytics.getInstance().log(section + "-> "+text);

        } catch (Exception e2) {
        }

        FirebaseCrashlytics.getInstance().recordException(e);


    }

    /**
     * Only logs the code; no exception is recorded.
     */
    public void display(String section,int errorCode) {
        try {
            Log.e("Error "+section+" -> ","errorCode: "+errorCode);
            FirebaseCrashlytics.getInstance().log("Error "+section+" -> errorCode: "+errorCode);
        } catch (Exception e2) {
        }

    }
}
