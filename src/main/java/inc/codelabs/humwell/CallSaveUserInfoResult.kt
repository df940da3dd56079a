package inc.codelabs.humwell

import android.util.Log

import io.flutter.plugin.common.MethodChannel

/**
 * Logs Dart's reply to the save-user-info call; nothing is retried or passed on.
 */
class CallSaveUserInfoResult : MethodChannel.Result {
    override fun success(o: Any?) {
        Log.i("callSaveUserInfo", "$o success")
    }

    override fun error(s: String, s1: String?, o: Any?) {
        Log.i("callSaveUserInfo", "$o error")
    }

    override fun notImplemented() {
        Log.i("callSaveUserInfo", "notImplemented")
    }
}
