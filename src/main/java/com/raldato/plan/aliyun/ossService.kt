package com.raldato.plan.aliyun

import android.content.Context
import android.text.TextUtils
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.effective.android.base.util.LogUtils

object ossService {

    //全局变量
    val mBucket: String = "planfile"

    var mOss: OSS? = null

    /**
     * 初始化网络 请求
     */
    fun init(context: Context) {
            // plan.server (a stand-in server's base URL) replaces both the STS and the OSS host.
            val server = System.getProperty("plan.server")
            // Credentials are fetched from this STS endpoint until updateCredentialProvider swaps
            // in a fixed token.
            val credentialProvider: OSSCredentialProvider =
                    OSSAuthCredentialsProvider((server ?: "https://upload-sts.example/") + "system/getuploadsts.jsp");

        // Timeouts are in milliseconds: 15 * 1000 = 15000.
        val conf = ClientConfiguration()
        conf.setConnectionTimeout(15 * 1000) // 连接超时15秒。
        conf.setSocketTimeout(15 * 1000) // socket超时15秒。
        conf.setMaxConcurrentRequest(5) // 最大并发请求数5个。
        conf.setMaxErrorRetry(2) // 失败后最大重试2次。
        // An IP endpoint is addressed path-style, and the SDK then takes the Host header from here.
        if (server != null) conf.setIpWithHeader(java.net.URI(server).authority)
        mOss = OSSClient(context, server ?: "https://oss-cn-hangzhou.aliyuncs.com", credentialProvider, conf)
    }

    /**
     * 更新token
     * 下发的token第16位与第29位字符互换后才是真实token
     */
    fun updateCredentialProvider(aliyunTokenInfo: AliyunTokenInfo) {
        // Does nothing until init has created the client, so call init first.
        if (mOss == null) return
        if (aliyunTokenInfo.SecurityToken == null) return
        // A length of at least 30 is needed so index 29 exists; a shorter token leaves the old
        // credentials in place.
        if (aliyunTokenInfo.SecurityToken.length <= 29) return
        val st = StringBuilder(aliyunTokenInfo.SecurityToken)
        // Both characters are read from the original string before either replace, so the second
        // replace still writes the old character 16.
        val c = aliyunTokenInfo.SecurityToken.get(16)
        val end = aliyunTokenInfo.SecurityToken.get(29)
        // replace(16, 17, ...) swaps exactly one character; the token length is unchanged.
        st.replace(16, 17, "$end")
        st.replace(29, 30, "$c")
        val token: String = st.toString()

        val credentialProvider: OSSCredentialProvider = OSSStsTokenCredentialProvider(
                aliyunTokenInfo.AccessKeyId, aliyunTokenInfo.AccessKeySecret, token);
        LogUtils.i("ossService", "token updated")
        mOss?.updateCredentialProvider(credentialProvider);
    }

    /**
     * Gives "" instead of throwing when the client is missing or the name is null.
     */
    fun getUrl(objectName: String?): String {
        if (mOss == null) return ""
        if (objectName == null) return ""
        // The SDK's URL for an IP endpoint drops the port, so plan.server's own URL is used there.
        System.getProperty("plan.server")?.let { return it + objectName }
        return mOss!!.presignPublicObjectURL(mBucket, objectName)
    }

    /**
     * 上传图片
     */
    fun uploadImage(objectName: String, localPath: String): Pair<Boolean, String> {
        // 构造上传请求
        val request = PutObjectRequest(mBucket, objectName, localPath)

        // Stays empty on success. On failure it holds the exception text returned to the caller.
        var errorMsg = ""
        try {
            // Synchronous call that blocks the calling thread for the whole upload, including the
            // configured retries, so keep it off the main thread.
            val putResult: PutObjectResult? = mOss?.putObject(request)
            LogUtils.d("uploadImage", "ossService PutObject UploadSuccess")
            LogUtils.d("uploadImage", "ossService ETag" + putResult?.eTag);
            LogUtils.d("uploadImage", "ossService RequestId" + putResult?.requestId);
            LogUtils.i("ossService", "ossService Bucket: $mBucket Object: ${request.objectKey}  Callback: ${putResult?.serverCallbackReturnBody}")
            // Success is returned as (true, ""). Failures are returned as (false, message) and
            // never rethrown.
            return true to ""
        } catch (e: ClientException) {
            // 本地异常如网络异常等
            e.printStackTrace()
            errorMsg = e.toString()
        } catch (e: ServiceException) {
            // 服务异常
            LogUtils.e("uploadImage ErrorCode", e.errorCode);
            LogUtils.e("uploadImage RequestId", e.requestId);
            LogUtils.e("uploadImage HostId", e.hostId);
            LogUtils.e("uploadImage RawMessage", e.rawMessage);
            errorMsg = e.toString()
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            LogUtils.e("uploadImage ossService", "onFailure:$errorMsg")
        }
        return false to errorMsg
    }


    /**
     * 上传图片
     */
    fun uploadImageAsync(objectName: String, localPath: String) {
        // 构造上传请求
        val putObjectRequest = PutObjectRequest(mBucket, objectName, localPath)


        // 异步上传时可以设置进度回调
        putObjectRequest.progressCallback = OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
            LogUtils.d("PutObject", "currentSize: $currentSize totalSize: $totalSize");
            val progress: Long = 100 * currentSize / totalSize
        }
        // Returns at once; the result arrives only in the callbacks below and is only logged,
        // never reported to the caller.
        mOss?.asyncPutObject(putObjectRequest, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                LogUtils.d("PutObject", "UploadSuccess");
                if (result != null) {
                    LogUtils.d("ETag", result.eTag);
                    LogUtils.d("RequestId", result.requestId);
                }
                val time: Long = System.currentTimeMillis()
                LogUtils.i("ossService", "Bucket: $mBucket Object: ${request?.objectKey} ETag: ${result?.eTag} RequestId: ${result?.requestId} Callback: ${result?.serverCallbackReturnBody}")
            }

            override fun onFailure(request: PutObjectRequest?, clientExcepion: ClientException?, serviceException: ServiceException?) {
                var errorMsg = ""
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    errorMsg = clientExcepion.toString()
                }
                // If both exceptions are present, the service exception's text overwrites the
                // client one.
                if (serviceException != null) {
                    // 服务异常
                    LogUtils.e("ErrorCode", serviceException.errorCode);
                    LogUtils.e("RequestId", serviceException.requestId);
                    LogUtils.e("HostId", serviceException.hostId);
                    LogUtils.e("RawMessage", serviceException.rawMessage);
                    errorMsg = serviceException.toString()
                }

                LogUtils.e("ossService", "onFailure:$errorMsg")
            }

        })
    }
}
