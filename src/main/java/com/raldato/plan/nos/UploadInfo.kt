package com.raldato.plan.nos

import java.io.File

/** A local file to upload to NOS and its content type (NosUtils.getNosTokenParams). */
class UploadInfo(val filePath: File, val mimeType: String)
