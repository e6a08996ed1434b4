package net.ixvelix.webdisk.utils;

import java.io.UnsupportedEncodingException;

/**
 * Percent-encoder for URLs and paths that were just decoded, so the result is escaped once.
 * Letters, digits and "-._~" are always kept; each set names the further characters kept.
 * Every set keeps ':' and '/' because the inputs are whole URLs.
 */
public class EncodingUtils {

    public static final String FLAG_DEFAULT = ":/";
    public static final String SAFE_CHARS = ":/";
    public static final String SAFE_CHARACTERS = ":/";
    public static final String UNSAFE_CHARS = ":/";
    public static final String PATH_SAFE_CHARS = ":/";
    public static final String pathSafeChars = ":/";
    public static final String targetSafeChars = ":/";
    public static final String ROOT_SAFE_CHARS = ":/";

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Encodes every byte of s (in charset) that is not kept as %XX.
     * plusForSpace writes a space as '+' instead of %20.
     */
    public static String encode(String s, String charset, String safe, boolean plusForSpace)
            throws UnsupportedEncodingException {
        if (s == null) {
            throw new IllegalArgumentException("null input");
        }
        byte[] bytes = s.getBytes(charset);
        StringBuilder sb = new StringBuilder(bytes.length + 16);
        for (byte b : bytes) {
            int c = b & 0xFF;
            if (isUnreserved(c) || (c < 128 && safe != null && safe.indexOf(c) >= 0)) {
                sb.append((char) c);
            } else if (c == ' ' && plusForSpace) {
                sb.append('+');
            } else {
                sb.append('%').append(HEX[c >> 4]).append(HEX[c & 0x0F]);
            }
        }
        return sb.toString();
    }

    /** Same as encode. */
    public static String encodeString(String s, String charset, String safe, boolean plusForSpace)
            throws UnsupportedEncodingException {
        return encode(s, charset, safe, plusForSpace);
    }

    private static boolean isUnreserved(int c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || c == '-' || c == '.' || c == '_' || c == '~';
    }
}
