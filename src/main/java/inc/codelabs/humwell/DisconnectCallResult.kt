/*
 * Receives the reply to a Flutter method-channel call and only logs it under the callEnded tag,
 * passing nothing back.
 */
package inc.codelabs.humwell

import android.util.Log

import io.flutter.plugin.common.MethodChannel

class DisconnectCallResult : MethodChannel.Result {
    override fun success(result: Any?) {
        Log.i("callEnded", "$result success")
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        // Only errorDetails is logged; errorCode and errorMessage are dropped.
        Log.i("callEnded", "$errorDetails error")
    }

    override fun notImplemented() {
        Log.i("callEnded", "notImplemented")
    }
}
