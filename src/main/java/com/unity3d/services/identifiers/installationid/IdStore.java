/*
 * Reads and writes a single stored id string.
 */
package com.unity3d.services.identifiers.installationid;

public interface IdStore {
    String getId();

    void setId(String id);
}
