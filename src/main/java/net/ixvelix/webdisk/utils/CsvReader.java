/*
 * Reads delimited text one record at a time. readNext fetches a line and parseLine splits it on
 * the separator while honouring the quote character. A quoted field that spans several lines pulls
 * more lines through readNextLine and joins them with a newline. hasMoreLines is the shared end
 * flag: once a read returns null it stays false, and readNext returns null from then on.
 */
package net.ixvelix.webdisk.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class CsvReader {

    public final static char DEFAULT_SEPARATOR = ',';
    public final static int DEFAULT_SKIP_LINES = 0;
    public final static char DEFAULT_QUOTE_CHAR = '"';

    private boolean linesSkipped;
    private boolean hasMoreLines = true;
    private BufferedReader reader;
    private char separator;
    private char quoteChar;
    private int skipLines;

    public CsvReader(Reader reader) {
        this(reader, ',', '"', 0);
    }

    public CsvReader(Reader reader, char separator, char quoteChar, int skipLines) {
        this.reader = new BufferedReader(reader);
        this.separator = separator;
        this.quoteChar = quoteChar;
        this.skipLines = skipLines;
    }

    private String readNextLine() throws IOException {
        String result;
        // Leading lines are skipped once, on the first read, not in the constructor.
        if (!this.linesSkipped) {
            for (int j = 0; j < this.skipLines; j++) {
                this.reader.readLine();
            }
            this.linesSkipped = true;
        }
        String line = this.reader.readLine();
        if (line == null) {
            this.hasMoreLines = false;
        }

        if (this.hasMoreLines) {
            result = line;

        } else {
            result = null;
        }
        return result;
    }

    private String[] parseLine(String nextLine) throws IOException {

        String[] result;
        if (nextLine != null) {
            List tokens = new ArrayList();
            StringBuffer token = new StringBuffer();
            boolean inQuotes = false;
            String line = nextLine;
            do {
                if (inQuotes) {
                    // a quoted field continues on the next line
                    token.append("\n");
                    line = readNextLine();
                    // If input ends inside quotes, the record ends with the text gathered so far.
                    if (line == null) {
                        break;
                    }
                }

                for (int i = 0; i < line.length(); i++) {
                    char current = line.charAt(i);
                    if (current == this.quoteChar) {
                        // A doubled quote inside quotes gives one literal quote, so "x""y" becomes
                        // x"y.
                        if (inQuotes && line.length() > i + 1) {
                            char next = line.charAt(i + 1);
                            if (next == this.quoteChar) {
                                token.append(line.charAt(i + 1));
                                i++;
                                continue;
                            }
                        }
                        if (!inQuotes) {
                            inQuotes = true;
                        } else {
                            inQuotes = false;
                        }
                        // A quote is dropped when it sits at index 0 to 2, or next to a separator,
                        // or at the end of the line; otherwise it is kept as a literal. So "a,b",c
                        // gives the fields a,b and c, while ab"c drops the quote but still opens
                        // quoting.
                        if ((i <= 2) || (line.charAt(i - 1) == this.separator) || (line.length() <= i + 1) || (line.charAt(i + 1) == this.separator)) {
                            continue;
                        }
                        token.append(current);
                    } else if (current == this.separator && !inQuotes) {
                        tokens.add(token.toString());
                        token = new StringBuffer();
                    } else {
                        token.append(current);
                    }
                }
            } while (inQuotes);

            // The last field is always added, so an empty line gives one empty field and a
            // trailing separator gives a trailing empty field.
            tokens.add(token.toString());
            result = (String[]) tokens.toArray(new String[0]);

        } else {
            result = null;
        }
        return result;
    }

    public void close() throws IOException {
        this.reader.close();
    }

    public String[] readNext() throws IOException {
        String line = readNextLine();
        // parseLine may read continuation lines up to the end of input. Its record is still
        // returned, and the next call gets null.
        return this.hasMoreLines ? parseLine(line) : null;
    }
}
