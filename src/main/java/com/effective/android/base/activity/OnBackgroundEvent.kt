/*
 * Carries no data; only its type distinguishes it from other events.
 */
package com.effective.android.base.activity

class OnBackgroundEvent
