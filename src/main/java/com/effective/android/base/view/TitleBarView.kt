/*
 * Builds a title bar by inflating a fixed layout into this RelativeLayout and filling its
 * background, left and right icons, right text button and title. These come first from XML
 * attributes in initView and later from the public setup and setter methods. Both constructors end
 * in initView, so the child views exist only after construction, and every later method looks them
 * up again by id instead of keeping references. An icon resource of -1 means hidden, a null button
 * title means hidden, and a missing background color falls back to white.
 */
package com.effective.android.base.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.effective.android.base.R

class TitleBarView : RelativeLayout {

    @JvmOverloads
    constructor(
            context: Context?,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        initView(context, attrs, defStyleAttr)
    }

    constructor(
            context: Context?,
            attrs: AttributeSet?,
            defStyleAttr: Int,
            defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(context, attrs, defStyleAttr)
    }

    /**
     * Shows the icon with the given drawable, or hides it with GONE so it takes no space when the
     * resource is -1, the value initView uses for an unset attribute.
     */
    private fun initIconView(iconView: ImageView, @DrawableRes drawableRes: Int) {
        if (drawableRes != -1) {
            iconView.visibility = View.VISIBLE
            iconView.setImageDrawable(ContextCompat.getDrawable(context, drawableRes))
        } else {
            iconView.visibility = View.GONE
        }
    }

    private fun initView(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        // With a null context nothing is inflated or configured.
        context?.run {
            LayoutInflater.from(this).inflate(R.layout.base_widget_title_bar_layout, this@TitleBarView, true)
            // Defaults used when attrs is null or an attribute is absent: no icons, no title, no
            // right button and a white background.
            var leftIcon: Int = -1
            var rightIcon: Int = -1
            var titleContent: String? = null
            var rightBtnTitle: String? = null
            var bgColor = Color.WHITE
            attrs?.run {
                val typedArray =
                        context.obtainStyledAttributes(this, R.styleable.TitleBarView)
                leftIcon = typedArray.getResourceId(R.styleable.TitleBarView_leftIcon, -1)
                rightIcon = typedArray.getResourceId(R.styleable.TitleBarView_rightIcon, -1)
                titleContent = typedArray.getString(R.styleable.TitleBarView_titleContent)
                rightBtnTitle = typedArray.getString(R.styleable.TitleBarView_rightBtnTitle)
                bgColor = typedArray.getColor(R.styleable.TitleBarView_bgColor, Color.WHITE)
                // The TypedArray is recycled after all five reads, and it must not be read after
                // this point.
                typedArray.recycle()
            }
            findViewById<RelativeLayout>(R.id.root).setBackgroundColor(bgColor)
            initIconView(findViewById<ImageView>(R.id.left_action), leftIcon)
            initIconView(findViewById<ImageView>(R.id.right_action), rightIcon)

            // Any non-null title, including an empty string, makes the right button visible.
            if (rightBtnTitle != null) {
                findViewById<TextView>(R.id.right_btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.right_btn).text = rightBtnTitle
            } else {
                findViewById<TextView>(R.id.right_btn).visibility = View.GONE
            }
            findViewById<TextView>(R.id.title_content).text = titleContent
        }
    }

    /**
     * Passing -1 hides the icon but still attaches the listener to the hidden view.
     */
    fun setupLeftIcon(@DrawableRes drawableRes: Int, clickListener: View.OnClickListener?) {
        initIconView(findViewById(R.id.left_action), drawableRes)
        setLeftIconClickListener(clickListener)
    }

    fun setupRightIcon(@DrawableRes drawableRes: Int, clickListener: View.OnClickListener?) {
        initIconView(findViewById(R.id.right_action), drawableRes)
        setActionIconClickListener(clickListener)
    }

    fun setupRightBtn(title: String, clickListener: View.OnClickListener?) {
        findViewById<TextView>(R.id.right_btn).visibility = View.VISIBLE
        findViewById<TextView>(R.id.right_btn).text = title
        setRightBtnClickListener(clickListener)
    }

    /**
     * Attaches to the right icon, the same view that setupRightIcon configures.
     */
    fun setActionIconClickListener(clickListener: View.OnClickListener?) {
        findViewById<ImageView>(R.id.right_action).setOnClickListener(clickListener)
    }

    fun setLeftIconClickListener(clickListener: View.OnClickListener?) {
        findViewById<ImageView>(R.id.left_action).setOnClickListener(clickListener)
    }

    fun setTitle(string: String?) {
        findViewById<TextView>(R.id.title_content).text = string
    }

    fun setRightBtnClickListener(clickListener: View.OnClickListener?) {
        findViewById<TextView>(R.id.right_btn).setOnClickListener(clickListener)
    }
}
