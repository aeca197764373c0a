package com.effective.com.service.media.dual.bean

/**
 * This public log tag is imported by AutoFitSurfaceView.
 */
const val tag = "CameraDual"
