/*
 * Outcome callback for CameraInfo.start: onSuccess once the preview is running, onFail when
 * opening fails.
 */
package com.effective.com.service.media.dual.bean

interface OpenCameraResult {

    fun onSuccess()
    fun onFail()

}
