package com.unity3d.mediation.instantiationservice;

import com.unity3d.mediation.gameinfo.GameInfo;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.mediationadapter.consent.ConsentRegulation;
import com.unity3d.mediation.mediationadapter.consent.ConsentStatus;

import java.util.ArrayList;
import java.util.Map;

/**
 * The instantiation service of test mode: answers from its inputs, without the network.
 */
public class TestAdInstantiator implements InstantiationService {
    public final GameInfo gameInfo;

    public TestAdInstantiator(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    @Override
    public Sdk.InitializationResponse initialize(Map<ConsentRegulation, ConsentStatus> consent) {
        // The empty default response; no server round trip is made.
        return Sdk.InitializationResponse.getDefaultInstance();
    }

    @Override
    public Sdk.ConfigurationResponse requestConfiguration(String adUnitId, String bundleId,
                                                          ArrayList<AdapterConfiguration> adapterConfigurations,
                                                          Map<ConsentRegulation, ConsentStatus> consent, boolean limitAdTracking) {
        // No line items are added, so a waterfall built from this response has nothing to try.
        return Sdk.ConfigurationResponse.newBuilder()
                .setAdUnit(Sdk.ConfigurationResponse.AdUnit.newBuilder().setAdUnitName(adUnitId))
                .setInstanceId(gameInfo.getInstallationId())
                .build();
    }
}
