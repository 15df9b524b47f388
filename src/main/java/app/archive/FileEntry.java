package app.archive;

/**
 * One entry of an archive's table: its full name, where its data starts, its sizes, CRC-32, time
 * (milliseconds) and compression method (0 stored, 8 deflated for zip).
 */
public final class FileEntry
{
    public String name;
    public int offset, length, compressed, crc, method;
    public long time;

    public final boolean isDirectory()
    {
        return name.endsWith("/");
    }
}
