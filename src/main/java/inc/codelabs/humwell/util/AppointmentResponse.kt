/*
 * Holds one appointment record as Gson reads it from JSON: each property takes the value of its
 * SerializedName key, and any key absent from the JSON leaves the declared default.
 */
package inc.codelabs.humwell.util

import com.google.gson.annotations.SerializedName

class AppointmentResponse {

    @SerializedName("AppointmentDate")
    var appointmentDate: String? = null

    @SerializedName("AppointmentNo")
    var appointmentNo: String? = null

    @SerializedName("AgentName")
    val agentName: String = ""

    @SerializedName("appointment_reason")
    var appointmentReason: String? = null

    @SerializedName("appointment_type")
    var appointmentType: String? = null

    /**
     * Not nullable, so a missing key leaves 0.
     */
    @SerializedName("total_duration")
    var totalDuration: Int = 0

    @SerializedName("AppointmentStatusDescription")
    var appointmentStatusDescription: String? = null

    @SerializedName("user_call_started")
    var userCallStarted: String? = null

    @SerializedName("Sid")
    var sid: String? = null

    @SerializedName("UserId")
    var userId: String? = null
        /**
         * Outside code can read but not assign this; Gson still fills it by reflection.
         */
        private set

    @SerializedName("IsCC")
    var isCC: Boolean = false


    @SerializedName("generateTokenURL")
    var generateTokenURL: String? = null
        private set


    /**
     * Filled from the anatomyBaseUrl key despite the property's different name.
     */
    @SerializedName("anatomyBaseUrl")
    var anatomyURL: String? = null
        private set

    @SerializedName("completeRoomURL")
    var completeRoomURL: String? = null
        private set
}
