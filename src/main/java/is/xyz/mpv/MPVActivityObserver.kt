/*
 * Wraps a lambda as a lifecycle Observer that forwards each value to it; equality and hash follow
 * the wrapped function, so two wrappers around one lambda count as the same observer.
 */
package `is`.xyz.mpv

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class MPVActivityObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int = functionDelegate.hashCode()
    override fun onChanged(value: Any?) {
        function(value)
    }
}
