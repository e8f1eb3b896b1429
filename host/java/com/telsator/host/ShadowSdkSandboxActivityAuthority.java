/*
 * Host set-up (Robolectric shadow, not part of the app): LocalActivityManager's launch of a child
 * activity reaches SdkSandboxActivityAuthority.isSdkSandboxActivityIntent, which fails under
 * Robolectric with a null context; no intent here is an SDK sandbox intent.
 */
package com.telsator.host;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * isInAndroidSdk = false marks the shadowed class as one Robolectric should not expect among the
 * public SDK classes.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    /**
     * Being static, this replaces the real method for every caller, so neither argument is ever
     * read.
     */
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // With false the launch goes on as an ordinary activity start.
        return false;
    }
}
