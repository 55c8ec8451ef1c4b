package SyveLin;

/**
 * Common base of the key classes. It holds no state of its own.
 */
public abstract class KeyBase {
}
