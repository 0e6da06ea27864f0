/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package org.brivobex.common.exception;

public class FMpcException extends RuntimeException {

    public FMpcException(String message) {
        super(message);
    }
}
