package net.ixvelix.webdisk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64 core (standard alphabet, '=' padding) shared by Base64InputStream and Base64OutputStream.
 * Option bits: 1 = encode, 8 = break encoded lines after 76 characters.
 */
public class Base64Util {

    public static final int ENCODE = 1;
    public static final int DO_BREAK_LINES = 8;

    private static final byte EQUALS_SIGN = (byte) '=';
    private static final byte WHITE_SPACE_ENC = -5;
    private static final byte EQUALS_SIGN_ENC = -1;
    private static final byte INVALID_ENC = -9;

    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

    /** Decoding table indexed by (b & 0x7F): symbol value, -1 for '=', -5 for whitespace, -9 invalid. */
    private static final byte[] DECODABET = new byte[128];

    static {
        java.util.Arrays.fill(DECODABET, INVALID_ENC);
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODABET[ALPHABET[i]] = (byte) i;
        }
        DECODABET['='] = EQUALS_SIGN_ENC;
        DECODABET[' '] = WHITE_SPACE_ENC;
        DECODABET['\t'] = WHITE_SPACE_ENC;
        DECODABET['\n'] = WHITE_SPACE_ENC;
        DECODABET['\r'] = WHITE_SPACE_ENC;
        DECODABET['\f'] = WHITE_SPACE_ENC;
    }

    private Base64Util() {
    }

    /** The decoding table for the given options. */
    public static byte[] getAlphabet(int options) {
        return DECODABET;
    }

    /**
     * Encodes numSigBytes (1 to 3) bytes of src from srcOff into 4 characters at dest[destOff],
     * padding with '='. Returns dest.
     */
    public static byte[] encode3to4(byte[] src, int srcOff, int numSigBytes, byte[] dest, int destOff,
            int options) {
        int inBuff = (numSigBytes > 0 ? ((src[srcOff] << 24) >>> 8) : 0)
                | (numSigBytes > 1 ? ((src[srcOff + 1] << 24) >>> 16) : 0)
                | (numSigBytes > 2 ? ((src[srcOff + 2] << 24) >>> 24) : 0);
        dest[destOff] = ALPHABET[(inBuff >>> 18) & 0x3F];
        dest[destOff + 1] = ALPHABET[(inBuff >>> 12) & 0x3F];
        dest[destOff + 2] = numSigBytes > 1 ? ALPHABET[(inBuff >>> 6) & 0x3F] : EQUALS_SIGN;
        dest[destOff + 3] = numSigBytes > 2 ? ALPHABET[inBuff & 0x3F] : EQUALS_SIGN;
        return dest;
    }

    /** Encodes the first numSigBytes of threeBytes into b4 and returns b4. */
    public static byte[] encode3to4Block(byte[] b4, byte[] threeBytes, int numSigBytes, int options) {
        return encode3to4(threeBytes, 0, numSigBytes, b4, 0, options);
    }

    /**
     * Decodes 4 characters of src from srcOff into dest[destOff] and returns the number of bytes
     * written (1 to 3, fewer when the group ends in '=').
     */
    public static int decode4to3(byte[] src, int srcOff, byte[] dest, int destOff, int options) {
        int b0 = value(src[srcOff]);
        int b1 = value(src[srcOff + 1]);
        if (src[srcOff + 2] == EQUALS_SIGN) {
            dest[destOff] = (byte) ((b0 << 2) | (b1 >>> 4));
            return 1;
        }
        int b2 = value(src[srcOff + 2]);
        if (src[srcOff + 3] == EQUALS_SIGN) {
            int outBuff = (b0 << 18) | (b1 << 12) | (b2 << 6);
            dest[destOff] = (byte) (outBuff >>> 16);
            dest[destOff + 1] = (byte) (outBuff >>> 8);
            return 2;
        }
        int b3 = value(src[srcOff + 3]);
        int outBuff = (b0 << 18) | (b1 << 12) | (b2 << 6) | b3;
        dest[destOff] = (byte) (outBuff >> 16);
        dest[destOff + 1] = (byte) (outBuff >> 8);
        dest[destOff + 2] = (byte) outBuff;
        return 3;
    }

    private static int value(byte b) {
        byte v = DECODABET[b & 0x7F];
        if (b < 0 || v < 0) {
            throw new IllegalArgumentException("Invalid Base64 character: " + (b & 0xFF));
        }
        return v;
    }

    /** Encodes the bytes on one line, without line breaks. */
    public static String encode(byte[] source) {
        int len = source.length;
        byte[] out = new byte[((len + 2) / 3) * 4];
        int e = 0;
        for (int d = 0; d < len; d += 3, e += 4) {
            encode3to4(source, d, Math.min(3, len - d), out, e, 0);
        }
        try {
            return new String(out, "US-ASCII");
        } catch (java.io.UnsupportedEncodingException ex) {
            return new String(out);
        }
    }

    /**
     * Decodes a Base64 string; whitespace is skipped.
     *
     * @throws IOException on an invalid character or a group that is not complete
     */
    public static byte[] decode(String s) throws IOException {
        byte[] source = s.getBytes("US-ASCII");
        ByteArrayOutputStream out = new ByteArrayOutputStream(source.length * 3 / 4);
        byte[] b4 = new byte[4];
        byte[] b3 = new byte[3];
        int pos = 0;
        for (byte b : source) {
            byte v = DECODABET[b & 0x7F];
            if (b < 0 || v < WHITE_SPACE_ENC) {
                throw new IOException("Invalid Base64 character: " + (b & 0xFF));
            }
            if (v == WHITE_SPACE_ENC) {
                continue;
            }
            b4[pos++] = b;
            if (pos == 4) {
                int n;
                try {
                    n = decode4to3(b4, 0, b3, 0, 0);
                } catch (IllegalArgumentException ex) {
                    throw new IOException(ex.getMessage());
                }
                out.write(b3, 0, n);
                pos = 0;
                if (b == EQUALS_SIGN) {
                    break;
                }
            }
        }
        if (pos != 0) {
            throw new IOException("Improperly padded Base64 input.");
        }
        return out.toByteArray();
    }
}
