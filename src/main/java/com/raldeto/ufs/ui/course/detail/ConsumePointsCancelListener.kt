package com.raldeto.ufs.ui.course.detail

import android.content.DialogInterface

/**
 * The cancel button of the points dialog only closes it.
 */
internal object ConsumePointsCancelListener : DialogInterface.OnClickListener by DismissDialogListener
