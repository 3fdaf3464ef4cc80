package com.unity3d.mediation.gameinfo;

public interface GameInfo {
    public String getGameId();

    public String getGameName();

    public String getAppVersion();
}
