/*
 * Stores each entity it receives in arrival order and hands it to the onTake callback; take always
 * returns true, so every entity is accepted.
 */
package ca.welmeto.indes.des

import java.util.LinkedList
import java.util.function.Consumer

class Sink<T>(name: String, des: DESDiagram<T>, private val onTake: Consumer<T> = Consumer { }) :
    SingleInputBlock<T>(name, des) {
    private val items = LinkedList<T>()

    fun getList(): List<T> {
        return items
    }

    override fun start() {
        super.start()
    }

    override fun take(entity: T): Boolean {
        items.add(entity)
        onTake.accept(entity)
        return true
    }
}
