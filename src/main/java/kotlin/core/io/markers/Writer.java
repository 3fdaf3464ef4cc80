/*
 * Writer is an empty interface whose only contract is extending Marker.
 */
package kotlin.core.io.markers;

public interface Writer extends Marker {
}
