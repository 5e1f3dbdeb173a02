/*
 * Application subclass that only runs the base onCreate on startup.
 */
package com.solvato.mobilecheckpoint;

import android.app.Application;

public class MobileCheckpoint extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
