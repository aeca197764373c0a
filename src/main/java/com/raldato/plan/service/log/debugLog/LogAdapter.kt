/*
 * Holds its own copy of the entries passed to setData and draws each one with the platform's
 * two-line list item layout. Rows handed back as convertView are reused instead of being inflated
 * again.
 */
package com.raldato.plan.service.log.debugLog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.raldato.plan.service.log.LogData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One row per log entry: the body, then its time and status.
 */
class LogAdapter(private val context: Context) : BaseAdapter() {

    private val data = ArrayList<LogData>()
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * Copies the entries rather than keeping the caller's list; null simply empties the adapter.
     */
    fun setData(list: List<LogData>?) {
        data.clear()
        list?.let { data.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getCount() = data.size

    override fun getItem(position: Int) = data[position]

    /**
     * Ids are just positions, so an id is not tied to an entry across setData calls.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)
        val item = data[position]
        view.findViewById<TextView>(android.R.id.text1).text = item.body
        // msgKey is taken as epoch milliseconds and shown using the device's default locale and
        // time zone.
        view.findViewById<TextView>(android.R.id.text2).text = "${format.format(Date(item.msgKey))}  status=${item.status}"
        return view
    }
}
