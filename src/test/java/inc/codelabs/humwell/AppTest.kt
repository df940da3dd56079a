/*
 * Robolectric tests that drive MainActivity and VideoActivity through the stub Flutter channel, a
 * local token server and the stub room server. Dart sends method calls into MainActivity and
 * records every call the app makes back, answering each with success, so tests can read the
 * statuses that were sent. The token fetch runs on a real thread against a real HTTP server, while
 * room events and timer ticks are posts to the main looper. Tests therefore sleep and idle the
 * looper, or advance its clock with idleFor. Example runs one method call named by system
 * properties and prints what came back.
 */
package inc.codelabs.humwell

import android.app.Activity
import android.media.AudioManager
import android.media.AudioManager.*
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.cloud.examples.speechrecognition.MessageResponse
import com.google.cloud.examples.speechrecognition.TokenResponseMVP
import com.google.gson.Gson
import com.twilio.video.*

import inc.codelabs.humwell.util.AppointmentResponse

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import tokenservice.TokenService

import zendesk.chat.Chat

import java.io.File
import java.time.Duration

/** Plays Dart: keeps MainActivity's replies, and the calls that reach Dart, answered success. */
class Dart : MethodChannel.Result {
    /**
     * setup takes the activity through onCreate, so its engine and channel handler exist before
     * init replaces the Dart side.
     */
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val replies = mutableListOf<String>()
    val calls = mutableListOf<MethodCall>()

    init {
        // Every invokeMethod the app makes, such as the VideoActivity statuses, lands here at
        // once, is kept in order and is answered success(null).
        main.flutterEngine!!.dartExecutor.dart = MethodChannel.MethodCallHandler { call, result ->
            calls += call
            result.success(null)
        }
    }

    /**
     * This is the opposite direction, Dart to app; the app's answers come back to this object and
     * pile up in replies.
     */
    fun send(method: String, arguments: Any?) =
        main.flutterEngine!!.dartExecutor.call(MainActivity.CHANNEL, MethodCall(method, arguments), this)

    /**
     * Gives one argument from every call of a method, in call order; for example, the
     * callSaveUserInfo statuses after a join and a leave are 12, then 10.
     */
    fun sent(method: String, key: String) = calls.filter { it.method == method }.map { (it.arguments as Map<*, *>)[key] }

    /**
     * Each read takes the next started intent off Robolectric's queue, so a second read gives null
     * unless another activity was started.
     */
    fun started() = shadowOf(main).nextStartedActivity

    override fun success(o: Any?) { replies += "success $o" }
    override fun error(s: String, s1: String?, o: Any?) { replies += "error" }
    override fun notImplemented() { replies += "notImplemented" }
}

