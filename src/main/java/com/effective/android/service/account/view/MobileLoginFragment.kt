/*
 * Lets the user log in with a phone number and an SMS code through AccountRepository. initView,
 * called from onViewCreated, wires the text watcher and the click handlers. The nullable
 * countDownTimer is shared state: while it is non-null the get-code button stays disabled, and
 * onFinish resets it to null so that typing a valid number can enable the button again. Login is
 * refused until the agreePolicy toggle is set.
 */
package com.effective.android.service.account.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.effective.android.base.fragment.BaseFragment
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.KeyboardUtils
import com.effective.android.service.account.R
import com.effective.android.service.account.data.AccountRepository

class MobileLoginFragment : BaseFragment() {
    private var countDownTimer: CountDownTimer? = null
    /**
     * Starts false and flips on each tap of iv_check_agreement.
     */
    private var agreePolicy =false
    override fun getLayoutRes(): Int {
        return R.layout.account_fragment_mobile_login
    }

    private fun isValidPhoneNumber(phoneNumber: String): Boolean {
        // 使用正则表达式判断手机号格式
        val regex = Regex("^1[3-9]\\d{9}$")
        return regex.matches(phoneNumber)
    }

    private fun startCountDownTimer() {
        requireView().findViewById<TextView>(R.id.tv_get_sms_code).isEnabled = false
        // Runs a 60-second countdown that ticks every second, and the button stays disabled for
        // the whole run.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59400 ms left shows as 59s.
                val seconds = millisUntilFinished / 1000
                requireView().findViewById<TextView>(R.id.tv_get_sms_code)?.apply {
                    text = "$seconds" + "s"
                }
            }

            @SuppressLint("SetTextI18n")
            override fun onFinish() {
                requireView().findViewById<TextView>(R.id.tv_get_sms_code)?.let {
                    // Re-enabled only if the number currently typed is valid, which is the same
                    // rule afterTextChanged uses.
                    it.isEnabled = isValidPhoneNumber(requireView().findViewById<EditText> (R.id.account_phone_edit).text.toString())
                }
                requireView().findViewById<TextView>(R.id.tv_get_sms_code)?.let {
                    it.text = "获取验证码"
                }
                // Clearing the reference lets afterTextChanged enable the button again.
                countDownTimer = null
            }
        }.start()
    }

    @SuppressLint("SetTextI18n")
    fun initView() {
        requireView().findViewById<EditText>(R.id.account_phone_edit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(phone: Editable?) {

                // Enabled only when no countdown is running and the number is valid, so clearing
                // the field disables it.
                requireView().findViewById<TextView>(R.id.tv_get_sms_code).isEnabled = countDownTimer == null && isValidPhoneNumber(phone.toString())
                requireView().findViewById<ImageView>(R.id.ic_account_clear).visibility = if (TextUtils.isEmpty(phone.toString())) View.GONE else View.VISIBLE
            }

        })

        requireView().findViewById<ImageView>(R.id.ic_account_clear).setOnClickListener {
            // Setting empty text goes through afterTextChanged, which hides this icon and disables
            // the get-code button.
            requireView().findViewById<EditText>(R.id.account_phone_edit).setText("")
        }

        requireView().findViewById<TextView>(R.id.tv_login).setOnClickListener {
            // The keyboard is hidden before the agreement check, so it closes even when login is
            // refused.
            KeyboardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.sms_code_edit))
            if (!agreePolicy) {
                ToastUtils.show(requireContext(),
                        getString(R.string.account_login_agreement_check_need_select)
                )
                return@setOnClickListener
            }
            // The phone number and code are passed as typed, and the code is not checked here.
            AccountRepository.get().loginByPhone(requireView().findViewById<EditText> (R.id.account_phone_edit).text.toString(),requireView().findViewById<EditText> (R.id.sms_code_edit).text.toString())
        }
        requireView().findViewById<TextView>(R.id.tv_get_sms_code).setOnClickListener {
            // The code request is sent before the countdown starts. This handler does not recheck
            // the number and relies on the button being enabled only for valid numbers.
            AccountRepository.get().sendverifycode(requireView().findViewById<EditText> (R.id.account_phone_edit).text.toString())
            startCountDownTimer()
        }

        requireView().findViewById<ImageView>(R.id.iv_check_agreement).setOnClickListener {
            agreePolicy = !agreePolicy
            requireView().findViewById<ImageView>(R.id.iv_check_agreement).setImageResource(if (agreePolicy) R.drawable.account_ic_check_select_mobile else R.drawable.account_ic_check_unselect_mobile)
        }

        requireView().findViewById<TextView>(R.id.tv_login_user_policy).setOnClickListener {
            AccountRepository.get().accountMainRouterListener?.goUserPolicy(requireContext())
        }
        requireView().findViewById<TextView>(R.id.tv_login_privacy_policy).setOnClickListener {
            AccountRepository.get().accountMainRouterListener?.goPrivacyPolicy(requireContext())
        }

    }

    override fun onDestroy() {
        // Cancels any running countdown so its callbacks do not fire after the fragment is
        // destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()

    }
}
