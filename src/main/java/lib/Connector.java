package lib;

import java.io.IOException;

import javax.microedition.io.Connection;

public final class Connector {

    public static Connection open(String url, int mode) throws IOException {
        return javax.microedition.io.Connector.open(url, mode);
    }
}
