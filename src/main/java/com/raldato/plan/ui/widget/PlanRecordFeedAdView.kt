/*
 * Shows one feed advertisement as a row in a plan-record timeline. The constructor lays down a
 * fixed start spacer and a thin vertical line. Each bindData call discards the previous ad
 * container, rebuilds it through rebuildAdRoot, and then fills texts and media. It then hands the
 * root, media and clickable views to the ad's bind. The "广告" badge opens a bottom menu, or a close
 * confirmation when no FragmentActivity is available. Closing records the close with
 * FeedAdFrequency before calling the caller's onClose, and a report runs as one subscription that
 * is disposed when a newer report starts or the view detaches.
 */
package com.raldato.plan.ui.widget

import android.app.Activity
import android.content.Context
import android.graphics.Outline
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.ad.FeedAdData
import com.raldato.plan.ad.FeedAdFrequency
import com.raldato.plan.data.Repository
import com.raldato.plan.ui.activity.MemberDetailActivity
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.raldato.plan.ui.dialog.FeedAdMenuSheetDialog
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.dp

import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

class PlanRecordFeedAdView @JvmOverloads constructor(
    context: Context
) : RelativeLayout(context) {

    /**
     * Its 64dp width matches the 64dp start padding of the content column, so both mark the same
     * left gutter that holds the timeline.
     */
    private val dateSpacer = View(context)
    /**
     * This is a 1dp line placed 43dp from the start, inset 8dp top and bottom. It is added before
     * the ad root, so it comes first in drawing order.
     */
    private val timeLine = View(context)
    /**
     * These view fields stay null until rebuildAdRoot creates them, and every bindData replaces
     * them. bindData stops early if ivAdIcon is still null.
     */
    private var ivAdIcon: ImageView? = null
    private var tvAdSource: TextView? = null
    private var tvAdBadge: TextView? = null
    private var tvAdTitle: TextView? = null
    private var tvAdDesc: TextView? = null
    private var tvAdAction: TextView? = null
    private var adMediaContainer: FrameLayout? = null
    private var adRootContainer: FrameLayout? = null
    /**
     * This holds the ad from the latest bindData. reportAd reads it when the confirmation is
     * accepted.
     */
    private var currentAd: FeedAdData? = null
    /**
     * This is the only report subscription kept. It is disposed before a new report starts and on
     * detach, so a stale request cannot toast.
     */
    private var reportDisposable: Disposable? = null

    init {
        // The video corner mask uses this same white, so masked corners blend into the row.
        setBackgroundColor(0xFFFFFFFF.toInt())
        dateSpacer.id = View.generateViewId()
        addView(dateSpacer, LayoutParams(64.dp, 1.dp).apply {
            addRule(ALIGN_PARENT_START)
            addRule(ALIGN_PARENT_TOP)
        })

        timeLine.setBackgroundColor(0x1A000000)
        addView(timeLine, LayoutParams(1.dp, LayoutParams.MATCH_PARENT).apply {
            marginStart = 43.dp
            topMargin = 8.dp
            bottomMargin = 8.dp
        })
    }

    /**
     * 将三图广告中的图片平均横向铺满展示容器。
     */
    private fun buildThreeImagesView(urls: List<String>): View {
        // Each image gets width 0 with weight 1, so the images share the width equally. For
        // example, a 300dp row with two 4dp gaps gives each image about 97.3dp.
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            urls.forEachIndexed { index, url ->
                addView(ImageView(context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f).apply {
                    // Only images after the first get a start gap, so the row has no leading
                    // margin.
                    if (index != 0) {
                        marginStart = 4.dp
                    }
                })
                // getChildAt(index) matches because each ImageView was added just above. A blank
                // URL leaves its slot empty but still takes up width.
                if (url.isNotBlank()) {
                    ImageLoadUtils.loadImage(getChildAt(index) as ImageView, url)
                }
            }
        }
    }

    /**
     * 行动按钮文案为空或长度不为 4 时，回退为“查看详情”。
     */
    private fun pickActionText(ad: FeedAdData): String {
        // Null, blank and any length other than 4 all fall back. For example, "立即下载" is kept,
        // while "下载" or "立即免费下载" become "查看详情".
        return ad.actionText
            ?.takeIf { it.isNotBlank() }
            ?.takeIf { it.length == 4 }
            ?: "查看详情"
    }

    /**
     * 取标题和描述中最短的非空文案作为来源文案；都为空或超过 10 个字时回退到“推广”。
     */
    private fun pickAdSourceText(ad: FeedAdData): String {
        // For example, a 12-character title and the 4-character desc "冰爽一夏" give "冰爽一夏". If the
        // shortest text is 11 characters, the result is "推广". On a tie, minByOrNull keeps the
        // title because it comes first.
        return listOfNotNull(ad.title, ad.desc)
            .filter { it.isNotBlank() }
            .minByOrNull { it.length }
            ?.takeIf { it.length <= 10 }
            ?: "推广"
    }

    /**
     * 重新创建广告根容器，以及其中的图标、来源、标记、标题、描述、素材和行动按钮视图。
     */
    private fun rebuildAdRoot(ad: FeedAdData) {
        // Removing the old root first keeps only one ad container in this layout per bind. The
        // other view fields are reassigned further down.
        adRootContainer?.let { removeView(it) }
        tvAdAction = null
        val rootContainer = ad.createRootContainer(context).apply {
            id = View.generateViewId()
        }
        adRootContainer = rootContainer
        addView(rootContainer, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(ALIGN_PARENT_TOP)
            addRule(ALIGN_PARENT_START)
            marginStart = 0
            marginEnd = 0
            topMargin = 0
        })

        val contentRow = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The 64dp start padding puts the text to the right of the timeline, which sits at
            // 43dp.
            setPadding(64.dp, 6.dp, 17.dp, 8.dp)
            rootContainer.addView(
                this,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            )
        }

        val headerRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            contentRow.addView(
                this,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            )
        }

        ivAdIcon = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            headerRow.addView(this, LinearLayout.LayoutParams(28.dp, 28.dp))
        }

        tvAdSource = TextView(context).apply {
            setTextColor(0xFF999999.toInt())
            textSize = 14f
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            // With weight 1 and width 0, the source text takes the remaining width and pushes the
            // badge to the end of the header.
            headerRow.addView(this, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                marginStart = 4.dp
                marginEnd = 6.dp
            })
        }

        tvAdBadge = TextView(context).apply {
            setTextColor(0xFF999999.toInt())
            textSize = 10f
            gravity = android.view.Gravity.CENTER
            setBackgroundResource(R.drawable.sh_like_comment_bg)
            includeFontPadding = false
            setPadding(8.dp, 0, 6.dp, 0)
            compoundDrawablePadding = 2.dp
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_line, 0)
            headerRow.addView(this, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                20.dp
            ))
        }

        tvAdTitle = TextView(context).apply {
            setTextColor(0xFF000000.toInt())
            textSize = 14f
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            contentRow.addView(this, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = 4.dp })
        }

        tvAdDesc = TextView(context).apply {
            setTextColor(0xFF333333.toInt())
            textSize = 14f
            maxLines = 3
            ellipsize = TextUtils.TruncateAt.END
            contentRow.addView(this, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = 4.dp })
        }

        // A video is wrapped in a plain FrameLayout. Anything else is clipped by
        // RoundRectClipFrameLayout with the same 4dp radius.
        adMediaContainer = ad.createMediaContainer(context)
        val adCornerRadius = 4.dp.toFloat()
        val mediaContainer: ViewGroup =
            if (ad.isVideo) FrameLayout(context) else RoundRectClipFrameLayout(context, adCornerRadius)
        mediaContainer.addView(adMediaContainer, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))

        // 视频素材不做裁剪，改为在上方覆盖圆角遮罩
        if (ad.isVideo) {
            // The mask is added after the media, so it draws on top of the media.
            mediaContainer.addView(
                CornerMaskView(context, adCornerRadius, 0xFFFFFFFF.toInt()),
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
        }

        // The height depends only on isThreeImages. It does not check whether bindData later finds
        // at least three URLs.
        val mediaHeight = if (ad.isThreeImages) 108.dp else 185.dp
        contentRow.addView(mediaContainer, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            mediaHeight
        ).apply { topMargin = 8.dp })

        tvAdAction = TextView(context).apply {
            setTextColor(0xFF605EFF.toInt())
            textSize = 14f
            gravity = android.view.Gravity.CENTER
            includeFontPadding = false
            setPadding(14.dp, 0, 14.dp, 0)
            setBackgroundResource(R.drawable.sh_like_comment_bg)
            // A tap on the button is forwarded to the root container, so both trigger the same
            // click handling.
            setOnClickListener { adRootContainer?.performClick() }
            contentRow.addView(this, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                28.dp
            ).apply {
                topMargin = 8.dp
                bottomMargin = 4.dp
            })
        }
    }

    /**
     * 举报当前广告，举报内容为非空的标题和描述，以分号连接。
     */
    private fun reportAd() {
        // This does nothing if no ad has been bound.
        val ad = currentAd ?: return
        reportDisposable?.dispose()
        // For example, title "A" with a blank desc gives "A", and both present gives "A;B". When
        // neither is present, "无标题和描述" is sent.
        val suggestion = listOfNotNull(
            ad.title?.takeIf { it.isNotBlank() },
            ad.desc?.takeIf { it.isNotBlank() }
        ).joinToString(";").ifBlank { "无标题和描述" }
        // The flowable is moved to IO and back to main, so toasts run on the main thread. Each
        // emitted value shows a success or failure toast.
        reportDisposable = Repository.get()
            .report(3, ad.id, suggestion)
            .compose(RxSchedulers.flowableIoToMain())
            .subscribeBy(
                onNext = { success ->
                    ToastUtils.show(context, if (success) "举报成功" else "举报失败，请稍后尝试")
                },
                onError = {
                    ToastUtils.show(context, "举报失败，请检查网络状态")
                }
            )
    }

    private fun showAdMenu(activity: Activity?, onClose: () -> Unit) {
        // The bottom sheet needs supportFragmentManager, which only a FragmentActivity provides.
        val fragmentActivity = activity as? FragmentActivity
        // 无法弹出底部菜单时，直接确认关闭
        if (fragmentActivity == null) {
            showCloseConfirmDialog(onClose)
            return
        }
        // The callbacks are passed by position as close, report (through a confirmation dialog),
        // and member detail. Their order must match what FeedAdMenuSheetDialog.show expects.
        FeedAdMenuSheetDialog.show(
            fragmentActivity.supportFragmentManager,
            { onClose() },
            { showReportConfirmDialog() },
            { MemberDetailActivity.start(context) }
        )
    }

    private fun showCloseConfirmDialog(onClose: () -> Unit) {
        DefaultAlertDialog(
            context,
            "确认关闭广告吗"
        ).apply {
            // Only the right button closes the ad. Dismissing the dialog any other way leaves it
            // shown.
            setRightClickListener {
                onClose()
            }
        }.show()
    }

    private fun showReportConfirmDialog() {
        DefaultAlertDialog(
            context,
            "确认举报此广告吗",
            "我们将记录您的反馈"
        ).apply {
            setRightClickListener {
                reportAd()
            }
        }.show()
    }

    /**
     * Disposing here stops a pending report from toasting after the row leaves the window.
     */
    override fun onDetachedFromWindow() {
        reportDisposable?.dispose()
        reportDisposable = null
        super.onDetachedFromWindow()
    }

    /**
     * Because rebuildAdRoot runs first, every call starts from a fresh view tree. No view state
     * from the previous ad carries over.
     */
    fun bindData(ad: FeedAdData, activity: Activity?, onClose: () -> Unit) {
        currentAd = ad
        rebuildAdRoot(ad)

        // Every close path goes through this lambda, so the close is always recorded before the
        // caller removes the row.
        val closeWithCooldown = {
            FeedAdFrequency.recordClose(context.applicationContext)
            onClose()
        }

        // The icon falls back from iconUrl to adSourceLogoUrl and then to the built-in default.
        val iconUrl = ad.iconUrl
            ?: ad.adSourceLogoUrl
            ?: DEFAULT_AD_ICON_URL
        // An early return here also skips texts, media and ad.bind.
        val iconView = ivAdIcon ?: return
        ImageLoadUtils.circle(iconView, iconUrl)
        tvAdSource?.text = pickAdSourceText(ad)
        tvAdBadge?.text = "广告"
        tvAdBadge?.setOnClickListener {
            showAdMenu(activity, closeWithCooldown)
        }

        tvAdTitle?.text = ad.title
        // Null and blank titles are both hidden, which keeps blank space out of the layout. The
        // desc below follows the same rule.
        tvAdTitle?.visibility = if (ad.title.isNullOrBlank()) View.GONE else View.VISIBLE
        tvAdDesc?.text = ad.desc
        tvAdDesc?.visibility = if (ad.desc.isNullOrBlank()) View.GONE else View.VISIBLE
        tvAdAction?.text = pickActionText(ad)

        // Clearing the container drops any children it already holds before new media is added.
        adMediaContainer?.removeAllViews()
        if (!ad.isVideo) {
            // Three images are shown only when the flag is set and at least three URLs exist, and
            // any extra URLs are ignored. A three-image ad with fewer URLs falls through to a
            // single image.
            if (ad.isThreeImages && ad.imageUrls.size >= 3) {
                adMediaContainer?.addView(
                    buildThreeImagesView(ad.imageUrls.take(3)),
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
            } else {
                // The main image is preferred, with the first URL as a fallback. With neither, the
                // view is still added but set to GONE.
                val imageUrl = ad.mainImageUrl ?: ad.imageUrls.firstOrNull()
                val adCornerRadius = 4.dp.toFloat()
                ImageView(context).apply {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    adjustViewBounds = true
                    // 没有图片地址时隐藏
                    visibility = if (imageUrl.isNullOrBlank()) View.GONE else View.VISIBLE
                    // 对 ImageView 自身做 4dp 圆角裁剪
                    outlineProvider = object : ViewOutlineProvider() {
                        override fun getOutline(view: View, outline: Outline) {
                            // The outline is rebuilt from the current size, so the 4dp corners
                            // follow any resize.
                            outline.setRoundRect(0, 0, view.width, view.height, adCornerRadius)
                        }
                    }
                    clipToOutline = true
                    // This logs the laid-out size against the drawable's intrinsic size. It prints
                    // -1 when no drawable is loaded yet.
                    addOnLayoutChangeListener { view, left, top, right, bottom, _, _, _, _ ->
                        val imageView = view as ImageView
                        val drawable = imageView.drawable
                        Log.d(
                            "PlanRecordFeedAdView",
                            "image laid out viewW=${right - left} viewH=${bottom - top} drawableW=${drawable?.intrinsicWidth ?: -1} drawableH=${drawable?.intrinsicHeight ?: -1} url=${imageUrl}"
                        )
                    }
                    // WRAP_CONTENT width combined with adjustViewBounds and FIT_CENTER lets the
                    // width follow the image's aspect ratio at full height.
                    adMediaContainer?.addView(this, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    ))
                    if (!imageUrl.isNullOrBlank()) {
                        ImageLoadUtils.loadImage(this, imageUrl)
                    }
                }
            }
        }

        val clickRoot = adRootContainer
        val mediaRoot = adMediaContainer
        // Without an activity, the ad is still drawn but ad.bind is never called.
        if (activity != null && clickRoot != null && mediaRoot != null) {
            // The root, action button and media are all passed as action views. The separate list
            // passes only the action button and media container.
            val actionViews = listOfNotNull(
                clickRoot,
                tvAdAction,
                mediaRoot
            )
            ad.bind(
                activity,
                clickRoot,
                mediaRoot,
                actionViews,
                listOfNotNull(tvAdAction, adMediaContainer),
                closeWithCooldown
            )
        }
    }

    private companion object {
        /**
         * This is the last fallback in the icon URL chain in bindData.
         */
        private const val DEFAULT_AD_ICON_URL = "http://ok.166.net/reunionpub/999_20210803_17b0b3a5425953849.png"
    }
}
