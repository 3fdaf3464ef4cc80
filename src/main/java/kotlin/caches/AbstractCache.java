/*
 * Declares an empty abstract class with no fields or methods to inherit.
 */
package kotlin.caches;

public abstract class AbstractCache {
}
