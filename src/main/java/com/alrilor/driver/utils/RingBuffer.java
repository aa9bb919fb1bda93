package com.alrilor.driver.utils;

/**
 * A byte FIFO of fixed capacity: bytes are read in the order they were written. A write takes only
 * what fits into the free space.
 */
public class RingBuffer {

    private final byte[] data;
    private int head;
    private int size;

    public RingBuffer(int capacity) {
        data = new byte[capacity];
    }

    public synchronized int write(byte[] buf) {
        return write(buf, 0, buf.length);
    }

    /**
     * @return the number of bytes taken
     */
    public synchronized int write(byte[] buf, int offset, int len) {
        int count = Math.min(len, data.length - size);
        for (int i = 0; i < count; i++) {
            data[(head + size + i) % data.length] = buf[offset + i];
        }
        size += count;
        return count;
    }

    /**
     * Fills buf from the oldest bytes on, as far as there are bytes.
     *
     * @return the number of bytes read
     */
    public synchronized int read(byte[] buf) {
        int count = Math.min(buf.length, size);
        for (int i = 0; i < count; i++) {
            buf[i] = data[(head + i) % data.length];
        }
        head = (head + count) % data.length;
        size -= count;
        return count;
    }

    public synchronized int size() {
        return size;
    }

    public synchronized void clear() {
        head = 0;
        size = 0;
    }
}
