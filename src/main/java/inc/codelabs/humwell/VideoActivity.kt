/*
 * Runs a video call for one appointment, parsed from the JSON the launching intent carries.
 * onCreate makes the local camera and microphone tracks. getAccessToken then fetches a token on a
 * worker thread and hands the reply back to the main looper, which either joins the room named by
 * the appointment number or shows why it could not. Each stage is reported to Dart through
 * callDart. Once someone else is in the room, their video takes the main view, the local picture
 * moves to the thumbnail and a one-second timer runs on customHandler until they leave or the call
 * ends.
 */
package inc.codelabs.humwell

import android.app.Activity
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView

import com.google.cloud.examples.speechrecognition.TokenResponse
import com.google.gson.Gson
import com.twilio.video.*

import inc.codelabs.humwell.util.AppointmentResponse
import inc.codelabs.humwell.util.Globals
import inc.codelabs.humwell.util.appointmentActivityStatus

import io.flutter.plugin.common.MethodChannel

import java.net.URL

/**
 * The call screen: joins the appointment's room with a token from its URL; RoomListener drives it.
 */
class VideoActivity : Activity() {
    val TAG = "VideoActivity"
    var patientConnected = false
    var agentConnected = false
    var didUserEnd = false
    var disconnectedFromOnDestroy = false
    var remoteParticipantCount = 0
    var room: Room? = null
    var localParticipant: LocalParticipant? = null
    var localAudioTrack: LocalAudioTrack? = null
    var localVideoTrack: LocalVideoTrack? = null
    lateinit var appointmentResponse: AppointmentResponse
    /**
     * Main-looper handler: the token reply and every timer tick run through it, so views are only
     * touched on the UI thread.
     */
    val customHandler = Handler(Looper.getMainLooper())
    /**
     * Seconds shown on the call timer. It is kept when the remote side leaves, so a rejoin counts
     * on from it, and it is sent as the duration when the call is ended.
     */
    var updatedTime: Long = 0
    /**
     * Elapsed-realtime millisecond mark of the first remote join; 0 means no one has joined yet,
     * and once set it is never replaced.
     */
    private var timerStartTime = 0L
    private var previousAudioMode = 0
    private val audioManager by lazy { getSystemService(AUDIO_SERVICE) as AudioManager }
    /**
     * Each lazy lookup caches what its first call finds, so neither view may be used before
     * setContentView in onCreate.
     */
    private val primaryVideoView by lazy { findViewById<VideoView>(R.id.primary_video_view) }
    private val thumbnailVideoView by lazy { findViewById<VideoView>(R.id.thumbnail_video_view) }

