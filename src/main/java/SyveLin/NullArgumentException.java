package SyveLin;

/**
 * Thrown where a required argument is null; the message is the argument's name.
 */
public class NullArgumentException extends IllegalArgumentException {
	public NullArgumentException(String argName) {
		super(argName);
	}
}
