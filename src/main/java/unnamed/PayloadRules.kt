/*
 * Builds the text of a proxy request: render() takes the payload text and runs each rule over it
 * in list order, and every rule replaces a bracketed token with a value from the request. Later
 * rules see earlier output, so a host text containing [port] would also be replaced.
 */
package unnamed

class CdnTarget(val domain: String, val address: String, val sni: String)

class PayloadRequest(
    val payload: HostPattern,
    val host: HostPattern,
    val rules: List<RequestRule>,
    val targets: List<CdnTarget>,
    val port: Int,
) {
    /** The payload text with each rule applied in order. */
    fun render() = rules.fold(payload.text) { text, rule -> rule.apply(text, this) }
}

interface RequestRule {
    fun apply(text: String, request: PayloadRequest): String
}

class HostHeaderRule : RequestRule {
    override fun apply(text: String, request: PayloadRequest) = text.replace("[host]", request.host.text)
}

class CdnRule : RequestRule {
    override fun apply(text: String, request: PayloadRequest) =
        text.replace("[cdn]", request.targets.firstOrNull()?.domain ?: "")
}

object DefaultRule : RequestRule {
    override fun apply(text: String, request: PayloadRequest) = text.replace("[port]", request.port.toString())
}

class LineEndingRule : RequestRule {
    override fun apply(text: String, request: PayloadRequest) =
        text.replace("[crlf]", "\r\n").replace("[lf]", "\n").replace("[cr]", "\r")
}
