/*
 * Gson target for the "response" object of a TokenResponse; response_id stays 0 when the key is
 * absent.
 */
package com.google.cloud.examples.speechrecognition

import com.google.gson.annotations.SerializedName

class Response {
    @SerializedName("response_id")
    var response_id = 0

    @SerializedName("response_desc")
    var response_desc: String? = null
}
