package inc.codelabs.humwell

import android.util.Log

import io.flutter.plugin.common.MethodChannel

/**
 * Logs Dart's reply to the call-deduct request; nothing is retried or passed on.
 */
class CallDeductResult : MethodChannel.Result {
    override fun success(o: Any?) {
        Log.i("callDeductService", "$o success")
    }

    override fun error(s: String, s1: String?, o: Any?) {
        Log.i("callDeductService", "$o error")
    }

    override fun notImplemented() {
        Log.i("callDeductService", "notImplemented")
    }
}
