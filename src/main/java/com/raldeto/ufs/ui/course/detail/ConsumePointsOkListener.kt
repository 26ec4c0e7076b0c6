package com.raldeto.ufs.ui.course.detail

import android.content.DialogInterface

/**
 * The confirm button of the points dialog: starts learning in the listener's activity, then
 * closes the dialog.
 */
internal class ConsumePointsOkListener(listener: ConsumePointsClickListener) :
    DialogInterface.OnClickListener by StartLearningListener(listener.activity)
