/*
 * Keeps a small process-wide cache of byte arrays, at most one per length, held through soft
 * references so the garbage collector can still reclaim them. obtain hands out the smallest cached
 * array at least as long as requested, or a new one. release returns an array to the pool only if
 * the live total stays within 32768 bytes.
 */
package im.yixin.util;

import android.os.Build;
import android.util.SparseArray;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class ByteArrayPool {
    private static TreeSet<Integer> sizes = new TreeSet<>();
    private static SparseArray<SoftReference<byte[]>> buffers = new SparseArray<>();
    private static Set<Integer> staleKeys = new HashSet<>();

    public synchronized static byte[] obtain(int size) {
        byte[] buffer;

        Integer key = findSize(sizes, size);
        if (key == null) {
            buffer = new byte[size];
        } else {
            // The array may be longer than requested; for example, asking for 100 with only a
            // 4096-byte array cached returns that 4096-byte array.
            buffer = buffers.get(key).get();
            if (buffer == null) {
                //防止请求返回为null
                buffer = new byte[size];
            }
            sizes.remove(key);
            buffers.remove(key);
        }
        return buffer;
    }

    public synchronized static void release(byte[] buffer) {
        if (buffer == null) {
            return;
        }
        int size = buffer.length;
        if (hasRoomFor(size)) {
            sizes.add(size);
            // Entries are keyed by length, so releasing a second array of an existing length
            // replaces the earlier one.
            buffers.put(size, new SoftReference<>(buffer));
        }
    }

    // 池中缓存总量不超过 32768 字节
    private static boolean hasRoomFor(int newSpace) {
        int usedSpace = 0;

        // Also drops entries whose arrays were already collected, which frees their space before
        // the limit is checked.
        for (Integer key : sizes) {
            byte[] buffer = buffers.get(key).get();
            if (buffer == null) {
                //jvm主动回收了，则二级数据项也需要清除
                staleKeys.add(key);
            } else {
                usedSpace += buffer.length;
            }
        }
        for (Integer key : staleKeys) {
            sizes.remove(key);
            buffers.remove(key);
        }
        staleKeys.clear();
        return newSpace + usedSpace <= 32768;
    }

    private static Integer findSize(TreeSet<Integer> sizes, int size) {
        if (Build.VERSION.SDK_INT >= 9) {
            return sizes.ceiling(size);
        } else {
            for (Integer testSize : sizes) {
                if (testSize >= size) {
                    return testSize;
                }
            }
            return null;
        }
    }

}
