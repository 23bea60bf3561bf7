/*
 * Turns strings into scrambled printable text and back again. The public static scramble and
 * unscramble convert between strings and bytes and pass the work to the private instance methods.
 * Scrambling runs each byte through swap, a 7-bit right rotation that cycles from 1 to 6 places,
 * and an XOR with the next CODE byte; pad then splits each byte into two printable characters and
 * scatters random filler among them. Unscrambling runs upad and then undoes the same steps in
 * reverse order. pad and upad each build their own BFilter with the same three filter calls, so
 * both sides use the same character table.
 */
package net.rim.wica.common;

import java.util.Random;

/**
 * This class scrambles strings.  Instead of just using a simple hash, this class uses multiple
 * methods to make understanding the cyphering all that more difficult.  The cypher of this
 * class is based on look ups against arrays.  It perutubuates primitive values through the
 * use of Exclusive OR as well as rotation, it filters out quote and backslash characters, and finally
 * scatters random values throughout the results.
 * 
 */
public class MessageHash
{
  // Scramble key placeholder; must contain only 7-bit ASCII characters.
  private static byte[] CODE = "SCRAMBLE_KEY_PLACEHOLDER".getBytes();
  
  /**
   * Taking an ASCII string, scramble its typed value.
   * 
   * @param asciiString ASCII string
   * @return new String that is scrambled
   */
  public static String scramble(final String asciiString)
  {
    String scrambled = null;

    try
    {
      // A null input gives null and an empty input gives an empty string; neither reaches the
      // byte-level steps.
      if ((null != asciiString))
      {
        if (asciiString.equals(""))
        {
          scrambled = new String("");
        }
        else
        {
          final MessageHash scrambler = new MessageHash();
          scrambled = new String(scrambler.scramble(asciiString.getBytes()));
        }
      }
    }
    catch (final RuntimeException re)
    {
      // Any runtime failure is printed, and the method then returns null.
      re.printStackTrace();
    }

    return(scrambled);
  }
  
  /**
   * Taking an ASCII husk of a string, unscramble it back to its typed form.
   * 
   * @param mangledAsciiString ASCII husk of typed string
   * @return unscrambled typed string
   */
  public static String unscramble(final String mangledAsciiString)
  {
    String unscrambled = null;

    try
    {
      if ((null != mangledAsciiString))
      {
        if (mangledAsciiString.equals(""))
        {
          unscrambled = new String("");
        }
        else
        {
          final MessageHash unscrambler = new MessageHash();
          unscrambled = new String(unscrambler.unscramble(mangledAsciiString.getBytes()));
        }
      }
    }
    catch (final RuntimeException re)
    {
    }

    // Returns null when the input was null or when a runtime exception was swallowed above.
    return(unscrambled);
  } 

  private byte[] scramble(final byte[] data)
  {
    final byte[] out = new byte[data.length];
    // rotation cycles through 1 to 6 and code walks CODE in a loop, and unscramble must advance
    // both the same way for each byte.
    int rotation = 1;
    int code = 0;
    int tmp = 0;

    for (int lp=0;lp<data.length;lp++)
    {
      tmp = swap(data[lp]);
      // For 'A' (65), swap gives 72 (1001000b), and rotating right by 1 gives 36 before the XOR.
      tmp = rorcirc(tmp, rotation++);

      if (rotation > 6) { rotation = 1; }
      tmp = tmp ^ CODE[code++];
      if (code == CODE.length) { code = 0; }

      // swap and the rotation keep only 7 bits and CODE is 7-bit ASCII, so each out byte lies in
      // 0..127, which keeps pad's halves inside the table.
      out[lp] = (byte)(tmp & 0xff);
    }

    return(pad(out));
  }

  private byte[] unscramble(final byte[] data)
  {
    // Inverse of scramble: XOR first, then rotate left by the same count, then swap, which undoes
    // itself on 7-bit values.
    final byte[] padded = upad(data);
    final byte[] out = new byte[padded.length];
    int rotation = 1;
    int code = 0;
    int tmp = 0;

    for (int lp=0;lp<out.length;lp++)
    {
      tmp = padded[lp] ^ CODE[code++];
      tmp = rolcirc(tmp, rotation++);
      if (rotation > 6) { rotation = 1; }
      tmp = swap(tmp);
      if (code == CODE.length) { code = 0; }

      out[lp] = (byte)(tmp & 0xff);
    }

    return(out);
  }

  /**
   * Keeps bit 6, drops bit 7 and exchanges bits 0-2 with bits 3-5; for example, 65 becomes 72 and
   * 72 becomes 65 again.
   */
  private int swap(final int value)
  {
    final int bit1 = value & 64;
    final int bit2 = (value & 56) >> 3;
    final int bit3 = (value & 7) << 3;
    return(bit1 | bit2 | bit3);
  }

  /**
   * Rotates the low 7 bits right by count, moving the low count bits to the top; rorcirc(1, 1) is
   * 64.
   */
  private int rorcirc(final int value, final int count)
  {
    int mask = 0;

    for (int lp=0;lp<count;lp++)
    {
      mask = mask | (1<<lp);
    }

    final int tst = (value & mask) << (7-count);
    return((value >> count) | tst);   
  }

  /**
   * Rotates the low 7 bits left by count, which undoes rorcirc; rolcirc(64, 1) is 1.
   */
  private int rolcirc(final int value, final int count)
  {
    int mask = 0;

    for (int lp=0;lp<count;lp++)
    {
      mask = mask | (64>>lp);
    }

    final int tst = (value & mask) >> (7-count);
    return(((value << count) & 127)|tst);
  }

