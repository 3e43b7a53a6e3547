package app.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import testing.AppRunner;

@RunWith(AppRunner.class)
public class ApkMessageReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // an APK signing block holding one entry (id, value), then an empty central directory and its end record
    private File apk(int id, String value) throws Exception {
        byte[] text = value.getBytes(StandardCharsets.UTF_8);
        int pairs = 8 + 4 + text.length;
        ByteBuffer b = ByteBuffer.allocate(8 + pairs + 24 + 22).order(ByteOrder.LITTLE_ENDIAN);
        b.putLong(pairs + 24).putLong(4 + text.length).putInt(id).put(text);
        b.putLong(pairs + 24).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        int cdOffset = b.position();
        b.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putInt(0).putInt(cdOffset).putShort((short) 0);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    @Test
    public void readsTheJsonOfTheChannelEntry() throws Exception {
        String path = apk(0x42726577, "\u0000\u0003{\"source\":\"invite\"}").getPath();
        assertEquals("{\"source\":\"invite\"}", ApkMessageReader.readChannelMessage(RuntimeEnvironment.getApplication(), path));
    }

    @Test
    public void otherEntriesAndZipsWithoutSigningBlockGiveNoMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(ApkMessageReader.readChannelMessage(app, apk(0x7109871a, "{\"v2\":1}").getPath()));
        // a zip whose central directory (at 100) has no signing block before it
        File plain = folder.newFile();
        ByteBuffer end = ByteBuffer.allocate(122).order(ByteOrder.LITTLE_ENDIAN);
        end.position(100);
        end.putInt(0x06054b50).putLong(0).putInt(0).putInt(100).putShort((short) 0);
        try (FileOutputStream out = new FileOutputStream(plain)) {
            out.write(end.array());
        }
        assertEquals("", ApkMessageReader.readChannelMessage(app, plain.getPath()));
    }
}
