// Stand-in for Flutter's method channel (no registry serves it), over the engine's DartExecutor.
package io.flutter.plugin.common

import io.flutter.embedding.engine.DartExecutor

class MethodCall(val method: String, val arguments: Any?)

class MethodChannel(private val messenger: DartExecutor, private val name: String) {
    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.handlers[name] = handler
    }

    /**
     * Answers at once on the calling thread; Flutter's invokeMethod sends the call to Dart and
     * replies later.
     */
    fun invokeMethod(method: String, arguments: Any?, callback: Result) =
        messenger.dart?.onMethodCall(MethodCall(method, arguments), callback) ?: callback.notImplemented()
}
