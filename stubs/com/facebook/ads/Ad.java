/*
 * Stand-in for the ad SDK's Ad (the ad service is not served here): the type its callbacks receive.
 */
package com.facebook.ads;

public interface Ad {
}
