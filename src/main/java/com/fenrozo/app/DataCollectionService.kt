package com.fenrozo.app

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Foreground service collecting the seller's active data types into collected_data.
 */
class DataCollectionService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
