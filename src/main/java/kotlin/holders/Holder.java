/*
 * Holder declares no members of its own, inheriting everything from AbstractHolder; final blocks
 * subclassing.
 */
package kotlin.holders;

public final class Holder extends AbstractHolder {
}
