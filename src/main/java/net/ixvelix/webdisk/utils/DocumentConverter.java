/*
 * Base class for converters that turn a document into a preview. createParser picks a subclass
 * from the file extension, setListener stores the result callback, and subclasses override
 * convert, which does nothing here.
 */
package net.ixvelix.webdisk.utils;

import android.content.Context;

public class DocumentConverter {

    /**
     * The callback that the conversion task reaches through the handler when it finishes.
     */
    protected ResultCallback listener;
    public String outputPath;

    public static DocumentConverter createParser(String srcFile) {
        DocumentConverter parser = null;
        String lower = srcFile.toLowerCase();
        
        // The match ignores case; both .odt and .ods map to OdtConverter, and any other extension
        // gives null.
        if (lower.endsWith(".odt"))
            parser = new OdtConverter();
        else if(lower.endsWith(".docx"))
            parser = new DocxToHtmlConverter();
        else if(lower.endsWith(".ods"))
            parser = new OdtConverter();
        
        return parser;
    }

    public void convert(Context context, String srcFile, boolean deleteSrcOnFinish) {

    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

}
