/*
 * Custom title bar that inflates a layout with a left icon, a right icon, a right text button and
 * a title, and fills them from XML attributes when it is built. Every constructor path ends in
 * initView, which inflates the children into this layout and sets each icon's visibility from the
 * resource id it is given. The public setters look the children up by id on each call and change
 * their content, visibility or click listeners, so they depend on initView having already inflated
 * the layout.
 */
package com.raldato.plan.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.raldato.plan.R

/**
 * this is custom title bar
 * */
class TitleBarView : RelativeLayout {
    /**
     * The one- and two-argument constructors chain down to the three-argument one, so each
     * constructor path inflates the layout exactly once.
     */
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs, defStyleAttr)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initView(context, attrs, defStyleAttr)
    }

    /**
     * A resource id of -1 means no icon, and GONE hides the view so it takes no space in the bar.
     * Any other id is loaded through ContextCompat and made visible.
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
        if (context != null) {
            // With attachToRoot set to true, the layout's children are added directly under this
            // view, which lets the findViewById calls below and in the setters find them.
            LayoutInflater.from(context).inflate(R.layout.widget_title_bar_layout, this, true)

            // The -1 defaults keep both icons hidden when attrs is null or the attribute is not
            // set.
            var leftIconSrc = -1
            var rightIconSrc = -1
            var title: String? = null
            var rightBtnTitle: String? = null

            // indices into R.styleable.TitleBarView
            attrs?.let { attrSet: AttributeSet ->
                val typeArray =
                    context.obtainStyledAttributes(attrSet, R.styleable.TitleBarView)
                // getResourceId returns the -1 fallback when the attribute is absent, so that case
                // takes the same hidden-icon path.
                leftIconSrc = typeArray.getResourceId(
                    0,
                    -1
                )
                rightIconSrc = typeArray.getResourceId(
                    2,
                    -1
                )
                title = typeArray.getString(1)
                rightBtnTitle = typeArray.getString(3)
                // The TypedArray is recycled only after all four reads, since it must not be read
                // once it has been recycled.
                typeArray.recycle()
            }

            val leftIconView = findViewById<ImageView>(R.id.left_action)
            initIconView(leftIconView, leftIconSrc)

            val rightIconView = findViewById<ImageView>(R.id.right_action)
            initIconView(rightIconView, rightIconSrc)

            val rightBtn = findViewById<TextView>(R.id.right_btn)
            if (title != null) {
                rightBtn.visibility = View.VISIBLE
                rightBtn.text = title
            } else {
                rightBtn.visibility = View.GONE
            }

            val titleContent = findViewById<TextView>(R.id.title_content)
            titleContent.text = rightBtnTitle
        }
    }

    fun setActionIconClickListener(clickListener: OnClickListener?) {
        val rightIconView = findViewById<ImageView>(R.id.right_action)
        rightIconView.setOnClickListener(clickListener)
    }

    fun setLeftIconClickListener(clickListener: OnClickListener?) {
        val leftIconView = findViewById<ImageView>(R.id.left_action)
        leftIconView.setOnClickListener(clickListener)
    }

    fun setRightBtnClickListener(clickListener: OnClickListener?) {
        val rightBtn = findViewById<TextView>(R.id.right_btn)
        rightBtn.setOnClickListener(clickListener)
    }

    fun setTitle(string: String?) {
        findViewById<TextView>(R.id.title_content).text = string
    }

    /**
     * The icon is updated first and then the listener is attached, so a call such as
     * setupLeftIcon(-1, listener) hides the icon but still stores the listener on it.
     */
    fun setupLeftIcon(@DrawableRes drawableRes: Int, clickListener: OnClickListener?) {
        val leftIconView = findViewById<ImageView>(R.id.left_action)
        initIconView(leftIconView, drawableRes)
        setLeftIconClickListener(clickListener)
    }

    /**
     * This always makes the button visible, whatever text it is given.
     */
    fun setupRightBtn(title: String, clickListener: OnClickListener?) {
        val rightBtn = findViewById<TextView>(R.id.right_btn)
        rightBtn.visibility = View.VISIBLE
        rightBtn.text = title
        setRightBtnClickListener(clickListener)
    }

    /**
     * This works the same way as setupLeftIcon, but for the right icon.
     */
    fun setupRightIcon(@DrawableRes drawableRes: Int, clickListener: OnClickListener?) {
        val rightIconView = findViewById<ImageView>(R.id.right_action)
        initIconView(rightIconView, drawableRes)
        setActionIconClickListener(clickListener)
    }
}
