package SyveLin;

/**
 * Unchecked error of the core: a numeric code, a message and, where one exists, the cause.
 */
public class EccRuntimeException extends RuntimeException {
	private int code;

	public EccRuntimeException(String message) {
		super(message);
	}

	public EccRuntimeException(int code, String message) {
		super(message);
		this.code = code;
	}

	public EccRuntimeException(Throwable cause, int code, String message) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
