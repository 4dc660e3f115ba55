package ca.welmeto.indes.des

/**
 * Optional callbacks when entity accepted/rejected by next.
 */
interface SendsOutput<T> {

    fun onAccepted(entity: Packet<T>) {

    }

    /**
     * Rejection is an error by default; blocks that may be refused override this.
     */
    fun onRejected(entity: Packet<T>) {
        throw RuntimeException("$this sent $entity but it was reject.")
    }
}
