/*
 * Stand-in for the ad SDK's AdError (the ad service is not served here): the type its error callback receives.
 */
package com.facebook.ads;

public class AdError {
}
