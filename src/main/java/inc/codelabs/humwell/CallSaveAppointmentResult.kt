package inc.codelabs.humwell

import android.util.Log

import io.flutter.plugin.common.MethodChannel

/**
 * Logs Dart's reply to the save-appointment call; nothing is retried or passed on.
 */
class CallSaveAppointmentResult : MethodChannel.Result {
    override fun success(o: Any?) {
        Log.i("callSaveAppointment", "$o success")
    }

    override fun error(s: String, s1: String?, o: Any?) {
        Log.i("callSaveAppointment", "$o error")
    }

    override fun notImplemented() {
        Log.i("callSaveAppointment", "notImplemented")
    }
}
