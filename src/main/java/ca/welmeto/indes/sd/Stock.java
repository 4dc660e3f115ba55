/*
 * Holds a named amount that the diagram reads and overwrites each integration step; toString shows
 * only the name.
 */
package ca.welmeto.indes.sd;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@ToString(of = {"name"})
@AllArgsConstructor
public class Stock<T> {

    @Getter
    @NonNull
    private String name;
    @Getter
    @Setter
    @NonNull
    private T amount;
    
    
}