    // Shows updatedTime as mm:ss and counts it on each second.
    val updateTimerThread: Runnable = object : Runnable {
        override fun run() {
            // Shows first and counts after, so the first tick shows 00:00 and leaves 1; minutes
            // are not wrapped, so 3725 shows as 62:05.
            findViewById<TextView>(R.id.call_timer_textview).text = "%02d:%02d".format(updatedTime / 60, updatedTime % 60)
            updatedTime++
            customHandler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        appointmentResponse = Gson().fromJson(intent.getStringExtra("AppointmentResponse"), AppointmentResponse::class.java)
        // The tracks exist before the token request so that connectToRoom can pass them on; until
        // someone joins, the own camera fills the main view.
        localAudioTrack = LocalAudioTrack.create(this, true)
        localVideoTrack = LocalVideoTrack.create(this, true, CameraCapturer(this, CameraCapturer.CameraSource.FRONT_CAMERA))
        localVideoTrack?.addSink(primaryVideoView)
        initializeUI()
        getAccessToken()
    }

    private fun getAccessToken() {
        // A null generateTokenURL becomes the text null, which URL rejects; the thrown error then
        // takes the failure branch below and supplies its message.
        val url = "${appointmentResponse.generateTokenURL}"
        callSaveAppointmentActivity(appointmentActivityStatus.token_generation, "token_generation", url)
        // The HTTP read stays off the main thread, where Android forbids network access; any
        // exception becomes the reply itself, so one branch on the main looper handles both
        // outcomes.
        Thread {
            val reply = try {
                Gson().fromJson(URL(url).readText(), TokenResponse::class.java)
            } catch (e: Exception) {
                e
            }
            customHandler.post {
                val res = reply as? TokenResponse
                // Only response_id 1 succeeds; an exception or a missing response block leaves res
                // or res.res null and fails. Example: response_id 0 with response_desc No user or
                // room puts that text on screen and never connects.
                if (res?.res?.response_id == 1) {
                    callSaveAppointmentActivity(appointmentActivityStatus.token_generation_success, "token_generation_success", url)
                    connectToRoom("${res.result}")
                } else {
                    // Fallback order: the server's description, then its result, then the
                    // exception message.
                    val reason = res?.res?.response_desc ?: res?.result ?: (reply as? Exception)?.message
                    callSaveAppointmentActivity(appointmentActivityStatus.token_generation_fail, "token_generation_fail", "$reason")
                    findViewById<TextView>(R.id.video_status_textview).text = reason
                }
            }
        }.start()
    }

    private fun connectToRoom(accessToken: String) {
        val roomName = appointmentResponse.appointmentNo.orEmpty()
        callSaveAppointmentActivity(appointmentActivityStatus.twilio_connecting_room, "twilio_connecting_room", roomName)
        // Audio switches to call mode before connecting, saving the current mode for
        // configureAudio(false).
        configureAudio(true)
        val connectOptions = ConnectOptions.Builder(accessToken)
            .roomName(roomName)
            .audioTracks(listOfNotNull(localAudioTrack))
            .videoTracks(listOfNotNull(localVideoTrack))
            .build()
        // The room is kept so that disconnectCall and onDestroy can leave it; it stays null when
        // no token was granted.
        room = Video.connect(this, connectOptions, RoomListener(this))
    }

    /**
     * In the map sum, the caller's entries come last and win, so an AppointmentNo key in arguments
     * would replace the one added here.
     */
    private fun callDart(method: String, arguments: Map<String, Any?>, result: MethodChannel.Result) =
        Globals.methodChannel.invokeMethod(method, mapOf("AppointmentNo" to appointmentResponse.appointmentNo) + arguments, result)

    fun callSaveAppointmentActivity(status: Int, description: String, data: String) =
        callDart("callSaveAppointment", mapOf("status" to status, "description" to description, "data" to data), CallSaveAppointmentResult())

    private fun callSaveUserInfo(status: Int) =
        callDart("callSaveUserInfo", mapOf("UserId" to appointmentResponse.userId, "status" to status), CallSaveUserInfoResult())

    fun addRemoteParticipant(remoteParticipant: RemoteParticipant) {
        agentConnected = true
        // Only the first remote video track is shown; a participant without video leaves the main
        // view empty while the own picture still moves to the thumbnail.
        remoteParticipant.remoteVideoTracks.firstOrNull()?.addSink(primaryVideoView)
        localVideoTrack?.removeSink(primaryVideoView)
        localVideoTrack?.addSink(thumbnailVideoView)
        thumbnailVideoView.visibility = View.VISIBLE
        setNameParticipant()
        // Set only on the first join, so getTimeDurationInSeconds keeps counting across leaves and
        // drops: a first join at 10 000 ms elapsed with now at 25 600 ms gives 15.
        if (timerStartTime == 0L) timerStartTime = SystemClock.elapsedRealtime()
        // Removing before posting keeps a single tick chain; two chains would count two seconds
        // for every real one.
        customHandler.removeCallbacks(updateTimerThread)
        customHandler.post(updateTimerThread)
        callSaveUserInfo(if (patientConnected) appointmentActivityStatus.BothConnected else appointmentActivityStatus.AgentAvailable)
    }

    fun removeRemoteParticipant(remoteParticipant: RemoteParticipant) {
        remoteParticipant.remoteVideoTracks.firstOrNull()?.removeSink(primaryVideoView)
        moveLocalVideoToPrimaryView()
        // Stops the ticks but keeps updatedTime, so a later join resumes the count.
        customHandler.removeCallbacks(updateTimerThread)
        callSaveUserInfo(appointmentActivityStatus.PatientAvailable)
    }

    fun setNameParticipant() {
        findViewById<TextView>(R.id.participant_name_textview).text = appointmentResponse.agentName
    }

    // Whole seconds since the call timer first started, 0 before that.
    fun getTimeDurationInSeconds(): Long =
        if (timerStartTime == 0L) 0 else (SystemClock.elapsedRealtime() - timerStartTime) / 1000

    fun configureAudio(enable: Boolean) {
        if (enable) {
            // The mode is saved before it is changed so the false branch can restore it; calling
            // true twice in a row would save the call mode itself.
            previousAudioMode = audioManager.mode
            audioManager.requestAudioFocus(AudioFocusIgnoringListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            audioManager.isSpeakerphoneOn = true
        } else {
            audioManager.mode = previousAudioMode
            audioManager.abandonAudioFocus(AudioFocusIgnoringListener)
        }
    }

    fun disconnectCall(didUserEnd: Boolean) {
        callSaveAppointmentActivity(appointmentActivityStatus.twilio_disconnecting_room, "twilio_disconnecting_room", "${room?.name}")
        customHandler.removeCallbacks(updateTimerThread)
        room?.disconnect()
        // The duration is the tick count, not elapsed time: 0 when no remote participant ever
        // joined.
        callDart("callDeductService", mapOf("duration" to updatedTime), CallDeductResult())
        callDart("callEnded", mapOf("didUserEnd" to didUserEnd), DisconnectCallResult())
        // finish leads to onDestroy, which leaves the room again and releases the tracks.
        finish()
    }

    fun initializeUI() {
        findViewById<View>(R.id.end_call_button).setOnClickListener {
            didUserEnd = true
            disconnectCall(true)
        }
        findViewById<View>(R.id.reconnecting_progress_bar).visibility = View.GONE
    }

    fun moveLocalVideoToPrimaryView() {
        localVideoTrack?.removeSink(thumbnailVideoView)
        thumbnailVideoView.visibility = View.GONE
        localVideoTrack?.addSink(primaryVideoView)
    }

    override fun onDestroy() {
        disconnectedFromOnDestroy = true
        room?.disconnect()
        localAudioTrack?.release()
        localVideoTrack?.release()
        // Without this, the tick would keep reposting itself every second and hold this activity
        // after it is destroyed.
        customHandler.removeCallbacks(updateTimerThread)
        super.onDestroy()
    }
}
