/*
 * Sliding window of MovementRecords kept oldest first: once full, add drops the head, and readers
 * copy out either every frame or the newest frames.
 */
package pvp.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * 报文缓冲区类，使用列表实现滑动窗口
 * 当报文数量达到容量时，添加新报文会移除最旧的报文
 */
@Environment(EnvType.CLIENT)
public class DataWindow {
    private final int capacity;
    private final List<MovementRecord> buffer;

    /**
     * 创建指定容量的报文缓冲区
     * @param capacity 缓冲区容量
     */
    public DataWindow(int capacity) {
        this.capacity = capacity;
        this.buffer = new ArrayList<>();
    }

    public void clear(){
        buffer.clear();
    }

    /**
     * 添加报文到缓冲区
     * 如果缓冲区已满，最旧的报文将被移除
     * @param record 要添加的报文
     */
    public void add(MovementRecord record) {
        // Removing one record per add keeps the size at or below capacity; remove(0) shifts every
        // later element down.
        if (buffer.size() >= capacity) {
            buffer.remove(0);
        }
        buffer.add(record);
    }

    /**
     * 获取缓冲区中的所有报文
     * @return 报文数组
     */
    public MovementRecord[] toArray() {
        return buffer.toArray(new MovementRecord[0]);
    }

    /**
     * 获取缓冲区中当前的报文数量
     * @return 报文数量
     */
    public int size() {
        return buffer.size();
    }

    /**
     * 获取指定索引位置的报文
     * @param index 报文索引
     * @return 对应索引的报文
     */
    public MovementRecord get(int index) {
        return buffer.get(index);
    }

    /**
     * 获取最后N帧数据
     * @param n 要获取的帧数
     * @return 最后N帧的报文数组
     */
    public MovementRecord[] getLastFrames(int n) {
        // Asking for more frames than are held returns every frame held.
        if (n > buffer.size()) {
            n = buffer.size();
        }

        MovementRecord[] result = new MovementRecord[n];
        // Copies the newest n in oldest-first order: with 5 held and n of 3, the result holds
        // indices 2, 3 and 4.
        for (int i = 0; i < n; i++) {
            result[i] = buffer.get(buffer.size() - n + i);
        }

        return result;
    }

    public MovementRecord[] lastN(int n) {
        return getLastFrames(n);
    }
}
