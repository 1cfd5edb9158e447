/*
 * Stand-in for the device's root shell (the RootTools library, which no registry here serves).
 * It is not the project and not that library: it never runs a command on this machine. Each
 * command is only written to the log under the tag "RootShell", and root access is granted only
 * when the device setting, the system property "device.root", is "yes". When "device.shell" is
 * "timeout", each command times out, as a hung shell's does.
 */
package com.stericson.RootTools;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class RootTools {

	public static final String TAG = "RootShell";

	public static boolean isAccessGiven() {
		return "yes".equals(System.getProperty("device.root"));
	}

	public static void remount(String mountPoint, String mountType) {
		Log.i(TAG, "mount -o remount," + mountType + " " + mountPoint);
	}

	public static void sendShell(String command, int timeout)
			throws IOException, RootToolsException, TimeoutException {
		Log.i(TAG, command);
		if ("timeout".equals(System.getProperty("device.shell")))
			throw new TimeoutException(command);
	}
}
