/*
 * An exception type that adds no message, cause or fields.
 */
package com.cyvotor.android.helper

class RedirectException : Exception() {

}
