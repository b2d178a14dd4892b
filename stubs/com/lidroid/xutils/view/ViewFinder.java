/*
 * Stand-in for xUtils 2 (com.lidroid.xutils): finds views by id in an activity or a view tree.
 */
package com.lidroid.xutils.view;

import android.app.Activity;
import android.view.View;

public class ViewFinder {
    private View view;
    private Activity activity;

    public ViewFinder(View view) {
        this.view = view;
    }

    public ViewFinder(Activity activity) {
        this.activity = activity;
    }

    public View findViewById(int id) {
        return activity != null ? activity.findViewById(id) : view.findViewById(id);
    }
}
