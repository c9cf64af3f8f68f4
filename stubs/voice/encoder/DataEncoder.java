package voice.encoder;

/**
 * STAND-IN for the third-party sound-wave encoder library (native, can't be had here): the text that a
 * VoicePlayer turns into tones.
 */
public class DataEncoder {

	/** SSID and password as one text: their lengths, then both, so that a listener can split them. */
	public static String encodeSSIDWiFi(String ssid, String password) {
		return ssid.length() + ":" + ssid + password.length() + ":" + password;
	}

	/** The inverse of encodeSSIDWiFi: { ssid, password }. */
	static String[] decodeSSIDWiFi(String text) {
		int colon = text.indexOf(':');
		int n = Integer.parseInt(text.substring(0, colon));
		String ssid = text.substring(colon + 1, colon + 1 + n);
		String rest = text.substring(colon + 1 + n);
		int colon2 = rest.indexOf(':');
		return new String[] { ssid, rest.substring(colon2 + 1, colon2 + 1 + Integer.parseInt(rest.substring(0, colon2))) };
	}
}
