package com.google.ads;

/**
 * Stand-in for the ad SDK, which is not served here: a request carries nothing.
 */
public class AdRequest {

    /** Why an ad did not arrive; the stand-in never fails. */
    public enum ErrorCode {
    }
}
