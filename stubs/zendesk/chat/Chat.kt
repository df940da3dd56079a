// Stand-in for Zendesk Chat (no registry serves it): no providers before init; they keep what they get.
package zendesk.chat

import android.content.Context

enum class Chat {
    INSTANCE;

    private var providers: Providers? = null

    /**
     * Ignores the account key and only makes providers; Zendesk's init sets the SDK up for that
     * account.
     */
    fun init(context: Context, accountKey: String) {
        providers = providers ?: Providers()
    }

    fun providers() = providers
}

class Providers {
    private val push = PushNotificationsProvider()
    private val profile = ProfileProvider()
    private val chat = ChatProvider()

    fun pushNotificationsProvider() = push
    fun profileProvider() = profile
    fun chatProvider() = chat
}

class PushNotificationsProvider {
    var pushToken: String? = null

    fun registerPushToken(pushToken: String?) {
        this.pushToken = pushToken
    }
}

interface ZendeskCallback<T>

class ProfileProvider {
    val visitorTags = mutableListOf<String>()
    var visitorInfo: VisitorInfo? = null

    /**
     * The callback is never called here; Zendesk reports success or error to it.
     */
    fun addVisitorTags(tags: List<String>, callback: ZendeskCallback<Void>?) {
        visitorTags += tags
    }

    fun setVisitorInfo(visitorInfo: VisitorInfo, callback: ZendeskCallback<Void>?) {
        this.visitorInfo = visitorInfo
    }
}

class VisitorInfo {
    var email: String? = null
    var name: String? = null
    var phoneNumber: String? = null

    class Builder {
        private val info = VisitorInfo()

        fun withEmail(email: String?) = apply { info.email = email }
        fun withName(name: String?) = apply { info.name = name }
        fun withPhoneNumber(phoneNumber: String?) = apply { info.phoneNumber = phoneNumber }
        fun build() = info
    }

    companion object {
        fun builder() = Builder()
    }
}

// The stand-in's chat has no pre-chat form.
class ChatConfiguration {
    class Builder {
        fun withPreChatFormEnabled(enabled: Boolean) = this
        fun build() = ChatConfiguration()
    }

    companion object {
        fun builder() = Builder()
    }
}

enum class ChatSessionStatus { ENDED }

class ChatState(val chatSessionStatus: ChatSessionStatus)

class ObservationScope {
    internal val cancels = mutableListOf<() -> Unit>()

    fun cancel() {
        cancels.forEach { it() }
        cancels.clear()
    }
}

class ChatProvider {
    val chatStateObservers = mutableListOf<(ChatState) -> Unit>()

    fun observeChatState(observationScope: ObservationScope, observer: (ChatState) -> Unit) {
        chatStateObservers += observer
        observationScope.cancels += { chatStateObservers -= observer }
    }
}

class ChatEngine {
    companion object {
        fun engine() = ChatEngine()
    }
}
