package com.unity3d.mediation;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitializationTest {
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void initializesAgainstTheService() {
        assertEquals("complete", host.initialize());
        assertEquals(InitializationState.INITIALIZED, UnityMediation.getInitializationState());
        assertEquals(host.server.getGameId(), host.server.getInitializationRequests().get(0).getAppId());
    }
}
