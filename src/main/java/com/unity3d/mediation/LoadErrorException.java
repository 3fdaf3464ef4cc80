/*
 * Exception carrying a message plus the LoadError behind a failed load, kept in a public final
 * field for callers.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.exceptions.MediationException;

public class LoadErrorException extends MediationException {
    public final LoadError loadError;

    public LoadErrorException(String s, LoadError loadError) {
        super(s);
        this.loadError = loadError;
    }
}
