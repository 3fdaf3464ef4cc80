package com.unity3d.mediation;

import android.content.Context;

import com.unity3d.mediation.mediationadapter.consent.ConsentRegulation;
import com.unity3d.mediation.mediationadapter.consent.ConsentStatus;

import java.util.EnumMap;
import java.util.Map;

/**
 * The user's consents, kept in the "unity_mediation_data+privacy" preferences.
 */
public final class DataPrivacy {
    private static final String PREFERENCES = "unity_mediation_data+privacy";

    /**
     * Records that the user gave or denied consent under a regulation.
     */
    public static void userGaveConsent(ConsentStatus status, ConsentRegulation regulation, Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(regulation.name(), status.name()).apply();
    }

    /**
     * @return the status of each regulation; NOT_DETERMINED where the user gave none
     */
    public static Map<ConsentRegulation, ConsentStatus> getConsentStatuses(Context context) {
        Map<ConsentRegulation, ConsentStatus> statuses = new EnumMap<>(ConsentRegulation.class);
        for (ConsentRegulation regulation : ConsentRegulation.values()) {
            statuses.put(regulation, ConsentStatus.valueOf(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(regulation.name(), ConsentStatus.NOT_DETERMINED.name())));
        }
        return statuses;
    }
}
