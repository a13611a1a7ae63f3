/*
 * Event for a finished survey, carrying an optional URL.
 */
package com.cyvotor.android.events

class FinishedSurveyEvent(val url: String?)
