/*
 * Gives a window onto a wrapped stream. The constructor reads and discards the first start bytes,
 * and read then hands out at most end minus start more.
 */
package com.talvezo.utils.stream;

import java.io.IOException;
import java.io.InputStream;

/** The bytes of the wrapped stream from start (inclusive) to end (exclusive). */
public class RangeInputStream extends InputStream {
  private final InputStream in;
  private int remaining;

  public RangeInputStream(InputStream in, int start, int end) throws IOException {
    this.in = in;
    this.remaining = end - start;
    // Skips one byte at a time and stops early if the stream ends. For example, start 2 and end 5
    // skip two bytes and then allow three.
    for (long left = start; left > 0; left--) {
      if (in.read() == -1) {
        break;
      }
    }
  }

  @Override
  public int read() throws IOException {
    // A count of zero or less, which includes the case where end is below start, returns -1 at
    // once.
    if (remaining <= 0) {
      return -1;
    }
    remaining--;
    return in.read();
  }

  @Override
  public void close() throws IOException {
    in.close();
  }
}
