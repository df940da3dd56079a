/*
 * Gson target for a JSON body that holds a "response" object and a "result" object.
 */
package com.google.cloud.examples.speechrecognition

import com.google.gson.annotations.SerializedName

class MessageResponse {
    @SerializedName("response")
    var res: Resp? = null

    @SerializedName("result")
    var result: Result? = null
}
