package com.raldeto.ufs.widget

import com.google.android.exoplayer2.util.EventLogger

/**
 * Logs the player's events (state, loading, errors) to logcat; it has no track selector to
 * describe tracks with.
 */
class SimpleAnalyticsListener : EventLogger(null)
