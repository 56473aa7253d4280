package com.welbetec.gotsdk.internal;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.welbetec.gotsdk.GaeaSDKApplication;

/**
 * Holds three static level switches. Enabling a level through debug or info also enables the more
 * severe ones, while disabling one leaves the others as they were.
 */
public class GaeaLog {

	public static boolean D;
	public static boolean I;
	public static boolean E;
	/**
	 * Used to print debug message.
	 * */
	public static void d(String tag, String msg) {
		if (D) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Used to print information message.
	 * */
	public static void i(String tag, String msg) {
		if (I) {
			Log.i(tag, msg);
		}		
	}

	/**
	 * Used to print error message.
	 * */
	public static void e(String tag, String msg) {
		if (E) {
			Log.e(tag, msg);
		}		
	}
	
	/**
	 * Used to print exception.
	 * */
	public static void exception(String tag, Exception e)
	{
		if(E)
			 Log.e(tag, Log.getStackTraceString(e));		  
	}
	
	/**
	 * Specifies whether the debug messages will be displayed in the Android log
	 * file.
	 * 
	 * @param flag
	 *            If <code>true</code> debug messages will be displayed,
	 *            otherwise, they will be filtered.
	 */
	public static void debug(boolean flag) {
		D = flag;
		if(flag)
		{
			I = true;
			E = true;
		}
	}
	

	/**
	 * Specifies whether the information messages will be displayed in the
	 * Android log file.
	 * 
	 * @param flag
	 *            If <code>true</code> information messages will be displayed,
	 *            otherwise, they will be filtered.
	 */
	public static void info(boolean flag) {
		I = flag;
		if(flag)
		{
			E = true;
		}
	}

	/**
	 * Specifies whether the error messages will be displayed in the Android log
	 * file.
	 * 
	 * @param flag
	 *            If <code>true</code> error messages will be displayed,
	 *            otherwise, they will be filtered.
	 */
	public static void error(boolean flag) {
		E = flag;
	}

	/**
	 * Specifies whether the messages will be displayed in the Android log file.
	 * 
	 * @param flag
	 *            If <code>true</code> messages will be displayed, otherwise
	 *            message will be filtered.
	 */
	public static void setLoggingEnabled(boolean flag) {
		// Sets all three levels alike, unlike debug and info, which cascade only when enabling.
		D = flag;
		I = flag;
		E = flag;
		
	}
	
	public static boolean getDebugFlag() {
		boolean debug = false;
        try
        {
            ApplicationInfo appInfo = GaeaSDKApplication.getContext()
 					.getPackageManager()
 					.getApplicationInfo(GaeaSDKApplication.getContext().getPackageName(), PackageManager.GET_META_DATA);
 			if(appInfo != null)
 			{
 				Bundle bundle = appInfo.metaData;
 				if(bundle != null){
 					// Presence is checked first. getBoolean then yields false for a value that is
 					// not a boolean.
 					Object object = bundle.get("com.gaeamobile.sdk.debugger");
 					if(object != null){
 						debug = bundle.getBoolean("com.gaeamobile.sdk.debugger");
 					}
 				}
 			}
        }
        catch (Exception e)
        {
            // Any failure, including a missing package, leaves the flag false.
            e.printStackTrace();
        }
        return debug;
    }
	
	public static void initDebug() {
		boolean debug = getDebugFlag();
		// Only turns logging on; a false or absent flag leaves the current levels unchanged.
		if (debug) {
			setLoggingEnabled(getDebugFlag());
		}
	}
}
