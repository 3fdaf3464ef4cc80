/*
 * Declares an empty abstract class with no fields or methods to inherit.
 */
package kotlin.holders;

public abstract class AbstractHolder {
}
