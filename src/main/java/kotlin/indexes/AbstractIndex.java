/*
 * Declares an empty abstract class with no fields or methods to inherit.
 */
package kotlin.indexes;

public abstract class AbstractIndex {
}
