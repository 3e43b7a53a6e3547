package app.apk;

import android.content.Context;
import android.text.TextUtils;

import app.util2.AndroidUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApkMessageReader {
    public static FileChannel apkChannel;
    public static RandomAccessFile apkFile;

    /**
     * Reads one ID-value entry from the APK Signing Block and returns its text from the first "{"
     * onward. An empty str means the app's own installed APK. Returns "" on I/O errors, on a bad
     * magic or on a bad size, and null when the entry text has no "{".
     */
    public static String readChannelMessage(Context context, String str) {
        String packageResourcePath = context.getApplicationContext().getPackageResourcePath();
        AndroidUtil.logLong("FileChangeMessage Path2=" + packageResourcePath, false);
        StringBuilder stringBuilder;
        try {
            if (TextUtils.isEmpty(str)) {
                apkFile = new RandomAccessFile(new File(packageResourcePath), "r");
            } else {
                apkFile = new RandomAccessFile(new File(str), "r");
            }
            apkChannel = apkFile.getChannel();
            ByteBuffer allocate = ByteBuffer.allocate(4);
            allocate.order(ByteOrder.LITTLE_ENDIAN);
            // In the end-of-central-directory record, the 4-byte central directory offset sits
            // just before the 2-byte comment length. Reading at size - 6 is therefore only right
            // when the archive comment is empty.
            apkChannel.position(apkChannel.size() - 6);
            apkChannel.read(allocate);
            long j = allocate.getInt(0);
            // The signing block ends right where the central directory starts. Its last 24 bytes
            // are an 8-byte size followed by the 16-byte magic.
            apkChannel.position(j - 24);
            ByteBuffer allocate2 = ByteBuffer.allocate(24);
            apkChannel.read(allocate2);
            allocate2.order(ByteOrder.LITTLE_ENDIAN);
            allocate2.flip();
            ByteBuffer allocate3 = ByteBuffer.allocate(11);
            allocate3.put((byte) 5);
            long j2 = allocate2.getLong(8);
            ByteBuffer byteBuffer = null;
            // Checks the APK Signing Block magic
            if (j2 != 2334950737559900225L) {
                return "";
            } else if (allocate2.getLong(16) != 3617552046287187010L) {
                return "";
            } else {
                long j3 = allocate2.getLong(0);
                // The size excludes the block's leading 8-byte size field but includes the 24-byte
                // footer. The upper bound keeps j3 + 8 within an int for the allocation below.
                if (j3 < ((long) allocate2.capacity()) || j3 > 2147483639) {
                    System.out.print("55555");
                    AndroidUtil.logLong("FileChangeMessage 55555 ", false);
                    return "";
                } else {
                    // Start of the block, e.g. with the central directory at 10000 and a size of
                    // 1000, the block starts at 10000 - 1008 = 8992.
                    long j4 = j - (8 + j3);
                    if (j4 < 0) {
                        AndroidUtil.logLong("FileChangeMessage var7 < 0L", false);
                        return "";
                    } else {
                        apkChannel.position(j4);
                        // Covers the whole block, from the leading size field through the magic.
                        ByteBuffer allocate4 = ByteBuffer.allocate((int) (j3 + 8));
                        apkChannel.read(allocate4);
                        allocate4.order(ByteOrder.LITTLE_ENDIAN);
                        System.out.println("----------------------");
                        Map splitBlocks = ApkMessageReader.splitBlocks(allocate4);
                        if (!(splitBlocks == null || splitBlocks.get(Integer.valueOf(1114793335)) == null)) {
                            byteBuffer = (ByteBuffer) splitBlocks.get(Integer.valueOf(1114793335));
                        }
                        byte[] bArr = new byte[0];
                        if (byteBuffer != null) {
                            byte[] array = byteBuffer.array();
                            int arrayOffset = byteBuffer.arrayOffset();
                            // Copies only the bytes between the slice's position and limit.
                            bArr = Arrays.copyOfRange(array, byteBuffer.position() + arrayOffset, arrayOffset + byteBuffer.limit());
                        }
                        str = new String(bArr, "utf-8");
                        if (!str.contains("{")) {
                            return null;
                        }
                        String message = str.substring(str.indexOf("{"));
                        AndroidUtil.logLong("FileChangeMessage return message = " + str, false);
                        return message;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            stringBuilder = new StringBuilder();
            stringBuilder.append("FileChangeMessage FileNotFoundException e=");
            stringBuilder.append(e.toString());
            AndroidUtil.logLong(stringBuilder.toString(), false);
            return "";
        } catch (IOException e2) {
            e2.printStackTrace();
            stringBuilder = new StringBuilder();
            stringBuilder.append("FileChangeMessage IOException e=");
            stringBuilder.append(e2.toString());
            AndroidUtil.logLong(stringBuilder.toString(), false);
            return "";
        } finally {
            if (apkFile != null) {
                try {
                    // Closing the file also closes its channel.
                    apkFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // Splits the signing block into its ID-value pairs
    public static Map<Integer, ByteBuffer> splitBlocks(ByteBuffer byteBuffer) {
        // Drops the trailing size and magic (24 bytes). The leading 8-byte size is skipped below,
        // so capacity must be at least 32.
        int end = byteBuffer.capacity() - 24;
        if (end < 8) {
            throw new IllegalArgumentException("end < start: " + end + " < 8");
        }
        int capacity = byteBuffer.capacity();
        if (end > byteBuffer.capacity()) {
            throw new IllegalArgumentException("end > capacity: " + end + " > " + capacity);
        }
        int limit = byteBuffer.limit();
        int position = byteBuffer.position();
        ByteBuffer blocks;
        try {
            byteBuffer.position(0);
            byteBuffer.limit(end);
            byteBuffer.position(8);
            blocks = byteBuffer.slice();
            blocks.order(byteBuffer.order());
        } finally {
            byteBuffer.position(0);
            byteBuffer.limit(limit);
            byteBuffer.position(position);
        }
        System.out.println("_______________________");
        LinkedHashMap<Integer, ByteBuffer> linkedHashMap = new LinkedHashMap<>();
        while (blocks.hasRemaining()) {
            blocks.remaining();
            // The length counts the 4-byte ID plus the value, e.g. 12 means an 8-byte value. It is
            // narrowed to int.
            int size = (int) blocks.getLong();
            int nextPosition = blocks.position() + size;
            blocks.remaining();
            int i = blocks.getInt();
            System.out.println("--------------------------");
            System.out.print("apk:" + i + "   ");
            Integer valueOf = Integer.valueOf(i);
            int valueSize = size - 4;
            if (valueSize < 0) {
                throw new IllegalArgumentException("size: " + valueSize);
            }
            int blockLimit = blocks.limit();
            int valueStart = blocks.position();
            int valueEnd = valueSize + valueStart;
            if (valueEnd < valueStart || valueEnd > blockLimit) {
                throw new BufferUnderflowException();
            }
            blocks.limit(valueEnd);
            ByteBuffer value;
            try {
                value = blocks.slice();
                value.order(blocks.order());
                blocks.position(valueEnd);
            } finally {
                blocks.limit(blockLimit);
            }
            linkedHashMap.put(valueOf, value);
            // Steps by the declared length, not by the bytes consumed.
            blocks.position(nextPosition);
        }
        return linkedHashMap;
    }
}
