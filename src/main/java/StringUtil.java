import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Resources, RMS records, big-endian numbers and one-byte strings in byte arrays.
 */
public final class StringUtil {

    /** Reads the stream to its end and closes it. */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /** The bytes of a resource in the jar, e.g. "/hanoi.map". */
    public static byte[] readResource(String path) throws IOException {
        InputStream in = StringUtil.class.getResourceAsStream(path);
        if (in == null)
            throw new IOException("no resource " + path);
        return readAll(in);
    }

    /** A UTF-8 text resource, or "" when it cannot be read. */
    public static String readText(String path) {
        try {
            return new String(readResource(path), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** An image resource, or null when it cannot be read. */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The first record of the record store of that name, or null if there is none. */
    public static byte[] readFileBytes(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                return store.getNumRecords() > 0 ? store.getRecord(1) : null;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Keeps data as the only record of the record store of that name. */
    public static void writeFile(byte[] data, String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() > 0)
                store.setRecord(1, data, 0, data.length);
            else
                store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int toUnsigned(byte b) {
        return b & 0xff;
    }

    /** Big-endian, as ByteReader reads them. */
    public static short readShortAt(int pos, byte[] data) {
        return (short) ((data[pos] & 0xff) << 8 | data[pos + 1] & 0xff);
    }

    public static void writeShortAt(short value, int pos, byte[] data) {
        data[pos] = (byte) (value >> 8);
        data[pos + 1] = (byte) value;
    }

    /** One byte a character. */
    public static String readStringAt(int pos, int length, byte[] data) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++)
            chars[i] = (char) (data[pos + i] & 0xff);
        return new String(chars);
    }

    public static void writeStringAt(String s, int length, int pos, byte[] data) {
        for (int i = 0; i < length; i++)
            data[pos + i] = (byte) s.charAt(i);
    }

    /**
     * Replaces, in place, each letter of Util.accentedChars by its plain letter, in upper case for
     * the upper half of the table.
     */
    public static void convert(char[] chars) {
        int half = Util.plainChars.length() / 2;
        for (int i = 0; i < chars.length; i++) {
            int idx = Util.accentedChars.indexOf(chars[i]);
            if (idx > -1) {
                char plain = Util.plainChars.charAt(idx);
                chars[i] = idx < half ? plain : Character.toUpperCase(plain);
            }
        }
    }
}
