/*
 * Shows a centered confirmation dialog with a transparent background whose title, message and up
 * to two buttons are chosen through a Builder. The dialog inflates its layout in init, so build()
 * can look its views up right after creating it. build() then hides empty parts and chooses
 * between a two-button row with a divider and a single button in the left slot. Every button click
 * dismisses the dialog before calling the caller's listener, and a button set without a listener
 * only dismisses.
 */
package com.effective.android.base.view.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDialog
import com.effective.android.base.R
import kotlin.Pair

class CommonDialog(context: Context) : AppCompatDialog(context) {

    companion object {
        const val WHICH_LEFT = 0
        const val WHICH_RIGHT = 1
        const val WHICH_NONE = -1
    }

    var which = WHICH_NONE

    init {
        // Inflating with a null parent drops the root view's layout params, so the window size is
        // set just below instead.
        setContentView(LayoutInflater.from(context).inflate(R.layout.base_common_dialog_layout, null, false))
        window?.setGravity(Gravity.CENTER)
        window?.attributes?.width =
            WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes?.height =
            WindowManager.LayoutParams.WRAP_CONTENT
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Touching outside the dialog cancels it without running any button listener.
        setCanceledOnTouchOutside(true)
    }

    /**
     * Collects text and listeners; the resource-id overloads resolve strings at once with the
     * builder's context and delegate to the CharSequence versions.
     */
    class Builder(private val context: Context) {

        private var title: CharSequence? = null

        private var content: CharSequence? = null

        private var left: Pair<CharSequence, View.OnClickListener?>? = null

        private var right: Pair<CharSequence, View.OnClickListener?>? = null

        /**
         * Meant for when only one button is wanted, but build() replaces it with left or right if
         * either was set.
         */
        private var single: Pair<CharSequence, View.OnClickListener?>? = null

        fun title(title: CharSequence): Builder {
            this.title = title
            return this
        }

        fun title(@StringRes resId: Int): Builder {
            title(context.getString(resId))
            return this
        }

        fun content(content: CharSequence): Builder {
            this.content = content
            return this
        }

        fun content(@StringRes resId: Int): Builder {
            content(context.getString(resId))
            return this
        }

        @JvmOverloads
        fun left(
            left: CharSequence,
            clickListener: View.OnClickListener? = null
        ): Builder {
            this.left = Pair(left, clickListener)
            return this
        }

        @JvmOverloads
        fun left(
            @StringRes resId: Int,
            clickListener: View.OnClickListener? = null
        ): Builder {
            left(context.getString(resId), clickListener)
            return this
        }

        @JvmOverloads
        fun right(
            right: CharSequence,
            clickListener: View.OnClickListener? = null
        ): Builder {
            this.right = Pair(right, clickListener)
            return this
        }

        @JvmOverloads
        fun right(
            @StringRes resId: Int,
            clickListener: View.OnClickListener? = null
        ): Builder {
            right(context.getString(resId), clickListener)
            return this
        }

        @JvmOverloads
        fun single(
            single: CharSequence,
            clickListener: View.OnClickListener? = null
        ): Builder {
            this.single = Pair(single, clickListener)
            return this
        }

        @JvmOverloads
        fun single(
            @StringRes resId: Int,
            clickListener: View.OnClickListener? = null
        ): Builder {
            single(context.getString(resId), clickListener)
            return this
        }

        fun build(): CommonDialog {
            val dialog = CommonDialog(context)
            // A null or empty title hides the title view entirely.
            if (title.isNullOrEmpty()) {
                dialog.findViewById<TextView>(R.id.tv_title)!!.visibility =
                    GONE
            } else {
                dialog.findViewById<TextView>(R.id.tv_title)!!.text = title
                dialog.findViewById<TextView>(R.id.tv_title)!!.visibility =
                    VISIBLE
            }

            // For content the whole ll_content container is hidden or shown, while the text goes
            // into tv_content inside it.
            if (content.isNullOrEmpty()) {
                dialog.findViewById<LinearLayout>(R.id.ll_content)!!.visibility =
                    GONE
            } else {
                dialog.findViewById<TextView>(R.id.tv_content)!!.text = content
                dialog.findViewById<LinearLayout>(R.id.ll_content)!!.visibility =
                    VISIBLE
            }
            // When both sides are set, each gets its own slot plus the divider, and build returns
            // here so the single-button path below is skipped.
            if (left != null && right != null) {
                dialog.findViewById<RelativeLayout>(R.id.layout_left)!!.visibility =
                    VISIBLE
                dialog.findViewById<TextView>(R.id.tv_left)!!.text = left?.first
                // dismiss runs first, so the listener sees the dialog already closing; the clicked
                // view is passed on as the listener's argument.
                dialog.findViewById<RelativeLayout>(R.id.layout_left)!!.setOnClickListener {
                    dialog.dismiss()
                    left?.second?.onClick(it)
                }
                dialog.findViewById<RelativeLayout>(R.id.layout_right)!!.visibility =
                    VISIBLE
                dialog.findViewById<TextView>(R.id.tv_right)!!.text = right?.first
                dialog.findViewById<RelativeLayout>(R.id.layout_right)!!.setOnClickListener {
                    dialog.dismiss()
                    right?.second?.onClick(it)
                }

                dialog.findViewById<FrameLayout>(R.id.divider)!!.visibility =
                    VISIBLE
                return dialog
            }

            // With at most one side set, right wins over left and left wins over single; for
            // example, left("Cancel") with single("OK") shows Cancel. The choice is written back
            // into the builder's own single field, so it is kept if build is called again.
            if (left != null) {
                single = left
            }
            if (right != null) {
                single = right
            }
            // The chosen button always uses the left slot; if no button was set at all, the slots
            // keep whatever visibility the layout declares.
            if (single != null) {
                dialog.findViewById<RelativeLayout>(R.id.layout_left)!!.visibility =
                    VISIBLE
                dialog.findViewById<RelativeLayout>(R.id.layout_right)!!.visibility =
                    GONE
                dialog.findViewById<FrameLayout>(R.id.divider)!!.visibility =
                    GONE

                dialog.findViewById<TextView>(R.id.tv_left)!!.text = single?.first
                dialog.findViewById<RelativeLayout>(R.id.layout_left)!!.setOnClickListener {
                    dialog.dismiss()
                    single?.second?.onClick(it)
                }
            }

            return dialog
        }
    }
}
