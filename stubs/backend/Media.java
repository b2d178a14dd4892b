/*
 * Stand-in for the app's backend: makes the bytes of the media files named in data.json, the same
 * every run. "png": solid-colour image; "wav": PCM tone (hz 0 = silence); "bytes": filler data
 * (used for .mp4 names - starts with an mp4 "ftyp" box but is not a playable video).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Media {
    private Media() {
    }

    /** Made bytes by entry text: a reset reuses them (nothing writes into them). */
    private static final Map<String, byte[]> MADE = new ConcurrentHashMap<>();

    static byte[] make(JSONObject m) {
        return MADE.computeIfAbsent(m.toJSONString(), k -> makeNew(m));
    }

    private static byte[] makeNew(JSONObject m) {
        String kind = m.getString("kind");
        try {
            if ("png".equals(kind)) {
                return png(m.getIntValue("width"), m.getIntValue("height"),
                        Integer.parseInt(m.getString("color").replace("#", ""), 16));
            }
            if ("wav".equals(kind)) return wav(m.getIntValue("millis"), m.getIntValue("hz"));
            if ("bytes".equals(kind)) return bytes(m.getString("path"), m.getIntValue("size"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("backend: unknown media kind in " + m);
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        byte[] row = new byte[1 + 3 * w]; // filter byte 0 (none), then the pixels
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] content) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(content);
        d.writeInt(content.length);
        d.write(t);
        d.write(content);
        d.writeInt((int) crc.getValue());
    }

    /** 8 kHz, 16-bit, mono. */
    static byte[] wav(int millis, int hz) {
        int rate = 8000, n = rate * millis / 1000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + 2 * n, 4);
        for (char c : "WAVEfmt ".toCharArray()) out.write(c);
        le(out, 16, 4);
        le(out, 1, 2);        // PCM
        le(out, 1, 2);        // mono
        le(out, rate, 4);
        le(out, rate * 2, 4); // byte rate
        le(out, 2, 2);        // block align
        le(out, 16, 2);       // bits per sample
        for (char c : "data".toCharArray()) out.write(c);
        le(out, 2 * n, 4);
        for (int i = 0; i < n; i++) le(out, (int) Math.round(3000 * Math.sin(2 * Math.PI * hz * i / rate)), 2);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(v >> (8 * i));
    }

    static byte[] bytes(String path, int size) {
        byte[] b = new byte[size];
        new Random(path.hashCode()).nextBytes(b);
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(ftyp, 0, b, 0, Math.min(ftyp.length, size));
        return b;
    }
}
