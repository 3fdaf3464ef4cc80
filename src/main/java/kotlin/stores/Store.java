/*
 * Store is an empty interface whose only contract is extending BaseStore.
 */
package kotlin.stores;

public interface Store extends BaseStore {
}
