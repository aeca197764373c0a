/*
 * Bottom comment input dialog that switches between the soft keyboard and an emoji panel. The send
 * button hands non-empty text to onSendCommentListener. When the comment being answered has a uid,
 * the hint changes to a reply to that user's nickname. The panel switching helper is set up on the
 * first show, and its listener keeps the emotion button's selected state in step with whatever is
 * open, closing the dialog once nothing is.
 */
package com.raldato.plan.ui.dialog

import android.app.Activity
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import com.raldato.plan.R
import com.raldato.plan.data.bean.RecordComment
import com.raldato.plan.data.state.UserState
import com.raldato.plan.ui.emotion.EmotionPagerView
import com.raldato.plan.ui.emotion.Emotions
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.DisplayUtils
import com.effective.android.base.util.KeyboardUtils
import com.effective.android.base.util.safeSubscribeBy
import com.effective.android.panel.PanelSwitchHelper
import com.effective.android.panel.interfaces.listener.OnPanelChangeListener
import com.effective.android.panel.view.panel.IPanelView
import com.effective.android.panel.view.panel.PanelView
import com.effective.android.panel.window.PanelDialog
import kotlinx.android.synthetic.main.dialog_comment_input_layout_v2.*

class CommentInputDialogV2(val activity: Activity, comment: RecordComment?) :
    PanelDialog(activity), DialogInterface.OnKeyListener {

    // Exposed both as a public field and through a setter; it receives the text exactly as typed,
    // without trimming.
    @JvmField
    var onSendCommentListener: ((String) -> Unit)? = null
    fun setOnSendCommentListener(v: ((String) -> Unit)?) { onSendCommentListener = v }

    init {
        this.setOnKeyListener(this)

        tv_send.setOnClickListener {
            val s = et_content.text?.toString()
            // Null or empty input only shows a toast; text made only of whitespace still passes.
            if (s.isNullOrEmpty()) {
                ToastUtils.show(activity, ContextProvider.getGlobalApplication().getString(R.string.please_enter_content))
            } else {
                KeyboardUtils.hideSoftInput(et_content)
                // The text is read into s before the field is cleared, so the listener still gets
                // it.
                et_content.setText("")
                onSendCommentListener?.invoke(s)
                b?.resetState()
            }
        }

        if (comment?.uid != null) {
            // The user is loaded on the io thread and the hint is set on the main thread.
            UserState.loadUser(comment.uid!!)
                .compose(RxSchedulers.flowableIoToMain())
                .safeSubscribeBy {
                    et_content.hint = ContextProvider.getGlobalApplication().getString(R.string.reply_it_nickname_, it.nickname)
                }
        }
    }

    override val dialogLayout: Int
        get() = R.layout.dialog_comment_input_layout_v2

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only the ACTION_UP of the back key is consumed, which closes the dialog; other keys
        // return false and go to default handling.
        return if (event?.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss()
            true
        } else {
            false
        }
    }

    override fun show() {
        // The helper needs the activity window and rootView and is built on the first show only;
        // later shows reuse it.
        if (b == null) {
            b = PanelSwitchHelper.Builder(activity.window, rootView)
                .addPanelChangeListener(object : OnPanelChangeListener {
                    override fun onKeyboard() {
                        rootView.findViewById<View>(R.id.emotion_btn).isSelected = false
                    }

                    override fun onNone() {
                        rootView.findViewById<View>(R.id.emotion_btn).isSelected = false
                        // When neither the keyboard nor any panel is open, the whole dialog
                        // closes.
                        dismiss()
                    }

                    override fun onPanel(panel: IPanelView?) {
                        if (panel != null && panel is PanelView) {
                            rootView.findViewById<View>(R.id.emotion_btn).isSelected = panel.id == R.id.panel_emotion
                        }
                    }

                    override fun onPanelSizeChange(
                        panel: IPanelView?,
                        portrait: Boolean,
                        oldWidth: Int,
                        oldHeight: Int,
                        width: Int,
                        height: Int
                    ) {
                        if (panel is PanelView) {
                            // The emoji pages are rebuilt at each size change of the emotion
                            // panel, using a height 30 dp shorter than the panel's, converted to
                            // pixels; at a density of 3, a panel 600 px tall gives 510 px.
                            if (panel.getId() == R.id.panel_emotion) {
                                (rootView.findViewById<View>(R.id.view_pager) as EmotionPagerView)
                                    .buildEmotionViews(
                                        findViewById(R.id.view_panel_emotion_indicator),
                                        findViewById(R.id.et_content),
                                        Emotions.getEmotions(),
                                        width,
                                        height - DisplayUtils.dip2px(context, 30f)
                                    )
                            }
                        }
                    }
                })
                .build(true)
        }
        super.show()
    }
}
