package hsl.p2pipcam.util;

/** Header of a queued audio block: a start code and the data length. */
public class CustomBufferHead {
	public int startcode;
	public int length;
}
