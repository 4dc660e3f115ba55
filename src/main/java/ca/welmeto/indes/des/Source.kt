/*
 * Injects entities into the diagram through a self-renewing event chain: start schedules an event
 * built from the timeout value, and each firing puts one new entity on output and then schedules
 * the next, until timeout returns NaN.
 */
package ca.welmeto.indes.des

import ca.welmeto.indes.Event
import java.util.function.Consumer
import java.util.function.Function

class Source<T>(
    name: String,
    private val timeout:
        Function<Source<T>, Double>,
    private val toInject: Function<Source<T>, T>,
    des: DESDiagram<T>
) :
    SingleOutputBlock<T>(name, des) {
    override fun start() {
        scheduleInjection()
    }

    private fun scheduleInjection() {
        val timeout: Double = timeout.apply(this)
        // A NaN timeout stops further injections
        if(!timeout.isNaN()) {
            des.addEvent(Event(timeout, Consumer<Event> { e: Event ->
                output.put(this, toInject.apply(this))
                scheduleInjection()
            }))
        }
    }

    override fun onRejected(entity: Packet<T>) {
        super.onRejected(entity)
        // A rejected injection is treated as impossible and aborts with an Error.
        throw Error("Shouldn't get here!")
    }
}
