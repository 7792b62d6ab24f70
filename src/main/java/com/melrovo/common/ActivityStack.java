package com.melrovo.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens, so that one can close all of them.
 */
public class ActivityStack {
    private static ActivityStack instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Stops tracking the screen and closes it.
     */
    public void finishActivity(Activity activity) {
        activities.remove(activity);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Only stops tracking the screen, as when it is destroyed (also for a rotation).
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            finishActivity(activity);
        }
    }

    public void exitApp(Activity activity) {
        finishAll();
        System.exit(0);
    }
}
