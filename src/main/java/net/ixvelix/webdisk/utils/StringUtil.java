/*
 * Static helpers for path, URL and text handling, for reading streams and HTTP entities, a DES
 * encrypt and decrypt pair, and a digest helper. The path helpers treat '/' as the separator, and
 * most accept a path with or without a trailing slash. encrypt and decrypt share the static
 * secretKey, so initKey must run before either. decrypt is the only instance method; every other
 * method is static.
 */
package net.ixvelix.webdisk.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.util.ByteArrayBuffer;

public class StringUtil {

    public static String TAG = "StringUtil";

    /**
     * Looks up the MediaStore DATA column for a content Uri and reads only the first row. It
     * returns null when the resolver gives no cursor or the cursor has no rows.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, projection,
                null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) path = cursor.getString(column_index);
            cursor.close();
        }
        return path;
    }

    /**
     * Reads the stream line by line in the platform default charset. Every line, including the
     * last, ends with "\n" in the result, so "\r\n" endings become "\n".
     */
    public static String readStream(InputStream stream) {
        StringBuilder sb = new StringBuilder();
        try {

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    stream));
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                sb.append(mLine + "\n");
            }
            stream.close();
            return sb.toString();

        } catch (Exception e) {
            // On an error it returns the lines read so far, or "" if there were none, and the
            // exception is only logged.
            Log2.error(TAG, "ERROR" + e.toString());
            if (sb != null && sb.length() > 0)
                return sb.toString();

            return "";
        }
    }

    /**
     * size is unboxed by the zero test, so a null argument throws before either branch runs.
     */
    public static String formatSize(Double size) {
        String hrSize = "";
        if (size == 0)
            hrSize = "0 bytes";
        else {
            double k = 1024.00;

            String[] sizes = { "", "", "", "", "", "", "" };
            try {
                // i is the power of 1024 that fits under size: 3,145,728 gives a ratio of about
                // 2.15, so i is 2. For sizes below 1, i is negative, and sizes[i] then throws into
                // the catch, which leaves hrSize as "".
                int i = (int) Math.floor(Math.log(size) / Math.log(k));
                if (i > 1)
                    hrSize = String.format("", size / Math.pow(k, i), sizes[i]);
                hrSize = String.format("", size / Math.pow(k, i), sizes[i]);
            } catch (Exception e) {
                System.out.println("test");
            }

        }

        return hrSize;
    }

    /**
     * Shared by encrypt and decrypt, it stays null until initKey succeeds.
     */
    private static SecretKey secretKey;

    /**
     * Builds the DES key from a fixed byte string. A failure is only logged and leaves secretKey
     * as it was.
     */
    public static void initKey() {
        try {
            byte[] key = "".getBytes("UTF8");

            DESKeySpec keySpec = new DESKeySpec(key);

            secretKey = SecretKeyFactory.getInstance("DES").generateSecret(
                    keySpec);
        } catch (Exception e) {
            Log2.error(TAG, "Secret error " + e.toString());
        }
    }

    /**
     * Encrypts the UTF-8 bytes with the provider's default DES mode and padding and returns Base64
     * text. Any failure, including a null value or a missing key, is logged and yields null.
     */
    public static String encrypt(String value) {
        String encrypted = null;
        try {
            byte[] text = value.getBytes("UTF8");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] cipherText = cipher.doFinal(text);
            encrypted = Base64Util.encode(cipherText);

        } catch (Exception e) {

            Log2.error(TAG, "DatabaseHelper " + e.toString());
        }
        return encrypted;
    }

    /**
     * Reverses encrypt under the same secretKey and returns "" rather than null when decoding or
     * decryption fails.
     */
    public String decrypt(String encrypted) {

        String result = "";
        try {
            byte[] code = Base64Util.decode(encrypted);

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] plainText = cipher.doFinal(code);

            result = new String(plainText, "UTF8");

        } catch (Exception e) {

            Log2.error(TAG, "DatabaseHelper " + e.toString());
        }
        return result;
    }

    /**
     * Joins the parts with exactly one slash: ("/docs", "/a.txt") and ("/docs/", "a.txt") both
     * give "/docs/a.txt". fileName must be non-null when folder is set. A null folder is only
     * logged, and the parts are then concatenated unchanged.
     */
    public static String joinPath(String folder, String fileName) {
        if (folder != null) {
            if (!folder.endsWith("/"))
                folder = folder + "/";
            if (fileName.startsWith("/"))
                fileName = fileName.substring(1);
        } else {
            Log2.error(TAG, "folder is null!!!");
        }
        return folder + fileName;
    }

    /**
     * Returns the last decoded path segment and ignores one trailing slash, so
     * ".../dav/My%20Docs/" gives "My Docs". If UrlCodec throws UnsupportedEncodingException, the
     * platform-default URLDecoder is used instead.
     */
    public static String getFileNameFromUrl(URL url) {

        String name = url.getFile();
        String encoded = null;

        try {

           encoded =  UrlCodec.decode(name,"UTF-8");
        } catch (UnsupportedEncodingException e) {


           encoded =  URLDecoder.decode(name);
        }
        if (encoded.endsWith("/"))
            encoded = encoded.substring(0, encoded.length() - 1);

        return encoded.substring(encoded.lastIndexOf("/") + 1);

    }

    /**
     * Buffers up to about u bytes of the body and returns them as text in the platform default
     * charset. An entity without a content stream gives "".
     */
    public static String readEntityToString(HttpEntity entity, long u)
            throws IOException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        InputStream input = entity.getContent();
        ByteArrayBuffer buffer;
        if (input == null) {
            return "";
        } else {
            // This checks only the declared length; the buffer's initial capacity comes from u.
            if (entity.getContentLength() > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(
                        "HTTP entity too large to be buffered in memory");
            }

            buffer = new ByteArrayBuffer((int) u);

            try {
                byte[] temp = new byte[4096];

                long l = 0;

                // Reads in 4096-byte chunks until at least u bytes have arrived or the stream
                // ends, so the last chunk can pass u. With u = 5000, it stops after 4096 bytes
                // plus up to 4096 more.
                while (l < u) {
                    int i = input.read(temp);

                    if (i == -1) {
                        break;
                    }

                    buffer.append(temp, 0, i);

                    l += i;
                }
            } finally {
                // The stream is closed even when a read throws.
                input.close();
            }
        }

        return new String(buffer.toByteArray());
    }
    /**
     * Uses the same reading loop as readEntityToString but returns the raw bytes. An entity
     * without a content stream gives an empty array.
     */
    public static byte[] readEntityToBytes(HttpEntity entity, long u)
            throws IOException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        InputStream input = entity.getContent();
        ByteArrayBuffer buffer;
        if (input == null) {
            return new byte[0];
        } else {
            if (entity.getContentLength() > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(
                        "HTTP entity too large to be buffered in memory");
            }

            buffer = new ByteArrayBuffer((int) u);

            try {
                byte[] temp = new byte[4096];

                long l = 0;

                while (l < u) {
                    int i = input.read(temp);

                    if (i == -1) {
                        break;
                    }

                    buffer.append(temp, 0, i);

                    l += i;
                }
            } finally {
                input.close();
            }
        }

        return buffer.toByteArray();
    }

    /**
     * Puts delim only between elements, so {"a","b","c"} with "/" gives "a/b/c", and an empty
     * array gives "".
     */
    public static String joinStrings(String[] strings, String delim) {
        StringBuilder builder = new StringBuilder();

        int size = strings.length;
        int count = 0;

        for (String segment : strings) {
            builder.append(segment);
            count += 1;

            if (count != size)
                builder.append(delim);
        }

        return builder.toString();
    }

    /**
     * Returns a new mutable ArrayList, unlike Arrays.asList, so getParentFolder can remove
     * elements from it.
     */
    public static ArrayList toList(String... elements) {
        ArrayList list = new ArrayList();
        Collections.addAll(list, elements);

        return list;
    }

    /**
     * Trims first and then strips every CR and LF, so inner line breaks join the text on either
     * side without a space.
     */
    public static String removeLineBreaks(String text) {
        return text.trim().replace("\n", "").replace("\r", "");
    }

    // exception : trailing '/' is retained if it's the only leading
    public static String cleanPath(String path) {
        // Leading slashes collapse to one. After both loops "///a/b//" becomes "/a/b" and "//"
        // becomes "/".
        while (path.startsWith("//")) {
            path = path.substring(1);
        }

        while (path.endsWith("/") == true && !path.equals("/")) {
            path = path.substring(0, path.length() - 1);
        }

        return path;
    }

    /**
     * Key for a URL that is the same for its encoded and decoded spellings and with or without a
     * trailing slash.
     */
    public static String normalizeUrl(String url) {
        // "/a%20b/" and "/a b" both give "/a b", and null gives "".
        return url == null ? "" : cleanPath(urlDecode(url));
    }

    public static String addLeadingSlash(String path) {
        String result = path;

        if (path.startsWith("/") == false) {
            result = "/" + path;
        }

        return result;
    }

    /**
     * Returns the input unchanged on an IllegalArgumentException from UrlCodec. On an unsupported
     * charset it falls back to the platform-default URLDecoder.
     */
    public static String urlDecode(String path) {
        String result = path;
        try {
            result = UrlCodec.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            result = URLDecoder.decode(path);

        } catch (IllegalArgumentException iae) {
            // do nothing
        }
        return result;
    }

    /**
     * Removes at most one slash, so "a//" becomes "a/", unlike cleanPath, which removes all of
     * them.
     */
    public static String removeTrailingSlash(String path) {
        String result = path;

        if (path.endsWith("/")) {
            String tmp = path.substring(0, path.length() - 1);
            result = tmp;
        }

        return result;
    }

    /**
     * A null path is returned as null.
     */
    public static String addTrailingSlash(String path) {
        String result = path;

        if (path != null && path.endsWith("/") == false) {
            result = path + "/";
        }

        return result;
    }

    /**
     * Cuts at the last dot of the base name, so "/x/archive.tar.gz" gives "archive.tar". A name
     * without a dot is returned whole, and ".profile" gives "".
     */
    public static String getNameWithoutExtension(String filename) {
        String baseName = getBaseName(filename);
        int pos = baseName.lastIndexOf(".");
        if (pos < 0)
            return baseName;
        String result = baseName.substring(0, pos);

        return result;
    }

    /**
     * Ignores one trailing slash, so "/a/b/" and "/a/b" both give "b". A path without a slash is
     * returned as is.
     */
    public static String getBaseName(String path) {
        String temp = path;

        if (temp.endsWith("/")) {
            temp = temp.substring(0, temp.length() - 1);
        }
        int pos = temp.lastIndexOf("/");

        String result = temp.substring(pos + 1);

        return result;
    }

    /**
     * Works like getFileNameFromUrl but takes a string. A malformed URL is only printed and yields
     * "".
     */
    public static String getFileNameFromUrlString(String url) {

        String result = "";

        URL brokenUp = null;
        try {

            brokenUp = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (brokenUp != null) {

            String fileName = brokenUp.getFile();
            String decoded;

            try {
                decoded = UrlCodec.decode(fileName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                decoded = URLDecoder.decode(fileName);
            }

            if (decoded.endsWith("/"))
                decoded = decoded.substring(0, decoded.length() - 1);
            result = decoded.substring(decoded.lastIndexOf("/") + 1);
        }
        return result;
    }

    /**
     * Returns the text after the last dot, lowercased, so "Photo.JPG" gives "jpg". Without a dot,
     * the whole path is returned lowercased. A dot in a folder name also counts, so "v1.2/readme"
     * gives "2/readme".
     */
    public static String getExtension(String path) {
        String result = path;
        int pos = result.lastIndexOf(".");
        result = result.substring(pos + 1);

        return result.toLowerCase();
    }

    /**
     * Keeps everything up to and including the last slash after dropping one trailing slash.
     * "/a/b/c/" gives "/a/b/" and "name" gives "".
     */
    public static String getParentPath(String path) {
        String result = path;

        if (path.endsWith("/")) {
            String tmp = path.substring(0, path.length() - 1);
            result = tmp;
        }
        int pos = result.lastIndexOf("/");
        result = result.substring(0, pos + 1);

        return result;
    }

    /**
     * Rebuilds the parent from the split segments and ends it with a slash. "/a/b/c" splits into
     * "", "a", "b" and "c"; dropping "c" leaves "/a/b/". A bare "file" gives "".
     */
    public static String getParentFolder(String path) {

        String temp = (path.endsWith("/")) ? path.substring(0,
                path.length() - 1) : path;
        String[] parts = temp.split("/");

        ArrayList folders = toList(parts);
        if (parts.length > 0) {
            // parts.length - 1 is an int, so the index overload of remove runs and the last
            // segment is removed.
            folders.remove(parts.length - 1);
        }

        String result = "";

        for (Iterator itr = folders.iterator(); itr.hasNext();) {
            String folder = (String) itr.next();
            result += folder + "/";
        }

        return result;
    }

    /**
     * The test pos > 0 skips a "#" at index 0, so "#top" has no fragment. "page#top" gives "top",
     * cut at the first "#".
     */
    public static String getFragment(String path) {
        String result = "";

        int pos = path.indexOf("#");

        if (pos > 0) {
            result = path.substring(pos + 1);
        }

        return result;
    }

    /**
     * Uses the same rule as getFragment: "page#top" becomes "page", while "#top" is returned
     * unchanged.
     */
    public static String removeFragment(String path) {
        int pos = path.indexOf("#");

        if (pos > 0) {
            path = path.substring(0, pos);
        }

        return path;
    }

    /**
     * Returns "" for null input, and also when the digest lookup fails, after printing the
     * exception.
     */
    public static String md5Hex (String message) {
        try {
        	
        	if(message==null)
        		return "";
        	
            MessageDigest md = MessageDigest.getInstance("");
            md.update(message.getBytes());
            byte[] digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i=0;i<digest.length;i++) {
            	
                hexString.append(Integer.toHexString(0xFF & digest[i]));
            }
            String key = hexString.toString();
            return key;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch (java.lang.NullPointerException nullE) {
        	
        	nullE.printStackTrace();
        }

        return "";
}
}
