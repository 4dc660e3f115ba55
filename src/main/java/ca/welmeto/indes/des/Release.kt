/*
 * Checks that the entity holds no more than the mapped amount from each pool. It then returns all
 * of the entity's reservations to those pools and passes it on. The onAcceptedByNext callback runs
 * after the next block accepts it.
 */
package ca.welmeto.indes.des

import java.util.function.Consumer
import java.util.function.Function

class Release<T>(
        name: String,
        des: DESDiagram<T>,
        private val toRelease: Function<T, Map<ResourcePool<*>, Int>>,
        private val onAcceptedByNext: Consumer<T>
) : SingleInputOutputBlock<T>(name, des) {
    override fun take(entity: T): Boolean {
        val release = toRelease.apply(entity)

        //Check each entry
        release.entries.stream().forEach { entry ->
            val pool = entry.key
            val amount = entry.value
            // This passes when the entity holds at most the amount, so a mapped 3 against 1 held
            // passes.
            if (!pool.isUsingAmount(entity as Any, amount)) {
                throw IllegalArgumentException("$entity is not using $amount from $pool.")
            }
        }
        //All validated, now release
        release.keys.filter { it.getNumberReserved(entity as Any) > 0 }.forEach { pool -> pool.release(entity as Any, pool.getNumberReserved(entity)) }

        //Release, then return true.
        output.put(this, entity)
        // All reservations in each listed pool are freed, not just the mapped amount. An entity
        // holding 2 with a mapped 5 releases 2, and pools holding 0 are skipped because release
        // rejects 0.
        return true
    }

    override fun onAccepted(item: Packet<T>) {
        super.onAccepted(item)
        onAcceptedByNext.accept(item.entity)
    }
}
