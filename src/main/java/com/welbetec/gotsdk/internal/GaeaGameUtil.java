package com.welbetec.gotsdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welbetec.gotsdk.GaeaSDKApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class GaeaGameUtil {
	private final static String TAG = "GaeaGameUtil";

	/**
	 * Returns the device id cached in preferences; otherwise the Google
	 * advertising id, falling back to the Android id, which is then cached.
	 * 
	 * @return The device id, or null on error.
	 */
	public static String getLocalDeviceId() {
		try {
			// A cached id always wins, so the first value stored sticks. If initGoogleAdid has not
			// stored an adid by then, the Android id is cached for good.
			String deviceId_sp = GaeaGameSharedPreferencesUtil.getDeviceID();
			if (!TextUtils.isEmpty(deviceId_sp)) {
				GaeaLog.i(TAG, "DeviceId deviceId_sp : " + deviceId_sp);
				return deviceId_sp;
			}
			String adid = GaeaGameSharedPreferencesUtil.getGoogleAdid();
			String deviceId_new = null;
			// An empty or all-zero adid is treated as no adid at all.
			if (TextUtils.isEmpty(adid) || adid.equals("00000000-0000-0000-0000-000000000000")) {
				adid = getLocalAndroidId();
				GaeaLog.i(TAG, "DeviceId AndroidID : " + adid);
			} else {
				GaeaLog.i(TAG, "DeviceId adid : " + adid);
			}
			deviceId_new = adid;
			GaeaLog.i(TAG, "DeviceId deviceId_new : " + deviceId_new);
			// The Android id may be null, and then null is stored and returned.
			GaeaGameSharedPreferencesUtil.setDeviceID(deviceId_new);
			return deviceId_new;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Return local Android device id - may be null.
	 */
	public static String getLocalAndroidId() {

		return Settings.Secure.getString(GaeaSDKApplication.getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * parseJsonResult
	 * 
	 * @param result
	 * @return JSONObject
	 * @throws JSONException
	 */
	public static JSONObject parseJson(String result) throws JSONException {
		// A top-level JSON array or literal makes this cast throw ClassCastException rather than
		// JSONException.
		return (JSONObject) new JSONTokener(result).nextValue();
	}

	/**
	 * get Application MetaData
	 * 
	 * @param key
	 * @return Object
	 */
	public static Object getAppMetaData(String key) {
		ApplicationInfo appInfo = null;
		Object meta = null;
		PackageManager pm = GaeaSDKApplication.getContext().getPackageManager();
		try {
			appInfo = pm.getApplicationInfo(GaeaSDKApplication.getContext().getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Null results from a missing package, absent meta-data or an absent key.
		if (appInfo != null && appInfo.metaData != null) {
			meta = appInfo.metaData.get(key);
		}
		return meta;
	}

	/**
	 * getAssets
	 * 
	 * @param filePath
	 * @return File to String
	 * @throws IOException
	 */
	public static String getAssets(String filePath) throws IOException {
		String json = "";
		InputStream in = GaeaSDKApplication.getContext().getAssets().open(filePath);
		int size = in.available();

		byte[] buffer = new byte[size];
		in.read(buffer);
		in.close();

		// Decoded with the platform default charset.
		json = new String(buffer);
		return json;
	}

	/**
	 * The character encoding effect is converted from full angle to half angle
	 * conversion function
	 *
	 * @param src
	 *            requires converting character string
	 * @return Convert the string
	 */
	public static String ToDBC(String src) {
		char[] charArray = src.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			// The ideographic space (12288) becomes an ASCII space.
			if (charArray[i] == 12288) {
				charArray[i] = (char) 32;
			} else if (charArray[i] > 65280 && charArray[i] < 65375) {
				charArray[i] = (char) (charArray[i] - 65248);
			}
		}
		return new String(charArray);
	}

	/**
	 * Filter string
	 * <p>
	 * Convert full angle【】！ to the half angle value and delete the 『』 marks
	 *
	 * @param src
	 *            the string to filter
	 * @return Filter string
	 */
	public static String StringFilter(String src) throws PatternSyntaxException {
		String regEx = "『』";
		// Full angle replacement
		src = src.replaceAll("【", "\\[").replaceAll("】", "\\]").replaceAll("！", "!");
		// The character class [『』] removes each mark on its own, not only when they appear as a
		// pair.
		String regex = "[" + regEx + "]";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(src);
		return m.replaceAll("").trim();
	}

	public static int dip2px(Context c, float f) {
		// Adding 0.5 before the int cast rounds non-negative values to nearest; e.g. 3dp at
		// density 1.5 is 4.5 + 0.5 = 5px.
		return (int) (f * c.getResources().getDisplayMetrics().density + 0.5F);
	}

	/**
	 * Get the version number
	 * 
	 * @return App the version number
	 */
	public static String getVersionName() {
		/* Get the current version number */
		String version = "";
		try {
			PackageManager manager = GaeaSDKApplication.getContext().getPackageManager();
			PackageInfo info = manager
					.getPackageInfo(GaeaSDKApplication.getContext().getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return version;
	}

	/**
	 * Full screen display
	 * 
	 * @param window
	 *            the window to make full screen
	 */
	@SuppressLint("NewApi")
	public static void setAutoFullScreen(Window window) {
		final View decor = window.getDecorView();
		// Immersive sticky mode needs API 19, so older versions are left unchanged.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return;
		}
		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

	}

	public interface IGetDeviceIdListener {
		public void onComplete();
	}

	public static void initGoogleAdid(final IGetDeviceIdListener getDeviceIdListener) {
		// Only an unset adid starts a fetch. An empty id is never stored, so a failed fetch is
		// retried on the next call.
		if (GaeaGameSharedPreferencesUtil.getGoogleAdid() == null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Prepared so code run from onComplete can create Handlers on this worker
					// thread.
					Looper.prepare();
					try {
						AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo();
						if (adInfo != null) {
							final String googleAdid = adInfo.getId();
							final boolean optOutEnabled = adInfo.isLimitAdTrackingEnabled();
							GaeaLog.i(TAG, "advertisingId: " + googleAdid);
							GaeaLog.i(TAG, "optOutEnabled: " + optOutEnabled);
							if (!googleAdid.isEmpty()) {
								GaeaGameSharedPreferencesUtil.setGoogleAdid(googleAdid);
								GaeaGameSharedPreferencesUtil.setAdidIsEnabled(optOutEnabled);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs on the worker thread after the fetch, whether it succeeded or failed.
					if (getDeviceIdListener != null) {
						getDeviceIdListener.onComplete();
					}
					// Processes the messages already posted to this thread's looper, then the
					// looper quits and the thread ends.
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}).start();
		} else {
			// With a stored adid, the listener runs at once on the caller's thread.
			if (getDeviceIdListener != null) {
				getDeviceIdListener.onComplete();
			}
		}

	}

	public static boolean checkApkExist(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			// GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept.
			context.getApplicationContext().getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
