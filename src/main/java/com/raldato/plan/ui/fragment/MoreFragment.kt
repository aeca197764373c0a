/*
 * Builds the "more" screen: once the view exists, it sets which items are visible, observes
 * headwear and luck data, wires every click, and fills in the logged-in user's avatar and nickname
 * before registering for EventBus. The nickname, avatar, VIP styling and the red dot on the fun
 * item are each updated from several places: LiveData observers, a skin-change listener, activity
 * results and purchase events. The red dot's state is read from a stored setting at startup and
 * written back as "yes" when the item is clicked. The EventBus and skin listeners added during
 * setup are removed in onDestroyView.
 */
package com.raldato.plan.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieAnimationView
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.PlanLogger
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.event.PurChaseEvent
import com.raldato.plan.data.state.HeadwearState
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.data.state.UserState
import com.raldato.plan.ui.activity.AwesomeFunActivity
import com.raldato.plan.ui.activity.JoinWexinActivity
import com.raldato.plan.ui.activity.MemberDetailActivity
import com.raldato.plan.ui.activity.MyDayRecordsActivity
import com.raldato.plan.ui.activity.PlanClosedActivity
import com.raldato.plan.ui.activity.PlanDetailActivity
import com.raldato.plan.ui.activity.SettingActivity
import com.raldato.plan.ui.activity.SupervisorServiceActivity
import com.raldato.plan.ui.dialog.CommonTipDialog
import com.raldato.plan.ui.widget.HeadwearView
import com.raldato.plan.ui.widget.MoreItemVIew
import com.raldato.plan.utils.MarketUtils
import com.raldato.plan.utils.SkinUtils
import com.raldato.plan.utils.VipUtils
import com.effective.android.base.BuildConfigHelper
import com.effective.android.base.ContextProvider
import com.effective.android.base.fragment.BaseFragment
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.ChannelUtils
import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.view.roundimage.RoundedImageView
import com.effective.android.base.view.skin.SkinlessTextView
import com.effective.android.service.account.UserInfoEntity
import com.effective.android.service.skin.Skin
import com.effective.android.service.skin.SkinChangeListener
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MoreFragment : BaseFragment() {

    companion object {
        const val TAG = "MoreFragment"
        /**
         * onActivityResult compares against this code to clear the fun item's red dot, whatever
         * the result code.
         */
        const val REQUEST_NEW_FUN = 1
    }

    /**
     * Lazy, so HeadwearState.get() runs on first use in initViewModel.
     */
    private val headwearState by lazy {
        HeadwearState.get()
    }

    override fun getLayoutRes(): Int = R.layout.fragment_more_layout

    @SuppressLint("CheckResult")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initViewModel()
        initListener()
        initUserInfo()

        EventbusUtils.register(this)
    }

    private fun initUserInfo() {
        // The user info is fetched before the login check; setUserInfoForLogin returns early on a
        // null user or empty id.
        val userInfo = Sdks.account.getUserInfo()
        if (Sdks.account.isLogin()) {
            setUserInfoForLogin(userInfo)
        }

        val avatar = requireView().findViewById<RoundedImageView>(R.id.avatar)
        // The avatar and the nickname text both open the account's user info screen.
        avatar.setOnClickListener {
            Sdks.account.goUserInfo(this@MoreFragment)
        }

        val tvLoginOrNick = requireView().findViewById<SkinlessTextView>(R.id.tv_login_or_nick)
        tvLoginOrNick.setOnClickListener {
            Sdks.account.goUserInfo(this@MoreFragment)
        }

        VipUtils.checkUserInfoIfNeed(context)
    }

    private fun initView() {
        // context!! throws if the fragment is detached; the like item is hidden only when the
        // channel equals the default channel name, otherwise its click opens the market for that
        // channel.
        val channel = ChannelUtils.getApkChannel(context!!)
        val itemLike = requireView().findViewById<MoreItemVIew>(R.id.item_like)
        itemLike.visibility =
            if (TextUtils.equals(channel, ChannelUtils.defaultChannelName)) View.GONE else View.VISIBLE
        itemLike.setOnClickListener { MarketUtils.gotoMarket(context, channel) }

        val tvVipPurchase = requireView().findViewById<TextView>(R.id.tv_vip_purchase)
        // The VIP purchase entry is shown or hidden purely by the operation config's purchaseEntry
        // flag.
        if (HomeState.getOperationConfig().purchaseEntry) {
            tvVipPurchase.visibility = View.VISIBLE
        } else {
            tvVipPurchase.visibility = View.GONE
        }
        if (BuildConfigHelper.isOverSea()) {
            requireView().findViewById<MoreItemVIew>(R.id.item_weixin).visibility = View.GONE
        }
        // The supervisor item is hidden in every build, even though initListener still gives it a
        // click handler.
        requireView().findViewById<MoreItemVIew>(R.id.item_supervisor).visibility = View.GONE
    }

    private fun initViewModel() {
        // initData and sync run before the observers are attached, so the first emission reflects
        // the synced state.
        headwearState.initData()
        headwearState.sync()
        headwearState.headwearLd().observe(viewLifecycleOwner, Observer {
            // With no headwear the image becomes INVISIBLE and keeps its space, while the title
            // text is GONE.
            if (it == null) {
                requireView().findViewById<ImageView>(R.id.iv_headwear).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_headwear).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_headwear).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_headwear).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_headwear).text = it.title
                // resIndex indexes getResList() directly; an index outside that list throws.
                requireView().findViewById<ImageView>(R.id.iv_headwear)
                    .setImageResource(headwearState.getResList()[it.resIndex])
            }
        })

        headwearState.luckLd().observe(viewLifecycleOwner, Observer {
            val headwearView = requireView().findViewById<HeadwearView>(R.id.headwear_view)
            headwearView.setLuckValue(it)
        })

        // The setting is read on an IO thread and delivered on the main thread; any value other
        // than "yes" shows the red dot, and read errors are only printed.
        Repository.get().loadSettingRx("show_new_fun_red_dot_1.8.22")
            .compose(RxSchedulers.flowableIoToMain())
            .subscribeBy(onError = {
                it.printStackTrace()
            }) {
                if (!TextUtils.equals(it, "yes")) {
                    //没有展示过
                    requireView().findViewById<MoreItemVIew>(R.id.item_666_fun).showRedDot(true)
                } else {
                    requireView().findViewById<MoreItemVIew>(R.id.item_666_fun).showRedDot(false)
                }
            }
    }

    fun initListener() {
        requireView().findViewById<MoreItemVIew>(R.id.item_more_my_day).setOnClickListener {
            MyDayRecordsActivity.start(context!!)
        }

        requireView().findViewById<MoreItemVIew>(R.id.item_feedback).setOnClickListener {
            // Feedback opens the plan from the operation config's publicplan when it is non-empty,
            // otherwise a fixed plan id chosen by whether the build is overseas; both use type 4.
            if (!TextUtils.isEmpty(HomeState.getOperationConfig().publicplan)) {
                val planInfo = PlanInfo()
                planInfo.planId = HomeState.getOperationConfig().publicplan
                planInfo.type = 4
                PlanDetailActivity.start(context, planInfo)
            } else {
                val planInfo = PlanInfo()
                planInfo.planId =
                    if (BuildConfigHelper.isOverSea()) "669afd96fc238292-aa71fd8e44c2e7bf" else "072bc269ebee037ec485-dc19508fe684e516"
                planInfo.type = 4
                PlanDetailActivity.start(context, planInfo)
            }
        }

        requireView().findViewById<MoreItemVIew>(R.id.item_setting).setOnClickListener {
            SettingActivity.start(context!!)
        }

        requireView().findViewById<TextView>(R.id.tv_vip_purchase).setOnClickListener {
            // Logs the premium detail event with "1" before opening the member detail screen.
            PlanLogger.vPremiumDetail("1")
            MemberDetailActivity.start(requireContext())
        }

        requireView().findViewById<MoreItemVIew>(R.id.item_weixin).setOnClickListener {
            val vip = Sdks.account.isVip()
            // If the fragment has no activity, the click returns without starting anything.
            JoinWexinActivity.start(activity ?: return@setOnClickListener)
        }

        requireView().findViewById<MoreItemVIew>(R.id.item_666_fun).setOnClickListener {
            AwesomeFunActivity.start(this)
            // The setting is marked "yes" on an IO thread with an empty success callback; the
            // visible dot is cleared only when a REQUEST_NEW_FUN result arrives in
            // onActivityResult.
            Repository.get().updateSetting("show_new_fun_red_dot_1.8.22", "yes").subscribeOn(Schedulers.io())
                .subscribeBy(onError = {
                    it.printStackTrace()
                }) {

                }
        }

        requireView().findViewById<MoreItemVIew>(R.id.item_plan_closed).setOnClickListener {
            PlanClosedActivity.start(context)
        }
        requireView().findViewById<MoreItemVIew>(R.id.item_supervisor).setOnClickListener {
            SupervisorServiceActivity.start(context)
        }
        requireView().findViewById<HeadwearView>(R.id.headwear_view).setOnClickListener {
            CommonTipDialog(
                requireContext(),
                R.drawable.ic_headwear_star_big, R.string.luck_value, R.string.luck_value_introduction
            ).show()
        }

        // VIP styling has two sources: VipUtils LiveData, where a null value counts as non-VIP,
        // and successful skin changes, which reapply Sdks.account.isVip().
        Sdks.skin.addSkinChangeListener(skinChangeListener)
        VipUtils.vipUserInfo().observe(this, Observer {
            updateVipView(it != null && it.isVip())
        })
    }

    /**
     * Held in a field so the same instance is passed to addSkinChangeListener and
     * removeSkinChangeListener.
     */
    private val skinChangeListener = object : SkinChangeListener {
        override fun onSkinChange(skin: Skin, success: Boolean) {
            if (success) {
                updateVipView(Sdks.account.isVip())
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_NEW_FUN) {
            requireView().findViewById<MoreItemVIew>(R.id.item_666_fun).showRedDot(false)
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            //更新用户信息
            val nickName = data?.getStringExtra("extra_nick")
            if (!TextUtils.isEmpty(nickName)) {
                requireView().findViewById<SkinlessTextView>(R.id.tv_login_or_nick).text = nickName
            }

            val headImg = data?.getStringExtra("extra_img")
            if (!TextUtils.isEmpty(headImg)) {
                val imageView = requireView().findViewById<RoundedImageView>(R.id.avatar)
                ImageLoadUtils.loadImage(imageView, headImg)
            }

            // The stored user is then reloaded by account id on an IO thread, merged with the
            // account entity, and saved to both Repository and HomeState; with no observeOn, these
            // writes stay on the IO thread.
            val user = Sdks.account.getUserInfo()
            if (user?.id != null) {
                UserState.loadUser(user.id!!)
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(onError = { it.printStackTrace() }) { userInfo ->
                        userInfo.updateFromUserInfoEntity(user)
                        Repository.get().insertUser(userInfo)
                        HomeState.get().storeUser(userInfo)
                    }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the registrations made during view setup, so a recreated view does not end up
        // with duplicate listeners.
        EventbusUtils.unregister(this)
        Sdks.skin.removeSkinChangeListener(skinChangeListener)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PurChaseEvent) {
        // Failed purchases are ignored; a successful one triggers the VIP user info check and
        // plays the Lottie animation, which is made visible first.
        if (event.success) {
            VipUtils.checkUserInfoIfNeed(context)
            requireView().findViewById<LottieAnimationView>(R.id.lottie).visibility = View.VISIBLE
            requireView().findViewById<LottieAnimationView>(R.id.lottie).playAnimation()
        }
    }

    fun setUserInfoForLogin(user: UserInfoEntity?) {
        // Avatar and nickname are each overwritten only when non-empty, so any text or image
        // already in the layout stays otherwise.
        if (user == null || TextUtils.isEmpty(user.id)) {
            return
        }
        if (!TextUtils.isEmpty(user.img)) {
            val imageView = requireView().findViewById<RoundedImageView>(R.id.avatar)
            ImageLoadUtils.loadImage(imageView, user.img)
        }

        if (!TextUtils.isEmpty(user.nickname)) {
            requireView().findViewById<SkinlessTextView>(R.id.tv_login_or_nick).text = user.nickname
        }
    }

    fun updateVipView(vip: Boolean) {
        // VIP shows the mark and a red nickname; non-VIP hides the mark and uses black; both
        // colours are resolved against the application context through SkinUtils.
        if (vip) {
            requireView().findViewById<ImageView>(R.id.iv_vip_mark).visibility = View.VISIBLE
            requireView().findViewById<SkinlessTextView>(R.id.tv_login_or_nick)
                .setTextColor(
                    SkinUtils.getDefaultColorCompat(
                        ContextProvider.getGlobalApplication(),
                        R.color.vip_text_red
                    )
                )
        } else {
            requireView().findViewById<ImageView>(R.id.iv_vip_mark).visibility = View.GONE
            requireView().findViewById<SkinlessTextView>(R.id.tv_login_or_nick)
                .setTextColor(
                    SkinUtils.getDefaultColorCompat(
                        ContextProvider.getGlobalApplication(),
                        R.color.black
                    )
                )
        }
    }
}
