// Stand-in for com.unity3d.services.banners.BannerErrorInfo of the Unity Ads SDK (the maker's product, not fetched).
package com.unity3d.services.banners;

public class BannerErrorInfo {
    /**
     * errorCode is a String in this stub, while in Unity Ads it is a BannerErrorCode enum.
     */
    public final String errorCode;
    public final String errorMessage;

    public BannerErrorInfo(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
