/*
 * Stand-in for Twilio Video (its AAR needs a device and Twilio's servers), with its room server:
 * rooms by name; a second connect to a room is a remote participant joining.
 */
package com.twilio.video

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

object Video {
    internal val rooms = HashMap<String, MutableList<Room>>()

    internal fun post(callback: () -> Unit) = Handler(Looper.getMainLooper()).post(callback)

    fun connect(context: Context, connectOptions: ConnectOptions, listener: Room.Listener): Room {
        val room = Room(connectOptions.roomName, listener, RemoteParticipant(connectOptions.videoTracks.map { RemoteVideoTrack() }))
        if (connectOptions.accessToken.isBlank()) {
            post { listener.onConnectFailure(room, TwilioException("Invalid Access Token")) }
            return room
        }
        val present = rooms.getOrPut(room.name) { mutableListOf() }
        for (other in present) {
            room.remoteParticipants += other.asRemote
            other.remoteParticipants += room.asRemote
            post { other.listener.onParticipantConnected(other, room.asRemote) }
        }
        present += room
        post { listener.onConnected(room) }
        return room
    }
}

class Room(val name: String, val listener: Listener, val asRemote: RemoteParticipant) {
    val localParticipant = LocalParticipant()
    val remoteParticipants = mutableListOf<RemoteParticipant>()

    // A room that failed or was left already does nothing.
    fun disconnect() {
        val present = Video.rooms[name]
        if (present == null || !present.remove(this)) return
        for (other in present) {
            other.remoteParticipants -= asRemote
            Video.post { other.listener.onParticipantDisconnected(other, asRemote) }
        }
        Video.post { listener.onDisconnected(this, null) }
    }

    interface Listener {
        fun onConnected(room: Room) {}
        fun onConnectFailure(room: Room, e: TwilioException) {}
        fun onReconnecting(room: Room, twilioException: TwilioException) {}
        fun onReconnected(room: Room) {}
        fun onDisconnected(room: Room, e: TwilioException?) {}
        fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {}
        fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {}
        fun onRecordingStarted(room: Room) {}
        fun onRecordingStopped(room: Room) {}
    }
}

class ConnectOptions(val accessToken: String, val roomName: String, val videoTracks: List<LocalVideoTrack>) {
    class Builder(private val accessToken: String) {
        private var roomName = ""
        private var videoTracks = listOf<LocalVideoTrack>()

        fun roomName(roomName: String) = apply { this.roomName = roomName }
        /**
         * The audio tracks are dropped here, while Twilio's builder keeps them to publish in the
         * room.
         */
        fun audioTracks(audioTracks: List<LocalAudioTrack>) = this
        fun videoTracks(videoTracks: List<LocalVideoTrack>) = apply { this.videoTracks = videoTracks }
        fun build() = ConnectOptions(accessToken, roomName, videoTracks)
    }
}

class TwilioException(message: String) : Exception(message)

class LocalParticipant

class RemoteParticipant(val remoteVideoTracks: List<RemoteVideoTrack>)

open class VideoTrack {
    val sinks = LinkedHashSet<VideoView>()

    fun addSink(videoSink: VideoView) = sinks.add(videoSink)
    fun removeSink(videoSink: VideoView) = sinks.remove(videoSink)
}

class RemoteVideoTrack : VideoTrack()

class LocalVideoTrack : VideoTrack() {
    fun release() = sinks.clear()

    companion object {
        // Always gives a track and starts no camera, unlike Twilio's create, which starts
        // capturing from the given capturer.
        fun create(context: Context, enabled: Boolean, videoCapturer: CameraCapturer): LocalVideoTrack? = LocalVideoTrack()
    }
}

class LocalAudioTrack {
    /**
     * Frees nothing here; Twilio's release frees the track's native resources.
     */
    fun release() {}

    companion object {
        fun create(context: Context, enabled: Boolean): LocalAudioTrack? = LocalAudioTrack()
    }
}

class CameraCapturer(context: Context, cameraSource: CameraSource) {
    enum class CameraSource { FRONT_CAMERA }
}

class VideoView(context: Context, attrs: AttributeSet?) : View(context, attrs)
