/*
 * Stand-in for the IndicatorSeekBar library's SeekParams (not served here): what a move of the
 * slider reports; the app reads nothing of it.
 */
package com.warkiz.widget;

public class SeekParams {
}
