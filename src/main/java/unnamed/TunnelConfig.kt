/*
 * Carries a profile and a CDN list into the service and turns them into a TunnelConfig. VpnConfig
 * keeps the profile's raw JSON text so it can cross an Intent as a Parcelable. TunnelConfigParser
 * reads that text, rejects a missing host or a bad port with IllegalArgumentException, and fills
 * absent optional server fields with defaults.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONException
import org.json.JSONObject

/** A profile as the app's JSON text: {"name": ..., "server": {"host": ..., "port": ..., ...}}. */
class VpnConfig(val json: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(json)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VpnConfig> {
            // A null string in the parcel throws NullPointerException here.
            override fun createFromParcel(source: Parcel) = VpnConfig(source.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<VpnConfig>(size)
        }
    }
}

data class CdnEntry(val domain: String, val address: String, val sni: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // createFromParcel reads the three strings back in this same order.
        dest.writeString(domain)
        dest.writeString(address)
        dest.writeString(sni)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CdnEntry> {
            override fun createFromParcel(source: Parcel) =
                CdnEntry(source.readString()!!, source.readString()!!, source.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<CdnEntry>(size)
        }
    }
}

class TunnelConfig(val profile: Profile, val server: Server, val cdns: List<CdnEntry>) {
    class Profile(val name: String)

    class Server(
        val host: String,
        val port: Int,
        val username: String,
        val password: String,
        val protocol: String,
        val sni: String?,
        val tlsVersion: String?,
        val payload: String,
        val hostHeader: String,
    )
}

object TunnelConfigParser {
    fun parse(config: VpnConfig, cdns: List<CdnEntry>): TunnelConfig {
        val json = try {
            JSONObject(config.json)
        } catch (e: JSONException) {
            // Rewrapped so that every parse failure is an IllegalArgumentException with a readable
            // message.
            throw IllegalArgumentException("Profile is not JSON: ${e.message}", e)
        }
        // A missing server object parses as empty, so the host check below fails.
        val server = json.optJSONObject("server") ?: JSONObject()
        val host = server.text("host")
        require(!host.isNullOrBlank()) { "Server host is missing" }
        // Numbers and strings both work: 443 and "443" give 443, "x" gives null, and 70000 fails
        // the range check.
        val port = server.text("port")?.toIntOrNull()
        require(port != null && port in 1..65535) { "Server port must be a number from 1 to 65535" }
        return TunnelConfig(
            TunnelConfig.Profile(json.text("name") ?: ""),
            TunnelConfig.Server(
                host,
                port,
                server.text("username") ?: "",
                server.text("password") ?: "",
                server.text("protocol") ?: "tcp",
                server.text("sni"),
                server.text("tlsVersion"),
                server.text("payload") ?: "",
                server.text("hostHeader") ?: "",
            ),
            cdns,
        )
    }

    /**
     * Absent keys and JSON null both give null; any other value becomes its toString, so a number
     * becomes its digits.
     */
    private fun JSONObject.text(name: String) = if (isNull(name)) null else opt(name).toString()
}
