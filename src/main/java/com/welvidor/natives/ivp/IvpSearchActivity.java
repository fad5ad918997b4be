/*
 * Live-room search screen: it takes a keyword, asks the server for matching hosts and shows them
 * two per row. A keyword can come from the title bar's edit text on Enter, from the action-bar
 * SearchView's submit, or from its search button. Every route calls searchHosts. It parses the
 * searchedList array into the shared hostList buffer, copies that into the adapter, then empties
 * the buffer. The Handler parses the same array from a raw JSON string that carries a status code.
 * The adapter pairs hosts into rows and opens a chat room when either half of a row is tapped.
 */
package com.welvidor.natives.ivp;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.mainpage.HostInfo;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.AutoLoadListView;
import com.welvidor.natives.ivp.mainpage.widget.Title;
import com.welvidor.natives.ivp.widget.EmptyView;

import app.image.ImageLoader;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间搜索界面
 */
public class IvpSearchActivity extends BaseActivity2 implements SearchView.OnQueryTextListener,
        View.OnClickListener {
    protected static final String TAG = "IvpSearchActivity";
    private SearchView searchView;
    private AutoLoadListView listView;
    private EmptyView emptyView;
    private Context context;
    private int screenWidth, screenHeight;
    private float density, avatarHeight;
    private SearchResultAdapter adapter;
    private ImageButton searchButton;
    private EditText searchEditText;
    /**
     * Scratch buffer, filled by parseHosts and emptied right after adapter.setHosts copies it. It
     * is expected to be empty whenever a new result arrives, or old hosts would be mixed in.
     */
    List<HostInfo> hostList = new ArrayList<>();
    /**
     * Tells onResume to open the keyboard on the first show only. Later resumes only refocus the
     * edit text.
     */
    private boolean firstResume = true;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 carries the whole response as a JSON string. The code field is read
                // with getString, which also returns a numeric code in string form. On "200" the
                // hosts are parsed from data.searchedList.
                case 1:
                    String result = (String) msg.obj;
                    try {
                        JSONObject object = new JSONObject(result);
                        String code = object.getString("code");
                        if (code.equals("200")) {
                            JSONArray array = object.getJSONObject("data").getJSONArray("searchedList");
                            if (array.length() > 0) {
                                parseHosts(hostList, array);
                                adapter.setHosts(hostList);
                                hostList.clear();
                            } else {
                                adapter.clearHosts();
                                emptyView.showLogoBackground(R.drawable.iv_logo_search_false);
                            }
                        } else if (code.equals("201")) {
                            showToast(getString(R.string.imi_toast_old_psw_error));
                        } else if (code.equals("501") || code.equals("701")) {
                            showToast(getString(R.string.imi_toast_common_server_error));
                        } else if (code.equals("401") || code.equals("10032")) {
                            showToast(getString(R.string.imi_toast_common_session_error));
                            doLogin();
                        } else {
                            // Any other code shows the server's own message. A missing message key
                            // throws and is only logged by the catch below.
                            showToast(object.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_activity_search);
        listView = (AutoLoadListView) findViewById(R.id.list_view);
        emptyView = (EmptyView) findViewById(R.id.empty);
        context = this;
        initList();
        init();
    }

    public static void start(Context context) {
        Intent i = new Intent();
        i.setClass(context, IvpSearchActivity.class);
        context.startActivity(i);
    }

    private void init() {
        initScreenMetrics();
    }

    /**
     * 获取屏幕资料
     */
    private void initScreenMetrics() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        // 根据设备情况计算头像的高度，保持3:2
        avatarHeight = ((screenWidth - 12 * density) / 2) * 2 / 3;
    }

    /**
     * searchButton and searchView are assigned only here. The btn_search click and onQueryTextSubmit
     * both read them, so this must run before those can fire.
     */
    private void initActionBarSearch() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.ivp_common_actionbar_custom_search, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(customView, layoutParams);
        searchButton = (ImageButton) customView.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        searchView = (SearchView) customView.findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(true);
        // Together with onActionViewExpanded, this opens the search field expanded instead of as
        // an icon, even though iconified is the default.
        searchView.setIconified(false);
        searchView.setSubmitButtonEnabled(false);
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(this);

        TextView searchText = (TextView) searchView.findViewById(R.id.search_src_text);
        searchText.setHintTextColor(getResources().getColor(R.color.imi_title_text_hint));
        View searchPlate = searchView.findViewById(R.id.search_plate);
        searchPlate.setBackgroundResource(R.drawable.ivp_common_textfield_search_view);
        ImageView searchCloseButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        // Resource id 0 removes the close button's background, so only the custom clear image
        // shows.
        searchCloseButton.setBackgroundResource(0);
        searchCloseButton.setImageResource(R.drawable.ivp_common_textfield_search_clear);

        searchView.setQueryHint(getString(R.string.imi_search_hint));
    }

    private void initList() {
        Title title = (Title) findViewById(R.id.title);
        searchEditText = (EditText) title.findViewById(R.id.et_search_content);
        View cancelTV = title.findViewById(R.id.tv_cancel_search);
        cancelTV.setOnClickListener(this);
        // Each search replaces the whole list, so the list view's load-more and pull-refresh are
        // both off.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        adapter = new SearchResultAdapter();
        listView.setAdapter(adapter);
        // The empty view shows while the adapter has no rows. searchHosts also uses it for
        // loading, no-result and no-network states.
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            // The keyboard is opened after a 200 ms delay through this Handler. A posted Runnable
            // runs its own run method and does not reach handleMessage.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            }, 200);
        } else {
            searchEditText.requestFocusFromTouch();
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        Logger2.info(TAG, "onQueryTextChange:" + query);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Logger2.info(TAG, "onQueryTextSubmit:" + query);
        // A null or empty query does nothing. Returning false in every case lets the SearchView
        // carry out its default submit handling.
        if (null == query || query.equals("")) {
            // 如果搜索框为空，则输入为空时点击确定不做动作
        } else {
            // Focus moves to the search button before the keyboard is hidden, so it leaves the
            // text field.
            searchButton.requestFocusFromTouch();
            hideKeyboard();
            searchHosts(query);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        int keyCode = event.getKeyCode();
        // Only the key code is checked, not the action, so both the down and up events of one
        // Enter press reach this branch. Returning true stops the event from reaching any view.
        // The keyword comes from the title bar's edit text, not the SearchView.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            hideKeyboard();
            String keyword = searchEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                searchHosts(keyword);
            }
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.btn_search:// 搜索按钮
                // The query is read from the SearchView here, while the Enter key and the
                // no-network retry read the title bar's edit text.
                String query = searchView.getQuery().toString().trim();
                if (null != query && !query.equals("")) {
                    view.requestFocusFromTouch();
                    hideKeyboard();
                    searchHosts(searchView.getQuery().toString().trim());
                }
                break;
            case R.id.tv_cancel_search:// 取消按钮
                finish();
                break;
        }
    }

    /**
     * 搜索给定关键词的直播间
     *
     * @param condition 关键词
     */
    private void searchHosts(String condition) {
        // The loading state shows at once. onNext replaces it with the list or the no-result logo,
        // and onError with the no-network view or the logo.
        emptyView.showLoading();
        int userId = CommonDataManager.getUserInfo(context).userId;
        HashMap<String, Object> param = ApiRequestFactory.keywordParams(userId, condition);
        RtHttpClient.create(this)
                .setObservable(ChannelApi.requestFourth(param, 2000))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object result) {
                        // Here the result is the data object itself, holding searchedList with no
                        // code field, unlike the Handler path.
                        parseResult((JSONObject) result);
                    }

                    public void parseResult(JSONObject data) {
                        try {
                            JSONArray array = data.getJSONArray("searchedList");
                            // An empty array clears the old rows, so a search with no matches
                            // leaves no earlier results on screen.
                            if (array.length() > 0) {
                                parseHosts(hostList, array);
                                adapter.setHosts(hostList);
                                hostList.clear();
                            } else {
                                adapter.clearHosts();
                                emptyView.showLogoBackground(R.drawable.iv_logo_search_false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only errors that are not ApiException get the no-network view. Its retry
                        // re-reads the search text and skips an empty query. super.onError still runs
                        // for every error.
                        if (!(e instanceof ApiException)) {
                            emptyView.showNoNetwork(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String query = searchEditText.getText().toString().trim();
                                    if (null != query && !query.equals("")) {
                                        view.requestFocusFromTouch();
                                        hideKeyboard();
                                        searchHosts(query);
                                    }
                                }
                            });
                        } else {
                            emptyView.showLogoBackground(R.drawable.iv_logo_search_false);
                        }
                        super.onError(e);
                    }

                    @Override
                    protected void onResultError(ApiException e) {
                        // Only code 201 gets a toast here. The superclass then handles every
                        // result error.
                        if (e.getCode() == 201) {
                            showToast(getString(R.string.imi_toast_old_psw_error));
                        }
                        super.onResultError(e);
                    }
                });
    }

    /**
     * 解析网络返回的直播间数据
     *
     * @param list  直播间列表
     * @param array 网络返回的数据
     */
    private void parseHosts(List<HostInfo> list, JSONArray array) {
        // Each array element adds exactly one HostInfo, even when parsing fails partway.
        for (int i = 0; i < array.length(); i++) {
            HostInfo hi = new HostInfo();
            try {
                // The getString and getInt calls throw JSONException when a key is missing. The
                // catch logs it, and the host is still added with whatever fields were set before
                // the failure. The opt calls default to an empty string or 0.
                JSONObject obj = array.getJSONObject(i);
                hi.setImgUrl(obj.getString("imgUrl"));
                hi.setLevel(obj.getInt("level"));
                // uid and isLive arrive as ints and are stored as strings. onHostClicked parses
                // uid back with Integer.parseInt, and getView compares isLive with "1".
                hi.setUid(obj.getInt("uid") + "");
                hi.setRoomId(obj.getString("roomId"));
                hi.setzNickName(obj.getString("nickName"));
                hi.setIsLive(Integer.toString(obj.getInt("isLive")));
                hi.setRoomPeople(obj.getInt("roomPeople"));
                hi.setCity(obj.getString("city"));
                hi.setTag(obj.optString("tag"));
                hi.setRoomType(obj.optInt("roomType"));
                hi.setMediaUrl(obj.optString("mediaUrl"));
                hi.setTitle(obj.optString("title"));
                Logger2.debug(TAG, String.format("==> Add: |%s|lv%d|%s|%s|%d|%s|%s|", hi.getzNickName(),
                        hi.getLevel(), hi.getRoomId(), hi.getImgUrl(), hi.getRoomPeople(), hi.getCity(), hi.getTag()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.add(hi);
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown for whichever view has focus when this runs, so it depends on
        // focus being set by then.
        imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the window token of the view that currently has focus.
        imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    class SearchResultAdapter extends BaseAdapter {
        /**
         * Flat list of hosts. Row pos shows indexes pos*2 on the left and pos*2+1 on the right.
         */
        List<HostInfo> hosts = new ArrayList<HostInfo>();

        public SearchResultAdapter() {

        }

        /**
         * A null list is ignored, leaving the current rows in place. Otherwise the rows are
         * replaced by a copy, so clearing the caller's list afterward does not affect them.
         */
        public void setHosts(List<HostInfo> list) {
            if (list != null) {
                hosts.clear();
                hosts.addAll(list);
                notifyDataSetChanged();
            }
        }

        /**
         * Appends without clearing.
         */
        public void appendHosts(List<HostInfo> list) {
            if (list != null) {
                hosts.addAll(list);
                notifyDataSetChanged();
            }
        }

        public void clearHosts() {
            hosts.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Two hosts per row, rounded up. Example: 5 hosts → (5 + 1) / 2 = 3 rows, and the last
            // row has only a left host.
            return (hosts.size() + 1) / 2;
        }

        @Override
        public Object getItem(int pos) {
            // Indexes the flat host list directly with the value passed in.
            return hosts.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            Logger2.info(TAG, "getView: ||pos=" + pos + "|listsize=" + hosts.size());
            HostInfo left = null, right = null;
            // For any pos below getCount, pos*2 is below the list size, so left is always present.
            // Only right can be missing, when the count is odd.
            if (hosts.size() > pos * 2) {
                left = hosts.get(pos * 2);
            }
            if (hosts.size() > pos * 2 + 1) {
                right = hosts.get(pos * 2 + 1);
            }

            HallItemViewHolder holder;
            if (convertView == null) {
                holder = new HallItemViewHolder();
                // Inflated with no parent, so the list view supplies the row's layout params.
                convertView = LayoutInflater.from(context).inflate(R.layout.ivp_common_hall_item_layout, null);
                holder.leftAvatar = (ImageView) convertView.findViewById(R.id.host_left_avatar_url);
                holder.leftNick = (TextView) convertView.findViewById(R.id.host_left_nick);
                holder.leftRoomId = (TextView) convertView.findViewById(R.id.host_left_room_id);
                holder.leftContainer = (RelativeLayout) convertView.findViewById(R.id.rl_host_left);
                holder.leftRuiliTag = (ImageView) convertView.findViewById(R.id.host_left_tag_ruili);
                holder.leftMobileLiveTag = (ImageView) convertView.findViewById(R.id.host_left_tag_mobile_live);
                holder.rightAvatar = (ImageView) convertView.findViewById(R.id.host_right_avatar_url);
                holder.rightNick = (TextView) convertView.findViewById(R.id.host_right_nick);
                holder.rightRoomId = (TextView) convertView.findViewById(R.id.host_right_room_id);
                holder.rightContainer = (RelativeLayout) convertView.findViewById(R.id.rl_host_right);
                holder.rightRuiliTag = (ImageView) convertView.findViewById(R.id.host_right_tag_ruili);
                holder.rightMobileLiveTag = (ImageView) convertView.findViewById(R.id.host_right_tag_mobile_live);
                convertView.setTag(holder);
            } else {
                holder = (HallItemViewHolder) convertView.getTag();
            }
            // Recycled rows keep old state, so every visibility set here is set in both branches.
            // An empty URL resets the avatar to the loading placeholder.
            if (left != null) {
                bindHostItem(holder.leftContainer, left, holder.leftAvatar);
                String uri = left.getImgUrl();
                // The check compares uri's content with the literal "". An avatar is loaded only
                // for a non-empty URL, with the loading image shown until it arrives.
                if (!uri.equals(null) && !uri.equals("")) {
                    holder.leftAvatar.setVisibility(View.VISIBLE);
                    ImageLoader.loadWithPlaceholder(context,holder.leftAvatar,uri,R.drawable.ivp_image_loading_prompt);
                } else {
                    holder.leftAvatar.setImageResource(R.drawable.ivp_image_loading_prompt);
                }
                if (left.isTagRuili()) {
                    holder.leftRuiliTag.setVisibility(View.VISIBLE);
                } else {
                    holder.leftRuiliTag.setVisibility(View.INVISIBLE);
                }
                // Only a room type equal to 9 shows the mobile-live tag. It is made INVISIBLE
                // rather than GONE, so the layout keeps its space.
                if (left.getRoomType() == 9) {
                    holder.leftMobileLiveTag.setVisibility(View.VISIBLE);
                } else {
                    holder.leftMobileLiveTag.setVisibility(View.INVISIBLE);
                }
                holder.leftNick.setText(left.getzNickName());
                // A live host ("1") shows the room's people count. Any other value shows the rest
                // tip string.
                holder.leftRoomId.setText(left.getIsLive().equals("1")
                        ? Integer.toString(left.getRoomPeople()) : getResources().getString(R.string.imi_hall_host_rest_tip));
            }
            if (right != null) {
                bindHostItem(holder.rightContainer, right, holder.rightAvatar);
                String uri = right.getImgUrl();
                if (!uri.equals(null) && !uri.equals("")) {
                    holder.rightAvatar.setVisibility(View.VISIBLE);
                    ImageLoader.loadWithPlaceholder(context,holder.rightAvatar,uri,R.drawable.ivp_image_loading_prompt);
                } else {
                    holder.rightAvatar.setImageResource(R.drawable.ivp_image_loading_prompt);
                }
                if (right.isTagRuili()) {
                    holder.rightRuiliTag.setVisibility(View.VISIBLE);
                } else {
                    holder.rightRuiliTag.setVisibility(View.INVISIBLE);
                }
                if (right.getRoomType() == 9) {
                    holder.rightMobileLiveTag.setVisibility(View.VISIBLE);
                } else {
                    holder.rightMobileLiveTag.setVisibility(View.INVISIBLE);
                }
                holder.rightNick.setText(right.getzNickName());
                holder.rightRoomId.setText(right.getIsLive().equals("1")
                        ? Integer.toString(right.getRoomPeople()) : getResources().getString(R.string.imi_hall_host_rest_tip));
            } else {
                // With 5 hosts, row 2 has no index 5, so its right half is hidden here.
                // bindHostItem makes it visible again when a recycled row gets a right host.
                holder.rightContainer.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        private void setImageHeight(ImageView img) {
            ViewGroup.LayoutParams params = img.getLayoutParams();
            // The layout params are reassigned only when the height differs, so recycled rows that
            // already have the height trigger no new layout.
            if (params.height != (int) (avatarHeight)) {
                params.height = (int) (avatarHeight);
                img.setLayoutParams(params);
            }
        }

        private void bindHostItem(RelativeLayout layout, HostInfo host,
                                  ImageView avatar) {
            // The container is made visible first, undoing the INVISIBLE that an odd final row may
            // have left on a recycled view.
            layout.setVisibility(View.VISIBLE);
            setImageHeight(avatar);

            // A new tag is attached on each bind, so the click and touch listeners always read the
            // host now shown, not the one the recycled view first held.
            HostTag tag = new HostTag();
            tag.avatar = avatar;
            tag.isLive = host.getIsLive();
            tag.uid = host.getUid();
            tag.nickName = host.getzNickName();
            tag.host = host;
            layout.setTag(tag);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View layout) {
                    HostTag tag = (HostTag) layout.getTag();
                    onHostClicked(tag.host);
                }
            });
            // 设置按住和离开的image效果
            layout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    HostTag tag = (HostTag) v.getTag();
                    // The tint goes on the avatar's current drawable, if it has one. Pressing
                    // tints it and release or cancel clears it. Returning false lets the click
                    // still reach the click listener.
                    Drawable d = tag.avatar.getDrawable();
                    if (d != null) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                d.setColorFilter(getResources().getColor(
                                                R.color.imi_avatar_touching_filter),
                                        PorterDuff.Mode.SRC_OVER);
                                break;
                            case MotionEvent.ACTION_UP:
                                d.setColorFilter(null);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                d.setColorFilter(null);
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
        }

        private void onHostClicked(HostInfo host) {
            Logger2.debug(TAG, "==> Host Clicked: |"
                    + host.getIsLive() + "|" + host.getRoomId() + "|");
            // The room's details go to enterChatroom. uid parses without error because parseHosts
            // built it from an int.
            enterChatroom(host.getRoomType(), host.getRoomId(),
                    Integer.parseInt(host.getUid()), host.getMediaUrl(),
                    host.getRoomPeople());
        }
    }

    /**
     * Stored as a host container's view tag. The click and touch listeners read avatar and host
     * from it.
     */
    static class HostTag {
        public ImageView avatar;
        public String uid;
        public String isLive;
        public String nickName;
        public HostInfo host;
    }

    /**
     * Views for both halves of one row, kept in the row view's tag so recycled rows skip
     * findViewById.
     */
    static class HallItemViewHolder {
        public TextView leftNick, leftRoomId, rightNick, rightRoomId;// text
        public ImageView leftAvatar, rightAvatar, leftRuiliTag, rightRuiliTag, leftMobileLiveTag, rightMobileLiveTag;// images
        public String leftTag, leftCity, rightTag, rightCity;
        public RelativeLayout leftContainer, rightContainer;// Layout
        public LinearLayout bottomBar;

        HallItemViewHolder() {
            leftAvatar = null;
            rightAvatar = null;
        }
    }
}
