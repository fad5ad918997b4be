/*
 * Shows one page of gifts in a grid, or a no-gift tip when there is nothing to show. onCreate
 * reads the gift list and the default-selection flag from the arguments. onAttach takes the host
 * activity as the GiftSender. onStart combines all three into a GiftAdapter once the views exist.
 * refreshGifts asks that adapter to redraw. For an empty visible page whose first gift has
 * category 6, it also sends action 1015 through the same sender.
 */
package app.gift;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;
import com.welvidor.natives.ivp.sdk.R;

import adapter.GiftAdapter;

import listener.GiftSender;

import java.util.ArrayList;

/**
 * Describe: 礼物Fragment
 */
public class GiftFragment extends Fragment {
    private static final String TAG = "GiftFragment";

    public static final String EXTRA_GIFTS = "gifts";
    public static final String EXTRA_IS_DEFAULT_SELECT = "isDefaultSelect";

    private ArrayList<GiftInfo> gifts;
    private GiftSender callback;

    private TextView noGiftTipView;
    private GridView gridView;

    // 是否默认选中
    private boolean defaultSelect = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be set before creation. The gifts extra must hold an ArrayList of
        // GiftInfo, because this cast is unchecked.
        gifts = (ArrayList<GiftInfo>) getArguments().getSerializable(EXTRA_GIFTS);
        defaultSelect = getArguments().getBoolean(EXTRA_IS_DEFAULT_SELECT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ivp_common_gift_gridview, container, false);
        gridView = (GridView) view.findViewById(R.id.gv_gift);
        noGiftTipView = (TextView) view.findViewById(R.id.tv_noGiftTip);

        return view;
    }

    @Override
    public void onStart() {
        if (gridView == null) {
            return;
        }

        // Null and empty lists both show the tip instead of the grid. A new adapter is built on
        // every start, so a list set through setGifts appears the next time the fragment starts.
        if (gifts != null && gifts.size() > 0) {
            GiftAdapter adapter = new GiftAdapter(getActivity(), gridView, gifts, callback, defaultSelect);
            gridView.setAdapter(adapter);
            gridView.setVisibility(View.VISIBLE);
            noGiftTipView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.GONE);
            noGiftTipView.setVisibility(View.VISIBLE);
        }

        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a RoomLayoutInitActivity, or this cast fails. The host is then both the
        // sender handed to the adapter and the target of sendMessage.
        callback = (RoomLayoutInitActivity) context;
    }

    public void refreshGifts(int firstVisibleItemIndex, int visibleItemCount) {
        // Only the first gift's category is checked. Message 1015 goes to the host when nothing is
        // visible and that gift has category type 6. gifts must be non-null here.
        if (visibleItemCount == 0 && gifts.size() > 0 && gifts.get(0).getGiftCategoryType() == 6) {
            sendMessage(1015);
        }

        if (gridView != null && gridView.getAdapter() != null)
            ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();

    }

    /**
     * Only replaces the list reference. The grid is rebuilt from it at the next onStart.
     */
    public void setGifts(ArrayList<GiftInfo> gifts) {
        this.gifts = gifts;
    }

    // 发送消息
    private void sendMessage(int action) {
        // The message carries only its what code. The host's onSendMsg decides how to handle it.
        Message msg = new Message();
        msg.what = action;
        callback.onSendMsg(msg);
    }
}
