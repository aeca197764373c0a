package com.raldato.plan.ad

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout

/**
 * 广告素材接口——feed 模块和 serviceAd 模块的边界。
 *
 * serviceAd 把具体 SDK 的广告数据适配成这个接口，feed 只跟这个接口打交道。
 */
interface FeedAdData {
    val id: String
    val ecpm: Int
    /**
     * The text fields may be null, while imageUrls is never null but may be empty. Layouts must
     * handle both cases.
     */
    val title: String?
    val desc: String?
    val actionText: String?
    val iconUrl: String?
    val imageUrls: List<String>
    /**
     * The source label and its logo are optional, and either may be missing.
     */
    val adSource: String?
    val adSourceLogoUrl: String?
    /** 视频广告返回 true。 */
    val isVideo: Boolean

    /** 三图广告返回 true。 */
    val isThreeImages: Boolean

    /** 单图 / 视频广告的主图 / 视频封面 URL。 */
    val mainImageUrl: String?

    /** 创建媒体容器（视频广告用）。 */
    fun createMediaContainer(context: Context): FrameLayout

    /** 创建承载广告渲染的根容器。 */
    fun createRootContainer(context: Context): FrameLayout

    /**
     * 把广告素材绑定到 feed 布局容器中。
     *
     * @param activity feed 宿主 Activity
     * @param rootContainer 广告根容器
     * @param mediaContainer 媒体容器
     * @param clickViews 期望广告 SDK 设为可点击的区域（标题 / 描述 / CTA）
     * @param creativeViews 广告创意视图（主图 / 视频）
     * @param onClose 用户点关闭时的回调
     */
    fun bind(
        activity: Activity,
        rootContainer: FrameLayout,
        mediaContainer: FrameLayout,
        clickViews: List<View>,
        creativeViews: List<View>,
        onClose: () -> Unit,
    )

    fun resume()
    fun pause()
    fun destroy()
}
