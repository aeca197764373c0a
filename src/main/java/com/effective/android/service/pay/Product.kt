/*
 * Holds one purchasable item and the order fields filled for Ali and WeChat payment, mapped by
 * Gson from the JSON keys named in SerializedName. It implements Parcelable so it can be written
 * to and rebuilt from a Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.effective.android.service.pay

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Product() : Parcelable {
    /**
     * 价格
     */
    var price: String? = ""
    /**
     * 商品id
     */
    @SerializedName("product_id")
    var id: String? = ""
    /**
     * 标题
     */
    var title: String? = ""
    /**
     * 时间期限
     */
    var adddate: String? = ""
    /**
     * 描述
     */
    var info: String? = ""
    /**
     * 优惠券
     */
    @SerializedName("ticketid")
    var ticketId: String? = ""
    /**
     * 阿里支付订单返回
     */
    @SerializedName("ordersrc")
    var aLiorderSrc: String? = ""
    /**
     * 微信支付订单
     * prepayid
     * partnerid
     * noncestr
     * timestamp
     * sign
     * 根据支付的app key构造拉起参数
     */

    @SerializedName("prepayid")
    var wxPrepadyId: String? = ""
    /**
     * These wx fields hold the WeChat order parameters listed in the comment above, each mapped
     * from its own JSON key.
     */
    @SerializedName("partnerid")
    var wxPartnerid: String? = ""
    @SerializedName("noncestr")
    var wxNoncestr: String? = ""
    @SerializedName("timestamp")
    var wxTimestamp: String? = ""
    @SerializedName("sign")
    var wxSign: String? = ""

    /**
     * Writes all twelve fields in declaration order. The Parcel constructor reads them back in
     * this order, so adding or moving a field means changing both places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(price)
            writeString(id)
            writeString(title)
            writeString(adddate)
            writeString(info)
            writeString(ticketId)
            writeString(aLiorderSrc)

            writeString(wxPrepadyId)
            writeString(wxPartnerid)
            writeString(wxNoncestr)
            writeString(wxTimestamp)
            writeString(wxSign)
        }
    }

    /**
     * 0 means the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * readString can return null, which the String? fields accept. The empty-string defaults set
     * by the primary constructor are overwritten.
     */
    constructor(parcel: Parcel) : this() {
        price = parcel.readString()
        id = parcel.readString()
        title = parcel.readString()
        adddate = parcel.readString()
        info = parcel.readString()
        ticketId = parcel.readString()
        aLiorderSrc = parcel.readString()
        wxPrepadyId = parcel.readString()
        wxPartnerid = parcel.readString()
        wxNoncestr = parcel.readString()
        wxTimestamp = parcel.readString()
        wxSign = parcel.readString()

    }

    /**
     * The name CREATOR is the one Android looks for when it rebuilds a Parcelable.
     */
    companion object CREATOR : Parcelable.Creator<Product> {
        override fun createFromParcel(parcel: Parcel): Product {
            return Product(parcel)
        }

        /**
         * Returns an array of nulls for the caller to fill.
         */
        override fun newArray(size: Int): Array<Product?> {
            return arrayOfNulls(size)
        }
    }
}
