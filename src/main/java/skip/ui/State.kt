package skip.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/// View state backed by Compose state, so the views that read it follow its changes.
class State<T>(initialValue: T) {
    /**
     * Reading wrappedValue while composing subscribes that composition, so assigning it recomposes
     * the views that read it.
     */
    var wrappedValue: T by mutableStateOf(initialValue)
}

/**
 * Keeps no value of its own; every read and write goes through the two closures.
 */
class Binding<T>(private val get: () -> T, private val set: (T) -> Unit) {
    var wrappedValue: T
        get() = get.invoke()
        set(newValue) = set.invoke(newValue)
}

/// Holds an observable object, whose own state the views follow.
class Bindable<T>(var wrappedValue: T)
