/*
 * An exception target whose type name and description are both the fixed text <noException>.
 */
package app.archive;

public final class NoExceptionTarget extends ExceptionTarget {
    NoExceptionTarget(int address, int startIndex, int endIndex) {
        super(address, startIndex, endIndex);
    }

    @Override
    final String getTypeName() {
        return "<noException>";
    }

    @Override
    final String getDescription() {
        return "<noException>";
    }
}
