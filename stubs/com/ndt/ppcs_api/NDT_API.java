package com.ndt.ppcs_api;

import hsl.p2pipcam.util.WiPN_StringEncDec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the vendor's native PPCS/NDT push API (a JNI library that can't be had here), playing the
 * push query and subscribe servers on this machine, with no network: a request sent to any server ID is
 * decoded with WiPN_StringEncDec and the shared key, and its answer, encoded the same way, waits for
 * NDT_PPCS_RecvFrom. A query ("DID=...&") is answered "Subs=02,<subscribe server IDs>,UTCT=0x<hex time>&",
 * a subscribe or unsubscribe "RET=OK&".
 */
public class NDT_API {

	/** The key that the app and the push servers share. */
	private static final byte[] KEY = "YOUR-ENC-DEC-KEY".getBytes();
	/** The subscribe servers that a query names. */
	private static final String SUBSCRIBE_SERVERS = "PPCS-014145-SUBSA,PPCS-014146-SUBSB";
	private static final int ERROR_TIMEOUT = -3;

	private static final AtomicInteger NEXT = new AtomicInteger(0);
	private static final Map<Integer, byte[]> ANSWERS = new ConcurrentHashMap<Integer, byte[]>();
	private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());

	/** Sends data to the server; returns a handle (> 0) for the answer. */
	public static int NDT_PPCS_SendTo(String did, byte[] data, int dataSize, int mode) {
		byte[] plain = new byte[Math.max(dataSize, 1)];
		new WiPN_StringEncDec().iPN_StringDnc(KEY, data, plain, plain.length);
		String request = text(plain);
		REQUESTS.add(did + ":" + request);
		String answer;
		if (request.contains("&CH=") || request.contains("ACT=")) {
			answer = "RET=OK&";
		} else if (request.startsWith("DID=")) {
			answer = "Subs=02," + SUBSCRIBE_SERVERS + ",UTCT=0x" + Long.toHexString(System.currentTimeMillis() / 1000) + "&";
		} else {
			answer = "RET=ERR&";
		}
		byte[] encoded = new byte[512];
		new WiPN_StringEncDec().iPN_StringEnc(KEY, answer.getBytes(), encoded, encoded.length);
		int handle = NEXT.incrementAndGet();
		ANSWERS.put(handle, encoded);
		return handle;
	}

	/** Copies the answer into buffer and returns 0, or -3 (time-out) when there is none. */
	public static int NDT_PPCS_RecvFrom(int handle, byte[] buffer, int[] size, int timeoutMs) {
		byte[] answer = ANSWERS.remove(handle);
		if (answer == null) {
			return ERROR_TIMEOUT;
		}
		int n = Math.min(size[0], Math.min(buffer.length, answer.length));
		System.arraycopy(answer, 0, buffer, 0, n);
		size[0] = n;
		return 0;
	}

	public static void NDT_PPCS_CloseHandle(int handle) {
		ANSWERS.remove(handle);
	}

	/** The decoded requests so far, each as "<server ID>:<text>". */
	public static List<String> requests() {
		return new ArrayList<String>(REQUESTS);
	}

	private static String text(byte[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0) {
			n++;
		}
		return new String(b, 0, n);
	}
}
