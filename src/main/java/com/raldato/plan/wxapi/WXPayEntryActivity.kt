/*
 * Receives WeChat's payment result intent, lets the SDK from AccountRepository dispatch it to
 * onResp, and finishes at once without showing any UI. Pay responses are forwarded whatever their
 * outcome; other response types are ignored.
 */
package com.raldato.plan.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.effective.android.service.account.data.AccountRepository
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat's payment callback screen: hands the payment result to AccountRepository.onWxPayResult.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AccountRepository.get().wApi.handleIntent(intent, this)
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        AccountRepository.get().wApi.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Success means errCode equals ERR_OK; the raw code and message are passed on too,
            // with null as the last argument.
            AccountRepository.get().onWxPayResult(resp.errCode == BaseResp.ErrCode.ERR_OK, resp.errCode, resp.errStr, null)
        }
    }
}
