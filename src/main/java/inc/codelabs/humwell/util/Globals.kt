/*
 * Process-wide state shared by the activities; AccountKey reads its system property once, when
 * Globals is first used.
 */
package inc.codelabs.humwell.util

import io.flutter.plugin.common.MethodChannel

object Globals {
    // Set by MainActivity.
    lateinit var methodChannel: MethodChannel

    // The Zendesk Chat account key, a setting of the deployment.
    val AccountKey: String = System.getProperty("zendesk.accountKey", "")
}
