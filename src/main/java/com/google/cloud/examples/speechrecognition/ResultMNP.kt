/*
 * Gson target for the "result" object of TokenResponseMVP; token stays empty if the key is absent.
 */
package com.google.cloud.examples.speechrecognition

import com.google.gson.annotations.SerializedName

class ResultMNP {
    @SerializedName("token")
    var token = ""
}
