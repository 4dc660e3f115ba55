/*
 * Holds up to capacity entities in a priority queue and offers them downstream in batches of equal
 * priority. An entity arriving at an empty queue is offered alone; a later arrival offers every
 * queued entity that compares equal to the current head. When the next block accepts one, it is
 * removed and a new batch push is scheduled as a DES event. Rejections leave the queue unchanged.
 */
package ca.welmeto.indes.des

import java.util.Comparator
import java.util.PriorityQueue
import java.util.stream.Collectors

/**
 * Pushes all queued entities whose priority compares equal to the head as one batch.
 */
class BatchingPriorityQueue<T>(
        name: String,
        des: DESDiagram<T>,
        private val capacity: Int,
        private val priority: Comparator<T>
) : SingleInputOutputBlock<T>(name, des) {
    /**
     * The head is the smallest element under priority, so the batch always forms around the
     * top-ranked entity.
     */
    private val queue: java.util.Queue<T> = PriorityQueue(capacity, priority)

    init {
        if(capacity <= 0) {
            throw IllegalArgumentException("Capacity must be positive.")
        }
    }

    override fun toString(): String {
        return "BatchingPriorityQueue($name)"
    }

    override fun take(entity: T): Boolean {
        if (queue.size >= capacity) {
            throw IllegalArgumentException("$this is full.")
        }
        queue.add(entity)
        if (queue.size == 1) {
            output.put(this, entity)
        } else {
            pushBatch()
        }
        return true
    }

    private fun pushBatch() {
        val head = queue.peek()
        // The stream order is not sorted, but the filter keeps only ties with the head; for
        // priorities 1, 1, 2 it offers both 1s and holds the 2.
        val batch = queue.stream().filter { priority.compare(head, it) == 0 }.collect(Collectors.toList())
        println("$this trying to push $batch")
        batch.forEach{output.put(this, it)}
    }

    fun tryPush() {
        // The push is queued as an event instead of running inside the accept callback that calls
        // it.
        des.addEvent{
            if (queue.isNotEmpty()) {
                pushBatch()
            }
        }
    }

    override fun onAccepted(entity: Packet<T>) {
        queue.remove(entity.entity)
        println("Queue removed $entity. Remainder is $queue")
        tryPush()
    }

    override fun onRejected(entity: Packet<T>) {

    }
}
