// Stand-in for Flutter's engine (no registry serves it); its executor plays the Dart side.
package io.flutter.embedding.engine

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Takes no Context and runs no Dart, unlike Flutter's engine, which needs a Context.
 */
class FlutterEngine {
    val dartExecutor = DartExecutor()
}

class DartExecutor {
    internal val handlers = HashMap<String, MethodChannel.MethodCallHandler?>()

    // Dart's side of the app's calls, else notImplemented.
    var dart: MethodChannel.MethodCallHandler? = null

    // A call from Dart; an exception is answered as an error, as Flutter does.
    fun call(channel: String, call: MethodCall, result: MethodChannel.Result) = try {
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    } catch (e: RuntimeException) {
        result.error("error", e.message, null)
    }
}
