package hsl.p2pipcam.util;

import java.util.LinkedList;

/**
 * Queue of audio blocks between the device callbacks (producer) and AudioPlayer (consumer).
 */
public class CustomBuffer {

	private final LinkedList<CustomBufferData> queue = new LinkedList<CustomBufferData>();

	public synchronized void addData(CustomBufferData d) {
		queue.addLast(d);
	}

	/** The oldest block, or null when the queue is empty. */
	public synchronized CustomBufferData RemoveData() {
		return queue.pollFirst();
	}

	public synchronized void ClearAll() {
		queue.clear();
	}
}
