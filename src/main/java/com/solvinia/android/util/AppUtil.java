/*
 * Looks up an installed package's signing certificate and returns a Base64 SHA digest of it, or
 * null when the lookup fails, and dumps every live thread's header and stack frames to the log.
 */
package com.solvinia.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class AppUtil {
	// Base64 of the SHA hash of the package's first signature
	public static String getSignatureHash(Context context, String name) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(name, PackageManager.GET_SIGNATURES);
	        // The loop returns on its first pass, so only the first signature counts; an empty
	        // signatures array falls through to null.
	        for (Signature signature : packageInfo.signatures) {
	        	MessageDigest msgdigest = MessageDigest.getInstance("SHA");
	            msgdigest.update(signature.toByteArray());
	            // Flag 0 is Base64.DEFAULT, which wraps lines and ends the text with a newline.
	            return new String(Base64.encode(msgdigest.digest(), 0));
	        }
	    }
	    catch (PackageManager.NameNotFoundException e) {
	    	Logger.d("name not found", e.toString());
	    }
	    catch (NoSuchAlgorithmException e) {
	    	Logger.d("no such an algorithm", e.toString());
	    }
	    catch (Exception e) {
	    	Logger.d("exception", e.toString());
	    }
		return null;
	}
	
	public static void logAllThreads() {
		Map<Thread, StackTraceElement[]> all = Thread.getAllStackTraces();
		for (Map.Entry<Thread, StackTraceElement[]> e : all.entrySet()) {
			StackTraceElement[] stacks = e.getValue();
			Thread t = e.getKey();
			// Each thread gets one header line under the "KeepAliveReceiver" tag, then one
			// tab-indented line per stack frame.
			Logger.log(
					"KeepAliveReceiver",
					"\"" + t.getName() + "\"" + " " + (t.isDaemon() ? "daemon" : "") + " prio=" + t.getPriority()
							+ " Thread id=" + t.getId() + " " + t.getState());

			for (StackTraceElement ste : stacks) {
				Logger.log("KeepAliveReceiver", "\t" + ste);
			}
		}
	}
}
