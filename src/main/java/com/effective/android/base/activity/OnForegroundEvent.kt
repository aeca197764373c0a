/*
 * Event object carrying one flag, isFirst, fixed at construction.
 */
package com.effective.android.base.activity

class OnForegroundEvent(val isFirst: Boolean)
