/*
 * Carries a single integer count named beginCount.
 */
package com.raldeto.ufs.ui.community.activities

class PlayingDto(val beginCount: Int)
