package ca.welmeto.indes.des

import java.util.Collections
import java.util.HashMap
import java.util.LinkedList

/**
 * Represents a pool of resources. Uses type parameter for resources.
 */
class ResourcePool<R>(
        val name: String
) {

    /**
     * Unused available resources.
     */
    private val available: MutableList<R> = LinkedList()

    /**
     * Resources reserved for use by particular entities.
     */
    private val reserved: MutableMap<Any, MutableList<R>> = HashMap()

    override fun toString(): String {
        return "ResourcePool($name)"
    }

    fun getNumberReserved(item: Any): Int {
        // Unknown requesters count as zero.
        return reserved.getOrDefault(item, Collections.emptyList()).size
    }

    /**
     * Adds an available item to the pool.
     */
    fun add(item: R): ResourcePool<R> {
        //Add to available resources
        available.add(item)
        // Returns this so adds can be chained.
        return this
    }

    /**
     * Reserves @amount resources for @requester
     */
    fun reserve(requester: Any, amount: Int): List<R> {
        if (amount <= 0) {
            throw IllegalArgumentException("Amount ($amount) must be positive.")
        }

        if (!hasAvailable(amount)) {
            throw IllegalArgumentException("Pool does not have $amount elements. It has ${available.size} of ${size()} available.")
        }

        //Move from 'available' to reserved pool

        val items = LinkedList<R>()

        //List of reserved resources if it doesn't already exist
        if (!reserved.containsKey(requester)) {
            // The requester is a map key, so its equals and hashCode must stay stable while it
            // holds resources.
            reserved[requester] = LinkedList()
        }

        // Takes from the front; release appends at the back, so resources are reused in arrival
        // order. E.g. available [a,b,c], reserve 2 gives [a,b] and leaves [c].
        for (i in 1..amount) {
            //Not null because of validation check above. There are enough elements.
            val next = available.removeAt(0)
            reserved[requester]!!.add(next)
            items.add(next)
        }

        return items
    }

    /**
     * Returns `amount` resources from `requester` back to the available pool.
     */
    fun release(requester: Any, amount: Int) {
        if (amount <= 0) {
            throw IllegalArgumentException("Amount ($amount) for requesting object $requester must be positive.")
        }

        // Lists emptied by release stay as keys, so getNumberReserved then reports 0.
        if (!reserved.containsKey(requester)) {
            throw IllegalArgumentException("No resources are associated with $requester")
        }

        // All checks run before any item moves, so a failing call leaves the pool unchanged.
        if (amount > reserved[requester]!!.size) {
            throw IllegalArgumentException("Cannot return $amount to pool because only ${reserved[requester]!!.size} are reserved.")
        }

        //Move from reserved to available pool
        for (i in 1..amount) {
            //Not null because of validation check above. There are enough elements.
            available.add(reserved[requester]!!.removeAt(0))
        }
    }

    fun hasAvailable(amount: Int): Boolean {
        // Zero or negative requests are errors, not trivially true.
        if (amount <= 0) {
            throw IllegalArgumentException("Amount ($amount) must be positive.")
        }

        return available.size >= amount
    }

    fun size(): Int {
        // Everything the pool owns: 2 available and 3 reserved gives 5.
        return available.size + reserved.values.stream().mapToInt { it.size }.sum()
    }

    /**
     * Checks if the entity is using @amount or less of this ResourcePool
     */
    fun isUsingAmount(entity: Any, amount: Int): Boolean {
        if (amount < 0) {
            throw IllegalArgumentException("Amount ($amount) must be non-negative.")
        }

        // Zero is allowed and matches only an entity holding nothing.
        return reserved.getOrDefault(entity, Collections.emptyList()).size <= amount
    }
}
