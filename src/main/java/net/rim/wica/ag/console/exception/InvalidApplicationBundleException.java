/*
 * Checked exception for an application bundle that is rejected. It adds no fields, and each
 * constructor hands its message and cause to Exception unchanged.
 */
package net.rim.wica.ag.console.exception;

/**
 * Because it extends Exception directly and not a runtime type, every method that throws it must
 * declare it, and callers must catch it or pass it on.
 */
public class InvalidApplicationBundleException extends Exception {

	/** Constructs an InvalidApplicationBundleException with null
     *  as its error detail message.
     */
    public InvalidApplicationBundleException() {
    }


	/** Constructs an InvalidApplicationBundleException with the specified detail message.
     *  @param message the detail message.
     */
    public InvalidApplicationBundleException ( String message ) {
        super(message) ;
    }


	/** Constructs an InvalidApplicationBundleException with the specified detail message
     *  and nested exception.
     *  @param message the detail message.
     *  @param cause   the nested exception.
     */
    public InvalidApplicationBundleException ( String message , Throwable cause ) {
        super(message,cause) ;
    }


	/** Constructs an InvalidApplicationBundleException with the specified nested exception.
     *  @param cause   the nested exception.
     */
    public InvalidApplicationBundleException ( Throwable cause ) {
        super(cause) ;
    }
}
