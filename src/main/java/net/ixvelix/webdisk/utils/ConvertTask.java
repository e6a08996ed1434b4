/*
 * Runs one document conversion on a worker thread: it unpacks the archive, turns styles.xml into
 * CSS with StyleHandler, turns content.xml into HTML with BodyHandler, and writes both into one
 * HTML file at the converter's outputPath. When a listener is set, it is told of success or
 * failure by posting a notifier to the converter's mainHandler.
 */
package net.ixvelix.webdisk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

class ConvertTask implements Runnable
{
	// Every external entity resolves to empty content
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	final OdtConverter converter;
	final String sourcePath;
	final boolean deleteSource;

	ConvertTask(OdtConverter in, String __sourcePath, boolean __del)
	{
		converter = in;
		sourcePath = __sourcePath;
		deleteSource =__del;
	}

	public void run() {
		// unpack also sets stylesPath and outputPath; null means extraction failed.
		String contentPath = converter.unpack(sourcePath);
		if (contentPath == null) {
			// Notify about failure
			if (converter.listener != null)
				converter.mainHandler.post(new FailureNotifier(this));
			return;
		}

		if (deleteSource) {
			File zipFile = new File(sourcePath);
			if (zipFile.exists())
				zipFile.delete();
		}

		File contentFile = new File(contentPath);
		if (!contentFile.exists()) {
			// Notify about failure
			converter.outputPath = null;
			if (converter.listener != null)
				converter.mainHandler.post(new FailureNotifier(this));
			return;
		}

		SAXParserFactory factory = SAXParserFactory.newInstance();
		FileOutputStream fos = null;
		try {
			SAXParser saxParser = factory.newSAXParser();
			// Base rules go first, so the document's own rules that StyleHandler appends after
			// them override them at equal specificity.
			converter.stylesCss.append("html, body, p { width: 100%;}"
					+ "p {margin: 0px; padding: 0px;}"
					+ "table { border-collapse:collapse;border-spacing:0;empty-cells:show;width:100%;}"
					+ "td {border:1px solid #eee;}"
					+ "h1, h2, h3, h4, h5, h6 { clear:both }\n");
			XMLReader xmlReader = saxParser.getXMLReader();
			xmlReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			xmlReader.setContentHandler(new StyleHandler(converter));
			xmlReader.parse(new InputSource(new FileInputStream(
					converter.stylesPath)));

			fos = new FileOutputStream(converter.outputPath);
			String header = "<!DOCTYPE html>\n<html><head><style type=\"text/css\">";
			fos.write(header.getBytes());
			fos.write(converter.stylesCss.toString().getBytes());
			// A fresh buffer collects only the rules BodyHandler builds from content.xml's
			// automatic styles; they are written after the body parse, still inside the style
			// element.
			converter.stylesCss = new StringBuffer();

			xmlReader = factory.newSAXParser().getXMLReader();
			xmlReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			xmlReader.setContentHandler(new BodyHandler(converter));
			xmlReader.parse(new InputSource(new FileInputStream(contentFile)));
			if (converter.stylesCss.length() > 0)
				fos.write(converter.stylesCss.toString().getBytes());
			fos.write("</style></head><body>".getBytes());
			fos.write(converter.bodyHtml.toString().getBytes());
			fos.write("</body></html>".getBytes());
			fos.flush();
			fos.close();
			if (converter.listener != null)
				converter.mainHandler.post(new SuccessNotifier(this));
		}
		catch (Exception e) {
			// Any failure, including one from either parse, clears outputPath before the listener
			// is notified.
			e.printStackTrace();
			converter.outputPath = null;
			if (converter.listener != null)
				converter.mainHandler.post(new FailureNotifier(this));
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ignored) {
				}
			}
		}
	}



}
