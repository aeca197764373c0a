package com.raldato.plan.ad

/**
 * 广告平台公共常量。
 */
object AmpsConstants {
    /** 应用 appId：SDK 初始化时使用。 */
    const val APP_ID: String = "YOUR_AMPS_APP_ID"

    /** 默认开屏位 spaceId。 */
    const val DEFAULT_SPLASH_SPACE_ID: String = "YOUR_SPLASH_SPACE_ID"

    /** 默认信息流位 spaceId。 */
    const val DEFAULT_FEED_SPACE_ID: String = "YOUR_FEED_SPACE_ID"
}
