package app.dropbox;

import b.a.a.m;

public class DropboxClientHolder
{
    private static b.a.a.f0.a_2 client;

    public static b.a.a.f0.a_2 getClient()
    {
        if (client == null) {
            throw new IllegalStateException("Client not initialize.");
        }
        return client;
    }

    public static void initClient(String accessToken)
    {
        if (client == null) {
            m.b_2 requestConfig = m.e("testmor");
            requestConfig.b(new b.a.a.a0.b_2(b.a.a.a0.b_2.e()));
            m _config = requestConfig.a();
            client = new b.a.a.f0.a_2(_config, accessToken);
        }
    }
}
