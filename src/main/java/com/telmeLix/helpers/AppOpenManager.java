package com.telmeLix.helpers;

import android.app.Application;

/**
 * Building one has no effect; the application is not kept.
 */
public class AppOpenManager {
    // Wrapper over Google's app-open ads, which cannot load here: nothing to do beyond construction.
    public AppOpenManager(Application application) {
    }
}
