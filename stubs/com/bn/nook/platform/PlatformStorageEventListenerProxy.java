// Stand-in for outside code that no registry here serves: replaces the Nook e-reader platform API
// (com.bn.nook.platform), which comes with the device host and cannot be had here. Plain version
// that turns the Android USB-mass-storage and media broadcasts into listener calls.
package com.bn.nook.platform;

/** Receives storage events from {@link PlatformIface}. */
public interface PlatformStorageEventListenerProxy {

	void onStorageStateChanged(String path, String oldState, String newState);

	void onUsbMassStorageConnectionChanged(boolean connected);
}
