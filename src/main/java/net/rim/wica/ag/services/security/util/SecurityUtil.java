/*
 * Byte-array helpers: content comparison of whole arrays or of ranges within them, and a small
 * XOR-based hash. The whole-array overload delegates to the range overload. In both, two null
 * arrays count as equal and exactly one null array counts as unequal.
 */
package net.rim.wica.ag.services.security.util;

/**
 * Utility class containing useful security-related functions.
 **/
public class SecurityUtil
{
  /**
   * Determines whether two arrays contain the same data.
   * 
   * @param a1
   *          first array
   * @param a2
   *          second array
   * 
   * @return true if the arrays contain the same data, false otherwise
   **/
  public static boolean arraysEqual(byte[] a1, byte[] a2)
  {
    // Default: not equal.
    boolean equal = false;

    if (a1 == null && a2 == null)
    {
      equal = true;
    }
    else if (a1 != null && a2 != null)
    {
      // Arrays of different lengths are unequal; arrays of one length are compared by the other
      // overload over that whole length.
      equal = a1.length == a2.length && arraysEqual(a1, 0, a2, 0, a1.length);
    }

    return equal;
  }

  /**
   * Determines whether two arrays contain the same data. <br>
   * <br>
   * Like the previous arraysEqual() method, this method compares the contents of the two arrays, but it also
   * permits the comparison to occur at an offset of the input arrays rather than at the beginning of the arrays.
   * <br>
   * <br>
   * 
   * @param a1
   *          first array
   * @param a1Offset
   *          offset of a1 to start comparision
   * @param a2
   *          second array
   * @param a2Offset
   *          offset of a2 to start comparision
   * @param length
   *          number of bytes to compare
   * 
   * @return true if the arrays contain the same data, false otherwise
   **/
  public static boolean arraysEqual(byte[] a1, int a1Offset, byte[] a2, int a2Offset, int length)
  {
    // Default: not equal.
    boolean equal = false;

    if (a1 == null && a2 == null)
    {
      equal = true;
    }
    else if (a1 != null && a2 != null)
    {
      // See if the range aspects of the arrays are valid.
      boolean a1InRange = a1Offset + length <= a1.length;
      // A range that runs past either array's end yields false instead of an
      // ArrayIndexOutOfBoundsException.
      boolean a2InRange = a2Offset + length <= a2.length;

      if (a1InRange && a2InRange)
      {
        int i = 0;

        // Compare only up to length bytes of the arrays.
        while (i < length)
        {
          // The first differing byte ends the loop with i below length, which makes the result
          // false; a length of 0 skips the loop and yields true.
          if (a1[i + a1Offset] != a2[i + a2Offset])
          {
            break;
          }

          i++;
        }

        // If we compared up to length bytes, we have equal arrays.
        equal = i == length;
      }
    }

    return equal;
  }

  /**
   * Hashing function adapted to Byte Array.
   * 
   * @param b
   *          Byte Array to hash
   * 
   * @return Hash value between Integer.MIN_VALUE and Integer.MAX_VALUE
   **/
  public static int arrayHash(byte[] b)
  {
    int hash = 0;

    if (b != null)
    {
      for (int i = 0; i < b.length; i++)
      {
        // Position picks one of four byte lanes: i=0 uses shift 0, i=1 uses 8, i=2 uses 16, i=3
        // uses 24, and i=4 wraps back to 0.
        int shift = (i % 4) * 8;
        // The byte is sign-extended to int before shifting, so a negative byte also sets the bits
        // above its lane; for example {1, 2} hashes to 1 ^ 512 = 513, and null or empty gives 0.
        hash = hash ^ (b[i] << shift);
      }
    }

    return hash;
  }
}
