/*
 * Integer codes for appointment call stages: the 50s for token generation, the 60s for connecting
 * to the Twilio room, and the 10s for who is present.
 */
package inc.codelabs.humwell.util

object appointmentActivityStatus {

    /**
     * Declared var, so any code may change these shared codes at runtime.
     */
    var token_generation: Int = 50
    var token_generation_success: Int = 51
    var token_generation_fail: Int = 52

    var twilio_connecting_room: Int = 60
    var twilio_connecting_room_success: Int = 61
    var twilio_connecting_room_failure: Int = 62
    var twilio_reconnecting_room: Int = 63
    var twilio_room_reconnected: Int = 64
    var twilio_disconnecting_room: Int = 65
    var twilio_disconnecting_room_success: Int = 66
    var twilio_disconnecting_room_failure: Int = 67

    var PatientAvailable: Int = 10
    var AgentAvailable: Int = 11
    var BothConnected: Int = 12

}
