package com.raldato.plan.data.event

import java.io.File

/**
 * 录音完成
 */
class RecordDoneEvent(val audioFile: File, val audioLength: Long)
