/*
 * Static Android helpers that read manifest metadata and package version, check mobile and Wi-Fi
 * connectivity, restart or exit the process, launch share and browser intents, and collect device
 * identifiers, time zone, IP and MAC addresses. The class holds no mutable state; the constants
 * are the only fields. Methods that use a Context check it for null first, and most catch
 * exceptions, print the trace and return a default such as null, false, -1 or "". getUniqueID
 * combines four of the identifier getters, getLocalMacAddressFromIp chains getLocalIpAddress into
 * byte2hex, and the MAC helpers run shell commands through Runtime.exec.
 */
package org.lordevan.game.utility;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class Utility {
	/**
	 * Log tag for every message here except the lines tagged "test" in getMacFromEth and callCmd.
	 */
	public static final String TAG = Utility.class.getCanonicalName();

	/**
	 * Delay that restartApp adds to the current time when it schedules the restart alarm.
	 */
	public static final int ONE_SECOND_MILLISECOND = 1000;

	/**
	 * Ten distinct interval codes with NONE as 0; WEEK and WEEKDAY come after SECOND as 8 and 9,
	 * so the values are not ordered by unit size.
	 */
	public static final int PUSH_INTERVAL_TYPE_NONE = 0;
	public static final int PUSH_INTERVAL_TYPE_ERA = 1;
	public static final int PUSH_INTERVAL_TYPE_YEAR = 2;
	public static final int PUSH_INTERVAL_TYPE_MONTH = 3;
	public static final int PUSH_INTERVAL_TYPE_DAY = 4;
	public static final int PUSH_INTERVAL_TYPE_HOUR = 5;
	public static final int PUSH_INTERVAL_TYPE_MINUTE = 6;
	public static final int PUSH_INTERVAL_TYPE_SECOND = 7;
	public static final int PUSH_INTERVAL_TYPE_WEEK = 8;
	public static final int PUSH_INTERVAL_TYPE_WEEKDAY = 9;

	/**
	 * Reads a string entry from the application's manifest meta-data. The result is null when
	 * context or name is null or empty, when the key is absent, or when the lookup throws. An
	 * application with no meta-data has a null metaData bundle, and the exception that follows is
	 * caught. Bundle.getString also returns null for non-string values, so android:value="123",
	 * which is stored as an integer, yields null.
	 */
	public static String getMetaData(Context context, String name) {
		Log.d(TAG, "getMetaData() start");

		String value = null;
		if (context != null) {
			if ((name != null) && (name.length() > 0)) {
				try {
					PackageManager pm = context.getPackageManager();
					String pkgName = context.getPackageName();
					ApplicationInfo ai = pm.getApplicationInfo(pkgName,
							PackageManager.GET_META_DATA);
					value = ai.metaData.getString(name);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.e(TAG, "key is null!");
			}
		} else {
			Log.e(TAG, "context is null!");
		}

		Log.d(TAG, "getMetaData() end");
		return value;
	}

	/**
	 * Returns true when either the mobile or the Wi-Fi network reports connected; these are the
	 * only two network types consulted.
	 */
	public static boolean getConnectState(Context context) {
		Log.d(TAG, "getConnectState() start");

		boolean state = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				boolean gprs_state = false;
				// Each type is queried in its own try block, so a failure or a null NetworkInfo
				// for one type (for example a device without a mobile radio) still lets the other
				// type decide.
				try {
					NetworkInfo net_info = cm
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if (null != net_info) {
						gprs_state = net_info.isConnected();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				boolean wifi_state = false;
				try {
					NetworkInfo net_info = cm
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (null != net_info) {
						wifi_state = net_info.isConnected();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				state = gprs_state || wifi_state;
			}
		} else {
			Log.e(TAG, "context is null!");
		}

		Log.d(TAG, "getConnectState() end");
		return state;
	}

	/**
	 * Schedules a broadcast of cls one second later, then ends the app. Because getBroadcast is
	 * used, cls must be a BroadcastReceiver. param supplies both the action and the request code,
	 * so calls with different param values produce distinct PendingIntents that do not match one
	 * another.
	 */
	public static void restartApp(Activity activity, Class<?> cls, int param) {
		Log.d(TAG, "restartApp() start");

		if (activity != null) {
			Intent startIntent = new Intent(activity, cls);
			startIntent.setAction(String.valueOf(param));
			startIntent.putExtra("ID", param);
			PendingIntent restartIntent = PendingIntent.getBroadcast(activity,
					param, startIntent, 0);
			AlarmManager alarmManager = (AlarmManager) activity
					.getSystemService(Context.ALARM_SERVICE);
			// The alarm must be registered before the process is killed, because AlarmManager
			// keeps it outside this process. RTC_WAKEUP makes it fire at now + 1000 ms even if the
			// device is asleep.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + ONE_SECOND_MILLISECOND, 0,
					restartIntent);
			activity.finish();
			// Killing its own process normally does not return, so the end log below is reached
			// mainly when activity is null.
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		Log.d(TAG, "restartApp() end");
	}

	/**
	 * Returns false only when activity is null; otherwise the process is killed right after
	 * finish().
	 */
	public static boolean exitApp(Activity activity) {
		Log.d(TAG, "exitApp() start");

		boolean ok = false;
		if (null != activity) {
			activity.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			ok = true;
		} else {
			Log.e(TAG, "parent is null!");
		}

		Log.d(TAG, "exitApp() end");
		return ok;
	}

	/**
	 * Builds the send intent on the UI thread, so this method returns before the chooser appears.
	 * A null subject or text is left out of the extras. Exceptions thrown inside the Runnable,
	 * such as having no app to handle the intent, are caught there and never reach the caller.
	 */
	public static void share(final Activity parent, final String title,
			final String subject, final String text) {
		Log.d(TAG, "share() start");

		if (parent != null) {
			parent.runOnUiThread(new Runnable() {
				public void run() {
					try {
						Intent intent = new Intent(Intent.ACTION_SEND);
						if (null != subject) {
							intent.putExtra(Intent.EXTRA_SUBJECT, subject);
						}
						if (null != text) {
							intent.putExtra(Intent.EXTRA_TEXT,
									text);
						}
						intent.setType("text/plain");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						parent.startActivity(Intent.createChooser(intent, title));
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			Log.e(TAG, "parent is null!");
		}

		Log.d(TAG, "share() end");
	}

	/**
	 * Returns the package's versionName, or null when context is null or the lookup fails. The
	 * value can also be null if the manifest declares no version name.
	 */
	public static String getAppVerName(Context context) {
		Log.d(TAG, "getAppVerName() start");

		String versionName = null;
		if (context != null) {
			try {
				PackageManager pm = context.getPackageManager();
				String pkgName = context.getPackageName();
				PackageInfo pi = pm.getPackageInfo(pkgName, 0);
				versionName = pi.versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "context is null!");
		}

		Log.d(TAG, "getAppVerName() end");
		return versionName;
	}

	public static int getAppVerCode(Context context) {
		Log.d(TAG, "getAppVerCode() start");

		// -1 marks failure so it can be told apart from any real version code.
		int versionCode = -1;
		if (context != null) {
			try {
				PackageManager pm = context.getPackageManager();
				String pkgName = context.getPackageName();
				PackageInfo pi = pm.getPackageInfo(pkgName, 0);
				versionCode = pi.versionCode;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "context is null!");
		}

		Log.d(TAG, "getAppVerCode() end: " + versionCode);
		return versionCode;
	}

	public static String getOSVer() {
		Log.d(TAG, "getOSVer() start");
		// User-visible release string, e.g. "4.4.2".
		String version = Build.VERSION.RELEASE;
		Log.d(TAG, "getOSVer() start");
		return version;
	}

	/**
	 * Returns true once startActivity has been called without throwing. A null context or url
	 * returns false.
	 */
	public static boolean startBrowser(Context context, String url) {
		Log.d(TAG, "startBrowser() start");
		boolean is_ok = false;

		if (context != null && url != null) {
			if (url != null) {
				try {
					String head_text = "http://";
					String _url = url;
					if ((_url != null)
							&& ((_url.length() < head_text.length()) || (!head_text
									.equalsIgnoreCase(_url.substring(0,
											head_text.length()))))
							&& !_url.regionMatches(true, 0, "https://", 0, 8)) {
						_url = head_text + _url;
					}

					Uri uri = Uri.parse(_url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					is_ok = true;
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				Log.e(TAG, "url is null.");
			}
		} else {
			Log.e(TAG, "context is null.");
		}

		Log.d(TAG, "startBrowser() end");
		return is_ok;
	}

	// 返回值：由于设备可能没有此权限，所以可能使用该函数返回null的值
	public static String getDeviceID(Context context) {
		Log.d(TAG, "getDeviceID() start");
		String deviceID = null;

		if (context != null) {
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					// The generic catch below also absorbs a SecurityException thrown here, so the
					// caller gets null instead of a crash.
					deviceID = tm.getDeviceId();
				} else {
					Log.e(TAG, "getDeviceID(): tm is null.");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "context is null.");
		}

		Log.d(TAG, "getDeviceID() end");
		return deviceID;
	}

	/**
	 * Returns the subscriber ID from TelephonyManager, with the same null rules as getDeviceID:
	 * null context, missing service or any exception.
	 */
	public static String getIMSI(Context context) {
		Log.d(TAG, "getIMSI() start");
		String imsi = null;

		if (context != null) {
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					imsi = tm.getSubscriberId();
				} else {
					Log.e(TAG, "getIMSI(): tm is null.");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "context is null.");
		}

		Log.d(TAG, "getIMSI() end");
		return imsi;
	}

	public static String getAndroidID(Context context) {
		Log.d(TAG, "getAndroidID() start");
		String androidID = null;

		if (context != null) {
			try {
				// Reads the ANDROID_ID key through Settings.System; any exception leaves the
				// result null.
				androidID = Settings.System.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "context is null.");
		}

		Log.d(TAG, "getAndroidID() end");
		return androidID;
	}

	public static String getSerialNumber() {
		Log.d(TAG, "getSerialNumber() start");

		// Returned as is; the null check only chooses what gets logged.
		String serialNumber = Build.SERIAL;

		if (null != serialNumber) {
			Log.i(TAG, "serialNumber = " + serialNumber);
		} else {
			Log.i(TAG, "serialNumber = null");
		}

		Log.d(TAG, "getSerialNumber() end");
		return serialNumber;
	}

	public static String getTimeZone() {
		Log.d(TAG, "getTimeZone() start");
		String timezone = null;
		TimeZone tz = TimeZone.getDefault();
		if (null != tz) {
			// Short display name for standard time (daylight false), so a zone reports the same
			// name in summer and winter, e.g. "PST" rather than "PDT".
			timezone = tz.getDisplayName(false, TimeZone.SHORT);
		}

		Log.d(TAG, "getTimeZone() end");
		return timezone;
	}

	public static String getTimeZoneID() {
	    Log.d(TAG, "getTimeZoneID() start");
	    String timezoneID = null;
        TimeZone tz = TimeZone.getDefault();
        if (null != tz) {
            // Region ID such as "America/Los_Angeles", which stays stable across locales, unlike
            // the display name in getTimeZone.
            timezoneID = tz.getID();
        }

	    Log.d(TAG, "getTimeZoneID() end");
	    return timezoneID;
	}
	
	public static String getIPByDomain(String domain) {
		Log.d(TAG, "getIPByDomain() start");

		String ip = null;
		if (domain != null) {
			try {
				InetAddress addr = InetAddress.getByName(domain);
				ip = addr.getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "domain is null!");
		}

		Log.d(TAG, "getIPByDomain() end");
		return ip;
	}

	public static InputStream executeCommand(String cmd) {
		Log.d(TAG, "executeCommand() start");
		InputStream reader = null;

		if (cmd != null) {
			try {
				Runtime rt = Runtime.getRuntime();
				// exec(String) splits cmd on whitespace and starts the program directly without a
				// shell, so pipes, redirection and quoting are not interpreted. A missing program
				// makes exec throw IOException, and the method then returns null.
				Process p = rt.exec(cmd);
				// stdout and stderr are both read to their end while the command runs, so one that
				// writes more than a pipe holds cannot block, then the exit code chooses a stream.
				// Exit code 0 returns stdout, any other code returns stderr. The caller owns the
				// returned stream and must read and close it.
				final InputStream errStream = p.getErrorStream();
				final ByteArrayOutputStream err = new ByteArrayOutputStream();
				Thread errThread = new Thread(new Runnable() {
					public void run() {
						copyStream(errStream, err);
					}
				});
				errThread.start();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copyStream(p.getInputStream(), out);
				// Joining before waitFor makes sure the stderr buffer is complete before the exit
				// code can select it.
				errThread.join();
				int iRet = p.waitFor();
				if (0 == iRet) {
					reader = new ByteArrayInputStream(out.toByteArray());
				} else {
					reader = new ByteArrayInputStream(err.toByteArray());
					Log.e(TAG, "executeCommand(): process.waitFor() result: "
							+ iRet);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "cmd is null!");
		}

		Log.d(TAG, "executeCommand() end");
		return reader;
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1, then closes only the input. The output is
	 * left for the caller. On an IOException the bytes copied so far remain in out.
	 */
	private static void copyStream(InputStream in, OutputStream out) {
		byte[] buffer = new byte[4096];
		int len = 0;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the wlan0 MAC address from sysfs through cat. If that gives nothing, it falls back to
	 * the eth0 address file, upper-cased. It returns "" when both sources fail.
	 */
	public static String getMac_CAT() {
		Log.i(TAG, "getMac_CAT.start");
		String result = "";
		String Mac = "";
		try {
			String str = "";
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			// str starts as "", so the first pass reads one line and breaks if the line is
			// non-null. A null line sets str to null, and the next pass breaks, so at most one
			// line is ever read.
			while (true) {
				if (str != null) {
					if ((str = input.readLine()) != null) {
						result = str.trim();
						break;
					}
				} else {
					break;
				}

			}
			input.close();
			pp.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result != null && !"".equals(result)) {
			Mac = result;
		} else {
			try {
				// The first 17 characters are the six colon-separated hex pairs, so
				// "02:00:00:00:00:00\n" loses its newline. Input shorter than 17 characters
				// throws, and the catch leaves Mac as "".
				Mac = loadFileAsString("/sys/class/net/eth0/address")
						.toUpperCase().substring(0, 17);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.i(TAG, "getMac_CAT: " + Mac);
		Log.i(TAG, "getMac_CAT.end");
		return Mac;
	}

	/**
	 * Exceptions propagate to the caller, unlike in most methods here.
	 */
	public static String loadFileAsString(String fileName) throws Exception {
		Log.i(TAG, "loadFileAsString");
		FileReader reader = new FileReader(fileName);
		String text = loadReaderAsString(reader);
		reader.close();
		return text;
	}

	/**
	 * Reads 4096-char chunks until read returns -1 and does not close the reader, which stays with
	 * the caller. A zero-length read just loops again.
	 */
	public static String loadReaderAsString(Reader reader) throws Exception {
		Log.d(TAG, "loadReaderAsString() start");
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[4096];
		int readLength = reader.read(buffer);
		while (readLength >= 0) {
			builder.append(buffer, 0, readLength);
			readLength = reader.read(buffer);
		}
		Log.d(TAG, "loadReaderAsString() end");
		return builder.toString();
	}

	public static String getMacFromEth() {
		Log.d(TAG, "getMacFromEth() start");
		String Mac = "";
		String cmd = "busybox ifconfig";
		String filter = "HWaddr";
		Mac = callCmd(cmd, filter);
		// A null result means no line contained the filter. In that case "" is returned, as on
		// error.
		if (null == Mac) {
			return "";
		}
		if (Mac.length() > 0
				&& Mac.contains(filter)) {
			// Keeps the text from just after "HWaddr" up to the last character, which is dropped.
			// For "eth0 ... HWaddr 00:11:22:33:44:55 ", the result is " 00:11:22:33:44:55" with
			// its leading space kept and the trailing space removed.
			Mac = Mac.substring(Mac.indexOf(filter) + filter.length(),
					Mac.length() - 1);
			Log.i("test", "Mac:" + Mac + " Mac.length: " + Mac.length());
			Log.i("test", Mac + " result.length: " + Mac.length());
		}
		Log.d(TAG, "getMacFromEth() end");
		return Mac;
	}

	/**
	 * Reads only stdout and returns the first line containing filter. The loop leaves line null
	 * when the output ends without a match, so null is returned then, and "" if exec or reading
	 * throws.
	 */
	private static String callCmd(String cmd, String filter) {
		Log.d(TAG, "callCmd() start");
		String result = "";
		String line = "";
		try {
			Process proc = Runtime.getRuntime().exec(cmd); // "busybox ifconfig"
			InputStreamReader is = new InputStreamReader(proc.getInputStream());
			BufferedReader br = new BufferedReader(is);
			while ((line = br.readLine()) != null
					&& line.contains(filter) == false) {
				Log.i("test", "line: " + line);
			}
			result = line;
			Log.i("test", "result: " + result);
			br.close();
			proc.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "callCmd() end");
		return result;
	}

	/**
	 * Finds the interface that owns the address from getLocalIpAddress and hex-encodes its
	 * hardware address without separators, e.g. 00:11:22:33:44:55 becomes "001122334455". Any
	 * failure along the chain, such as an interface with no hardware address, is caught and leaves
	 * the result "".
	 */
	@SuppressWarnings("deprecation")
   public static String getLocalMacAddressFromIp(Context context) {
		Log.d(TAG, "getLocalMacAddressFromIp() start");

		String strMacAddr = "";
		try {
			String myip = getLocalIpAddress();
			NetworkInterface ne = NetworkInterface.getByInetAddress(InetAddress
					.getByName(myip));
			byte[] mac = ne.getHardwareAddress();

			strMacAddr = byte2hex(mac);

		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "getLocalMacAddressFromIp() end");
		return strMacAddr;
	}

	public static String byte2hex(byte[] b) // 二进制转字符串
	{
		Log.d(TAG, "byte2hex() start");
		StringBuffer sb = new StringBuffer(b.length);
		String sTemp;
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF stops sign extension: byte -1 would give "ffffffff", but masked it
			// is 255 and gives "ff". Byte 10 gives "a", which is padded to "0a", so each byte
			// always adds two lowercase digits.
			sTemp = Integer.toHexString(0xFF & b[i]);
			if (sTemp.length() == 1) {
				sb.append("0");
				sb.append(sTemp);
			} else {
				sb.append(sTemp);
			}
		}
		Log.d(TAG, "byte2hex() end");
		return sb.toString();
	}

	/**
	 * Returns the text of the first IPv4 address of the machine's interfaces that is not a
	 * loopback address, e.g. "192.0.2.2", and null when there is none or on error.
	 */
	public static String getLocalIpAddress() {
		Log.d(TAG, "getLocalIpAddress() start");

		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			// Interfaces and their addresses are scanned in enumeration order, and the return
			// inside the loop skips the end log, which only prints on the null path.
			for (NetworkInterface intf : interfaces) {
				for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address)) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "getLocalIpAddress() end");
		return null;
	}

	public static String getMacAddrByWifi(Context context) {
		Log.d(TAG, "getMacAddr() start");

		String MacAddress = null;
		if (context != null) {
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			if (wm != null) {
				WifiInfo wi = wm.getConnectionInfo();
				MacAddress = wi.getMacAddress();
				// If there is no MAC and Wi-Fi is off, Wi-Fi is switched on, polled up to 10 times
				// 300 ms apart (about 3 s at most), and then switched off again whether or not an
				// address appeared.
				if ((null == MacAddress) && (!wm.isWifiEnabled())) { // 当前网络未打开
					wm.setWifiEnabled(true);
					for (int i = 0; i < 10; i++) {
						wi = wm.getConnectionInfo();
						if ((null != wi) && (null != wi.getMacAddress())) {
							MacAddress = wi.getMacAddress();
							break;
						}
						android.os.SystemClock.sleep(300); // 等待300ms
					}
					wm.setWifiEnabled(false);
				}

				if (null != MacAddress) {
					Log.i(TAG, "MacAddress = " + MacAddress);
					// Removes dots and colons, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
					MacAddress = MacAddress.replaceAll("\\.|:", "");
					Log.i(TAG, "MacAddress = " + MacAddress);
				} else {
					Log.i(TAG, "MacAddress = null");
				}
			} else {
				Log.e(TAG, "wm is null!");
			}
		} else {
			Log.e(TAG, "context is null!");
		}

		Log.d(TAG, "getMacAddr() end: " + MacAddress);
		return MacAddress;
	}

	/**
	 * Joins the device ID, serial number, IMSI and Android ID, in that fixed order, each with its
	 * own prefix, skipping null or empty parts. The first part present has no leading dash, so a
	 * device ID "123" plus an Android ID "abc" gives "dev-123-android-abc". The result is null
	 * when no part is present or context is null.
	 */
	public static String getUniqueID(Context context) {
		Log.d(TAG, "getUniqueID() start");

		String id = null;
		if (context != null) {

			// 获取设备ID
			String deviceID = getDeviceID(context);
			if ((deviceID != null) && (deviceID.length() > 0)) {
				id = "dev-" + deviceID;
			}

			// 获取硬件序列号
			String serialNumber = getSerialNumber();
			if ((serialNumber != null) && (serialNumber.length() > 0)) {
				if ((id == null) || (id.length() <= 0)) {
					id = "serial-" + serialNumber;
				} else {
					id += ("-serial-" + serialNumber);
				}
			}

			// 获取IMSI
			String imsi = getIMSI(context);
			if ((imsi != null) && (imsi.length() > 0)) {
				if ((id == null) || (id.length() <= 0)) {
					id = "imsi-" + imsi;
				} else {
					id += ("-imsi-" + imsi);
				}
			}

			// 获取Android ID
			String androidID = getAndroidID(context);
			if ((androidID != null) && (androidID.length() > 0)) {
				if ((id != null) && (id.length() > 0)) {
					id += ("-android-" + androidID);
				} else {
					id = "android-" + androidID;
				}
			}
		} else {
			Log.e(TAG, "context is null!");
		}

		Log.d(TAG, "getUniqueID() end");
		return id;
	}
}
