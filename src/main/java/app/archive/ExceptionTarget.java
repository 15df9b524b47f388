/*
 * An exception-table row with no catch type. Its name resolves to "<anyException>" and its type to
 * the Throwable descriptor.
 */
package app.archive;

public class ExceptionTarget extends ExceptionEntry {
    ExceptionTarget(int address, int startIndex, int endIndex) {
        // The address becomes the handler, and the catch type is null.
        super(startIndex, endIndex, address, null);
    }

    String getTypeName() {
        return super.getType();
    }

    String getDescription() {
        return super.getName();
    }

    final String getName() {
        return getDescription();
    }

    final String getType() {
        return getTypeName();
    }
}
