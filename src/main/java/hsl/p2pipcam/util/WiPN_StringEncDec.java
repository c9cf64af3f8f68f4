package hsl.p2pipcam.util;

/**
 * Reversible text cipher for the push query and subscribe messages. Each byte of the text (up to
 * its first NUL) is shifted by the key and by the previous cipher byte, and written as two letters
 * 'A'..'P', so the cipher text never holds a NUL byte; dest is NUL-terminated.
 */
public class WiPN_StringEncDec {

	public void iPN_StringEnc(byte[] key, byte[] src, byte[] dest, int maxSize) {
		int prev = 0;
		int o = 0;
		for (int i = 0; i < src.length && src[i] != 0 && o + 2 < maxSize && o + 2 < dest.length; i++) {
			int c = (src[i] + key[i % key.length] + prev) & 0xFF;
			dest[o++] = (byte) ('A' + (c >> 4));
			dest[o++] = (byte) ('A' + (c & 0x0F));
			prev = c;
		}
		dest[o] = 0;
	}

	public void iPN_StringDnc(byte[] key, byte[] src, byte[] dest, int maxSize) {
		int prev = 0;
		int o = 0;
		for (int i = 0; i + 1 < src.length && src[i] != 0 && o + 1 < maxSize && o + 1 < dest.length; i += 2) {
			int c = ((src[i] - 'A') << 4 | (src[i + 1] - 'A')) & 0xFF;
			dest[o] = (byte) (c - key[o % key.length] - prev);
			prev = c;
			o++;
		}
		dest[o] = 0;
	}
}
