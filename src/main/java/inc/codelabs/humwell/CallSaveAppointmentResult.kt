/*
 * Receives the reply to a Flutter method-channel call and only logs it under the
 * callSaveAppointment tag, passing nothing back.
 */
package inc.codelabs.humwell

import android.util.Log

import io.flutter.plugin.common.MethodChannel

class CallSaveAppointmentResult : MethodChannel.Result {
    override fun success(result: Any?) {
        Log.i("callSaveAppointment", "$result success")
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        // Only errorDetails is logged; errorCode and errorMessage are dropped.
        Log.i("callSaveAppointment", "$errorDetails error")
    }

    override fun notImplemented() {
        Log.i("callSaveAppointment", "notImplemented")
    }
}
