/*
 * Runs an update check on creation, then on the UI thread shows an update dialog, a toast with the
 * returned message, or a no-update dialog.
 */
package com.talrebex.yy

import android.app.Activity
import android.os.Bundle
import android.widget.Toast

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val updateManager = UpdateManager(this)
        updateManager.checkUpdate { hasUpdate, message, downloadUrl ->
            runOnUiThread {
                // A message without hasUpdate becomes a toast, so only a null message with no
                // update reaches the no-update dialog.
                when {
                    hasUpdate -> updateManager.showUpdateDialog(message!!, downloadUrl!!)
                    message != null -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                    else -> updateManager.showNoUpdateDialog()
                }
            }
        }
    }
}
