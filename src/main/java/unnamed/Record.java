/*
 * Holds a timestamped entry whose flags word packs caller bits with visible and rec marker bits.
 * Two static helpers sit alongside it: readAll drains a stream into one byte array, and split cuts
 * a string at each occurrence of a separator.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Record
{
  long time;
  int flags;
  int index;

  public Record(boolean visible, long time, int flags, boolean rec, int index)
  {
    this.index = index;
    this.time = time;

    // Only the low 24 bits of the caller's flags are kept, so marker bits 0x4000000 and 0x8000000
    // can come only from the boolean arguments; for example 0x5123456 becomes 0x123456.
    this.flags = (flags & 0xFFFFFF);
    if (rec) {
      this.flags |= 0x8000000;
    }

    if (visible)
      this.flags |= 0x4000000;
  }

  public final boolean isVisible()
  {
    return (this.flags & 0x4000000) != 0;
  }

  public Record()
  {
  }

  public static byte[] readAll(InputStream stream) throws IOException
  {
    byte[] buf = new byte[8096];

    Vector vec = new Vector();

    byte[] data;
    int read, len = 0;
    do
    {
      // Each chunk is copied into an array of exactly its read length, so the second loop can
      // concatenate using each array's length, with len sizing the result.
      if ((read = stream.read(buf, 0, 8096)) != -1) {
        len += read;
        data = new byte[read];
        System.arraycopy(buf, 0, data, 0, read);

        vec.addElement(data);
      }
    }
    while (read != -1);

    buf = new byte[len];
    int pos = 0;
    for (int i = 0; i < vec.size(); i++) {
      data = (byte[])vec.elementAt(i);
      System.arraycopy(data, 0, buf, pos, data.length);

      pos += data.length;
    }

    return buf;
  }

  public static String[] split(String str, String splitStr)
  {
    Vector vec = new Vector();

    // Empty pieces are kept: splitting "a,,b" on "," gives "a", "", "b", and a string without the
    // separator gives a one-element array.
    int pos = str.indexOf(splitStr);

    while (pos >= 0) {
      vec.addElement(str.substring(0, pos));
      str = str.substring(pos + splitStr.length());
      pos = str.indexOf(splitStr);
    }

    vec.addElement(str);

    String[] strings = new String[vec.size()];

    if (vec.size() > 0) {
      for (int i = 0; i < vec.size(); i++)
        strings[i] = ((String)vec.elementAt(i));
    }
    return strings;
  }
}
