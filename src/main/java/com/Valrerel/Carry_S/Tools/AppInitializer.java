/*
 * Runs the app-wide setup, which here is only handing the context to DatabaseManager.
 */
package com.Valrerel.Carry_S.Tools;

import android.content.Context;

/**
 * 应用初始化
 */
public class AppInitializer {
    public static void init(Context context) {
        // The DAOs open the bundled database through DatabaseManager.getInstance().
        DatabaseManager.init(context);
    }
}
