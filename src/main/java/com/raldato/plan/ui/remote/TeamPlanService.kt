/*
 * Hands the widget list a new TeamPlanViewsFactory built from the binding intent.
 */
package com.raldato.plan.ui.remote

import android.content.Intent
import android.widget.RemoteViewsService

class TeamPlanService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent?): RemoteViewsFactory {
        return TeamPlanViewsFactory(this, intent)
    }
}
