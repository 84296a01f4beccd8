package com.google.ads;

/**
 * Stand-in for the ad SDK, which is not served here: the ad that a listener is told about.
 */
public interface Ad {
}
