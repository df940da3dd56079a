// Stand-in for Zendesk's chat screen (no registry serves it): shows the visitor that Chat was given.
package zendesk.messaging

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import zendesk.chat.Chat
import zendesk.chat.ChatConfiguration
import zendesk.chat.ChatEngine

class MessagingActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val profile = Chat.INSTANCE.providers()?.profileProvider()
        val visitor = profile?.visitorInfo
        setContentView(TextView(this).apply {
            text = "Chat with ${visitor?.name}, ${visitor?.email}, ${visitor?.phoneNumber}, tags ${profile?.visitorTags}"
        })
    }

    class Builder {
        fun withEngines(vararg engines: ChatEngine) = this

        /**
         * Engines and configurations are ignored here; Zendesk's builder passes them to the chat
         * screen it opens.
         */
        fun show(context: Context, vararg configurations: ChatConfiguration) =
            context.startActivity(Intent(context, MessagingActivity::class.java))
    }

    companion object {
        fun builder() = Builder()
    }
}
