package io.selmevik.auth.exception;

/** Indicates an error has occurred that is specific to this platform. */
public class DsgovRuntimeException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it; this form leaves message and cause null.
     */
    public DsgovRuntimeException() {}

    public DsgovRuntimeException(String message) {
        super(message);
    }

    public DsgovRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public DsgovRuntimeException(Throwable cause) {
        super(cause);
    }
}
