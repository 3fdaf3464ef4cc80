/*
 * Index declares no members of its own, inheriting everything from AbstractIndex; final blocks
 * subclassing.
 */
package kotlin.indexes;

public final class Index extends AbstractIndex {
}
