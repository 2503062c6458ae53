package pvp.client;

import java.util.ArrayDeque;
import java.util.Iterator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Fixed-capacity FIFO. Adding to a full window drops the oldest record.
 */
@Environment(EnvType.CLIENT)
public class DataWindow {
	private final int capacity;
	private final ArrayDeque<MovementRecord> buffer;

	public DataWindow(int size) {
		this.capacity = size;
		this.buffer = new ArrayDeque<>(size);
	}

	public void add(MovementRecord record) {
		if (buffer.size() >= capacity) {
			buffer.pollFirst();
		}
		buffer.addLast(record);
	}

	public void clear() {
		buffer.clear();
	}

	public int size() {
		return buffer.size();
	}

	public MovementRecord[] toArray() {
		return buffer.toArray(new MovementRecord[0]);
	}

	/**
	 * Returns up to n newest records, oldest first. It returns fewer when the window holds fewer.
	 */
	public MovementRecord[] lastN(int n) {
		int count = Math.min(n, buffer.size());
		MovementRecord[] out = new MovementRecord[count];
		Iterator<MovementRecord> it = buffer.descendingIterator();
		for (int i = count - 1; i >= 0; i--) {
			out[i] = it.next();
		}
		return out;
	}
}
