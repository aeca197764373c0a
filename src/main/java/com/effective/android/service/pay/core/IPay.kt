/*
 * Starts a product payment, reports the outcome through a boolean callback, and returns a
 * Disposable.
 */
package com.effective.android.service.pay.core

import com.effective.android.service.pay.Product

import io.reactivex.disposables.Disposable

interface IPay{

    fun pay(product: Product, callback:(success:Boolean)->Unit): Disposable
}
