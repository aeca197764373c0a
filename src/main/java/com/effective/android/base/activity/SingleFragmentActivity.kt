/*
 * Activity that shows one fragment in a fixed container layout, using the skin-aware delegate.
 * onCreate checks the container for an existing fragment and calls createFragment() only when none
 * is found, so re-created activities keep the restored instance.
 */
package com.effective.android.base.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.SkinAppCompatDelegateImpl
import com.effective.android.base.R
import com.effective.android.base.fragment.BaseFragment

abstract class SingleFragmentActivity : AppCompatActivity() {

    override fun getDelegate(): AppCompatDelegate {
        return SkinAppCompatDelegateImpl.get(this, this)
    }

    abstract fun createFragment(): BaseFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_activity_single_fragment_layout)

        val fm = supportFragmentManager
        //fragmentManager通过根据id来管理fragment对象
        val fragment = fm.findFragmentById(R.id.id_fragment_container) as BaseFragment?
        // After a re-creation the fragment is already there; otherwise it is created and added.
        if (fragment == null) {
            // Committed asynchronously, so the fragment is not yet findable when onCreate returns.
            fm.beginTransaction().add(R.id.id_fragment_container, createFragment()).commit()
        }
    }
}
