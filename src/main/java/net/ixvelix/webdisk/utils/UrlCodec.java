package net.ixvelix.webdisk.utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * URL decoder for WebDAV paths: %XX sequences are decoded as bytes in the given charset,
 * and unlike URLDecoder a '+' stays a '+' (file names may contain it).
 */
public class UrlCodec {

    /**
     * @throws IllegalArgumentException on a malformed %XX escape
     */
    public static String decode(String s, String enc) throws UnsupportedEncodingException {
        if (s.indexOf('%') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c != '%') {
                sb.append(c);
                i++;
                continue;
            }
            bytes.reset();
            while (i < s.length() && s.charAt(i) == '%') {
                if (i + 2 >= s.length()) {
                    throw new IllegalArgumentException("Incomplete escape at " + i);
                }
                int hi = Character.digit(s.charAt(i + 1), 16);
                int lo = Character.digit(s.charAt(i + 2), 16);
                if (hi < 0 || lo < 0) {
                    throw new IllegalArgumentException("Illegal escape at " + i);
                }
                bytes.write((hi << 4) | lo);
                i += 3;
            }
            sb.append(new String(bytes.toByteArray(), enc));
        }
        return sb.toString();
    }
}
