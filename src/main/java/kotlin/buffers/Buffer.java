/*
 * Buffer declares no members of its own, inheriting everything from AbstractBuffer; final blocks
 * subclassing.
 */
package kotlin.buffers;

public final class Buffer extends AbstractBuffer {
}
