/*
 * Puts two tabs under the Data toolbar title. The Song tab's fragment class is chosen once in
 * onCreate from the session's user tag, and the AllData tab always shows DataManagerMenuFragment.
 */
package jp.co.dalratix.emi.dtx402touch.Activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import app.data.catalog.AppDataLists;
import app.datamanager.DataManagerMenuFragment;
import app.datamanager.SmfDeleteFragment;
import app.datamanager.SmfFileViewFragment;
import app.session.SessionState;

import jp.co.dalratix.emi.dtx402touch.R;

public class DTXDataManagerActivity extends BaseActivity {
    private FragmentTabHost tabHost = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtxdatamanager);

        // set toolbar
        final TextView tabtitle = findViewById(R.id.toolbar_title);
        tabtitle.setText(getResources().getString(R.string.kSlideMenuStrings_Data));

        // Song tab: delete the user song the DTX402 holds (the name of the last import), else load one
        String userSong = SessionState.getInstance().getUserTag();
        // A null or empty tag gives SmfFileViewFragment and any other tag SmfDeleteFragment; since
        // this runs only in onCreate, a tag that changes later shows only after the activity is
        // created again.
        Class<?> songTab = (userSong == null || userSong.isEmpty()) ? SmfFileViewFragment.class : SmfDeleteFragment.class;

        tabHost = findViewById(android.R.id.tabhost);
        // setup must come before addTab; each tab's fragment is placed in R.id.container.
        tabHost.setup(this, getSupportFragmentManager(), R.id.container);
        // The indicators are entries 0 and 1 of the catalogue's data manager titles.
        tabHost.addTab(tabHost.newTabSpec("Song").setIndicator(AppDataLists.dataManagerTitles.get(0)), songTab, null);
        tabHost.addTab(tabHost.newTabSpec("AllData").setIndicator(AppDataLists.dataManagerTitles.get(1)), DataManagerMenuFragment.class, null);
    }
}
