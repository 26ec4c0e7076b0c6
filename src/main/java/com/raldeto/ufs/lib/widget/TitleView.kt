/*
 * Builds a title bar by inflating a fixed layout into this FrameLayout, reading XML styled
 * attributes, and showing a back icon, a left text or neither on the left, with an optional right
 * icon and right text. The order of construction matters. Inflation comes first, because colour,
 * drawable and padding attributes are written straight onto child views. Text and visibility flags
 * are only stored in fields and applied afterwards by initView. After construction, the public
 * setters look up child views by id on each call, and left-side clicks go through OnBackClick.
 */
package com.raldeto.ufs.lib.widget

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.raldeto.ufs.lib.R
import com.raldeto.ufs.lib.tools.DisplayUtil

class TitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * These texts come from XML and are written to the views in initView; the setters below also
     * update titleText and rightBtnText.
     */
    private var titleText: String? = null
    private var rightBtnText: String? = null
    private var leftBtnText: String? = null
    /**
     * Read at click time, so registering it after construction still takes effect; while null, a
     * left-side click finishes the hosting Activity.
     */
    private var onViewClickListener: OnViewClickListener? = null
    /**
     * All flags default to false, so an element whose attribute is absent ends up GONE.
     */
    private var hasRightBtn = false
    private var hasBackBtn = false
    private var hasRightText = false
    private var hasLeftText = false

    init {
        // Passing this as root attaches the inflated children now, which initTypeArray needs
        // because its findViewById calls would otherwise return nothing.
        LayoutInflater.from(context).inflate(R.layout.custom_public_title_view, this)
        initTypeArray(context, attrs, defStyleAttr)
        initView()
    }

    private fun initTypeArray(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleView, defStyleAttr, 0)
        val n = typedArray.indexCount
        // getIndex walks only the attributes that actually have values, so any attribute left
        // unset keeps whatever the inflated layout already defines.
        for (i in 0 until n) {
            val attr = typedArray.getIndex(i)
            if (attr == R.styleable.TitleView_titleText) {
                titleText = typedArray.getString(attr)
            } else if (attr == R.styleable.TitleView_rightText) {
                rightBtnText = typedArray.getString(attr)
            } else if (attr == R.styleable.TitleView_leftText) {
                leftBtnText = typedArray.getString(attr)
            } else if (attr == R.styleable.TitleView_custom_background) {
                val rootLayout = findViewById<RelativeLayout>(R.id.root_layout)
                rootLayout.setBackgroundColor(typedArray.getColor(attr, ContextCompat.getColor(context, R.color.black)))
            } else if (attr == R.styleable.TitleView_custom_text_color) {
                // The same colour goes to all three text views; if right_text_color is also set,
                // whichever of the two this loop reaches later decides the right text colour.
                findViewById<TextView>(R.id.tv_title).setTextColor(typedArray.getColor(attr, ContextCompat.getColor(context, R.color.white)))
                findViewById<TextView>(R.id.tv_right_text).setTextColor(typedArray.getColor(attr, ContextCompat.getColor(context, R.color.white)))
                findViewById<TextView>(R.id.tv_left_text).setTextColor(typedArray.getColor(attr, ContextCompat.getColor(context, R.color.white)))
            } else if (attr == R.styleable.TitleView_right_text_color) {
                findViewById<TextView>(R.id.tv_right_text).setTextColor(typedArray.getColor(attr, ContextCompat.getColor(context, R.color.white)))
            } else if (attr == R.styleable.TitleView_hasRightBtn) {
                hasRightBtn = typedArray.getBoolean(attr, false)
            } else if (attr == R.styleable.TitleView_hasBackBtn) {
                hasBackBtn = typedArray.getBoolean(attr, false)
            } else if (attr == R.styleable.TitleView_hasRightText) {
                hasRightText = typedArray.getBoolean(attr, false)
            } else if (attr == R.styleable.TitleView_hasLeftText) {
                hasLeftText = typedArray.getBoolean(attr, false)
            } else if (attr == R.styleable.TitleView_leftIcon) {
                val leftImageView = typedArray.getDrawable(attr)
                if (leftImageView != null) {
                    findViewById<ImageButton>(R.id.ib_back).setImageDrawable(leftImageView)
                }
            } else if (attr == R.styleable.TitleView_rightTextDrawableRight) {
                val rightText = typedArray.getDrawable(attr)
                if (rightText != null) {
                    // setCompoundDrawables draws using the drawable's existing bounds, so without
                    // setBounds the icon would have zero size.
                    rightText.setBounds(0, 0, rightText.minimumWidth, rightText.minimumHeight)
                    findViewById<TextView>(R.id.tv_right_text).setCompoundDrawables(null, null, rightText, null)
                }
            } else if (attr == R.styleable.TitleView_rightIcon) {
                val rightImage = typedArray.getDrawable(attr)
                if (rightImage != null) {
                    findViewById<ImageButton>(R.id.ib_right_button).setImageDrawable(rightImage)
                }
            } else if (attr == R.styleable.TitleView_rightTextBackground) {
                val rightTextBG = typedArray.getDrawable(attr)
                if (rightTextBG != null) {
                    ViewCompat.setBackground(findViewById<TextView>(R.id.tv_right_text), rightTextBG)
                }
            } else if (attr == R.styleable.TitleView_rightTextPadding) {
                val padding = typedArray.getDimensionPixelSize(attr, 0)
                // Only horizontal padding is taken from the attribute; top and bottom are forced
                // to 0.
                findViewById<TextView>(R.id.tv_right_text).setPadding(padding, 0, padding, 0)
            }
        }
        // The TypedArray must not be touched after recycle, so every value is read inside the
        // loop.
        typedArray.recycle()
    }

    private fun initView() {
        // Texts are assigned even to views that are hidden below, so a later visibility change
        // shows them without reassigning.
        findViewById<TextView>(R.id.tv_title).text = titleText
        findViewById<TextView>(R.id.tv_right_text).text = rightBtnText
        findViewById<TextView>(R.id.tv_left_text).text = leftBtnText
        // The back icon wins over the left text: with both hasBackBtn and hasLeftText true, only
        // ib_back is shown and tv_left_text is GONE.
        if (hasBackBtn) {
            findViewById<TextView>(R.id.tv_left_text).visibility = GONE
            findViewById<ImageButton>(R.id.ib_back).visibility = VISIBLE
            findViewById<ImageButton>(R.id.ib_back).setOnClickListener(OnBackClick())
        } else if (hasLeftText) {
            findViewById<TextView>(R.id.tv_left_text).visibility = VISIBLE
            findViewById<ImageButton>(R.id.ib_back).visibility = GONE
            findViewById<TextView>(R.id.tv_left_text).setOnClickListener(OnBackClick())
        } else {
            findViewById<TextView>(R.id.tv_left_text).visibility = GONE
            findViewById<ImageButton>(R.id.ib_back).visibility = GONE
        }
        if (hasRightBtn) {
            findViewById<ImageButton>(R.id.ib_right_button).visibility = VISIBLE
        } else {
            findViewById<ImageButton>(R.id.ib_right_button).visibility = GONE
        }
        // Visibility comes only from the flag; a non-empty rightText alone does not make the right
        // text visible.
        if (hasRightText) findViewById<TextView>(R.id.tv_right_text).visibility = VISIBLE else findViewById<TextView>(R.id.tv_right_text).visibility = GONE
    }

    /**
     * The listener covers whichever left element initView wired up, the back icon or the left
     * text.
     */
    fun setOnBackClickListener(onBackClickListener: OnViewClickListener) {
        onViewClickListener = onBackClickListener
    }

    /**
     * Only the displayed text and clickability change; visibility and the stored rightBtnText stay
     * as they were.
     */
    fun removeRightText() {
        if (findViewById<TextView>(R.id.tv_right_text) != null) {
            findViewById<TextView>(R.id.tv_right_text).text = null
            findViewById<TextView>(R.id.tv_right_text).isClickable = false
        }
    }

    /**
     * The field takes the raw value even when it is empty; an empty string clears the view and
     * makes it non-clickable.
     */
    fun setRightText(text: String) {
        this.rightBtnText = text
        if (!TextUtils.isEmpty(text)) {
            findViewById<TextView>(R.id.tv_right_text).text = this.rightBtnText
        } else {
            findViewById<TextView>(R.id.tv_right_text).text = null
            findViewById<TextView>(R.id.tv_right_text).isClickable = false
        }
    }

    fun setRightTextListener(clickListener: OnClickListener) {
        findViewById<TextView>(R.id.tv_right_text).setOnClickListener(clickListener)
    }

    /**
     * colorId is a colour resource id, resolved through the supplied context.
     */
    fun setRightTextColor(context: Context, colorId: Int) {
        findViewById<TextView>(R.id.tv_right_text).setTextColor(ContextCompat.getColor(context, colorId))
    }

    fun setRightTextSize(context: Context, textSize: Float) {
        // The size is passed through DisplayUtil.sp2px and applied with COMPLEX_UNIT_PX, so the
        // result is taken as pixels.
        findViewById<TextView>(R.id.tv_right_text).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.sp2px(context, textSize))
    }

    fun setRightImageResource(drawable: Int) {
        findViewById<ImageButton>(R.id.ib_right_button).setImageDrawable(ContextCompat.getDrawable(context, drawable))
    }

    /**
     * Changes only the view's visibility; the hasRightText field read by initView is not updated.
     */
    fun hasRightText(hasRightText: Boolean) {
        findViewById<TextView>(R.id.tv_right_text).visibility = if (hasRightText) VISIBLE else GONE
    }

    fun hasRightButton(hasRightButton: Boolean) {
        findViewById<ImageButton>(R.id.ib_right_button).visibility = if (hasRightButton) VISIBLE else GONE
    }

    /**
     * Exposed as ImageView, so callers see only the ImageView API of the ImageButton.
     */
    val rightButton: ImageView get() {
        return findViewById<ImageButton>(R.id.ib_right_button)
    }

    /**
     * Forces the button visible first; if it has been made non-clickable, the listener is not
     * attached.
     */
    fun setRightButtonListener(clickListener: OnClickListener) {
        findViewById<ImageButton>(R.id.ib_right_button).visibility = VISIBLE
        if (findViewById<ImageButton>(R.id.ib_right_button).isClickable) {
            findViewById<ImageButton>(R.id.ib_right_button).setOnClickListener(clickListener)
        }
    }

    fun getRightText(): String? {
        // Empty and null are treated alike, so after setRightText("") this returns null.
        return if (rightBtnText == null || "" == rightBtnText) null else rightBtnText
    }

    fun getRightTextView(): TextView {
        return findViewById(R.id.tv_right_text)
    }

    fun setTitleText(text: String) {
        // Caps the title at 15 ems; the two-argument overload is private, so callers cannot change
        // this width.
        setTitleText(text, 15)
    }

    private fun setTitleText(title: String, maxEms: Int) {
        titleText = title
        findViewById<TextView>(R.id.tv_title).maxEms = maxEms
        findViewById<TextView>(R.id.tv_title).text = title
    }

    fun setTitleClickListener(clickListener: OnClickListener) {
        // Clickability is set explicitly, so the title reacts to taps even if the layout declares
        // it non-clickable.
        findViewById<TextView>(R.id.tv_title).isClickable = true
        findViewById<TextView>(R.id.tv_title).setOnClickListener(clickListener)
    }

    /**
     * A separate interface from View.OnClickListener, used only for the left-side back action.
     */
    interface OnViewClickListener {
        fun onClick(view: View)
    }

    // Delegates to the back listener if set, otherwise closes the hosting activity
    private inner class OnBackClick : OnClickListener {
        override fun onClick(v: View) {
            // listener?.onClick yields Unit when a listener exists, so finish runs only when none
            // is set, and then the context must be an Activity.
            onViewClickListener?.onClick(v) ?: (context as Activity).finish()
        }
    }
}
