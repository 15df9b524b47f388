/*
 * Holds a double constant-pool entry as its raw 64-bit pattern and turns it into a double only
 * when a name or text is asked for.
 */
package app.archive;

public final class DoubleConstant extends TypeDesc {

    private long constant;

    DoubleConstant(int tag, long constant) {
        this.constant = constant;
    }

    public final String getName() {
        return String.valueOf(Double.longBitsToDouble(constant));
    }

    public final String getTypeName() {
        return "double";
    }

    public final String toString() {
        return "double " + Double.longBitsToDouble(constant);
    }
}
