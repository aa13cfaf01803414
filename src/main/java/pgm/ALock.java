package pgm;

/**
 * A lock of the watched program. The monitor library tells locks apart by identity only.
 */
public class ALock {
}
