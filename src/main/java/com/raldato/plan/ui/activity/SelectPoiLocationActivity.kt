/*
 * Lets the user pick a nearby point of interest, or choose not to show a location, and returns the
 * choice to the calling activity. onCreate sets up the list with a fixed first entry for not
 * showing a location, marks any preselected PoiLocation, and starts location updates through
 * LbsManager. Each location result triggers a POI search whose results are appended to the
 * adapter. Tapping a row finishes with RESULT_OK and carries the PoiLocation under RESULT_SELECT,
 * except for row 0, which returns no extra. LocationHolder decides where the check mark goes by
 * comparing each row with the adapter's preSelect.
 */
package com.raldato.plan.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.raldato.plan.PlanLogger
import com.raldato.plan.R
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.service.log.data.GeoSearchResult
import com.raldato.plan.ui.adapter.BaseAdapter
import com.raldato.plan.ui.common.CommonActivity
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.view.dialog.LoadingMaker
import com.effective.android.geo.LbsManager
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationResult
import kotlinx.android.synthetic.main.activity_select_poi_location.*
import kotlinx.android.synthetic.main.item_poi_location.view.*
import java.io.Serializable

class SelectPoiLocationActivity : CommonActivity() {

    /**
     * Index 0 of dataList is the entry for not showing a location, added in onCreate; search
     * results are appended after it.
     */
    var adapter = LocationAdapter()

    var currentPage = 1

    /**
     * Shows a loading indicator until the callback arrives. When pois is non-empty, the list first
     * gets one province·city·district entry, using that same text as both title and content, with
     * empty strings for missing parts. For example, province A, no city and district C gives
     * "A··C". One entry per POI follows. Each call appends to the existing list instead of
     * replacing it.
     */
    private fun onPoiSearch(latitude: String, longitude: String) {
        LoadingMaker.showLoading(this)
        PlanLogger.debugLog("LbsManager", " latitude:$latitude longitude:$longitude")
        LbsManager.poiSearch(latitude, longitude, HomeState.operationConfig.geoToken, object : LbsManager.PoiResultListener{

            override fun result(success: Boolean, result: GeoSearchResult?) {
                LoadingMaker.hideLoading()
                if(result != null && success) {
                    val pois = result.data?.pois
                    val defaultList = arrayListOf<PoiLocation>()
                    if(pois != null) {
                        if(pois.isNotEmpty()) {
                            // 首项为 省·市·区
                            val addressComponent = result.data?.addressComponent
                            val defaultSelect = "${addressComponent?.province ?: ""}·${addressComponent?.city ?: ""}·${addressComponent?.district ?: ""}"
                            defaultList.add(PoiLocation(defaultSelect, defaultSelect))
                        }
                        for( poi in pois) {
                            defaultList.add(PoiLocation(poi.name, poi.address))
                        }
                    }
                    adapter.dataList.addAll(defaultList)
                    adapter.notifyDataSetChanged()
                } else {
                    // On failure or a null result the list is left unchanged.
                    ToastUtils.show(this@SelectPoiLocationActivity,"获取位置信息失败")
                }

            }

        })
    }

    companion object {
        /**
         * 0b111 is 7; callers match this code in onActivityResult.
         */
        const val REQUEST_CODE = 0b111
        const val REQUEST_PRESELECT = "request_preselect"
        const val RESULT_SELECT = "result_select"
        fun start(context: Activity, poiLocation: PoiLocation?) {
            val intent = Intent(context, SelectPoiLocationActivity::class.java)
            if(poiLocation != null)
                // With no preselect, the holder checks row 0 instead.
                intent.putExtra(REQUEST_PRESELECT, poiLocation)
            context.startActivityForResult(intent,REQUEST_CODE)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_select_poi_location
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rv_location.layoutManager = LinearLayoutManager(this)
        rv_location.adapter = adapter

        val preSelect = intent.getSerializableExtra(REQUEST_PRESELECT)
        // The preselect is set before any rows are bound, so the first bind already shows the
        // right check mark.
        if(preSelect is PoiLocation ) {
            adapter.preSelect = preSelect
        }
        title_bar.setLeftIconClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        // This entry has only a title and no content, so the holder shows it in the single-line
        // layout.
        adapter.dataList.add(PoiLocation(ContextProvider.getGlobalApplication().getString(R.string.selectpoilocationactivity_do_not_show_location)))

        adapter.clickListener = object : BaseAdapter.OnItemClickListener<PoiLocation> {
            override fun click(position: Int, data: PoiLocation) {
                val intent = Intent()
                // Row 0 returns RESULT_OK with no RESULT_SELECT extra, which tells the caller that
                // no location was chosen.
                if(position != 0 ) {
                    intent.putExtra(RESULT_SELECT, data)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        LbsManager.start(this, object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                val locations = locationResult.hwLocationList
                // Only the first location of each result is searched; empty lists are ignored.
                if (locations.isNotEmpty()) {
                    val location = locations.first()
                    onPoiSearch(location.latitude.toString(), location.longitude.toString())
                }
            }

        })

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * A null content marks a single-line row in which the title stands alone.
     */
    class PoiLocation(var title: String? = null, var content: String? = null) : Serializable

    class LocationAdapter : BaseAdapter<LocationHolder, SelectPoiLocationActivity.PoiLocation>() {

        /**
         * Set from the launching intent and read by LocationHolder through its adapter.
         */
        var preSelect : PoiLocation? = null

        override fun getViewHolderLayoutRes(viewType: Int) = R.layout.item_poi_location

        /**
         * Returns the holder class rather than an instance.
         */
        override fun createViewHolder(viewType: Int) = LocationHolder::class
    }

    class LocationHolder(itemView: View) : com.raldato.plan.ui.viewholder.BaseViewHolder<PoiLocation>(itemView) {
        override fun bindData(data: PoiLocation) {
            super.bindData(data)
            // A row with content fills the title/content pair and blanks the single line;
            // otherwise it does the reverse, so recycled views keep no stale text.
            if (data.content != null) {
                itemView.tv_twins_content.text = data.content
                itemView.tv_single.text = ""
                itemView.tv_twins_title.text = data.title
            } else {
                itemView.tv_single.text = data.title
                itemView.tv_twins_title.text = ""
                itemView.tv_twins_content.text = ""
            }
            // The check mark is reset first because holders are recycled. With no preselect, only
            // position 0 is checked. Otherwise a row is checked when its title matches and its
            // content matches, with two null contents counting as a match.
            itemView.iv_check.visibility = View.GONE
            val preSelect = (adapter as? LocationAdapter)?.preSelect
            if(preSelect == null) {
                if (layoutPosition == 0) {
                    itemView.iv_check.visibility = View.VISIBLE
                }
            } else if (TextUtils.equals(preSelect.title, data.title) &&
                    ((preSelect.content == null && data.content == null) || TextUtils.equals(preSelect.content, data.content))) {
                itemView.iv_check.visibility = View.VISIBLE
            }
        }
    }

}
