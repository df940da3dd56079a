package inc.codelabs.humwell

import android.util.Log

import io.flutter.plugin.common.MethodChannel

/**
 * Logs Dart's reply to the call-ended notice; nothing is retried or passed on.
 */
class DisconnectCallResult : MethodChannel.Result {
    override fun success(o: Any?) {
        Log.i("callEnded", "$o success")
    }

    override fun error(s: String, s1: String?, o: Any?) {
        Log.i("callEnded", "$o error")
    }

    override fun notImplemented() {
        Log.i("callEnded", "notImplemented")
    }
}
