/*
 * Runs a DOCX-to-HTML conversion off the calling thread. It extracts the archive through the
 * converter, then parses the relationships part, the optional numbering part and the styles part,
 * each with its own SAX handler. Finally it parses the main document and writes an HTML file to
 * the converter's outputPath. Every handler is given the converter, whose styleCss and bodyHtml
 * buffers collect the output. Results reach the listener only through runnables posted to the
 * converter's handler, and nothing is posted when no listener is set.
 */
package net.ixvelix.webdisk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

class DocxConversionTask implements Runnable {
	/**
	 * Every external entity resolves to empty input, so the parsers fetch no DTDs or other
	 * referenced resources.
	 */
	private static final EntityResolver EMPTY_ENTITY_RESOLVER = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	final DocxToHtmlConverter parser;
	final String srcFile;
	final boolean deleteSource;

	DocxConversionTask(DocxToHtmlConverter parser, String srcFile, boolean deleteSource) {
		this.parser = parser;
		this.srcFile = srcFile;
		this.deleteSource = deleteSource;
	}

	@Override
	public void run() {
		// Returns the path of word/document.xml inside the extracted tree, or null when extraction
		// fails.
		String docxFile = parser.extractDocx(srcFile);

		if (docxFile == null) {
			// extract failed. call listener
			if (parser.listener != null) {
				parser.handler.post(new ConversionFailedRunnable(this));
			}
		} else {
			// The source is deleted only after a successful extraction, so a failed extraction
			// leaves it in place.
			if (deleteSource) {
				// delete source file
				File srcDocx = new File(srcFile);
				if (srcDocx.exists()) {
					srcDocx.delete();
				}
			}
			File docFile = new File(docxFile);

			if (docFile.exists()) {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				FileOutputStream fos = null;

				try {

					// The base rules go in first, so the rules the style handlers add come after
					// them in the style element.
					parser.styleCss.append("" +
							"html, body, p { width: 100%;}"+
							"p {margin: 0px; padding: 0px;}"+
							"table { border-collapse:collapse;border-spacing:0;empty-cells:show;width:100%;}" +
							"td {}" +
									"h1, h2, h3, h4, h5, h6 { clear:both }"+
									".bullet{font-weight:bold;margin-left:25px;margin-right:15px;}"+
									".lvl1 {margin-left:45px;}"+
									".lvl2 {margin-left:55px;}"+
									".lvl3{margin-left:65px;}\n");

					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					xr.setEntityResolver(EMPTY_ENTITY_RESOLVER);
					RelationshipHandler mr = new RelationshipHandler(parser);
					xr.setContentHandler(mr);
					// The part paths are the ones extractDocx set. A missing relationships or
					// styles file ends in the catch block, while numbering.xml is checked first
					// because it is optional.
					xr.parse(new InputSource(new FileInputStream(parser.relsPath)));

					if (FileUtils.fileExists(parser.numberingPath)) {
						sp = spf.newSAXParser();
						xr = sp.getXMLReader();
						xr.setEntityResolver(EMPTY_ENTITY_RESOLVER);
						NumberingHandler numMr = new NumberingHandler(parser);
						xr.setContentHandler(numMr);
						xr.parse(new InputSource(new FileInputStream(parser.numberingPath)));
					}

					sp = spf.newSAXParser();
					xr = sp.getXMLReader();
					xr.setEntityResolver(EMPTY_ENTITY_RESOLVER);
					StyleHandler2 smr = new StyleHandler2(parser);
					xr.setContentHandler(smr);
					xr.parse(new InputSource(new FileInputStream(parser.stylesPath)));
					
					// ready to parse document xml
					fos = new FileOutputStream(parser.outputPath);
					fos.write("<!DOCTYPE html>\n<html><head><style type=\"text/css\">".getBytes());
					fos.write(parser.styleCss.toString().getBytes());
					// The collected CSS is written now and the buffer reset, so rules added while
					// parsing the document are written after it, still inside the style element.
					parser.styleCss = new StringBuffer();
					
					sp = spf.newSAXParser();
					xr = sp.getXMLReader();
					xr.setEntityResolver(EMPTY_ENTITY_RESOLVER);
					DocumentHandler smr2 = new DocumentHandler(parser);
					xr.setContentHandler(smr2);
					xr.parse(new InputSource(new FileInputStream(docxFile)));
					
					if (parser.styleCss.length() > 0)
						fos.write(parser.styleCss.toString().getBytes());
					
					fos.write("</style></head><body>".getBytes());
					fos.write(parser.bodyHtml.toString().getBytes());
					fos.write("</body></html>".getBytes());
					fos.flush();
					fos.close();
					// The listener is told of success here and of failure otherwise.
					if (parser.listener != null) {
						// notify parse finished
						parser.handler.post(new ConversionDoneRunnable(this));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Clearing outputPath lets the listener tell this failure apart from success,
					// since both runnables make the same call.
					parser.outputPath = null;
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException ignored) {
						}
					}
					if (parser.listener != null) {
						parser.handler.post(new ConversionFailedRunnable(this));
					}
				}

			} else if (parser.listener != null) {
				parser.outputPath = null;
				parser.handler.post(new ConversionFailedRunnable(this));
			}
		}
	}
}
