/*
 * Maps the "responseCode" and "responseMessage" keys onto the same property names that Response
 * uses.
 */
package com.google.cloud.examples.speechrecognition

import com.google.gson.annotations.SerializedName

class ResponseMNP {
    @SerializedName("responseCode")
    var response_id = 0

    @SerializedName("responseMessage")
    var response_desc: String? = null
}
