package ca.welmeto.indes.des

import java.util.function.Function

/**
 * Reserves resources when the entity reaches the head of the queue.
 */
class Seize<T>(
        name: String,
        des: DESDiagram<T>,
        capacity: Int,
        private val requirements: Function<T, Map<ResourcePool<*>, Int>>
) : SingleInputOutputBlock<T>(name, des) {

    /**
     * Entities flow through the internal queue, then the gate, then this block's output.
     */
    private val queue: Queue<T> = Queue(name + ".Queue", des, capacity)
    private val gate: Gate<T>

    init {
        // The gate checks every pool before reserving, so a reservation never fails partway for
        // want of stock.
        gate = Gate(name + ".Gate", des,
                { canReserveResources(it) },
                {
                    requirements.apply(it).forEach { (pool, amount) ->
                        //Reserve the resources so they are unavailable for the next entity, until Release
                        pool.reserve(it as Any, amount)
                    }
                },
                {
                    // Once the next block accepts, the queue is prodded so the following entity
                    // can try the gate.
                    tryPush()
                })

        des.addBlock(queue)
        des.addBlock(gate)
        des.addConnection().from(queue.name).to(gate.name).acceptingAny()

        //Hook gate into this output
        gate.output = Pipe(object : MayAcceptInput<T> {
            override fun onReady(next: Packet<T>) {
                output.put(this@Seize, next.entity)
                // Accepts right after forwarding, whatever output.put does with the entity.
                next.accept()
            }
        })
    }

    fun canReserveResources(entity: T): Boolean {
        return requirements.apply(entity).entries.stream().allMatch { entry -> entry.key.hasAvailable(entry.value) }
    }

    override fun toString(): String {
        return "(${name})"
    }

    override fun take(entity: T): Boolean {
        //Queue, which accepts all.
        queue.onReady(Packet(this, entity))
        // Always true; waiting happens in the internal queue.
        return true
    }

    fun tryPush() {
        queue.tryPush()
    }
}
