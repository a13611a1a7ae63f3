/*
 * Holds sort options, of which only Member_Forum is defined.
 */
package com.cyvotor.android.helper

enum class SortType {
    Member_Forum,
}
