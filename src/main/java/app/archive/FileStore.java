/*
 * Reads, writes, creates and renames files through JSR-75 FileConnection objects. Reads go through
 * openConnection and writes through openWriteConnection, so cinitclone must have built both tables
 * before any call. Failures are mostly turned into a null or false result, with the exception text
 * shown through the application's notice screen. saveFile chains openOutputStream, a write of the
 * buffer and, for .jar and .jad names, a rename from the temporary name.
 */
package app.archive;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * File access through connections cached per name, in separate tables for reading and writing.
 * Cached connections are never removed here, but for the one that a .jar or .jad save renames.
 */
public final class FileStore
{
    static public Hashtable openConnections;
    static public Hashtable writeConnections;

    public static byte[] readBytes(String fileName, int offset, int readBytesNo)
    {
        try
        {
            FileConnection conn;
            // A negative offset or length, an unopenable connection or a missing file sets the
            // browser's readFailed flag and yields null; exceptions thrown later yield null
            // without touching the flag.
            if ((offset < 0) || (readBytesNo < 0) || (null == (conn = openConnection(fileName))) || (!conn.exists()))
            {
                d.chen.AppController.browser.readFailed = true;
                return null;
            }
            int size = (int)conn.fileSize();
            // An empty file, or an offset at or past its end, gives an empty array rather than
            // null.
            if((size == 0) || offset >= size)
                return new byte[0];
            // A length of zero means the rest of the file, and longer requests are cut to it: with
            // size 100 and offset 30, both 0 and 500 give 70 bytes.
            if (readBytesNo == 0) {
                readBytesNo = size - offset;
            } else if (readBytesNo > size - offset) {
                readBytesNo = size - offset;
            }
            byte[] data = new byte[readBytesNo];
            DataInputStream stream = conn.openDataInputStream();
            try {
                if(offset > 0)
                {
                    // When data is at least as long as the offset, the skipped bytes are read into
                    // its start and then overwritten by the final readFully.
                    if(readBytesNo >= offset) {
                        stream.readFully(data, 0, offset);
                    } else
                    {
                        // skip the offset in chunks of at most 40960 bytes
                        byte[] buffer = readBytesNo >= 40960 ? data : new byte[Math.min(offset, 40960)];
                        // Each pass asks for at most 40960 bytes and lowers offset by what read
                        // actually returned, so short reads just take more passes.
                        for(int skipped = Math.min(offset, 40960); offset > 0; offset -= stream.read(buffer, 0, skipped))
                            skipped = Math.min(offset, 40960);
                    }
                }
                stream.readFully(data);
            } finally {
                stream.close();
            }
            return data;
        }
        catch (Throwable exception)
        {
            return null;
        }
    }

    public static InputStream openInputStream(String fileName)
    {
        try
        {
            FileConnection conn;
            if (null == (conn = openConnection(fileName)) || !conn.exists()) {
                return null;
            }
            return conn.openInputStream();
        }
        catch(Exception x)
        {
            d.chen.AppController.show.showNotice(x.toString());
            return null;
        }
    }

    public static FileConnection openConnection(String fileName)
    {
        try
        {
            // A name not yet in the table is opened read-only and stored, so every later call with
            // that name gets the same object.
            if(openConnections.containsKey(fileName))
                return (FileConnection)openConnections.get(fileName);
            else
            {
                FileConnection conn = (FileConnection)Connector.open(fileName, javax.microedition.io.Connector.READ);
                openConnections.put(fileName, conn);
                return conn;
            }
        }
        catch(SecurityException x)
        {
            // Permission refusals get a titled message, other failures only a notice, and both end
            // in null.
            d.chen.AppController.show.showMessage("L\u00f4\u0303i cho phe\u0301p", x.toString());
        }
        catch(Throwable x)
        {
            d.chen.AppController.show.showNotice(x.toString());
        }
        
        return null;
    }

    public static FileConnection openWriteConnection(String fileName)
    {
        try
        {
            // The same caching as openConnection, but in the separate write table and opened with
            // WRITE access.
            if(writeConnections.containsKey(fileName))
                return (FileConnection)writeConnections.get(fileName);
            else
            {
                FileConnection conn = (FileConnection)Connector.open(fileName, Connector.WRITE);
                writeConnections.put(fileName, conn);
                return conn;
            }
        }
        catch(SecurityException x)
        {
            d.chen.AppController.show.showMessage("L\u00f4\u0303i cho phe\u0301p", x.toString());
        }
        catch(Exception x)
        {
            d.chen.AppController.show.showNotice(x.toString());
        }
        return null;
    }

    public static OutputStream openOutputStream(String fileName)
    {
        try
        {
            FileConnection conn = openWriteConnection(fileName);
            try {
                // An existing file is cut to zero length so the new content replaces it; if
                // truncation fails, the file is created and its name passed to
                // AppController.append.
                conn.truncate(0);
            }
            catch(Exception x) {
                // the file does not exist yet
                conn.create(); d.chen.AppController.append(fileName);
            }

            return conn.openOutputStream();
        }
        catch(Exception x)
        {
            d.chen.AppController.show.showNotice(x.toString());
            return null;
        }
    }

    public static void makeDirectory(String fileName)
    {
        try
        {
            // IOExceptions from mkdir are ignored, so the caller gets no sign of failure.
            FileConnection conn = openWriteConnection(fileName);
            conn.mkdir();
        }
        catch (IOException x)
        {}
    }

    public static boolean saveFile(String fileName, byte[] buffer, int offset, int fileSize)
    {
        if(buffer == null)
        {
            return false;
        }
        // .jar and .jad files are written under a temporary name and renamed afterwards
        String finalName = null;
        if (fileName.toLowerCase().endsWith(".jar") || fileName.toLowerCase().endsWith(".jad")) {
            finalName = fileName;
            // For example "/x/app.jar" is written to "/x/app.jard" and then renamed to "app.jar",
            // since rename takes a bare file name.
            fileName = fileName + "d";
        }
        OutputStream stream;
        FileConnection conn;
        try
        {
            if((stream = openOutputStream(fileName)) == null)
                return false;
            // A fileSize of zero or less writes the whole buffer; a positive one writes its first
            // fileSize bytes.
            if(fileSize <= 0) {
                fileSize = buffer.length;
            }
            try {
                stream.write(buffer, 0, fileSize);
                stream.flush();
            } finally {
                stream.close();
            }

            if ((finalName != null)) {
                (conn = openWriteConnection(fileName)).rename(finalName.substring(finalName.lastIndexOf('/') + 1));
                // the connection now names the final file, so the next save opens the temporary name afresh
                writeConnections.remove(fileName);
                conn.close();
            }

            return true;
        }
        catch(Exception e)
        {
            d.chen.AppController.show.showNotice(e.toString());
            return false;
        }
    }

    public static String renameFile(String oldFileName, String newFileName)
    {
        try
        {
            // Returns newFileName on success and the exception text on failure, so callers can
            // only tell the two apart by comparing with newFileName.
            FileConnection conn = openWriteConnection(oldFileName);
            conn.rename(newFileName);
            return newFileName;
        }
        catch(Throwable x)
        {
            return x.toString();
        }
    }

    static public void cinitclone() {
        // Both tables start with capacity 200; clears sets them to null, and lookups then fail
        // until this runs again.
        openConnections = new Hashtable(200);
        writeConnections = new Hashtable(200);
    }
    static public void clears() {
        openConnections = null;
        writeConnections = null;
    }

    static { Static.regClass(6); cinitclone();}
}
