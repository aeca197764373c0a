/*
 * Receives WeChat's result intent and passes it to the SDK object from AccountRepository, which
 * calls back onReq or onResp; the screen then closes at once. Only a successful auth response that
 * carries a code starts a login; failures and other response types are dropped.
 */
package com.raldato.plan.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.effective.android.service.account.data.AccountRepository
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat's callback screen: hands the code of an app login to AccountRepository.loginByWx.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AccountRepository.get().wApi.handleIntent(intent, this)
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // The setIntent call above keeps getIntent in step with the intent just handled when an
        // existing instance is reused.
        AccountRepository.get().wApi.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK && resp.code != null) {
            AccountRepository.get().loginByWx(resp.code)
        }
    }
}
