// Stand-in for the LitePal library (org.litepal), which no package registry here serves. It keeps
// only the members this project calls.
package org.litepal;

import android.app.Application;

/**
 * Application class that initialises LitePal on every launch.
 */
public class LitePalApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
    }
}
