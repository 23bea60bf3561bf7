/*
 * Iterates over any Java array, including primitive ones, by reading elements through
 * java.lang.reflect.Array, which boxes primitives such as int into Integer.
 */
package net.rim.wica.ag.base.util;

import java.lang.reflect.Array;
import java.util.Iterator;

/**
 * This class implements <code>java.util.Iterator</code> for arrays.
 *
 */
public class ArrayIterator implements Iterator {

  /**
   * Creates a new iterator for the array.
   *
   * @param array the array the iterator is to deliver objects from.
   */
  public ArrayIterator( Object array ) {
    // Both a null argument and a non-array object are rejected with IllegalArgumentException
    // before any field is set.
    if ( array == null ) {
      throw new IllegalArgumentException();
    } else {
      Class arrayClass = array.getClass();
      if ( !arrayClass.isArray() ) {
        throw new IllegalArgumentException();
      }
    }
    _array = array;
    // The length is read once; arrays cannot change size, so it stays valid.
    _length = Array.getLength( _array );
    _index = 0;
  }  // end of ArrayIterator()


  /**
   * Checks to see if there are more objects to be delivered
   * from the array.
   *
   * @return <code>true</code> if there are objects not
   *   yet delivered; <code>false</code> otherwise.
   */
  public boolean hasNext() {
    return _index < _length;
  }  // end of hasNext()


  /**
   * Returns the next object in the array.
   *
   * @return the next object in the array
   *
   * @note returns <code>null</code> if past the end of the array
   */
  public Object next() {
    // Past the end this returns null instead of throwing NoSuchElementException, and still
    // advances _index, so hasNext() stays false. A null element inside the array looks the same to
    // the caller.
    Object element = null;
    if ( _index < _length ) {
      element = Array.get( _array, _index );
    }
    ++_index;
    return element;
  }  // end of next()


  // this method is unsupported
  public void remove() {
    throw new UnsupportedOperationException();
  }  // end of remove()


  private Object _array;

  private int _length;  ///< length of array as determined at construction time

  private int _index;  ///< current position in array

} // end of class ArrayIterator
