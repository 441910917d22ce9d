/*
 * Keeps one process-wide Dropbox client, built once from an access token by initClient and handed
 * out by getClient to the tasks and download threads.
 */
package app.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

public class DropboxClientHolder
{
    private static DbxClientV2 client;

    /** The requestor the client talks through: OkHttp unless a start or a test sets another before the first client. */
    public static HttpRequestor requestor = new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient());

    public static DbxClientV2 getClient()
    {
        // Any caller that runs before initClient fails here rather than receiving null.
        if (client == null) {
            throw new IllegalStateException("Client not initialize.");
        }
        return client;
    }

    public static void initClient(String accessToken)
    {
        // Once a client exists, later calls are ignored even with a different token. The requestor
        // field is read only at this point, so changing it afterwards has no effect.
        if (client == null) {
            DbxRequestConfig.Builder requestConfig = DbxRequestConfig.newBuilder("testmor");
            requestConfig.withHttpRequestor(requestor);
            DbxRequestConfig _config = requestConfig.build();
            client = new DbxClientV2(_config, accessToken);
        }
    }
}
