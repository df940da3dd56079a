/*
 * Gson target where "result" is plain text that keeps "Unknown Error" when the key is missing.
 */
package com.google.cloud.examples.speechrecognition

import com.google.gson.annotations.SerializedName

class TokenResponse {
    @SerializedName("result")
    var result: String? = "Unknown Error"

    @SerializedName("response")
    var res: Response? = null
}
