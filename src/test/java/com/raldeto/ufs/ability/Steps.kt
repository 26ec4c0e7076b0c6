package com.raldeto.ufs.ability

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The screen [from] started last, built and set up as Android would; fails if it is not a [cls]. */
fun <T : Activity> Activity.next(cls: Class<T>): T {
    val intent = shadowOf(this).nextStartedActivity
    assertEquals(cls.name, intent.component!!.className)
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Clicks the view with [id]. */
fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** Lays the list out and gives its row at [position]. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    layout(0, 0, 1080, measuredHeight)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Lays the list out and clicks its row at [position]. */
fun RecyclerView.clickRow(position: Int) = row(position).performClick()
