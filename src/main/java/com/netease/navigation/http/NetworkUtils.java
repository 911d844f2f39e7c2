package com.netease.navigation.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Utility class for performing various network tasks.
 * 
 */
public class NetworkUtils {
	public static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

	/**
	 * @param context
	 *            the app's context
	 * @return true if the network is currently available
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		try {
			// Any failure, including a missing service, reports no network.
			ConnectivityManager connectivityManager = (ConnectivityManager) (context
					.getSystemService (Context.CONNECTIVITY_SERVICE));
			result = connectivityManager.getActiveNetworkInfo () != null ? connectivityManager
					.getActiveNetworkInfo ().isConnected () : false;
		} catch (Exception exception) {
			result = false;
		}
		return result;
	}

	/**
	 * @param context
	 *            the app's context
	 * @return true if we're connected to a wifi network
	 */
	public static boolean isWifi(Context context) {
		// Only the active network is checked; with none, this gives false and getNetworkType gives
		// -1.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService (Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo ();
		return (ni != null && ni.getType () == ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * @param context
	 *            the app's context
	 * @return the type of the current network (see
	 *         {@link android.net.ConnectivityManager}), or -1 if there is no
	 *         current network
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService (Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo ();
		return ni == null ? -1 : ni.getType ();
	}

	/**
	 * @param context
	 *            the app's context
	 * @return a non-null String the host address if the cell network is a wap,
	 *         or null otherwise
	 */
	public static String getProxyHost(Context context) {
		String result = null;
		// On Wi-Fi null is returned, so setProxy removes any earlier proxy.
		if (isWifi (context)) {
			// never use proxy for wifi.
			result = null;
		} else {
			try {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService (Context.CONNECTIVITY_SERVICE);
				NetworkInfo cellNetworkInfo = cm
						.getNetworkInfo (ConnectivityManager.TYPE_MOBILE);
				if (cellNetworkInfo != null) {
					String extraInfo = cellNetworkInfo.getExtraInfo ();
					if (extraInfo != null) {
						// APN names are compared in lower case; these three map to one fixed host.
						String lowerCaseAPN = extraInfo.toLowerCase ();
						if (lowerCaseAPN.equals ("cmwap")
								|| lowerCaseAPN.equals ("3gwap")
								|| lowerCaseAPN.equals ("uniwap")) {
							result = "10.0.0.172";
						} else {
							// Other APNs fall back to the preferred APN row, where a user starting
							// with "ctwap" maps to a second fixed host. Any exception here leaves
							// the result null.
							Cursor c = context
									.getContentResolver ()
									.query (
											preferApnUri,
											null,
											null,
											null,
											null);
							if (c != null && c.moveToFirst ()) {
								final String user = c.getString (c
										.getColumnIndex ("user"));
								if (!TextUtils.isEmpty (user)) {
									if (user.toLowerCase ().startsWith ("ctwap")) {
										result = "10.0.0.200";
									}
								}
							}
							if (c != null) {
								c.close ();
							}
						}
					}
				}
				Logger.info ("getHostbyWAP " + result);
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * Sets (or unsets) the proxy for the given client.
	 * 
	 * @param httpClient
	 *            the HTTP client to muck with
	 * @param context
	 *            the app's context
	 */
	public static void setProxy(DefaultHttpClient httpClient,
			Context context) {

		if (httpClient != null) {
			String hostAddr = getProxyHost (context);
			if (hostAddr != null) {
				// The proxy always uses port 80 over plain HTTP. Removing the parameter when no
				// host applies lets a reused client go direct after a network change.
				HttpHost proxy = new HttpHost (hostAddr, 80, "http");
				httpClient.getParams ().setParameter (
						"http.route.default-proxy", proxy);
			} else {
				httpClient.getParams ().removeParameter (
						"http.route.default-proxy");
			}
		}
	}

	/**
	 * Whether to hide images or not, depending on the user's settings. This
	 * always returns false on a WiFi connection, or true on a cellular
	 * connection if the user has selected not to show images on cellular.
	 * 
	 * @param context
	 *            the app's context
	 * @return true if images should be hidden, false otherwise
	 */
	public static boolean shouldHideImages(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences (context);
		// The preference is off by default, and Wi-Fi never hides images.
		return sp.getBoolean ("without_image_2g3g", false)
				&& !isWifi (context);
	}

}
