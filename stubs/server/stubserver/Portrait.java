/*
 * The account service stand-in's default portrait: a small grey PNG made here.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Portrait {
    static final byte[] DEFAULT = solid(48, 48, 0x90A4AE);

    private Portrait() {
    }

    /** A w×h PNG of one colour. */
    static byte[] solid(int w, int h, int rgb) {
        try {
            byte[] rows = new byte[h * (1 + 3 * w)];
            for (int y = 0, i = 0; y < h; y++) {
                rows[i++] = 0;
                for (int x = 0; x < w; x++) {
                    rows[i++] = (byte) (rgb >> 16);
                    rows[i++] = (byte) (rgb >> 8);
                    rows[i++] = (byte) rgb;
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(rows);
            deflater.finish();
            byte[] buffer = new byte[rows.length + 64];
            int length = deflater.deflate(buffer);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(header);
            data.writeInt(w);
            data.writeInt(h);
            data.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            byte[] idat = new byte[length];
            System.arraycopy(buffer, 0, idat, 0, length);
            chunk(out, "IDAT", idat);
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream stream = new DataOutputStream(out);
        stream.writeInt(data.length);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        stream.write(type.getBytes("US-ASCII"));
        stream.write(data);
        stream.writeInt((int) crc.getValue());
    }
}
