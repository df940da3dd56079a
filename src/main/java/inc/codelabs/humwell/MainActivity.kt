/*
 * Hosts the Flutter UI and answers calls that Dart sends over one method channel, which is kept in
 * Globals. "startZendeskChat" parses a JSON payload, registers the push token, visitor info and
 * tags with Zendesk Chat, and then opens the messaging screen. "StartSecondActivity" passes its
 * payload, unparsed, to VideoActivity. Each new chat replaces the chat-state observer held in
 * chatStateScope, and onDestroy cancels the last one.
 */
package inc.codelabs.humwell

import android.content.Intent
import android.util.Log

import com.google.gson.Gson

import inc.codelabs.humwell.util.Globals
import inc.codelabs.humwell.util.ZenDeskModel

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

import zendesk.chat.Chat
import zendesk.chat.ChatConfiguration
import zendesk.chat.ChatEngine
import zendesk.chat.ChatSessionStatus
import zendesk.chat.ObservationScope
import zendesk.chat.VisitorInfo
import zendesk.messaging.MessagingActivity

class MainActivity : FlutterActivity() {

    companion object {
        /**
         * This must equal the channel name used on the Dart side, or calls from Flutter never
         * reach the handler below.
         */
        const val CHANNEL = "VideoCallChannel"
    }

    // Scope of the last chat's state observer; the next chat and onDestroy cancel it.
    private var chatStateScope = ObservationScope()

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        Globals.methodChannel = MethodChannel(flutterEngine.dartExecutor, CHANNEL)
        Globals.methodChannel.setMethodCallHandler(object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                when (call.method) {
                    "startZendeskChat" -> {
                        // the payload carries the push token and contact data, so it is not logged
                        Log.i("zenDeskFlutterValues", "startZendeskChat")
                        // The arguments are turned into text with toString and then parsed as
                        // JSON, so Dart must send a JSON string shaped like ZenDeskModel.
                        zenDeskChat(call.arguments.toString())
                        result.success(call.arguments)
                    }
                    "StartSecondActivity" -> {
                        val intent = Intent(this@MainActivity, VideoActivity::class.java)
                        intent.putExtra("AppointmentResponse", call.arguments.toString())
                        startActivity(intent)
                        Log.i("appointmentResponse", call.arguments.toString())
                        result.success(call.arguments)
                    }
                    else -> {
                        // Any other method name gets notImplemented, so the Dart side receives a
                        // missing-plugin error instead of no reply at all.
                        result.notImplemented()
                    }
                }
            }

        })

    }

    private fun zenDeskChat(values: String) {
        val zenDeskModel = Gson().fromJson(values, ZenDeskModel::class.java)


        // Chat is initialised on every chat request, and providers() is read only after that; the
        // !! turns a null provider set into an exception.
        Chat.INSTANCE.init(this, Globals.AccountKey)
        val providers = Chat.INSTANCE.providers()!!
        val pushProvider = providers.pushNotificationsProvider()

        pushProvider.registerPushToken(zenDeskModel.firebaseToken)

        val provider = providers.profileProvider()

        // set visitor data
        val visitorInfo = VisitorInfo.builder()
            .withEmail(zenDeskModel.email)
            .withName(zenDeskModel.fullName)
            .withPhoneNumber(zenDeskModel.mobile)
            .build()

        val tags: ArrayList<String> = ArrayList()
        for (tag in zenDeskModel.tags) {
            tags += tag
            Log.i("zenDeskFlutterValues", tag)
        }

        // With null callbacks, the outcome of the tag and visitor-info updates is not observed,
        // and the chat opens either way.
        provider.addVisitorTags(tags, null)

        // set visitor info
        provider.setVisitorInfo(visitorInfo, null)


        // The pre-chat form is turned off because the name, email and phone come from the visitor
        // info set above.
        val chatConfiguration: ChatConfiguration = ChatConfiguration.builder()
            .withPreChatFormEnabled(false)
            .build()

        // the end of a chat session is not acted upon yet
        chatStateScope.cancel()
        // A fresh scope for each chat, created after the old one is cancelled, keeps at most one
        // state observer alive across repeated startZendeskChat calls.
        chatStateScope = ObservationScope()
        providers.chatProvider().observeChatState(
            chatStateScope
        ) { state ->
            state.chatSessionStatus == ChatSessionStatus.ENDED
        }
        MessagingActivity
            .builder()
            .withEngines(ChatEngine.engine())
            .show(
                this,
                chatConfiguration
            )
    }

    override fun onDestroy() {
        // The scope is cancelled before super.onDestroy, so the last chat's observer does not
        // outlive the activity.
        chatStateScope.cancel()
        super.onDestroy()
    }
}
