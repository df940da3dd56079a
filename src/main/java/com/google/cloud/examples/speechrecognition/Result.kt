/*
 * Gson target for the "result" object of a MessageResponse: an id read as a float, a message and a
 * raw created_date string.
 */
package com.google.cloud.examples.speechrecognition

import com.google.gson.annotations.SerializedName

class Result {
    @SerializedName("id")
    val id = 0f

    @SerializedName("message")
    val message: String? = null

    @SerializedName("created_date")
    val created_date: String? = null
}
