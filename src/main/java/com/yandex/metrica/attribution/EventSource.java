/*
 * Enumerates where a reported event came from; each constant carries the string form that getValue
 * returns.
 */
package com.yandex.metrica.attribution;

/**
 * Source of a reported event.
 */
public enum EventSource {
        UNKNOWN(""),
        APP("app"),
        DEVELOPER("developer");

    private final String value;

    EventSource(String value) {
        this.value = value;
    }


    public final String getValue() {
        return value;
    }
}
