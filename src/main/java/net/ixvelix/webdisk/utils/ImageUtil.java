/*
 * Gives access to TIFF images through native methods from the "tiff" and "modtiff" libraries,
 * which load when the class is first used. Metafiles can also be converted: each conversion feeds
 * every record of the input file through a WmfPlayer. The PNG path draws the records with a
 * Painter built on a Font that writes to the output stream. The SVG path collects them in a
 * TextPainter and writes its result string to a separate file.
 */
package net.ixvelix.webdisk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import com.app.graphics.render.core.Font;
import com.imaging.tiff.codec.output.TextSink;
import com.app.graphics.render.canvas.WmfPlayer;
import com.app.graphics.render.canvas.Painter;
import com.imaging.tiff.codec.decode.TextPainter;

public class ImageUtil {
	 public static native int tiffOpen(String file, int page);
     public static native void tiffClose();
     public static native int tiffGetWidth();
     public static native int tiffGetHeight();
     public static native int[] tiffGetBytes();
     public static native int tiffNumberOfFrames(String file);
     
     static {
     	  // If either library cannot be found, class initialization fails with
     	  // UnsatisfiedLinkError, so none of the methods in this class can be used.
     	  System.loadLibrary("tiff");
          System.loadLibrary("modtiff");
     }
	 /**
	  * metafile is the input path and title is the output file path. Any exception is printed and
	  * not rethrown, and try-with-resources closes both streams before that happens.
	  */
	 public static void convertMetafileToPng(String metafile, String title) {
		 try (FileInputStream fin = new FileInputStream(metafile)) {
		File dataDir = new File(title);
		
		 try (FileOutputStream fout = new FileOutputStream(dataDir)) {
		 Font font = new Font(StringUtil.getBaseName(title),fout);
		 Painter p = new Painter(font);
		 WmfPlayer d = new WmfPlayer(fin,p);
		
		 // decode until the input is exhausted
		 while (d.processRecord())
		 {

		     
		 }
		 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	 /**
	  * title names the file handed to TextSink, and fileName gets the painter's text. Exceptions
	  * are printed and not rethrown.
	  */
	 public static void convertMetafileToSvg(String metafile, String title, String fileName) {
		 try (FileInputStream fin = new FileInputStream(metafile)) {
		 TextSink s = new TextSink(new File(title));
		 TextPainter p = new TextPainter(s);
		 WmfPlayer d = new WmfPlayer(fin,p);
		
		 // decode until the input is exhausted
		 while (d.processRecord())
		 {

		     
		 }
		 
		 // The text is written only after the loop has processed every record, in UTF-8 encoding.
		 try (Writer write = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8")) {
		 write.write(p.getResult());
		 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	
	 
	 
}
