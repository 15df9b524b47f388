package app.archive;

/**
 * A row of the exception table: start, end (exclusive) and the handler index.
 */
public class ExceptionEntry {
    int start;
    int end;
    int handler;
    private String type;

    ExceptionEntry(int start, int end, int handler, String type) {
        this.start = start;
        this.end = end;
        this.handler = handler;
        this.type = type;
    }

    String getName() {
        return type == null ? "<anyException>" : SourceFormat.typeString(type);
    }

    String getType() {
        return type == null ? "Ljava/lang/Throwable;" : type;
    }
}
