package com.unity3d.mediation;

/**
 * Raised when the ad unit configuration can't be fetched or doesn't fit the request.
 */
public class ConfigurationException extends Exception {

  public ConfigurationException(String message) {
    super(message);
  }

  public ConfigurationException(String message, Throwable cause) {
    super(message, cause);
  }
}
