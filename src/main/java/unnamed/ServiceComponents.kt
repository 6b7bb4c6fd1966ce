/*
 * Holds the pieces the VPN service uses to deal with the system and the app. They are a foreground
 * notification that shows the connection state, a broadcast of service events limited to the app's
 * own package, a receiver that stops the service or answers state queries, and a settings store
 * read by key. Preferences must be initialised once with a Context, as the Application does,
 * before get() is called.
 */
package unnamed

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Handler

class VpnNotification(private val service: Service) {
    private val manager = service.getSystemService(NotificationManager::class.java)

    init {
        // Made at construction, so every update() can use the channel; IMPORTANCE_LOW posts it
        // without sound.
        manager?.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "VPN status", NotificationManager.IMPORTANCE_LOW)
        )
    }

    fun update(title: String, text: String, state: VpnConnectionState) {
        val notification = Notification.Builder(service, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_warning)
            .setContentTitle(title)
            .setContentText(text)
            .setOngoing(state != VpnConnectionState.Disconnected)
            .build()
        // Calling startForeground on every update keeps the service in the foreground and replaces
        // the shown notification, since every update uses NOTIFICATION_ID.
        service.startForeground(NOTIFICATION_ID, notification)
    }

    fun cancel() {
        // Leaves the foreground state and removes the notification by its id.
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
        manager?.cancel(NOTIFICATION_ID)
    }

    companion object {
        const val CHANNEL_ID = "vpn_status"
        const val NOTIFICATION_ID = 1
    }
}

/** Tells the app's own components what the service did. */
class StatusPublisher(private val context: Context) {
    fun publish(event: ServiceEvent) {
        context.sendBroadcast(
            Intent(ACTION_EVENT).setPackage(context.packageName).putExtra(EXTRA_EVENT, event.name)
        )
    }

    companion object {
        const val ACTION_EVENT = "com.calvadex.service.EVENT"
        const val EXTRA_EVENT = "event"
    }
}

class ReceiverOptions(val exported: Boolean = false) {
    // Android 14 requires receivers registered at run time to say whether they are exported
    val flags get() = if (exported) Context.RECEIVER_EXPORTED else Context.RECEIVER_NOT_EXPORTED
}

/** Stops the service on a stop broadcast and answers a state request with the current state. */
class ControlReceiver(
    private val currentState: () -> VpnConnectionState,
    private val onStop: () -> Unit,
    private val scheduler: Handler?,
    private val options: ReceiverOptions,
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ServiceAction.Stop.action -> onStop()
            // The answer is also a package-limited broadcast, carrying the state's enum name, such
            // as "Connecting".
            ACTION_QUERY_STATE -> context.sendBroadcast(
                Intent(ACTION_STATE).setPackage(context.packageName).putExtra(EXTRA_STATE, currentState().name)
            )
        }
    }

    fun register(context: Context) {
        val filter = IntentFilter(ServiceAction.Stop.action).apply { addAction(ACTION_QUERY_STATE) }
        // A null scheduler runs onReceive on the main thread; the flags give the exported setting.
        context.registerReceiver(this, filter, null, scheduler, options.flags)
    }

    fun unregister(context: Context) = context.unregisterReceiver(this)

    companion object {
        const val ACTION_QUERY_STATE = "com.calvadex.service.QUERY_STATE"
        const val ACTION_STATE = "com.calvadex.service.STATE"
        const val EXTRA_STATE = "state"
    }
}

object PreferenceKeys {
    const val selectedProfile = "selected_profile"
}

class PreferenceValue(val stringValue: String?)

object Preferences {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    }

    /**
     * An absent key gives an empty string; calling get() before init() throws because prefs is
     * lateinit.
     */
    fun get(key: String) = PreferenceValue(prefs.getString(key, ""))
}
