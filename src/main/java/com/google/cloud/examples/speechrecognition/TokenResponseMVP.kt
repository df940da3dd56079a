/*
 * Like TokenResponse, but "result" is an object carrying a token and "response" uses the
 * responseCode keys.
 */
package com.google.cloud.examples.speechrecognition

import com.google.gson.annotations.SerializedName

class TokenResponseMVP {
    @SerializedName("response")
    var res: ResponseMNP? = null

    @SerializedName("result")
    var result: ResultMNP? = null
}
