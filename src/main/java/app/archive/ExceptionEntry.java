package app.archive;

/**
 * A row of the exception table: region is the start, target the end (exclusive) and catchType
 * the handler index.
 */
public class ExceptionEntry {
    int region;
    int target;
    int catchType;
    private String type;

    ExceptionEntry(int region, int target, int handler, String type) {
        this.region = region;
        this.target = target;
        catchType = handler;
        this.type = type;
    }

    String getName() {
        return type == null ? "<anyException>" : SourceFormat.typeString(type);
    }

    String getType() {
        return type == null ? "Ljava/lang/Throwable;" : type;
    }
}
