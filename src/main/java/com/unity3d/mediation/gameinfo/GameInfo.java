/*
 * Supplies the game id, an optional installation id and the app version.
 */
package com.unity3d.mediation.gameinfo;

public interface GameInfo {
    public String getGameId();

    public String getInstallationId();

    public String getAppVersion();
}
