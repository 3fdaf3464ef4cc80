/*
 * Declares an empty abstract class with no fields or methods to inherit.
 */
package kotlin.buffers;

public abstract class AbstractBuffer {
}
