// Stand-in for the outside skip.lib runtime: the geometry, value-copy and concurrency members that
// this project calls, written here because no registry serves that library.
package skip.lib

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

data class CGRect(val x: Double, val y: Double, val width: Double, val height: Double) {
    /**
     * minX is always x here, even for a negative width, unlike CoreGraphics, which takes the
     * smaller edge.
     */
    val minX: Double get() = x
    val minY: Double get() = y
}

fun min(a: Double, b: Double): Double = Math.min(a, b)

interface Sendable

/** An `inout` argument: reads and writes go through the caller's getter and setter. */
class InOut<T>(private val getter: () -> T, private val setter: (T) -> Unit) {
    var value: T
        get() = getter()
        set(newValue) = setter(newValue)
}

/** A value type held in a reference: `sref()` hands out a copy so holders don't share changes. */
interface MutableStruct {
    fun scopy(): MutableStruct
}

@Suppress("UNCHECKED_CAST")
fun <T> T.sref(): T = if (this is MutableStruct) scopy() as T else this

object MainActor {
    /** Runs the block on the main thread and returns its value. */
    suspend fun <T> run(body: suspend () -> T): T = withContext(Dispatchers.Main) { body() }
}

/** Starts the operation at once without blocking the caller, on the main thread for a main actor task. */
class Task<T>(isMainActor: Boolean = false, operation: suspend () -> T) {
    init {
        CoroutineScope(if (isMainActor) Dispatchers.Main else Dispatchers.Default).launch { operation() }
    }
}

/** Bridges a Kotlin throwable to a Swift error, which on the JVM is the throwable itself. */
fun Throwable.aserror(): Throwable = this

val Double.Companion.infinity: Double get() = Double.POSITIVE_INFINITY
