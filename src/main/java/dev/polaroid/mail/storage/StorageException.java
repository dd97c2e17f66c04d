package dev.polaroid.mail.storage;

/** Storage-layer failure wrapping the underlying SQL error. */
public class StorageException extends RuntimeException {

    /**
     * Unchecked, so repository callers are not forced to catch it.
     */
    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
