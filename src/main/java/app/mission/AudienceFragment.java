/*
 * Builds a chat room's audience list from an AudiencePanel and hands the panel and the list view
 * to the host activity. The host type decides the setup. A RoomLayoutInitActivity gets list type 1
 * and an IvpFruitActivity gets type 2. Each host then supplies its room data and acts as the
 * message sender. Once the activity is created, the view refreshes its count.
 */
package app.mission;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvidor.natives.ivp.chatroom.BaseChatroomActivity;
import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.chatroom.ui.AudiencePanel;
import com.welvidor.natives.ivp.common.mobilegame.IvpFruitActivity;

/**
 * @describe 观众列表信息
 */
public class AudienceFragment extends Fragment {


    private AudiencePanel.AudienceListView audienceView;
    private AudiencePanel audiencePanel;

    /**
     * 标签
     */
    private String TAG = "AudienceFragment";
    private Activity activity;
    private View rootView;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept at attach so onCreateView can test the host's type before casting getActivity().
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The panel is kept for the life of this fragment instance. A fresh list view is still
        // created on every onCreateView.
        if (audiencePanel == null)
            audiencePanel = new AudiencePanel((BaseChatroomActivity) getActivity());

        // A host of neither type leaves audienceView null. That null is returned as the view, and
        // onActivityCreated's updateCount call then has no view to use.
        if (activity instanceof RoomLayoutInitActivity) {
            audienceView = audiencePanel.createListView(1);
            RoomLayoutInitActivity activity = (RoomLayoutInitActivity) getActivity();
            activity.setAudiencePanelAndView(audiencePanel, audienceView);
            audiencePanel.setRoomInfo(activity.getRoomData());
            audiencePanel.setMessageSender(activity);
        } else if (activity instanceof IvpFruitActivity) {

            audienceView = audiencePanel.createListView(2);
            IvpFruitActivity activity = (IvpFruitActivity) getActivity();
            activity.setAudiencePanelAndView(audiencePanel, audienceView);
            audiencePanel.setRoomInfo(activity.getmRoomData());
            audiencePanel.setMessageSender(activity);
        }


        return audienceView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        audienceView.updateCount();
        setupData();
        setupViews();
        setupListeners();
    }

    private void setupData() {

    }

    private void setupViews() {

    }


    private void setupListeners() {

    }


}
