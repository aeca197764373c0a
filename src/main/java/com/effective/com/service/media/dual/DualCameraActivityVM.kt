/*
 * An empty ViewModel whose class getViewModel hands to BaseVmActivity.
 */
package com.effective.com.service.media.dual

import androidx.lifecycle.ViewModel

class DualCameraActivityVM : ViewModel() {
}
