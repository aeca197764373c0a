/*
 * An EmojiCompat configuration whose metadata is loaded through DownloadMetadataLoader.
 */
package com.raldato.plan.ui.emotion

import android.content.Context
import androidx.emoji.text.EmojiCompat

class DownloadEmojiCompatConfig(val context: Context) : EmojiCompat.Config(DownloadMetadataLoader(context)) {

}
