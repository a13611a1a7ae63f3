/*
 * Replaces each list element with the mutator's result, writing back only when another object is
 * returned.
 */
package com.cyvotor.android.helper

inline fun <T> ArrayList<T>.mapInPlace(mutator: T.() -> T) {
    forEachIndexed { idx, value ->
        val newValue = value.mutator();
        if (newValue !== value) {
            set(idx, newValue);
        }
    }
}
