package com.effective.com.service.media.dual

/**
 * This file-private log tag holds the same text as the public tag in the bean package.
 */
private val tag = "CameraDual"
