/*
 * Evaluates a function given as a table of points: it returns the exact y at a table x and
 * interpolates along a straight line between neighbouring points. Inputs outside the table's x
 * range are rejected.
 */
package ca.welmeto.indes.utility;

import java.util.Arrays;

import lombok.NonNull;

public class LinearInterpolationTableFunction implements TableFunction {
    private double[] x;
    private double[] y;

    public LinearInterpolationTableFunction(@NonNull double[] x, @NonNull double[] y){
        if(x.length != y.length){
            throw new IllegalArgumentException("X and Y arrays must be of equal length.");
        } else {
            // Each x must be strictly greater than the one before, so the binary search works and
            // no interpolation step divides by zero.
            for(int i = 1; i < x.length; ++i){
                if(x[i-1] >= x[i]){
                    throw new IllegalArgumentException("X must be in ascending order and have no duplicate values.");
                }
            }
        }

        this.x = Arrays.copyOf(x, x.length);
        this.y = Arrays.copyOf(y, y.length);
    }

    @Override
    public double get(double xVal) {
        int index = Arrays.binarySearch(x, xVal);
        if(index >= 0){
            return y[index]; //perfect match!
        } else if(index == -1 || index == -x.length-1){
            // A result of -1 means the input falls before x[0], and -length-1 means it falls past
            // the last x; a one-point table rejects every input that doesn't match exactly.
            throw new IllegalArgumentException(String.format("%f is outside of the lower %f and upper %f bounds of the table.", xVal, x[0], x[x.length-1]));
        }
        //we want the indexes for -index - 2 and -index - 1
        double xBelow = x[-index-2];
        double xAbove = x[-index-1];
        // For x = {0.0, 0.1, 0.2, 0.3} and xVal 0.25, binarySearch returns -4, so the bracket is
        // x[2]=0.2 and x[3]=0.3 and fraction is 0.5.
        double fraction = (xVal - xBelow) / (xAbove - xBelow);

        double yBelow = y[-index-2];
        double yAbove = y[-index-1];
        return yBelow + fraction * (yAbove - yBelow);
    }
}
