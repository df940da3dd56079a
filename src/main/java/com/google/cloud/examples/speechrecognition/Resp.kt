/*
 * Gson target for the "response" object of a MessageResponse, with the id read as a float.
 */
package com.google.cloud.examples.speechrecognition

import com.google.gson.annotations.SerializedName

class Resp {
    @SerializedName("response_id")
    val response_id = 0f

    @SerializedName("response_desc")
    val response_desc: String? = null
}
