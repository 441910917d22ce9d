/*
 * Shows the lessons of the genre held in SessionState, then a challenge row. A tap maps the row to
 * a LessonStage and sends the genre and lesson to the device when a MIDI connection is active. It
 * then records the lesson and its offset in SessionState and swaps in ChallengeStartFragment on
 * the back stack, so Back returns to this list.
 */
package app.challenge.certificate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.data.catalog.AppDataLists;
import app.data.catalog.ByteSequences;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * The lesson menu of the selected challenge: its lessons and the challenge itself; a choice goes
 * to the device and opens the start screen.
 */
public class ChallengeMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dtxchallenge_menu, container, false);
        // final so the listeners below can use it; the same genre index picks the toolbar name,
        // the lesson count and byte 7 of the message.
        final int genre = SessionState.getInstance().getScore();
        TextView titleText = view.findViewById(R.id.toolbar_title_training);
        titleText.setText(AppDataLists.genreNames.get(genre));

        ImageButton leftButton = view.findViewById(R.id.toolbar_left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
            }
        });

        // The genre's lessons (their count is the default value of the genre), then the challenge
        final int lessonCount = SessionState.getInstance().getDefaultValues()[genre];
        // Copied into a new list so that adding the challenge title leaves the shared catalogue
        // list unchanged; with a count of 3 the rows are titles 0 to 2, then the title at
        // Challenge's ordinal.
        List<String> titles = new ArrayList<>(AppDataLists.challengeLessonTitles.subList(0, lessonCount));
        titles.add(AppDataLists.challengeLessonTitles.get(SessionState.LessonStage.Challenge.ordinal()));
        ListView lessonList = view.findViewById(R.id.lessonList);
        lessonList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        lessonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Rows below the count map to the LessonStage of the same ordinal and the last row
                // to Challenge: with a count of 3, row 1 gives values()[1] and row 3 gives
                // Challenge.
                SessionState.LessonStage lesson = position < lessonCount ? SessionState.LessonStage.values()[position] : SessionState.LessonStage.Challenge;
                // Without a connection nothing is sent, but the lesson is still stored and the
                // start screen still opens.
                if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
                    byte[] trainingPart = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingPartMessage.toArray());
                    trainingPart[7] = (byte) genre;
                    trainingPart[9] = (byte) lesson.ordinal();
                    DTXHandleMidiPortMidi.getInstance().sendData(0, trainingPart);
                }
                SessionState.getInstance().setLesson(lesson);
                SessionState.getInstance().setOffset(lesson.ordinal());
                getParentFragmentManager().beginTransaction().replace(R.id.container, new ChallengeStartFragment()).addToBackStack(null).commit();
            }
        });
        return view;
    }
}
