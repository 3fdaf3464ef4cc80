/*
 * A reward granted for a rewarded ad: its type and amount, both as strings.
 */
package com.unity3d.mediation;

public interface IReward {
    String getType();

    String getAmount();
}
