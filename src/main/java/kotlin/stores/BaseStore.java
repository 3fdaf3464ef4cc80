/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package kotlin.stores;

public interface BaseStore {
}
