// Stand-in for what the Flutter tool writes from the Dart side's plugins: none are in this repo.
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    fun registerWith(flutterEngine: FlutterEngine) {}
}
