/*
 * Subclasses the support library FileProvider without adding or overriding any behavior.
 */
package com.cyvotor.android.helper;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
