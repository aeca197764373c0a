/*
 * Describes one APK download job (source URL, checksum, size, icon, notification id, name, save
 * path and silent flag) and carries it across Android components as a Parcelable. The notification
 * id is fixed at construction, and the other fields are set afterward. isValid reports whether the
 * URL, name and save path are filled in. writeToParcel and the Parcel constructor must write and
 * read fields in the same order, and CREATOR depends on that.
 */
package com.raldato.plan.data.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.annotation.IntDef

class DownloadApkEntity : Parcelable {

    /**
     * url
     * MD5
     * 文件大小,单位为`byte`
     * 小图标的资源id
     * 通知栏的id
     * 通知标题和APK的名称
     * 下载的路径
     * 是否需要静默下载
     */
    var url: String? = null
    var md5: String? = null
    var fileSize: Long = 0
    @NotificationType
    val notificationId: Int
    var logoResId: Int = 0
    var name: String? = null
    var savePath: String? = null
    var isSilent: Boolean = false

    constructor(pNotificationId: Int) : super() {
        this.notificationId = pNotificationId
    }

    /**
     * Null and empty both count as missing, because TextUtils.isEmpty treats them the same way.
     * md5 and fileSize are not checked.
     */
    val isValid: Boolean get() {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(savePath)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order is the wire format. The Parcel constructor reads url, md5, size,
     * notification id, logo id, name, path and silent back in exactly this order, so adding or
     * reordering a field means changing both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.url)
        dest.writeString(this.md5)
        dest.writeLong(this.fileSize)
        dest.writeInt(this.notificationId)
        dest.writeInt(this.logoResId)
        dest.writeString(this.name)
        dest.writeString(this.savePath)
        // The flag is written as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte((if (this.isSilent) 1 else 0).toByte())
    }

    protected constructor(`in`: Parcel) : super() {
        this.url = `in`.readString()
        this.md5 = `in`.readString()
        this.fileSize = `in`.readLong()
        this.notificationId = `in`.readInt()
        this.logoResId = `in`.readInt()
        this.name = `in`.readString()
        this.savePath = `in`.readString()
        this.isSilent = `in`.readByte().toInt() != 0
    }

    /**
     * Restricts notification ids to the listed constant at compile-time checking only, because
     * SOURCE retention drops the annotation from the compiled class.
     */
    @IntDef(NOTIFICATION_ID_OF_UPDATE_APP)
    @Retention(AnnotationRetention.SOURCE)
    annotation class NotificationType

    companion object {
        const val NOTIFICATION_ID_OF_UPDATE_APP = 1

        @JvmField
        val CREATOR: Parcelable.Creator<DownloadApkEntity> = object : Parcelable.Creator<DownloadApkEntity> {
            override fun createFromParcel(`in`: Parcel): DownloadApkEntity {
                return DownloadApkEntity(`in`)
            }

            override fun newArray(size: Int): Array<DownloadApkEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

}
