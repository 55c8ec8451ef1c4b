package SyveLin;

/**
 * Checked error of the key routines.
 */
public class EccException extends Exception {
	public EccException(String message) {
		super(message);
	}
}