/** Each call takes a room name of its own: rooms outlive a test. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * A fresh server for each test, on a free port and stopped after the test; open puts its port
     * into the token URL.
     */
    private val tokens = TokenService.start()
    private val dart = Dart()
    /**
     * Posts on the main looper run only when a test idles it, which is how the 5.5 s and 3 s
     * timings below are controlled.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    @After
    fun stopTokens() = tokens.stop(0)

    private fun codes() = dart.sent("callSaveAppointment", "status")

    /**
     * Polls up to 500 times with a real 10 ms sleep, so the token thread can answer before idle
     * runs its posted reply; it never fails by itself, and the asserts after it do.
     */
    private fun until(condition: () -> Boolean) = repeat(500) {
        if (!condition()) Thread.sleep(10).also { looper.idle() }
    }

    private fun open(room: String, user: String = "u7"): VideoActivity {
        // The URL carries user and room so the token server can grant or refuse; open with an
        // empty user gets a refusal.
        val appointment = """{"AppointmentNo":"$room","AgentName":"Dr. Rao","generateTokenURL":"http://127.0.0.1:${tokens.address.port}/?user=$user&room=$room"}"""
        dart.send("StartSecondActivity", appointment)
        // Built from the intent MainActivity started, so its extra holds the appointment JSON
        // given here.
        return Robolectric.buildActivity(VideoActivity::class.java, dart.started()).setup().get()
    }

    private fun connected(room: String) = open(room).also { until { 61 in codes() } }

    /** The agent joins from another device; 5.5 s pass. */
    private fun join(call: VideoActivity): Room {
        val camera = LocalVideoTrack.create(call, true, CameraCapturer(call, CameraCapturer.CameraSource.FRONT_CAMERA))!!
        val options = ConnectOptions.Builder("agent").roomName(call.room!!.name).videoTracks(listOf(camera)).build()
        // A second connect under the same room name is the agent joining. 5.5 s of looper time
        // lets the timer show 00:00 and tick five times, leaving 00:05.
        return Video.connect(call, options, object : Room.Listener {}).also { looper.idleFor(Duration.ofMillis(5500)) }
    }

    private fun VideoActivity.text(id: Int = R.id.video_status_textview) = findViewById<TextView>(id).text.toString()

    @Test
    fun startZendeskChatOpensTheChatWithThePayload() {
        val payload = File("examples/chat.json").readText()
        dart.send("startZendeskChat", payload)
        val providers = Chat.INSTANCE.providers()!!
        val visitor = providers.profileProvider().visitorInfo!!
        assertEquals(listOf("fcm-token-1", "Asha Rao", "asha@example.com", "+92 300 1234567", "android", "urdu"),
            listOf(providers.pushNotificationsProvider().pushToken, visitor.name, visitor.email, visitor.phoneNumber) + providers.profileProvider().visitorTags)
        assertEquals("zendesk.messaging.MessagingActivity", dart.started().component!!.className)

        // Malformed JSON must answer error and start nothing.
        dart.send("startZendeskChat", "{not json")
        assertNull(dart.started())
        assertEquals(listOf("success $payload", "error"), dart.replies)

        // A second good start must not add a second chat state observer.
        dart.send("startZendeskChat", payload)
        assertEquals(1, providers.chatProvider().chatStateObservers.size)
    }

    @Test
    fun startSecondActivityOpensTheCallScreenWithTheAppointment() {
        dart.send("StartSecondActivity", "{}")
        val intent = dart.started()
        // The payload passes unparsed into the intent extra, and the reply echoes it.
        assertEquals(listOf(VideoActivity::class.java.name, "{}", "success {}"),
            listOf(intent.component!!.className, intent.getStringExtra("AppointmentResponse"), dart.replies.single()))
    }

    @Test
    fun anyOtherMethodIsNotImplemented() {
        dart.send("startVoiceCall", null)
        assertEquals(listOf("notImplemented"), dart.replies)
    }

    @Test
    fun callGetsATokenAndJoinsTheRoomUnlessTheTokenIsRefused() {
        val call = connected("A4")
        assertEquals(listOf(50, 51, 60, 61), codes())
        assertEquals("Connected to A4 A4", call.text() + " " + call.title)

        val refused = open("A4r", user = "")
        // The refused path: status 52, the server's description on screen and no room.
        until { 52 in codes() }
        assertEquals("No user or room", refused.text())
        assertNull(refused.room)
    }

    @Test
    fun agentTakesTheMainViewAndTheTimerRunsUntilTheyLeave() {
        val call = connected("A5")
        val agent = join(call)
        val agentVideo = call.room!!.remoteParticipants.single().remoteVideoTracks.single()
        // Sinks are compared in insertion order: the agent's video in the main view and the own
        // picture in the thumbnail.
        assertEquals(listOf(R.id.primary_video_view, R.id.thumbnail_video_view), (agentVideo.sinks + call.localVideoTrack!!.sinks).map { it.id })
        assertEquals("Dr. Rao 00:05", call.text(R.id.participant_name_textview) + " " + call.text(R.id.call_timer_textview))

        agent.disconnect()
        looper.idle()
        assertEquals(listOf(R.id.primary_video_view), (agentVideo.sinks + call.localVideoTrack!!.sinks).map { it.id })
        assertEquals(listOf(12, 10), dart.sent("callSaveUserInfo", "status"))
    }

    @Test
    fun droppedConnectionStopsTheTimerUntilItComesBack() {
        val call = connected("A6")
        join(call)
        // The stub room never drops, so the drop is played by calling a second listener for the
        // same activity directly.
        val listener = RoomListener(call)
        listener.onReconnecting(call.room!!, TwilioException("lost"))
        assertEquals("Reconnecting To MediBridge Doctor", call.text())
        looper.idleFor(Duration.ofSeconds(10))
        // The timer stays frozen through the 10 s drop.
        assertEquals("00:05", call.text(R.id.call_timer_textview))

        listener.onReconnected(call.room!!)
        looper.idle()
        // After reconnecting, the timer jumps to the time since the agent first joined: 5.5 s plus
        // 10 s gives 15 whole seconds, as getTimeDurationInSeconds counts.
        assertEquals("00:15", call.text(R.id.call_timer_textview))
        assertEquals(View.GONE, call.findViewById<View>(R.id.reconnecting_progress_bar).visibility)

        // isCC changes whom the reconnecting text names.
        call.appointmentResponse.isCC = true
        listener.onReconnecting(call.room!!, TwilioException("lost"))
        assertEquals("Reconnecting To MediBridge Call Center", call.text())
    }

    @Test
    fun roomThatCannotBeJoinedClosesTheScreenLater() {
        val call = connected("A7")
        RoomListener(call).onConnectFailure(call.room!!, TwilioException("Room is full"))
        assertEquals(listOf("Room is full", "Room is full", 62), listOf(call.text(), ShadowToast.getTextOfLatestToast(), codes().last()))
        // The screen must close exactly 3 s after the failure: still open at 2.9 s, finishing at
        // 3.0 s.
        looper.idleFor(Duration.ofMillis(2900))
        assertFalse(call.isFinishing)
        looper.idleFor(Duration.ofMillis(100))
        assertTrue(call.isFinishing)
    }

    @Test
    fun callEndsByTheUserOrFromTheRoom() {
        val call = connected("A8")
        call.findViewById<View>(R.id.end_call_button).performClick()
        looper.idle()
        // The agent never joined, so the timer never ran and the duration sent is 0.
        assertEquals(listOf<Any>(65, 0L), listOf(codes().last()) + dart.sent("callDeductService", "duration"))
        assertEquals("Disconnected from A8", call.text())
        assertTrue(call.isFinishing)

        val ended = connected("A8r")
        // Leaving from the room side rather than the button must also close the screen, but report
        // didUserEnd false.
        ended.room!!.disconnect()
        looper.idle()
        assertTrue(ended.isFinishing)
        assertEquals(listOf(true, false), dart.sent("callEnded", "didUserEnd"))
    }

    @Test
    fun callTakesAndGivesBackAudioFocus() {
        val call = connected("A9")
        val audio = call.getSystemService(AudioManager::class.java)
        val request = shadowOf(audio).lastAudioFocusRequest
        assertEquals(listOf<Any>(AudioFocusIgnoringListener, STREAM_VOICE_CALL, AUDIOFOCUS_GAIN_TRANSIENT, MODE_IN_COMMUNICATION, true),
            listOf(request.listener, request.streamType, request.durationHint, audio.mode, audio.isSpeakerphoneOn))
        call.configureAudio(false)
        // The mode saved at connect time, normal under Robolectric, comes back.
        assertEquals(listOf<Any>(MODE_NORMAL, AudioFocusIgnoringListener), listOf(audio.mode, shadowOf(audio).lastAbandonedAudioFocusListener))
    }

    @Test
    fun replyModelsReadTheJsonTheirCommentsDescribe() {
        val gson = Gson()
        val message = gson.fromJson("""{"response":{"response_id":3},"result":{"id":7}}""", MessageResponse::class.java)
        // This model reads responseCode and responseMessage into response_id and response_desc, as
        // the expected values show.
        val mnp = gson.fromJson("""{"response":{"responseCode":2,"responseMessage":"busy"},"result":{}}""", TokenResponseMVP::class.java)
        val appointment = gson.fromJson("""{"IsCC":true}""", AppointmentResponse::class.java)
        assertEquals(listOf<Any?>(3f, 7f, 2, "busy", "", true, 0),
            listOf(message.res!!.response_id, message.result!!.id, mnp.res!!.response_id, mnp.res!!.response_desc,
                mnp.result!!.token, appointment.isCC, appointment.totalDuration))
    }
}

/** The start (see README), left out of `mvn test`. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // A fixed port, so a payload file can name its token URL in advance.
        val tokens = TokenService.start(8089)
        val dart = Dart()
        dart.send(System.getProperty("method"), File(System.getProperty("payload")).readText())
        val screen = dart.started()?.let {
            // Builds whatever activity the call started, found by class name; nothing is built if
            // none started.
            Robolectric.buildActivity(Class.forName(it.component!!.className).asSubclass(Activity::class.java), it).setup().get()
        }
        // About a second of real sleeps and idles, enough for the token fetch and the posted room
        // events.
        repeat(100) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        tokens.stop(0)
        dart.replies.forEach { println("Dart got the reply: $it") }
        dart.calls.forEach { println("Dart got the call ${it.method} ${it.arguments}") }
        screen?.window?.decorView?.let(::printTexts)
    }

    private fun printTexts(view: View) {
        // Prints only visible, non-empty text, depth first through the view tree.
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println("The screen shows: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
