/*
 * Tallies posted notifications in a process-wide map, which takeCounts drains and returns.
 */
package com.fenrozo.app

import android.content.Context
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationManagerCompat
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Counts the notifications posted on the device by app and category, never their content. It runs
 * once the seller grants notification access; DataCollectionService hands the counts on as the
 * "notifications" data type.
 */
class NotificationStatsService : NotificationListenerService() {
    override fun onNotificationPosted(sbn: StatusBarNotification) {
        // The key is (package, category), with "none" when there is no category. merge adds 1
        // atomically, so concurrent posts are not lost.
        counts.merge(sbn.packageName to (sbn.notification.category ?: "none"), 1, Int::plus)
    }

    companion object {
        /**
         * The map lives in the companion object, so it is shared by the service and every caller.
         * It is held in memory only and is gone when the process ends.
         */
        private val counts = ConcurrentHashMap<Pair<String, String>, Int>()

        /** The counts since the last call, by app and category; counting starts anew. */
        fun takeCounts(): JSONObject {
            val apps = JSONArray()
            var total = 0
            // Takes a snapshot of the keys first, then removes each one. A post that arrives after
            // its key's removal starts a new entry that the next call counts, so nothing is
            // counted twice.
            counts.keys.toList().forEach { key ->
                val count = counts.remove(key) ?: return@forEach
                total += count
                apps.put(JSONObject().put("app", key.first).put("category", key.second).put("count", count))
            }
            // With nothing counted, the result is total 0 and an empty apps array.
            return JSONObject().put("total", total).put("apps", apps)
        }
    }
}

/** Whether the user granted notification access (a setting, not a runtime permission). */
internal fun hasNotificationAccess(context: Context): Boolean =
    NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)
