/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.unity3d.registry.adapter;

public class AdapterEntry {
}
