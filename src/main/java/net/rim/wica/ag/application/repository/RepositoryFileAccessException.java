/*
 * Signals a failed repository database access, always carrying the repository file access error
 * code and optionally an underlying cause.
 */
package net.rim.wica.ag.application.repository;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class RepositoryFileAccessException extends AGException {

    public RepositoryFileAccessException() {
        super(ErrorCode.REPOSITORY_FILE_ACCESS_ERROR);
    }

    public RepositoryFileAccessException(Throwable cause) {
        super(ErrorCode.REPOSITORY_FILE_ACCESS_ERROR, cause);
    }
}
