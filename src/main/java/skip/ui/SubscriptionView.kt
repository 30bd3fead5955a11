package skip.ui

import skip.lib.sref

/// Pairs a content view with a publisher and the action to perform for the values it publishes.
class SubscriptionView<PublisherType, Content>(content: Content, publisher: PublisherType, action: (Any?) -> Any?): View where Content: View {
    val content: Content
    val publisher: PublisherType
    val action: (Any?) -> Any?

    init {
        // Content and publisher pass through sref(), so this view holds its own reference rather
        // than sharing the caller's mutable value.
        this.content = content.sref()
        this.publisher = publisher.sref()
        this.action = action
    }

    companion object {
    }
}
