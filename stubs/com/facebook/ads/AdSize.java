/*
 * Stand-in for the ad SDK's AdSize (the ad service is not served here): only the size the app names.
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
