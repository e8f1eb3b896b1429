// Stand-in for outside code that no registry here serves: replaces the Nook e-reader platform API
// (com.bn.nook.platform), which comes with the device host and cannot be had here. Plain version
// that turns the Android USB-mass-storage and media broadcasts into listener calls.
package com.bn.nook.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

// The UMS broadcasts are deprecated in Android but are what the device sends.
@SuppressWarnings("deprecation")
public class PlatformIface {

	private static final PlatformIface INSTANCE = new PlatformIface();

	/** Each registered listener with its own receiver, and the context that receiver is registered on. */
	private final Map<PlatformStorageEventListenerProxy, Registration> registrations = new HashMap<>();

	public static PlatformIface getImpl() {
		return INSTANCE;
	}

	public void registerStorageEventListener(Context context, PlatformStorageEventListenerProxy listener) {
		Registration registration = new Registration(context.getApplicationContext(), new StorageReceiver(listener));

		IntentFilter ums = new IntentFilter();
		ums.addAction(Intent.ACTION_UMS_CONNECTED);
		ums.addAction(Intent.ACTION_UMS_DISCONNECTED);
		IntentFilter media = new IntentFilter();
		media.addAction(Intent.ACTION_MEDIA_MOUNTED);
		media.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		media.addDataScheme("file");
		// Only system broadcasts, so no exported flag is needed on Android 14+.
		registration.context.registerReceiver(registration.receiver, ums);
		registration.context.registerReceiver(registration.receiver, media);
		registrations.put(listener, registration);
	}

	/** Unregistering a listener that is not registered does nothing. */
	public void unregisterStorageEventListener(Context context, PlatformStorageEventListenerProxy listener) {
		Registration registration = registrations.remove(listener);
		if (registration != null) {
			registration.context.unregisterReceiver(registration.receiver);
		}
	}

	private static final class Registration {
		final Context context;
		final BroadcastReceiver receiver;

		Registration(Context context, BroadcastReceiver receiver) {
			this.context = context;
			this.receiver = receiver;
		}
	}

	private static final class StorageReceiver extends BroadcastReceiver {
		private final PlatformStorageEventListenerProxy listener;
		/** Last state seen per path; a path not seen yet is "unknown". */
		private final Map<String, String> states = new HashMap<>();

		StorageReceiver(PlatformStorageEventListenerProxy listener) {
			this.listener = listener;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_UMS_CONNECTED.equals(action)) {
				listener.onUsbMassStorageConnectionChanged(true);
			} else if (Intent.ACTION_UMS_DISCONNECTED.equals(action)) {
				listener.onUsbMassStorageConnectionChanged(false);
			} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				Uri data = intent.getData();
				String path = data != null ? data.getPath() : null;
				String newState = Intent.ACTION_MEDIA_MOUNTED.equals(action) ? "mounted" : "unmounted";
				String oldState = states.put(path, newState);
				listener.onStorageStateChanged(path, oldState != null ? oldState : "unknown", newState);
			}
		}
	}
}
