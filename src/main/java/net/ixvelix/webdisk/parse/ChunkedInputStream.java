package net.ixvelix.webdisk.parse;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an HTTP/1.1 chunked transfer coding: hex size line (optional ";ext"), CRLF, data,
 * CRLF, ... up to the "0" chunk and the trailers ending in a blank line. read returns -1
 * after the last chunk.
 */
public class ChunkedInputStream extends InputStream {

	private InputStream in;
	/** bytes left in the current chunk */
	private int chunkLeft = 0;
	private boolean started = false;
	private boolean eof = false;

	public ChunkedInputStream(InputStream in) {
		this.in = in;
	}

	@Override
	public int read() throws IOException {
		if (!nextChunk()) {
			return -1;
		}
		int b = in.read();
		if (b == -1) {
			throw new IOException("Truncated chunk");
		}
		chunkLeft--;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (!nextChunk()) {
			return -1;
		}
		int n = in.read(b, off, Math.min(len, chunkLeft));
		if (n == -1) {
			throw new IOException("Truncated chunk");
		}
		chunkLeft -= n;
		return n;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	/**
	 * Moves to the next chunk when the current one is used up.
	 * @return false at the end of the body
	 */
	private boolean nextChunk() throws IOException {
		if (eof) {
			return false;
		}
		if (chunkLeft > 0) {
			return true;
		}
		if (started) {
			// CRLF after the data of the previous chunk
			readLine();
		}
		started = true;
		String line = readLine();
		if (line == null) {
			throw new IOException("Missing chunk size");
		}
		int semi = line.indexOf(';');
		if (semi >= 0) {
			line = line.substring(0, semi);
		}
		try {
			chunkLeft = Integer.parseInt(line.trim(), 16);
		} catch (NumberFormatException e) {
			throw new IOException("Bad chunk size: " + line);
		}
		if (chunkLeft == 0) {
			// trailers up to the blank line
			String trailer;
			while ((trailer = readLine()) != null && trailer.length() > 0) {
			}
			eof = true;
			return false;
		}
		return true;
	}

	/**
	 * Reads one line without its CRLF (or bare LF); null at end of stream.
	 */
	private String readLine() throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				int len = sb.length();
				if (len > 0 && sb.charAt(len - 1) == '\r') {
					sb.setLength(len - 1);
				}
				return sb.toString();
			}
			sb.append((char) c);
		}
		return sb.length() > 0 ? sb.toString() : null;
	}
}
