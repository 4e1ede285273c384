/*
 * Checks Utility's helpers one at a time under Robolectric. Each helper gets its inputs through
 * shadows of the package manager, connectivity, alarm, telephony and Wi-Fi services, or through
 * settings and static fields. The tests then assert on the value returned or on the intent or
 * alarm produced. Some tests compare against the host machine instead: shell commands, the /sys
 * network files, busybox ifconfig and the real network interfaces. Their results therefore depend
 * on the machine they run on.
 */
package org.lordevan.game.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
	private Application app;
	private Activity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Returns the shadow package manager's mutable PackageInfo for this app, so tests can set the
	 * metadata and version fields that Utility then reads.
	 */
	private PackageInfo packageInfo() {
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
	}

	private static String read(InputStream in) throws Exception {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void getMetaData() {
		Bundle metaData = new Bundle();
		metaData.putString("channel", "store");
		packageInfo().applicationInfo.metaData = metaData;
		assertEquals("store", Utility.getMetaData(app, "channel"));
		// An absent, null or empty key is expected to give null.
		assertNull(Utility.getMetaData(app, "absent"));
		assertNull(Utility.getMetaData(app, null));
		assertNull(Utility.getMetaData(app, ""));
	}

	@Test
	public void getConnectState() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// With both mobile and Wi-Fi disconnected the state is false; connecting Wi-Fi alone makes
		// it true.
		assertFalse(Utility.getConnectState(app));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(Utility.getConnectState(app));
	}

	@Test
	public void restartAppSchedulesBroadcastAndFinishes() {
		long before = System.currentTimeMillis();
		Utility.restartApp(activity, UtilityTest.class, 5);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		long ahead = alarm.getTriggerAtMs() - before;
		// The delay is measured from a time read before the call, so the alarm is expected between
		// one and three seconds later.
		assertTrue(ahead + " ms", ahead >= 1000 && ahead < 3000);
		assertTrue(shadowOf(alarm.operation).isBroadcast());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(UtilityTest.class.getName(), intent.getComponent().getClassName());
		// The id 5 is expected both as the intent's action string and as its ID extra.
		assertEquals("5", intent.getAction());
		assertEquals(5, intent.getIntExtra("ID", -1));
		assertTrue(activity.isFinishing());
		// Besides finishing the activity, restartApp is expected to kill its own process, which
		// ShadowProcess records instead of carrying out.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void exitApp() {
		assertTrue(Utility.exitApp(activity));
		assertTrue(activity.isFinishing());
		assertFalse(Utility.exitApp(null));
	}

	@Test
	public void shareStartsChooser() {
		Utility.share(activity, "Share via", "subject", "text");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		// The chooser wraps, as EXTRA_INTENT, a plain-text SEND intent carrying the subject and
		// text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("text", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void startBrowser() {
		assertTrue(Utility.startBrowser(activity, "example.com"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com", view.getDataString());
		assertTrue(Utility.startBrowser(activity, "http://a.b/c"));
		assertEquals("http://a.b/c", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(Utility.startBrowser(activity, "https://a.b/c"));
		assertEquals("https://a.b/c", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(Utility.startBrowser(activity, null));
	}

	@Test
	public void appVersion() {
		packageInfo().versionName = "1.2.3";
		packageInfo().versionCode = 42;
		assertEquals("1.2.3", Utility.getAppVerName(app));
		assertEquals(42, Utility.getAppVerCode(app));
		// A null context is expected to give a null name and a version code of -1.
		assertNull(Utility.getAppVerName(null));
		assertEquals(-1, Utility.getAppVerCode(null));
	}

	@Test
	public void getOSVer() {
		assertEquals(Build.VERSION.RELEASE, Utility.getOSVer());
	}

	@Test
	public void identity() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("123");
		shadowOf(tm).setSubscriberId("460");
		// SERIAL is a static final field on Build, so it is set through reflection.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "abc");
		Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "xyz");
		assertEquals("123", Utility.getDeviceID(app));
		assertEquals("460", Utility.getIMSI(app));
		assertEquals("xyz", Utility.getAndroidID(app));
		assertEquals("abc", Utility.getSerialNumber());
		// The unique ID joins each value behind its own label, in the order dev-123, serial-abc,
		// imsi-460, android-xyz.
		assertEquals("dev-123-serial-abc-imsi-460-android-xyz", Utility.getUniqueID(app));

		shadowOf(tm).setDeviceId(null);
		// With the device ID null, the dev part is dropped entirely and the other three labeled
		// parts stay as they were.
		assertEquals("serial-abc-imsi-460-android-xyz", Utility.getUniqueID(app));
		assertNull(Utility.getUniqueID(null));
	}

	@Test
	public void timeZone() {
		TimeZone saved = TimeZone.getDefault();
		// The default zone is swapped here and restored in finally, so later tests see the
		// original zone.
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			assertEquals("America/New_York", Utility.getTimeZoneID());
			// The expected short name is always EST, the standard-time abbreviation, no matter
			// when the test runs.
			assertEquals("EST", Utility.getTimeZone());
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void getIPByDomain() {
		assertEquals("127.0.0.1", Utility.getIPByDomain("localhost"));
		// The .invalid top-level domain is reserved and never resolves, so null is expected.
		assertNull(Utility.getIPByDomain("no-such-host.invalid"));
	}

	@Test(timeout = 10000)
	public void executeCommand() throws Exception {
		assertEquals("hi\n", read(Utility.executeCommand("echo hi")));
		// The error text from ls is expected in the returned stream, so error output must be
		// merged into it.
		assertTrue(read(Utility.executeCommand("ls /no/such/path")).contains("/no/such/path"));
		// Outputs larger than a pipe holds.
		assertTrue(read(Utility.executeCommand("seq 100000")).endsWith("\n99999\n100000\n"));
		// Each of the 2000 missing paths gives one error line, which makes the error output large
		// as well.
		assertEquals(2000, read(Utility.executeCommand("ls" + " /no/such/path".repeat(2000))).split("\n").length);
		assertNull(Utility.executeCommand(null));
	}

	@Test
	public void loadLongText() throws Exception {
		// A 10000-character text checks that content read in many chunks comes back joined whole.
		String text = "0123456789".repeat(1000);
		assertEquals(text, Utility.loadReaderAsString(new StringReader(text)));
		File file = File.createTempFile("utility", ".txt");
		file.deleteOnExit();
		Files.writeString(file.toPath(), text);
		assertEquals(text, Utility.loadFileAsString(file.getPath()));
	}

	@Test
	public void macFromSysAndBusybox() throws Exception {
		Path wlan0 = Path.of("/sys/class/net/wlan0/address");
		String expected = Files.exists(wlan0) ? Files.readString(wlan0).trim()
				: Files.readString(Path.of("/sys/class/net/eth0/address")).trim().toUpperCase();
		// getMac_CAT is expected to return the wlan0 address as written when that file exists, and
		// otherwise the eth0 address in upper case.
		assertEquals(expected, Utility.getMac_CAT());

		String ifconfig = read(Runtime.getRuntime().exec("busybox ifconfig").getInputStream());
		String mac = Utility.getMacFromEth();
		assertTrue(mac, mac.trim().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
		// The MAC is matched trimmed against the pattern, but untrimmed against the text right
		// after HWaddr in the busybox output.
		assertTrue(mac, ifconfig.contains("HWaddr" + mac));
	}

	@Test
	public void getMacAddrByWifi() {
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		shadowOf(info).setMacAddress("00:1A:2B:3C:4D:5E");
		shadowOf(wm).setConnectionInfo(info);
		// The colons are expected to be stripped while the hex case is kept.
		assertEquals("001A2B3C4D5E", Utility.getMacAddrByWifi(app));

		shadowOf(info).setMacAddress(null);
		wm.setWifiEnabled(false);
		long start = SystemClock.uptimeMillis();
		assertNull(Utility.getMacAddrByWifi(app));
		// With no MAC and Wi-Fi off, the call is expected to take exactly 3000 ms on Robolectric's
		// simulated uptime clock and to leave Wi-Fi disabled afterwards.
		assertEquals(3000, SystemClock.uptimeMillis() - start);
		assertFalse(wm.isWifiEnabled());
	}

	@Test
	public void byte2hex() {
		// Each byte becomes two lower-case hex digits, so -1 is read as ff.
		assertEquals("0aff", Utility.byte2hex(new byte[] {0x0A, -1}));
	}

	@Test
	public void localIpAndMacFromIp() throws Exception {
		String expectedIp = null;
		byte[] expectedMac = null;
		for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
				// The expected values are the first non-loopback IPv4 address in enumeration order
				// and the hardware address of its interface.
				if (expectedIp == null && addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
					expectedIp = addr.getHostAddress();
					expectedMac = intf.getHardwareAddress();
				}
			}
		}
		assertNotNull("this machine has no IPv4 address besides loopback", expectedIp);
		assertEquals(expectedIp, Utility.getLocalIpAddress());
		StringBuilder hex = new StringBuilder();
		for (byte b : expectedMac) {
			// The expected MAC is lower-case hex with no separators.
			hex.append(String.format("%02x", b));
		}
		assertEquals(hex.toString(), Utility.getLocalMacAddressFromIp(app));
	}
}
