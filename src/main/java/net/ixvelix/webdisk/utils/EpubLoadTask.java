package net.ixvelix.webdisk.utils;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Worker started by EpubParser.load: extracts the book, reads container.xml for the package
 * document, parses it (with its TOC), deletes a downloaded copy, then tells the listener on the
 * parser's handler thread.
 */
class EpubLoadTask implements Runnable {
	final EpubParser parser;
	final String epubPath;
	final boolean isRemote;

	EpubLoadTask(EpubParser parser, String epubPath, boolean isRemote) {
		this.parser = parser;
		this.epubPath = epubPath;
		this.isRemote = isRemote;
	}

	@Override
	public void run() {
		try {
			String container = parser.getContainerPath(epubPath);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader xr = factory.newSAXParser().getXMLReader();
			xr.setContentHandler(new EpubContentHandler(parser));
			FileInputStream in = new FileInputStream(container);
			try {
				xr.parse(new InputSource(in));
			} finally {
				in.close();
			}

			if (parser.pendingId != null) {
				parser.parseOpf(parser.pendingId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A remote book was downloaded to a temporary file.
		if (isRemote) {
			File src = new File(epubPath);
			if (src.exists()) {
				src.delete();
			}
		}

		parser.handler.post(new ParseCompleteRunnable(this));
	}
}
