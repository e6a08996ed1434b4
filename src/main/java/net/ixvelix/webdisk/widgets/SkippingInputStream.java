package net.ixvelix.webdisk.widgets;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * An InputStream that skips the exact number of bytes provided, unless it reaches EOF.
 */
class SkippingInputStream extends FilterInputStream
{
  public SkippingInputStream(InputStream in)
  {
    super(in);
  }

  /**
   * Loops because the wrapped skip may skip fewer bytes than asked. When it skips 0, one byte is
   * read to tell EOF from a stall. Returns less than n only at EOF, and 0 for n <= 0.
   */
  public long skip(long n) throws IOException
  {
    long totalBytesSkipped = 0L;

    while (totalBytesSkipped < n)
    {
      long bytesSkipped = in.skip(n-totalBytesSkipped);

      if (bytesSkipped == 0L)
      {
        int b = read();
        if (b < 0)
          break;    // we reached EOF
        else
          bytesSkipped = 1; // we read one byte
      }
      totalBytesSkipped += bytesSkipped;
    }

    return totalBytesSkipped;
  }
}
