/*
 * Watches USB mass-storage state through the platform interface and ends the app's process when
 * storage is connected. The constructor registers an inner StorageNotification listener, and its
 * connection callback routes to onUmsConnected. That method unregisters the listener, drops the
 * held references and then kills the current process. Disconnects and mount-state changes take no
 * action.
 */
package com.bn.nook.wwreader;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.bn.nook.platform.PlatformIface;
import com.bn.nook.platform.PlatformStorageEventListenerProxy;

public class WWUmsReceiver {
	private static String TAG = WWUmsReceiver.class.getSimpleName();
	private PlatformIface piFace = PlatformIface.getImpl();
	private Context mContext;

	private StorageNotification mStorageNotification;

	public WWUmsReceiver(Context context) {
		mContext = context;

		mStorageNotification = new StorageNotification(mContext);
		piFace.registerStorageEventListener(mContext, mStorageNotification);
	}

	/**
	 * The listener is unregistered before the fields are nulled, because that call uses piFace and
	 * mContext; afterwards the object cannot be used again.
	 */
	public void unregisterUmsReceiver() {
		piFace.unregisterStorageEventListener(mContext, mStorageNotification);

		// clean the objects
		mStorageNotification = null;
		piFace = null;
		mContext = null;
	}

	private void onUmsConnected() {
		// dereference and unregister the storage listener
		// and kill the process
		unregisterUmsReceiver();

		Log.w(TAG, " [WWUmsReceiver] [ onUmsConnected] UmsReceiver unregistering complete. Now killing the process ");

		// This runs last, so the listener has already been removed when the process ends.
		Process.killProcess(Process.myPid());
	}

	private void onUmsDisconnected() {
	}

	private class StorageNotification implements PlatformStorageEventListenerProxy
	{
		public StorageNotification(Context context)
		{
			context.getSystemService("storage");
		}

		@Override
		public void onStorageStateChanged(String path, String oldState, String newState)
		{
			if (newState.equals("unmounted"))
			{
			} 
			else if (newState.equals("mounted"))
			{
			}
		}

		@Override
		public void onUsbMassStorageConnectionChanged(boolean connected)
		{
			if (connected)
			{
				onUmsConnected();
			}
			else
			{
				onUmsDisconnected();
			}
		}
	}
}
