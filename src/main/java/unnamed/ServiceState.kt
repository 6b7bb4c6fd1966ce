/*
 * Holds shared state and small helpers for the VPN service. These are volatile flags that threads
 * read without locks, the mapping from intent actions to commands, a single-thread executor, the
 * current session and a wake-lock holder.
 */
package unnamed

import android.os.PowerManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import libDTProto.LibDTProto

enum class VpnConnectionState { Disconnected, Connecting }

class VpnStateTracker {
    @Volatile var connectionState = VpnConnectionState.Disconnected
    @Volatile var running = false
    @Volatile var cleaningUp = false
    @Volatile var generation = 0L

    fun isCleaningUp() = cleaningUp

    fun currentState() = connectionState
}

/** The intent actions that the app sends to the service; any other action starts it. */
enum class ServiceAction(val action: String?) {
    Start(null),
    Stop("com.calvadex.service.action.STOP"),
    Restart("com.calvadex.service.action.RESTART");

    companion object {
        /**
         * Start has no action string and is skipped, so null or unknown actions map to Start, and
         * the stop action maps to Stop.
         */
        fun fromAction(action: String?) = entries.firstOrNull { it.action != null && it.action == action } ?: Start
    }
}

enum class ServiceEvent { CleanupStarted, CleanupFinished, Restarted }

object StatusMessages {
    fun connecting() = "Connecting"

    fun waitingForNetwork() = "Waiting for network"
}

class ServiceExecutor {
    /**
     * One thread runs the submitted tasks one at a time, in the order they were submitted.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
}

class ClientHandle(val client: LibDTProto.Client)

class TunnelSession(val config: TunnelConfig, val connectionRef: ConnectionRef) {
    @Volatile var client: ClientHandle? = null
}

class WakeLockHolder(powerManager: PowerManager?) {
    val powerManager: PowerManager = checkNotNull(powerManager) { "No PowerManager" }
    var wakeLock: PowerManager.WakeLock? = null

    fun reset() = release()

    fun release() {
        // Released only while held, so calling release() twice, or before any acquire, does
        // nothing.
        wakeLock?.let { if (it.isHeld) it.release() }
        wakeLock = null
    }
}
