/*
 * Host set-up (Robolectric shadow, not part of the app): Robolectric's ShadowActivity returns only a
 * parent set through setParent(); an activity hosted by an ActivityGroup's LocalActivityManager gets
 * its parent in the real mParent field, so getParent() falls back to that field.
 */
package com.telsator.host;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Registered for Activity itself, so this getParent replaces the framework one for every activity
 * in a run that loads this shadow.
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {
    /**
     * Robolectric injects the activity this shadow stands for, and the fallback reads its private
     * field.
     */
    @RealObject private Activity realActivity;

    @Implementation
    @Override
    protected Activity getParent() {
        // A parent given through setParent wins; the field is consulted only when that is null.
        Activity parent = super.getParent();
        // The name must match the framework's private Activity field, which ReflectionHelpers
        // reads despite its access; null comes back for a top-level activity.
        return parent != null ? parent : ReflectionHelpers.getField(realActivity, "mParent");
    }
}
