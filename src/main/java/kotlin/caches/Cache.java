/*
 * Cache declares no members of its own, inheriting everything from AbstractCache; final blocks
 * subclassing.
 */
package kotlin.caches;

public final class Cache extends AbstractCache {
}
