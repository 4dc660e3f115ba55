/*
 * Offers its head entity downstream, holding up to capacity entities in either FIFO or comparator
 * order. An entity is removed only when the next block accepts it and it is still the head. After
 * each removal, an offer of the new head is scheduled as an event.
 */
package ca.welmeto.indes.des

import java.util.Comparator
import java.util.LinkedList
import java.util.Optional
import java.util.PriorityQueue

class Queue<T>(
        name: String,
        des: DESDiagram<T>,
        private val capacity: Int,
        priority: Optional<Comparator<T>> = Optional.empty()
) : SingleInputOutputBlock<T>(name, des) {
    private val queue: java.util.Queue<T>

    init {
        if(capacity <= 0) {
            throw IllegalArgumentException("Capacity must be positive.")
        }
        // If no comparator is supplied, a LinkedList keeps arrival order.
        queue = if (priority.isPresent) {
            PriorityQueue<T>(capacity, priority.get())
        } else {
            LinkedList()
        }
    }

    override fun toString(): String {
        return "Queue($name)"
    }

    override fun take(entity: T): Boolean {
        if(queue.size >= capacity) {
            throw IllegalArgumentException("$this is full.")
        }
        queue.add(entity)
        if (queue.size == 1) {
            output.put(this, entity)
        } else {
            // With a comparator, the new entity may not be the head, so the head is offered again.
            // For example, if head B has rank 2 and A arrives with rank 1, A is offered.
            output.put(this, queue.peek())
        }
        return true
    }

    fun tryPush() {
        des.addEvent {
            if (queue.isNotEmpty()) {
                output.put(this, queue.peek())
            }
        }
    }

    override fun onAccepted(entity: Packet<T>) {
        // The test uses identity (===), so an accepted entity that is equal to the head but not
        // the same object throws.
        if(queue.peek() === entity.entity) {
            queue.remove()
            tryPush()
        } else {
            throw IllegalStateException("Head of queue must be provided entity.")
        }
    }

    override fun onRejected(entity: Packet<T>) {

    }
}
