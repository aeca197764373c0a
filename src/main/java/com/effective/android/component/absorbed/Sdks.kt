package com.effective.android.component.absorbed

import android.app.Application
import com.plugin.component.ComponentManager

class Sdks {
    companion object{
        fun init(application: Application) {
            // Called from ComponentAbsorbed.attachComponent with the application instance.
            ComponentManager.init(application)

        }
    }
}
