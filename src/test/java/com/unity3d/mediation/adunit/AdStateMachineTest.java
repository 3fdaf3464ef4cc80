/*
 * Checks an ad unit's state machine along its one legal path, unloaded, loading, loaded and
 * showing. Load, show and a direct state set move it; at each stop the test asserts that the
 * refused call throws an AdStateException that carries the current state and an exact message.
 */
package com.unity3d.mediation.adunit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.unity3d.mediation.AdState;

import org.junit.Test;

public class AdStateMachineTest {
    /**
     * Chooses load or show by the flag. It then asserts that the exception reports the state held
     * before the call and that the refused call did not move the machine.
     */
    private static void assertRefused(AdStateMachine machine, boolean load, String message) {
        AdState state = machine.getState();
        AdStateException e = assertThrows(AdStateException.class, load ? machine::load : machine::show);
        assertEquals(state, e.state);
        assertEquals(message, e.detail);
        assertEquals(state, machine.getState());
    }

    @Test
    public void allowsLoadThenShowAndRefusesEveryOtherTransition() throws Exception {
        AdStateMachine machine = new AdStateMachine("unit");
        assertEquals(AdState.UNLOADED, machine.getState());
        assertRefused(machine, false, "Must load AdUnit before showing. Ad with adUnitId: unit is currently not loaded.");
        machine.load();
        assertEquals(AdState.LOADING, machine.getState());
        assertRefused(machine, true,
                "You cannot call load on a currently loading ad. AdUnit with adUnitId: unit is currently being loaded.");
        assertRefused(machine, false, "Cannot show a loading ad unit. Ad with adUnitId: unit is currently loading.");
        // No call in this test finishes a load, so LOADED is set directly to reach the show step.
        machine.setState(AdState.LOADED);
        assertRefused(machine, true, "AdUnit with adUnitId: unit has already loaded.");
        machine.show();
        assertEquals(AdState.SHOWING, machine.getState());
        assertRefused(machine, true,
                "You cannot call load on a currently showing ad. AdUnit with adUnitId: unit is currently showing.");
        assertRefused(machine, false, "Ad with adUnitId: unit is already showing. You cannot call show on it again.");
    }
}
