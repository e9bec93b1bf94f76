package velvitix.onesixfun.exception;

/**
 * Thrown by AndroidPersistanceManager when a table cannot be read or written: an SQL failure, a
 * class without @AndroidPersistable or without @Key, or a field that reflection cannot reach.
 */
public class AndroidPersistableException extends Exception {
	private static final long serialVersionUID = 1L;

	public AndroidPersistableException(String message) {
		super(message);
	}

	public AndroidPersistableException(String message, Throwable cause) {
		super(message, cause);
	}
}
