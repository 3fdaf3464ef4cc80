/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package kotlin.core.io.markers;

public interface Marker {
}
