package app.util;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Packs longs and ints into big-endian bytes and reads them back. Ranges are given in bits, so a
 * long followed by an int is read with copyRange(record, 0, 64) and copyRange(record, 64, 32).
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * Both arguments are bit counts and must be whole bytes.
     */
    public static byte[] copyRange(byte[] bytes, int offsetBits, int lengthBits) {
        int from = offsetBits / Byte.SIZE;
        return Arrays.copyOfRange(bytes, from, from + lengthBits / Byte.SIZE);
    }

    public static byte[] concatBytes(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static byte[] longToBytes(long value) {
        return ByteBuffer.allocate(Long.BYTES).putLong(value).array();
    }

    public static long bytesToLong(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getLong();
    }

    public static byte[] intToBytes(int value) {
        return ByteBuffer.allocate(Integer.BYTES).putInt(value).array();
    }

    public static int bytesToInt(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getInt();
    }
}
