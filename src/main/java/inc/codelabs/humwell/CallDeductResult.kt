/*
 * Receives the reply to a Flutter method-channel call and only logs it under the callDeductService
 * tag, passing nothing back.
 */
package inc.codelabs.humwell

import android.util.Log

import io.flutter.plugin.common.MethodChannel

class CallDeductResult : MethodChannel.Result {
    override fun success(result: Any?) {
        Log.i("callDeductService", "$result success")
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        // Only errorDetails is logged; errorCode and errorMessage are dropped.
        Log.i("callDeductService", "$errorDetails error")
    }

    override fun notImplemented() {
        Log.i("callDeductService", "notImplemented")
    }
}
