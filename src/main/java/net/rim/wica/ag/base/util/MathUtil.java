/*
 * Saturating addition for positive int and long operands: a sum that would pass MAX_VALUE is
 * capped at it.
 */
package net.rim.wica.ag.base.util;

/**
 * MathUtil contains general useful math functions.
 *
 */

public class MathUtil {

  // Methods

  /**
   * Performs safe addition taking care to avoid overflow.
   *
   * @param a one of the operands (must be > 0)
   * @param b the other operand (must be > 0)
   *
   * @return the smallest integer among Integer.MAX_VALUE and a+b
   */
  static public int overflowSafeAdd(int a, int b) {
    assert(a > 0);
    assert(b > 0);

    // note: MAX_VALUE - b always succeeds, then trying a + b where the result
    // should be small enough so that it won't overflow
    if (a < Integer.MAX_VALUE - b) {
      return a + b;

    // a + b would reach or exceed Integer.MAX_VALUE, so cap the result
    } else {
      return Integer.MAX_VALUE;
    }
  }  // end of overflowSafeAdd()(1)


  /**
   * Performs safe addition taking care to avoid overflow.
   *
   * @param a the first operand (must be > 0)
   * @param b the second operand (must be > 0)
   *
   * @return the smallest long among Long.MAX_VALUE and a+b
   */
  public static long overflowSafeAdd(long a, long b) {
    // The asserts are checked only when the JVM runs with assertions enabled. Otherwise
    // non-positive operands go straight into the comparison.
    assert(a > 0);
    assert(b > 0);

    // note: MAX_VALUE - b always succeeds, then trying a + b where the result
    // should be small enough so that it won't overflow
    if (a < Long.MAX_VALUE - b) {
      return a + b;

    // a + b would reach or exceed Long.MAX_VALUE, so cap the result
    } else {
      return Long.MAX_VALUE;
    }
  }  // end of overflowSafeAdd()(2)

} // end of class MathUtil
