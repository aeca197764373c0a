/*
 * Supplies the widget list's adapter with a new HelpPlanViewsFactory for each bound intent.
 */
package com.raldato.plan.ui.remote

import android.content.Intent
import android.widget.RemoteViewsService

class HelpPlanService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent?): RemoteViewsFactory {
        return HelpPlanViewsFactory(this, intent)
    }
}
