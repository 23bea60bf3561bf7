/*
 * Signals a rejected password. As a subclass of SecureStoreAccessException it carries the same
 * error code, and callers that catch the parent type also catch it.
 */
package net.rim.wica.ag.services.security.store;

/**
 * An <code>InvalidSecureStorePasswordException</code> is an exception that is typically
 * thrown when an invalid password is provided to the <code>SecureStore.store</code>
 * or <code>SecureStore.load</code> method.
 *
 */
public class InvalidSecureStorePasswordException extends SecureStoreAccessException {

  /**
   * @see SecureStoreAccessException#SecureStoreAccessException()
   */
  public InvalidSecureStorePasswordException() {
  }

  /**
   * @see SecureStoreAccessException#SecureStoreAccessException(Throwable)
   */
  public InvalidSecureStorePasswordException(Throwable cause) {
    super(cause);
  }
}
