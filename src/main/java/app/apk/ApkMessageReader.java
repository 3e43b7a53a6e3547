/*
 * Finds the APK Signing Block of an APK file and returns the text of one ID-value entry stored in
 * it. readChannelMessage reads the central directory offset from the end of the file and checks
 * the 24-byte footer that sits just before that offset. It then loads the whole block and passes
 * it to splitBlocks, which maps each entry ID to a slice of its value bytes. The file and its
 * channel are held in static fields; each call sets them anew and closes them in its finally
 * block.
 */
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
    /**
     * Set by each readChannelMessage call together with apkFile, and closed with it when that call
     * ends.
     */
    public static FileChannel apkChannel;
    public static RandomAccessFile apkFile;

    /**
     * Reads one ID-value entry from the APK Signing Block and returns its text from the first "{"
     * onward. An empty apkPath means the app's own installed APK. Returns "" on I/O errors, on a
     * bad magic or on a bad size, and null when the entry text has no "{".
     */
    public static String readChannelMessage(Context context, String apkPath) {
        // Resolved even when apkPath is given; it is then used only for the log line.
        String packageResourcePath = context.getApplicationContext().getPackageResourcePath();
        AndroidUtil.logLong("FileChangeMessage Path2=" + packageResourcePath, false);
        StringBuilder stringBuilder;
        try {
            if (TextUtils.isEmpty(apkPath)) {
                apkFile = new RandomAccessFile(new File(packageResourcePath), "r");
            } else {
                apkFile = new RandomAccessFile(new File(apkPath), "r");
            }
            apkChannel = apkFile.getChannel();
            ByteBuffer offsetBuffer = ByteBuffer.allocate(4);
            offsetBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // A ZIP end-of-central-directory record ends with the 4-byte central directory offset
            // and then a 2-byte comment length, so this offset is found 6 bytes from the end only
            // when the archive has no comment.
            apkChannel.position(apkChannel.size() - 6);
            apkChannel.read(offsetBuffer);
            long centralDirOffset = offsetBuffer.getInt(0);
            // The signing block footer is the 24 bytes just before the central directory: an
            // 8-byte size, then a 16-byte magic read below as two longs at offsets 8 and 16.
            apkChannel.position(centralDirOffset - 24);
            ByteBuffer footer = ByteBuffer.allocate(24);
            apkChannel.read(footer);
            footer.order(ByteOrder.LITTLE_ENDIAN);
            footer.flip();
            long magicStart = footer.getLong(8);
            ByteBuffer byteBuffer = null;
            // Checks the APK Signing Block magic
            if (magicStart != 2334950737559900225L) {
                return "";
            } else if (footer.getLong(16) != 3617552046287187010L) {
                return "";
            } else {
                // Worked example: with blockSize 4096 and centralDirOffset 100000, the block
                // starts at 100000 - 4104 = 95896 and 4104 bytes are read, covering the leading
                // size field, the entries and the footer.
                long blockSize = footer.getLong(0);
                // The size excludes the block's leading 8-byte size field but includes the 24-byte
                // footer. The upper bound keeps blockSize + 8 within an int for the allocation
                // below.
                if (blockSize < ((long) footer.capacity()) || blockSize > 2147483639) {
                    System.out.print("55555");
                    AndroidUtil.logLong("FileChangeMessage 55555 ", false);
                    return "";
                } else {
                    long blockStart = centralDirOffset - (8 + blockSize);
                    if (blockStart < 0) {
                        AndroidUtil.logLong("FileChangeMessage var7 < 0L", false);
                        return "";
                    } else {
                        apkChannel.position(blockStart);
                        // The buffer keeps both the leading size field and the footer, which is
                        // the layout splitBlocks expects when it skips the first 8 bytes and drops
                        // the last 24.
                        ByteBuffer block = ByteBuffer.allocate((int) (blockSize + 8));
                        apkChannel.read(block);
                        block.order(ByteOrder.LITTLE_ENDIAN);
                        System.out.println("----------------------");
                        Map splitBlocks = ApkMessageReader.splitBlocks(block);
                        // If no entry has ID 1114793335, byteBuffer stays null, entryBytes stays
                        // empty and the method returns null below because "" has no "{".
                        if (!(splitBlocks == null || splitBlocks.get(Integer.valueOf(1114793335)) == null)) {
                            byteBuffer = (ByteBuffer) splitBlocks.get(Integer.valueOf(1114793335));
                        }
                        byte[] entryBytes = new byte[0];
                        if (byteBuffer != null) {
                            byte[] array = byteBuffer.array();
                            int arrayOffset = byteBuffer.arrayOffset();
                            // The value is a slice that shares the whole block's backing array, so
                            // arrayOffset is added to get the value's bytes between its position
                            // and limit.
                            entryBytes = Arrays.copyOfRange(array, byteBuffer.position() + arrayOffset, arrayOffset + byteBuffer.limit());
                        }
                        String text = new String(entryBytes, "utf-8");
                        if (!text.contains("{")) {
                            return null;
                        }
                        // Any bytes before the first "{" are dropped, so "xx{\"c\":1}" becomes
                        // "{\"c\":1}".
                        String message = text.substring(text.indexOf("{"));
                        AndroidUtil.logLong("FileChangeMessage return message = " + text, false);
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
        // Each entry is an 8-byte length followed by a 4-byte ID and the value, and the length
        // counts the ID plus the value. end drops the 24-byte footer, and fewer than 8 bytes
        // before it leave no room for the leading size field.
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
            // Position is reset to 0 before each limit change so that narrowing the limit never
            // moves it. The finally block restores the caller's limit and position in the same
            // order.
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
            int size = (int) blocks.getLong();
            // The next entry starts at the declared length past the length field, whatever the
            // value slice uses. For example, a length of 12 gives a 4-byte ID and an 8-byte value.
            int nextPosition = blocks.position() + size;
            int id = blocks.getInt();
            System.out.println("--------------------------");
            System.out.print("apk:" + id + "   ");
            int valueSize = size - 4;
            if (valueSize < 0) {
                throw new IllegalArgumentException("size: " + valueSize);
            }
            int blockLimit = blocks.limit();
            int valueStart = blocks.position();
            int valueEnd = valueSize + valueStart;
            // The valueEnd < valueStart test catches int overflow from a very large length.
            if (valueEnd < valueStart || valueEnd > blockLimit) {
                throw new BufferUnderflowException();
            }
            // The limit is narrowed for a moment so the slice covers only this value, then
            // restored so the loop can read the following entries.
            blocks.limit(valueEnd);
            ByteBuffer value;
            try {
                value = blocks.slice();
                value.order(blocks.order());
                blocks.position(valueEnd);
            } finally {
                blocks.limit(blockLimit);
            }
            // If an ID appears twice, the later value replaces the earlier one, and the key keeps
            // its first place in the LinkedHashMap order.
            linkedHashMap.put(id, value);
            blocks.position(nextPosition);
        }
        return linkedHashMap;
    }
}
