/*
 * Checks two SDK helpers. The SHA-256 and SHA-512 functions must return lower-case hex strings of
 * 64 and 128 characters. The logging flags read from the app's manifest meta-data must decide
 * which LogUtil calls reach the log. The second test clears the cached flags by reflection, so
 * AdfurikunSdk.init reads them again from the meta-data the test has just set.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HashAndBuildConfigTest {

	@Test
	public void hashesAreLowerCaseHexDigests() {
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", HashUtilKt.hashSHA256(null, "abc"));
		assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
				+ "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", HashUtilKt.hashSHA512(null, "abc"));
	}

	@Test
	public void metaDataFlagsDecideWhatIsLogged() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ApplicationInfo info = Shadows.shadowOf(activity.getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
		info.metaData = new Bundle();
		// adfurikun_test alone turns debug mode on but leaves the detail log off.
		info.metaData.putBoolean("adfurikun_test", true);
		// The flags are read once per process.
		for (String name : new String[] {"debugMode", "detailLog"}) {
			Field field = AdrurikunBuildConfig.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		AdfurikunSdk.init(activity);
		ShadowLog.clear();
		LogUtil.debug_w("adfurikun", "debug line");
		LogUtil.detail("adfurikun", "detail line");
		assertEquals("[debug line]", ShadowLog.getLogsForTag("adfurikun").stream()
				.map(l -> l.msg).collect(Collectors.toList()).toString());
		assertEquals(Log.WARN, ShadowLog.getLogsForTag("adfurikun").get(0).type);
		// This detail flag is set after init has already read the flags, so isDetailLog still
		// answers false while isDebugMode stays true.
		info.metaData.putBoolean("adfurikun_detail_log", true);
		assertTrue(AdrurikunBuildConfig.isDebugMode(activity));
		assertEquals(false, AdrurikunBuildConfig.isDetailLog(activity));
	}
}
