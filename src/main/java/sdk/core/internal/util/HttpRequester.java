package sdk.core.internal.util;

import java.io.IOException;

public class HttpRequester {
    public static String requestConfig(String appId) throws IOException {
        throw new IOException("no server");
    }
}
