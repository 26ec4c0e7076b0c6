/*
 * Holds one set of coaching progress figures, labelled by an integer quarter. Most activity kinds
 * come as a total count, a finished count and a Double proportion, with separate online and
 * offline counts for some kinds. The class only stores these values and computes none of them, so
 * nothing ties a proportion to its counts.
 */
package com.raldeto.ufs.ui.coach

/**
 * Every parameter has a default, so an absent value reads as 0 or 0.0 and looks the same as a real
 * zero. Being a data class, equality compares all fields, and copy can change a single figure.
 */
data class CoachProgressDto(
    val quarterName: Int = 0,
    val totalNum: Int = 0,
    val totalProportion: Double = 0.0,
    val totalPersonNum: Int = 0,
    val tutorshipNum: Int = 0,
    val tutorshipFinishNum: Int = 0,
    val tutorshipProportion: Double = 0.0,
    val advancedTutorshipNum: Int = 0,
    val advancedTutorshipFinishNum: Int = 0,
    val advancedTutorshipProportion: Double = 0.0,
    val superTutorshipNum: Int = 0,
    val superTutorshipFinishNum: Int = 0,
    val superTutorshipProportion: Double = 0.0,
    val examineNum: Int = 0,
    val examineFinishNum: Int = 0,
    val examineProportion: Double = 0.0,
    val tutorshipDrsNum: Int = 0,
    val tutorshipDrsFinishNum: Int = 0,
    val tutorshipDrsProportion: Double = 0.0,
    val totalTutorshipOnlineNum: Int = 0,
    val totalScrumOnlineNum: Int = 0,
    val totalScrumOfflineNum: Int = 0,
    val totalConversationOnlineNum: Int = 0,
    val totalConversationOfflineNum: Int = 0,
    val totalTutorshipOnlineFinishNum: Int = 0,
    val totalScrumOnlineFinishNum: Int = 0,
    val totalScrumOfflineFinishNum: Int = 0,
    val totalConversationOnlineFinishNum: Int = 0,
    val totalConversationOfflineFinishNum: Int = 0,
    val tutorshipOnlineProportion: Double = 0.0,
    val tutorScrumOnlineProportion: Double = 0.0,
    val tutorScrumOfflineProportion: Double = 0.0,
    val tutorConversationOnlineProportion: Double = 0.0,
    val tutorConversationOfflineProportion: Double = 0.0,
    val superTutorshipOnlineNum: Int = 0,
    val superTutorshipOnlineFinishNum: Int = 0,
    val superTutorshipOnlineProportion: Double = 0.0
)
