package pgm;

/**
 * A thread of the watched program. The monitor library tells threads apart by identity only.
 */
public class AThread {
}
