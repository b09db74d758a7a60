/*
 * Subclasses the support-library FileProvider and adds no members of its own.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.utils;

import android.support.v4.content.FileProvider;

public class JOS_BARLW_GenericFileProvider extends FileProvider {
}
