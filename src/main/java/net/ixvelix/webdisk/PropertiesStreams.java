/*
 * Converts a Properties object into an InputStream by writing it to an in-memory buffer in the
 * standard properties text format and then wrapping the resulting bytes.
 */
package net.ixvelix.webdisk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesStreams {
  /**
   * The private constructor prevents instantiation from outside the class.
   */
  private PropertiesStreams() {}
  public static InputStream propertiesToStream(Properties p) {
    ByteArrayOutputStream bs = null;
    try {
      bs = new ByteArrayOutputStream();
      // store writes a comment line from the empty string plus a timestamp line, so the bytes can
      // differ between calls even for equal properties.
      p.store(bs, "");
      // toByteArray copies the buffer, so the returned stream stays readable after bs is closed.
      ByteArrayInputStream bsi =
        new ByteArrayInputStream(bs.toByteArray());
      return bsi;
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure, including a null argument, is printed and turned into a null return, so
      // callers must check for null.
      return null;
    } finally {
      try {
        // bs is assigned before anything that can throw, so it is never null here; closing a
        // ByteArrayOutputStream has no effect.
        bs.close();
      } catch (Exception e) {
      }
    }
  }
}
