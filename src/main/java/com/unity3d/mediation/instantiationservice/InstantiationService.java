/*
 * Declares a contract for initializing the SDK and then fetching per-ad-unit configuration, each
 * call taking consent statuses keyed by regulation, returning a protobuf response and able to fail
 * with IOException.
 */
package com.unity3d.mediation.instantiationservice;

import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.mediationadapter.consent.ConsentRegulation;
import com.unity3d.mediation.mediationadapter.consent.ConsentStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public interface InstantiationService {

    /**
     * Consent map holds one status per regulation.
     */
    public Sdk.InitializationResponse initialize(Map<ConsentRegulation, ConsentStatus> consent) throws IOException;

    /**
     * Requires the concrete ArrayList type for adapter configurations.
     */
    public Sdk.ConfigurationResponse requestConfiguration(String adUnitId, String bundleId,
                                      ArrayList<AdapterConfiguration> adapterConfigurations,
                                      Map<ConsentRegulation, ConsentStatus> consent, boolean limitAdTracking) throws IOException;
}
