/*
 * Checks InfoController against a started game: app and device facts, the device string, device
 * ids by source code, connectivity codes, the network address and CPU data. Robolectric's shadows
 * set the maker, the ids and the active network. Permissions are denied partway through to show
 * which answers fall back to empty or 0.
 */
package es.fentavex.hydra;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import es.fentavex.FantasyWars.GameHarness;
import es.fentavex.hydra.hw.CPUInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoControllerTest extends GameHarness
{
	/**
	 * The singleton itself, the same object in every test.
	 */
	private final InfoController info = InfoController.instance;

	@Test
	public void deviceAndAppInfoComeFromTheRunningGame() throws Exception
	{
		startGame();

		assertEquals(Build.VERSION.RELEASE, info.getDevicePlatformVersion());
		assertEquals("1804266062", info.getAppCommonVersion());
		assertEquals("0.8.2", info.getAppShortVersion());
		assertEquals("es.fentavex.FantasyWars", info.getAppId());
		assertEquals("es.fentavex.FantasyWars", info.getAppStoreId());
		assertEquals(Locale.getDefault().getLanguage(), info.getAppLanguage());
		assertEquals(TimeZone.getDefault().getID(), info.getTimeZone());
		assertEquals(160, info.getDPI());
		assertEquals(320, info.getWidthResolution());
		assertEquals(470, info.getHeightResolution());
		// Used storage must equal total minus free exactly.
		assertEquals(info.getTotalStorage() - info.getFreeStorage(), info.getUsedStorage());
		assertEquals(0, info.getSafeAreaOriginX());
		assertTrue(info.getSafeAreaWidth() > 0);
		assertEquals(Build.SUPPORTED_ABIS[0], CPUInfo.getCPUArchitecture());
		// Compared against the same reading of the host machine's cpufreq files, since the test
		// runs on the host.
		assertEquals(expectedCpuSpeed(), CPUInfo.getCPUSpeed());
	}

	@Test
	public void theDeviceStringNamesTheMakerOnce()
	{
		startGame();
		ShadowBuild.setManufacturer("Maker");
		ShadowBuild.setModel("Maker One");
		// A model that already starts with the maker is kept as it is.
		assertEquals("Maker One", info.getDeviceString());
		ShadowBuild.setModel("One");
		// Otherwise the maker is put in front with a space: Maker and One give Maker One.
		assertEquals("Maker One", info.getDeviceString());
	}

	@Test
	public void theUidComesFromTheAskedSource()
	{
		Application application = RuntimeEnvironment.getApplication();
		// All three ids are set before the game starts.
		Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
		ShadowBuild.setSerial("serial-1");
		shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-1");
		startGame();

		// The codes as this test shows them: 1 reads ANDROID_ID, 3 the serial and 5 the telephony
		// device id, while 4 gives an empty string.
		assertEquals("android-id", info.getDeviceUid(1));
		assertEquals("serial-1", info.getDeviceUid(3));
		assertEquals("", info.getDeviceUid(4));
		assertEquals("imei-1", info.getDeviceUid(5));
		assertEquals("android-id", info.getDeviceCustom("ANDROID_ID"));
		assertEquals(Build.BRAND, info.getDeviceCustom("android_brand"));
		// An unknown custom key gives an empty string, not null.
		assertEquals("", info.getDeviceCustom("unknown_key"));

		// Without these permissions, the serial, the device id and code 2 all fall back to an
		// empty string.
		shadowOf(application).denyPermissions("android.permission.READ_PHONE_STATE", "android.permission.ACCESS_WIFI_STATE");
		assertEquals("", info.getDeviceUid(3));
		assertEquals("", info.getDeviceUid(5));
		assertEquals("", info.getDeviceUid(2));
	}

	@Test
	public void connectivityCodesFollowTheActiveNetwork()
	{
		Application application = RuntimeEnvironment.getApplication();
		startGame();
		ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);

		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The codes traced here: Wi-Fi gives 3, mobile 2 and ethernet 0, while a disconnected
		// network or no network at all gives 1.
		assertEquals(3, info.getNetworkConnectivity());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(2, info.getNetworkConnectivity());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(0, info.getNetworkConnectivity());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(1, info.getNetworkConnectivity());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(1, info.getNetworkConnectivity());
		shadowOf(application).denyPermissions("android.permission.ACCESS_NETWORK_STATE");
		// Without ACCESS_NETWORK_STATE the code is 0, the same as for ethernet.
		assertEquals(0, info.getNetworkConnectivity());
	}

	@Test
	public void theIpAddressIsTheFirstNonLoopbackAddressWrittenOut() throws Exception
	{
		startGame();
		// The expected value is worked out the same way on this machine: the first non-loopback
		// address in interface order, or empty when there is none.
		String expected = "";
		search:
		for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
				if (!address.isLoopbackAddress()) {
					expected = address.getHostAddress();
					break search;
				}
			}
		}
		assertEquals(expected, info.getNetworkIpAddress());
		// No proxy is set, so the host is empty and the port is 0.
		assertEquals("", info.getNetworkProxyHost());
		assertEquals(0, info.getNetworkProxyPort());
	}

	/** The fastest core's top frequency in MHz, from this machine's cpufreq files, or -1. */
	private static int expectedCpuSpeed() throws Exception
	{
		int fastest = -1;
		// Reads cpu0, cpu1 and onward until a core's file is missing, keeping the highest value,
		// in kHz.
		for (int core = 0; ; core++) {
			File file = new File("/sys/devices/system/cpu/cpu" + core + "/cpufreq/cpuinfo_max_freq");
			if (!file.exists()) {
				// Converts kHz to MHz by truncation, so 2400000 gives 2400; with no cpu0 file the
				// answer is -1.
				return fastest == -1 ? -1 : (int) (fastest * 0.001);
			}
			fastest = Math.max(fastest, Integer.parseInt(new String(java.nio.file.Files.readAllBytes(file.toPath())).trim()));
		}
	}
}
