/*
 * Reacts to Twilio Video room events for a VideoActivity by writing straight into its fields and
 * views. Each connection change sets patientConnected, and every change except a disconnect
 * reports a status through callSaveAppointmentActivity. Reconnecting pauses the call timer and
 * shows a progress bar, which onReconnected or onDisconnected hides again. A failed connect, or a
 * disconnect not marked as user-ended, leads to disconnectCall. Remote participants joining or
 * leaving toggle agentConnected.
 */
package inc.codelabs.humwell

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.TwilioException

import inc.codelabs.humwell.util.appointmentActivityStatus

class RoomListener(private val videoActivity: VideoActivity) :
    Room.Listener {

    override fun onConnected(room: Room) {
        videoActivity.patientConnected = true;
        videoActivity.callSaveAppointmentActivity(
            appointmentActivityStatus.twilio_connecting_room_success,
            "twilio_connecting_room_success",
            room.name
        );
        // localParticipant is set only here and is nulled in onDisconnected, so it is non-null
        // only after a successful connect.
        videoActivity.localParticipant = room.localParticipant
        videoActivity.findViewById<TextView>(R.id.video_status_textview)
            .text = "Connected to ${room.name}"
        videoActivity.title = room.name

        // The loop breaks after its first pass, so only the first remote participant is added;
        // with two already in the room, the second is left out.
        for (participant in room.remoteParticipants) {
            videoActivity.addRemoteParticipant(participant)
            break
        }
    }

    override fun onReconnecting(room: Room, twilioException: TwilioException) {
        videoActivity.patientConnected = false;
        videoActivity.callSaveAppointmentActivity(
            appointmentActivityStatus.twilio_reconnecting_room,
            "twilio_reconnecting_room",
            "roomName:${room.name}, reason: ${twilioException.message}"
        );
        // Removing the pending updateTimerThread callbacks stops the timer while the link is down,
        // and onReconnected posts it again.
        videoActivity.customHandler.removeCallbacks(videoActivity.updateTimerThread)
        if (videoActivity.appointmentResponse.isCC) {
            videoActivity.findViewById<TextView>(R.id.video_status_textview)
                .text = "Reconnecting To MediBridge Call Center"
        } else {
            videoActivity.findViewById<TextView>(R.id.video_status_textview)
                .text = "Reconnecting To MediBridge Doctor"
        }

        videoActivity.findViewById<ProgressBar>(R.id.reconnecting_progress_bar).visibility = View.VISIBLE
    }

    override fun onReconnected(room: Room) {

        videoActivity.patientConnected = true;
        videoActivity.callSaveAppointmentActivity(
            appointmentActivityStatus.twilio_room_reconnected,
            "twilio_room_reconnected",
            "roomName:${room.name}"
        );
        // updatedTime is reset from getTimeDurationInSeconds before the timer runnable is posted
        // again, so the timer resumes from that value.
        videoActivity.updatedTime = videoActivity.getTimeDurationInSeconds()
        videoActivity.customHandler.post(videoActivity.updateTimerThread)
        videoActivity.setNameParticipant()
        videoActivity.findViewById<ProgressBar>(R.id.reconnecting_progress_bar).visibility = View.GONE
    }

    override fun onConnectFailure(room: Room, e: TwilioException) {
        videoActivity.patientConnected = false;
        // This expects the exception to carry a message; a null message throws here, before the
        // status text, report and disconnect steps run.
        val error = e.message!!;
        Log.i("errorNativeFailure", error)
        videoActivity.findViewById<TextView>(R.id.video_status_textview)
            .text = e.message
        Log.i("RoomConnectionFail", " Room to connect ${e.message} mes");

        videoActivity.callSaveAppointmentActivity(
            appointmentActivityStatus.twilio_connecting_room_failure,
            "twilio_connecting_room_failure",
            "${e.message}"
        );

        videoActivity.configureAudio(false)

        Toast.makeText(videoActivity, e.message, Toast.LENGTH_LONG).show()
        // disconnectCall waits 3000 ms on the main looper, so the error text and toast stay on
        // screen first.
        Handler(Looper.getMainLooper()).postDelayed({
            videoActivity.disconnectCall(videoActivity.didUserEnd)
        }, 3000)
    }

    override fun onDisconnected(room: Room, e: TwilioException?) {
        videoActivity.patientConnected = false;
        videoActivity.localParticipant = null
        // This runs only when didUserEnd is false, so disconnectCall always receives false on this
        // path.
        if (!videoActivity.didUserEnd) {
            videoActivity.disconnectCall(videoActivity.didUserEnd)
        }
        videoActivity.findViewById<TextView>(R.id.video_status_textview)
            .text = "Disconnected from ${room.name}"
        videoActivity.findViewById<ProgressBar>(R.id.reconnecting_progress_bar).visibility = View.GONE
        videoActivity.room = null
        // Only reinitialize the UI if disconnect was not called from onDestroy()
        if (!videoActivity.disconnectedFromOnDestroy) {
            videoActivity.configureAudio(false)
            videoActivity.initializeUI()
            videoActivity.moveLocalVideoToPrimaryView()
        }
    }

    override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {
        videoActivity.agentConnected = true;
        videoActivity.addRemoteParticipant(remoteParticipant)
        // The count is set to 1 rather than incremented: a second joiner leaves it at 1, and
        // onParticipantDisconnected does not lower it.
        videoActivity.remoteParticipantCount = 1;
    }

    override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {
        // agentConnected turns false when any participant leaves, even if another one is still in
        // the room.
        videoActivity.agentConnected = false;
        videoActivity.removeRemoteParticipant(remoteParticipant)
    }

    override fun onRecordingStarted(room: Room) {
        /*
         * Indicates when media shared to a Room is being recorded.
         */
        Log.d(videoActivity.TAG, "onRecordingStarted")
    }

    override fun onRecordingStopped(room: Room) {
        /*
         * Indicates when media shared to a Room is no longer being recorded.
         */
        Log.d(videoActivity.TAG, "onRecordingStopped")
    }
}
