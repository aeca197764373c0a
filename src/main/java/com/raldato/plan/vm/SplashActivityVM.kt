/*
 * Opens MainActivity from the splash screen in a new task, carrying over the incoming intent's
 * data, and does nothing without a context.
 */
package com.raldato.plan.vm

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import com.raldato.plan.ui.activity.MainActivity

class SplashActivityVM:ViewModel() {

     fun gotoMain(context: Context?, intent: Intent?) {
         if(context == null) {
              return
         }

         val intentMain = Intent(context, MainActivity::class.java).apply {
             component
             intent?.let {
                 data = it.data
             }
             // The new-task flag lets startActivity work from a context that is not an Activity.
             flags = Intent.FLAG_ACTIVITY_NEW_TASK
         }
         context.startActivity(intentMain)
     }
}
