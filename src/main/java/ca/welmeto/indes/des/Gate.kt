/*
 * Forwards an entity only if check accepts it, running onAboutToExit just before the hand-off.
 * After the next block accepts it, onAcceptedByNext runs once the base callback has finished.
 */
package ca.welmeto.indes.des

import java.util.function.Consumer
import java.util.function.Predicate

/**
 * Blocks entities that do not match @check
 */
class Gate<T>(
        name: String,
        des: DESDiagram<T>,
        private val check: Predicate<T>,
        private val onAboutToExit: Consumer<T>,
        private val onAcceptedByNext: Consumer<T>
) : SingleInputOutputBlock<T>(name, des) {
    override fun toString(): String {
        return "(${name})"
    }

    override fun take(entity: T): Boolean {
        //Blocks returns false. Must manually re-push.
        return if (check.test(entity)) {
            // This runs before output.put, so any side effects are in place when the next block
            // receives the entity.
            onAboutToExit.accept(entity)
            output.put(this, entity)
            true
        } else {
            false
        }
    }

    override fun onAccepted(item: Packet<T>) {
        super.onAccepted(item)
        onAcceptedByNext.accept(item.entity)
    }
}
