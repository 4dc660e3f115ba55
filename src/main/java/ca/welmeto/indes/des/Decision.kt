/*
 * Adds nothing beyond passing the name, diagram and output function to
 * SingleInputMultiOutputBlock.
 */
package ca.welmeto.indes.des

import java.util.function.Function

class Decision<T>(
        name: String,
        des: DESDiagram<T>,
        output: Function<T, MayAcceptInput<T>>
) : SingleInputMultiOutputBlock<T>(name, des, output) {

}
