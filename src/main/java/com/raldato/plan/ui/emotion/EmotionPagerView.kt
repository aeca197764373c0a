/*
 * Builds a paged emoji keyboard on a ViewPager. buildEmotionViews splits the emoji into pages and
 * builds one fixed-size grid per page, with a delete cell last. It installs a PagerAdapter over
 * those prebuilt views. When the indicator is a LinearLayout, it also fills it with one dot per
 * page that follows page selection. Each cell writes straight into the passed EditText. Calling
 * buildEmotionViews again replaces the adapter, the dots and all page-change listeners.
 */
package com.raldato.plan.ui.emotion

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * Pages of emoji for the emotion panel: a tap inserts the emoji into the edit text at its cursor,
 * the last cell of each page deletes one character; the indicator shows a dot per page.
 */
class EmotionPagerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    fun buildEmotionViews(indicator: View?, editText: EditText, emotions: List<String>, width: Int, height: Int) {
        // With no measured size, for example before layout, nothing is built, because cell sizes
        // are derived from width and height.
        if (width <= 0 || height <= 0) return
        // A 7×3 grid gives 21 cells, and one is kept for delete, so 20 emoji fit per page. For
        // example, 45 emoji make pages of 20, 20 and 5.
        val perPage = COLUMNS * ROWS - 1
        // Cell sizes use integer division. A width of 1080 px gives 154 px cells and leaves 2 px
        // unused.
        val pages = emotions.chunked(perPage).map { buildPage(it, editText, width / COLUMNS, height / ROWS) }
        adapter = object : PagerAdapter() {
            override fun getCount() = pages.size
            // Pages are built once and reused. instantiateItem adds the same view object again,
            // and identity comparison matches it.
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                pages[position].also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) =
                container.removeView(obj as View)
        }
        (indicator as? LinearLayout)?.let { dots ->
            dots.removeAllViews()
            // The dot diameter is 6dp in pixels, with half a dot of margin on each side.
            val size = (6 * resources.displayMetrics.density).toInt()
            repeat(pages.size) {
                dots.addView(View(context), LinearLayout.LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
            }
            // Redraws every dot on each call, so only the dot for the selected page has the
            // highlight colour.
            val select = { page: Int ->
                for (i in 0 until dots.childCount) {
                    dots.getChildAt(i).background = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(if (i == page) Color.parseColor("#5B6CFF") else Color.parseColor("#CCCCCC"))
                    }
                }
            }
            select(0)
            // Removes every page-change listener on this pager, including any added elsewhere,
            // before the dot listener is added.
            clearOnPageChangeListeners()
            addOnPageChangeListener(object : SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) = select(position)
            })
        }
    }

    private fun buildPage(items: List<String>, editText: EditText, cellWidth: Int, cellHeight: Int): View {
        val grid = GridLayout(context)
        grid.columnCount = COLUMNS
        (items + DELETE).forEach { item ->
            grid.addView(TextView(context).apply {
                text = if (item == DELETE) "⌫" else item
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
                setOnClickListener {
                    if (item == DELETE) {
                        // Sends only a key-down of the delete key, and the EditText handles it as
                        // a backspace at its cursor.
                        editText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    } else {
                        // selectionStart is -1 when the field has no cursor, so the emoji then
                        // goes to the start. Selected text is not replaced.
                        val start = editText.selectionStart.coerceAtLeast(0)
                        editText.text.insert(start, item)
                    }
                }
            }, GridLayout.LayoutParams().apply {
                width = cellWidth
                height = cellHeight
            })
        }
        return grid
    }

    companion object {
        private const val COLUMNS = 7
        private const val ROWS = 3
        /**
         * Cells are compared to this string, so an emoji entry equal to it would also act as
         * delete.
         */
        private const val DELETE = "delete"
    }
}
