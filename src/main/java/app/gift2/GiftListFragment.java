/*
 * Shows one tab's gifts in a grid, or a tip view when the list is empty or missing. The list and
 * the default-select flag come from the arguments in onCreate, and onCreateView finds the views.
 * onStart then builds a fresh GiftAdapter that reports back to the parent GiftPanelDialog captured
 * in onAttach. After a send, onSendResult redraws the grid. A successful send from a category-6
 * list also asks the parent to reload gifts with message 1015.
 */
package app.gift2;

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

import app.adapter.GiftAdapter;
import app.gift.callback.MessageHandler;

import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;
import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;

/**
 * 显示礼物列表的容器Fragment，负责加载对应的GiftAdapter
 */
public class GiftListFragment extends Fragment {
    private static final String TAG = "GiftFragment";

    /**
     * Argument keys: the list must be stored as a Serializable ArrayList of GiftInfo, and a
     * missing flag reads as false.
     */
    public static final String ARG_GIFTS = "gifts";
    public static final String ARG_IS_DEFAULT_SELECT = "isDefaultSelect";

    private boolean defaultSelect = false;
    private ArrayList<GiftInfo> gifts;
    private TextView noGiftTip;
    private GridView giftGrid;

    private MessageHandler listener;

    /**
     * 读入礼物列表数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be created with an arguments Bundle.
        gifts = (ArrayList<GiftInfo>) getArguments().getSerializable(ARG_GIFTS);
        defaultSelect = getArguments().getBoolean(ARG_IS_DEFAULT_SELECT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ivp_live_room_gift_gridview, container, false);
        giftGrid = (GridView) v.findViewById(R.id.gv_gift);
        noGiftTip = (TextView) v.findViewById(R.id.tv_noGiftTip);
        return v;
    }

    /**
     * 绑定礼物数据，无礼物时显示提示
     */
    @Override
    public void onStart() {
        if (giftGrid != null) {
            if (gifts != null && gifts.size() > 0) {
                // The adapter is rebuilt on each start, so a list passed to setGifts later appears
                // only after the next onStart.
                GiftAdapter adapter = new GiftAdapter(getActivity(), giftGrid, gifts, listener, defaultSelect);
                giftGrid.setAdapter(adapter);
                giftGrid.setVisibility(View.VISIBLE);
                noGiftTip.setVisibility(View.GONE);
            } else {
                giftGrid.setVisibility(View.GONE);
                noGiftTip.setVisibility(View.VISIBLE);
            }
            super.onStart();
        }
    }

    @Override
    public void onAttach(Context activity) {
        // The parent fragment must be a GiftPanelDialog or the cast throws. It is the handler
        // given to the adapter and used by sendMessage.
        super.onAttach(activity);
        // 传递父Fragment，发送通知代理
        listener = (GiftPanelDialog) getParentFragment();
    }

    /**
     * 刷新列表
     *
     * @param result 发送结果
     */
    public void onSendResult(int giftId, int result) {
        if (result == 0) {
            // 发送成功，重新加载礼物列表
            if (gifts.size() > 0 && gifts.get(0).getGiftCategoryType() == 6) {
                sendMessage(1015);
            }
        }
        if (giftGrid != null && giftGrid.getAdapter() != null) {
            // The grid is redrawn from the same list whatever the result was.
            BaseAdapter mAdapter = (BaseAdapter) giftGrid.getAdapter();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 给Adapter绑定礼物数据
     *
     * @param gifts 某个标签下的礼物列表
     */
    public void setGifts(ArrayList<GiftInfo> gifts) {
        this.gifts = gifts;
    }

    /**
     * 向父面板发送消息
     */
    private void sendMessage(int what) {
        // Delivered by a direct call to the parent's handleMessage, not queued on a Looper.
        Message msg = new Message();
        msg.what = what;
        listener.handleMessage(msg);
    }
}
