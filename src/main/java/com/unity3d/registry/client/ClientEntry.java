/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.unity3d.registry.client;

public class ClientEntry {
}
