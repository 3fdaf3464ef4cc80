package com.unity3d.mediation.mediationadapter.consent;

public enum ConsentRegulation {

    /* General Data Protection Regulation (GDPR). */
    GDPR,

    /* California Consumer Privacy Act (CCPA). */
    CCPA,

    /* Personal Information Protection Law (PIPL) for ad personalization */
    PIPL_AD_PERSONALIZATION,

    /* Personal Information Protection Law (PIPL) for data transport */
    PIPL_DATA_TRANSPORT,

}
