package app.dropbox;

import android.os.AsyncTask;

import b.a.a.j;

public class AccountInfoTask extends AsyncTask<Void, Void, b.a.a.f0.j.c_2> {

    public interface AccountListener {
        void onAccountLoaded(b.a.a.f0.j.c_2 account);

        void onError(Exception error);
    }

    private final b.a.a.f0.a_2 client;
    private final AccountListener listener;

    private Exception error;

    public AccountInfoTask(b.a.a.f0.a_2 client, AccountListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    protected b.a.a.f0.j.c_2 doInBackground(Void... arg0) {
        try {
            return client.b().a();
        } catch (j e) {
            error = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(b.a.a.f0.j.c_2 result) {
        super.onPostExecute(result);
        if (error != null) {
            listener.onError(error);
        } else {
            listener.onAccountLoaded(result);
        }
    }
}
