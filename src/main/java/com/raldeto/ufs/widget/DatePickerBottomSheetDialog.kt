/*
 * A full-size bottom sheet holding a DatePicker that reports every date change to a listener.
 * onCreate seeds the picker with today's date and installs the change callback. show() then sets
 * the listener and moves the picker to a date chosen by the caller. Callers pass and receive
 * months as 1–12, and the code converts them to and from the DatePicker's 0–11.
 */
package com.raldeto.ufs.widget

import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.DatePicker
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.raldeto.ufs.R
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 底部日期选择Dialog
 *
 */
class DatePickerBottomSheetDialog(context: Context) :
    BottomSheetDialog(context) {

    /**
     * Set only by show(), so date changes made before then reach no listener.
     */
    private var mListener: ((year: Int, monthOfYear: Int, dayOfMonth: Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bottom_date_picker)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // DatePicker 的月份从 0 开始
        findViewById<DatePicker>(R.id.date_picker)?.init(getYearNow(), getMonthNow() - 1, getDayNow()) { view, year, monthOfYear, dayOfMonth ->
            mListener?.invoke(year, monthOfYear+1, dayOfMonth)
        }
    }

    /**
     * 获取当前年份
     */
    private fun getYearNow(): Int {
        val sdf = SimpleDateFormat("yyyy", Locale.getDefault())
        return sdf.format(System.currentTimeMillis()).toInt()
    }


    /**
     * 获取当前月份
     */
    private fun getMonthNow(): Int {
        val sdf = SimpleDateFormat("MM", Locale.getDefault())
        // Formats the current month as two digits, such as "03", which toInt() turns into 3.
        return sdf.format(System.currentTimeMillis()).toInt()
    }


    /**
     * 获取当日份
     */
    private fun getDayNow(): Int {
        val sdf = SimpleDateFormat("dd", Locale.getDefault())
        return sdf.format(System.currentTimeMillis()).toInt()
    }

    fun show(year: Int, monthOfYear: Int, dayOfMonth: Int, listener: (year: Int, monthOfYear: Int, dayOfMonth: Int) -> Unit) {
        // super.show() must come first, because it triggers onCreate and sets the content view;
        // before that, findViewById returns null and the !! throws.
        super.show()
        // The listener is stored before updateDate, so the picker can report this programmatic
        // date change to it as well.
        mListener = listener
        findViewById<DatePicker>(R.id.date_picker)!!.apply {
            updateDate(year, monthOfYear-1, dayOfMonth)
        }
    }
}
