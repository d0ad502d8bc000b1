import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks GZIP data. Anything else throws an IOException, so callers can fall back to the raw
 * bytes.
 */
public final class Decompressor {

    public static byte[] decompress(byte[] data) throws IOException {
        return StringUtil.readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }
}
