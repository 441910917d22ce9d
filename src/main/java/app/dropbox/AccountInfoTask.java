/*
 * Fetches the signed-in Dropbox account on an AsyncTask worker thread and hands the outcome to an
 * AccountListener on the UI thread. doInBackground either returns the account or stores a
 * DbxException in the error field. onPostExecute then checks that field to choose between onError
 * and onAccountLoaded.
 */
package app.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

public class AccountInfoTask extends AsyncTask<Void, Void, FullAccount> {

    public interface AccountListener {
        void onAccountLoaded(FullAccount account);

        void onError(Exception error);
    }

    private final DbxClientV2 client;
    private final AccountListener listener;

    /**
     * Set only by doInBackground and read by onPostExecute; AsyncTask runs the second after the
     * first, so the UI thread sees the stored exception.
     */
    private Exception error;

    public AccountInfoTask(DbxClientV2 client, AccountListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    protected FullAccount doInBackground(Void... arg0) {
        try {
            return client.users().getCurrentAccount();
        } catch (DbxException e) {
            error = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(FullAccount result) {
        super.onPostExecute(result);
        if (error != null) {
            listener.onError(error);
        } else {
            listener.onAccountLoaded(result);
        }
    }
}
