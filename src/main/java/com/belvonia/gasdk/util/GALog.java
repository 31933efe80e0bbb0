/*
 * Writes each message to the Android log at info level under one fixed tag.
 */
package com.belvonia.gasdk.util;

import android.util.Log;

public class GALog {


    public static void print(String s){

        Log.i("abc", s);

    }
}
