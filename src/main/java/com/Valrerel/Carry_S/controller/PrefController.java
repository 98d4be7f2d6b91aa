/*
 * Base class for controllers that keep state in a private SharedPreferences file named by
 * getPrefName. The file is opened on the first getPrefs call and then reused.
 */
package com.Valrerel.Carry_S.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.Valrerel.Carry_S.Expand.ApplicationEx;

public abstract class PrefController {
    private String className = this.getClass().getName();

    private SharedPreferences prefs;

    public SharedPreferences getPrefs() {
        if (prefs == null) {
            this.prefs = ApplicationEx.getAppContext().getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
        }
        return this.prefs;
    }

    public abstract String getPrefName();
}