  private byte[] pad(final byte[] data)
  {
    final Random random = new Random(System.currentTimeMillis());
    final BFilter bf = new BFilter();

    // Remaps single quote, backslash and double quote to spare letters so that none of them
    // appears in the output; upad must make the same calls in the same order.
    bf.filter((byte)39);
    bf.filter((byte)92);
    bf.filter((byte)34);

    int ylen = data.length * 2;
    final byte[] y = new byte[ylen];

    for (int lp=0;lp<data.length;lp++)
    {
      // Splits the byte into two halves whose sum is the byte, then moves a random amount between
      // them while keeping the sum. For example, 10 gives 5 and 5, and i = 3 turns these into 8
      // and 2, which are stored as the table entries for 40 and 34.
      int ms = data[lp] / 2;
      int ls = (data[lp] / 2) + (data[lp] % 2);

      if ((ms > 0) && (ls > 0) && (ls < 64))
      {
        int r = ls;
        
        if (ls > 32)
        {
          r = 64 - ls;
        }

        int i = random.nextInt(r);

        if ((i % 2) == 1)
        {
          ms = ms + i;
          ls = ls - i;
        }
        else
        {
          ms = ms - i;
          ls = ls + i;
        }
      }

      ms = ms + 32;
      ls = ls + 32;


      y[lp*2] = bf.to((byte)ms);
      y[(lp*2)+1] = bf.to((byte)ls);
    }

    // Adds between zero and a quarter of y.length filler bytes, retrying random positions until
    // that many distinct free slots are marked.
    final int i = random.nextInt((y.length/4) + 1);
    final boolean[] inserts = new boolean[y.length+i];
    int count = i;

    while (count > 0)
    {
      final int r = random.nextInt(inserts.length);

      if (inserts[r] == false)
      {
        inserts[r] = true;
        count --;
      }
    }

    ylen = inserts.length;

    final byte[] x = new byte[ylen];
    int ptr = 0;

    for (int lp=0;lp<inserts.length;lp++)
    {
      if (inserts[lp] == true)
      {
        // Filler is drawn from the spare letters the table does not use, so upad can recognise it
        // and drop it.
        x[lp] = bf.rand();
      }
      else
      {
        x[lp] = y[ptr++];
      }
    }

    return(x);
  }

  private byte[] upad(final byte[] data)
  {
    final BFilter bf = new BFilter();
    bf.filter((byte)39);
    bf.filter((byte)92);
    bf.filter((byte)34);

    final byte[] y = new byte[data.length];
    int ptr = 0;

    for (int lp=0;lp<y.length;lp++)
    {
      // from returns 0 only for bytes missing from the table, which are the fillers; real
      // characters map back to 32..96.
      final byte x = bf.from(data[lp]);

      if (x != (byte)0)
      {
        y[ptr++] = x;
      }
    }

    final byte[] x = new byte[ptr/2];

    for (int lp=0;lp<x.length;lp++)
    {
      // Removes the +32 offset from both halves: (40 - 32) + (34 - 32) = 10.
      x[lp] = (byte)(y[lp*2]+y[(lp*2)+1]-64);
    }

    return(x);
  }

  private String bitForm(final int val)
  {
    final StringBuffer r = new StringBuffer();

    for (int lp = 7;lp >= 0; lp--)
    {
      final int bf = 1 << lp;

      if ((val & bf) > 0)
      {
        r.append("1");
      }
      else
      {
        r.append("0");
      }
    }

    return(r.toString());
  }

  // Filter class to eliminate characters...
  private class BFilter
  {
    /**
     * table maps indexes 0..64, standing for values 32..96, to output characters; spare holds the
     * letters from 97..126 not yet used as replacements.
     */
    private byte[] table = null;
    private byte[] spare = null;
    private Random random = null;

    public BFilter()
    {
      random = new Random(System.currentTimeMillis());
      table = new byte[65];
      spare = new byte[30];
      
      for (int lp=32;lp<=96;lp++)
      {
        table[lp-32] = (byte)lp;
      }

      for (int lp=97;lp<=126;lp++)
      {
        spare[lp-97] = (byte)lp;
      }
    }

    /**
     * Replaces x in the table with the first spare letter and removes that letter from spare.
     * Returns false when x is not in the table or no spare letter is left.
     */
    public boolean filter(final byte x)
    {
      boolean success = false;

      if ((spare.length > 0) && (table.length > 0))
      {
        boolean found = false;

        for (int lp=0;lp<table.length;lp++)
        {
          if (table[lp] == x)
          {
            found = true;
            table[lp] = spare[0];
          }
        }

        if (found)
        {
          final byte[] nSpare = new byte[spare.length - 1];

          for (int lp=1;lp<spare.length;lp++)
          {
            nSpare[lp-1] = spare[lp];
          }

          spare = nSpare;
          success = true;
        }
      }

      return(success);
    }

    public byte to(final byte x)
    {
      return(table[x-32]);
    }

    public byte from(final byte x)
    {
      byte y = 0;

      for (int lp=0;lp<table.length;lp++)
      {
        if (table[lp] == x)
        {
          y = (byte)(lp+32);
          break;
        }
      }

      return(y);
    }

    public byte rand()
    {
      final int r = random.nextInt(spare.length);
      return(spare[r]);
    }
  }
  
  private MessageHash()
  {
  }
}
