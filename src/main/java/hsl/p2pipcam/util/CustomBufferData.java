package hsl.p2pipcam.util;

/** One queued audio block. */
public class CustomBufferData {
	public CustomBufferHead head;
	public byte[] data;
}
