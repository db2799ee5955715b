package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * fanHash is computed once, when this class is first used, and kept for the process.
 */
class TestModeInfo {
	/**
	 * Test device hash handed to the Audience Network SDK in its test mode: the hashed device id.
	 */
	static String fanHash = com.common.util.AppUtils.hash(com.common.device.DeviceInfo.getDeviceId());
}
