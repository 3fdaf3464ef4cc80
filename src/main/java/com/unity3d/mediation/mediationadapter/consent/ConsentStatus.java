package com.unity3d.mediation.mediationadapter.consent;

public enum ConsentStatus {

    /* Status not yet determined. */
    NOT_DETERMINED,

    /* User has given consent. */
    GIVEN,

    /* User has denied consent. */
    DENIED,

}
