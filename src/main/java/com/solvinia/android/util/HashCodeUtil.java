package com.solvinia.android.util;

import java.lang.reflect.Array;

/**
 * Collected methods which allow easy implementation of <tt>hashCode</tt>.
 * 
 * Example use case:
 * 
 * <PRE>
 * public int hashCode() {
 *   int result = HashCodeUtil.SEED;
 *   result = HashCodeUtil.combine(result, field1);
 *   result = HashCodeUtil.combine(result, field2);
 *   result = HashCodeUtil.combine(result, field3);
 *   return result;
 * }
 * </PRE>
 */
public final class HashCodeUtil {

  // ~ Static fields/initializers
  // ---------------------------------------------

  /**
   * An initial value for a <tt>hashCode</tt>, to which is added contributions
   * from fields.
   */
  public static final int SEED = 23;

  // ~ Methods
  // ----------------------------------------------------------------------

  /**
   * booleans - 名称 : combine 描述 : input:hashCode, 数据类型, 数据值 output:hashCode
   */
  public static int combine( int aSeed, boolean aBoolean ) {

    // Every combine computes 37 * seed + value in int arithmetic, wrapping on overflow, e.g.
    // combine(SEED, true) = 37 * 23 + 1 = 852.
    return firstTerm( aSeed ) + (aBoolean ? 1 : 0);
  }

  /**
   * chars - 名称 : combine 描述 : input:hashCode, 数据类型, 数据值 output:hashCode
   */
  public static int combine( int aSeed, char aChar ) {

    return firstTerm( aSeed ) + (int) aChar;
  }

  /**
   * ints - 名称 : combine 描述 : input:hashCode, 数据类型, 数据值 output:hashCode
   */
  public static int combine( int aSeed, int aInt ) {

    return firstTerm( aSeed ) + aInt;
  }

  /**
   * longs - 名称 : combine 描述 : input:hashCode, 数据类型, 数据值 output:hashCode
   */
  public static int combine( int aSeed, long aLong ) {

    // XOR of the two 32-bit halves, the same folding Long.hashCode uses.
    return firstTerm( aSeed ) + (int) (aLong ^ (aLong >>> 32));
  }

  /**
   * floats - 名称 : combine 描述 : input:hashCode, 数据类型, 数据值 output:hashCode
   */
  public static int combine( int aSeed, float aFloat ) {

    // Uses the bit pattern, so 0.0f and -0.0f hash differently and all NaN values hash alike.
    return combine( aSeed, Float.floatToIntBits( aFloat ) );
  }

  /**
   * doubles - 名称 : combine 描述 : input:hashCode, 数据类型, 数据值 output:hashCode
   */
  public static int combine( int aSeed, double aDouble ) {

    return combine( aSeed, Double.doubleToLongBits( aDouble ) );
  }

  /**
   * <tt>aObject</tt> is a possibly-null object field, and possibly an array. If
   * <tt>aObject</tt> is an array, then each element may be a primitive or a
   * possibly-null object.
   */
  public static int combine( int aSeed, Object aObject ) {

    int result = aSeed;
    if( aObject == null ) {
      // Null contributes the same as the int 0.
      result = combine( result, 0 );
    } else if( !isArray( aObject ) ) {
      result = combine( result, aObject.hashCode() );
    } else {
      // Arrays contribute element by element, recursing into nested arrays. An empty array leaves
      // the seed unchanged. Array.get boxes primitives, so their boxed hashCode is used.
      int length = Array.getLength( aObject );
      for( int idx = 0; idx < length; ++idx ) {
        Object item = Array.get( aObject, idx );

        // recursive call!
        result = combine( result, item );
      }
    }
    return result;
  }

  // PRIVATE //
  private static final int fODD_PRIME_NUMBER = 37;

  private static int firstTerm( int aSeed ) {

    return fODD_PRIME_NUMBER * aSeed;
  }

  private static boolean isArray( Object aObject ) {

    return aObject.getClass().isArray();
  }
}
