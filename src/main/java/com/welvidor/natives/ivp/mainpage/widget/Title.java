/*
 * Main-screen title bar that inflates its layout into itself and shows a different set of child
 * views for each value of the imi_MainTitle mode attribute. Modes 0–4 have named constants; modes
 * 5 and 6 show the search row and the skip text. Only the server-switch text gets a click
 * listener. Its taps toggle test mode and store it through ProtocolUtils and SharedPrefs. Other
 * views are handed to the host through public getters, and the host also calls
 * refreshPriMsgVisibility or hidePriMsg for the private-message entry.
 */
package com.welvidor.natives.ivp.mainpage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import app.prefs.SharedPrefs;

/**
 * 用户端主界面标题View
 *
 */
public class Title extends RelativeLayout implements View.OnClickListener {

	private static final int MODE_MAIN = 0;// 切换tab 显示
	private static final int MODE_RANK = 1;// 贡献榜 排行榜
	private static final int MODE_SUB = 2;// 列表标题
	private static final int MODE_SEARCH = 3;// 列表标题+搜索
	private static final int MODE_SETTING = 4;// 设置
	/**
	 * Starts false on every construction, whatever isTest value is stored, so the first tap always
	 * switches to test.
	 */
	private Boolean testMode = false;

	// 上下文
	private Context context;

	public ImageButton btnMessage;// 消息

	private TextView tvCenter;// 标题

	private ImageView ivCenterRight;// 标题筛选按钮（右侧)

	private TextView tvSwitchService; // 切换服务器地址（测试/正式）
	private View llSearch;// 搜索布局
	
	// 关注icon
	private View rlFocus;// 控件
	// 关注icon
	private ImageView ivFocus;// 图标
	// 关注点数
	private TextView tvFocusPoint;

	private ImageView ivSort;// 排行榜排序Icon
	
	private ImageView ivSetting;// 设置

	private ImageView ivSearch;// 搜索图标

	// 私聊信息
	// 有新消息气泡
	private final View rlPriMsg;

	/**
	 * 入口调用
	 * 
	 * @param context
	 * @param attrs
	 */
	public Title(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 得到上下文
		this.context = context;
		// 获取引用
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.ivp_title_main, this);

		View titleParent = view.findViewById(R.id.title_parent);
		tvCenter = (TextView) view.findViewById(R.id.title_center);
		ivSetting = (ImageView) view.findViewById(R.id.title_set);

		View titleLine = view.findViewById(R.id.line_title);
		ivCenterRight = (ImageView) view.findViewById(R.id.title_center_right);
		btnMessage = (ImageButton) view.findViewById(R.id.title_message);
		tvSwitchService = (TextView) view.findViewById(R.id.title_switch_service);

		llSearch = view.findViewById(R.id.ll_live_search);

		rlFocus = view.findViewById(R.id.rl_focus);

		ivFocus = (ImageView) view.findViewById(R.id.title_focus);
		tvFocusPoint = (TextView) view.findViewById(R.id.title_focus_point);

		ivSort = (ImageView) view.findViewById(R.id.title_sort);

		ivSearch = (ImageView) view.findViewById(R.id.title_search);

		View liveLayout = view.findViewById(R.id.ll_live);

		// 初始化私聊信息
		rlPriMsg = view.findViewById(R.id.rl_pri_msg);

		View llSearchRow = view.findViewById(R.id.ll_search);

		TextView tvSkip = (TextView) view.findViewById(R.id.tv_skip);


		// 获取自定义属性和默认值
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.imi_MainTitle);

		// titleParent, titleLine and liveLayout are changed only in the modes that need them; other modes leave
		// them as the layout sets them.
		int mode = a.getInt(0, 0);
		// For example, mode 1 sets the centre text to 排行榜 and shows it along with the search icon.
		// Mode 2, and any value above 6, changes nothing.
		switch (mode) {
		case MODE_MAIN:
			titleLine.setVisibility(View.VISIBLE);
			titleParent.setBackgroundColor(ContextCompat.getColor(context, R.color.imi_gray));
			tvCenter.setVisibility(View.GONE);// 标题不显示
			ivFocus.setVisibility(View.VISIBLE);// 关注领取icon
			liveLayout.setVisibility(View.VISIBLE);// 直播布局
			// In main mode, the private-message entry follows CommonDataManager.isImOpen at
			// construction time. The host can recheck it later through refreshPriMsgVisibility.
			refreshPriMsgVisibility();// 是否显示私聊
			break;
		case MODE_RANK:
			tvCenter.setText("排行榜");
			tvCenter.setVisibility(View.VISIBLE);
			ivSearch.setVisibility(View.VISIBLE);// 添加搜索图标
			break;
		case MODE_SUB:
			
			break;
		case MODE_SEARCH:
			titleLine.setVisibility(View.VISIBLE);
			ivSearch.setVisibility(View.VISIBLE);// 添加搜索图标
			break;
		case MODE_SETTING:
			titleLine.setVisibility(View.VISIBLE);
			ivSetting.setVisibility(View.VISIBLE);
			break;
		case 5:
			llSearchRow.setVisibility(View.VISIBLE);
			break;
		case 6:
			tvSkip.setVisibility(View.VISIBLE);
			break;
		}


		setListeners();
		// The TypedArray is recycled only after setListeners. The mode was read earlier, and no
		// attribute is read after this.
		a.recycle();
	}

	/**
	 * 刷新私聊未读信息
	 */
	public void refreshPriMsgVisibility() {
		// Visible only while IM is open for this context. hidePriMsg hides the entry without this
		// check.
		if (CommonDataManager.isImOpen(context)) {
			rlPriMsg.setVisibility(View.VISIBLE);
		} else {
			rlPriMsg.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏私聊图标
	 */
	public void hidePriMsg() {
		rlPriMsg.setVisibility(View.GONE);
	}

	public void setListeners() {
		// Only the switch-service text is wired here. Search, sort, setting and the other views
		// are exposed through getters for the host to wire.
		tvSwitchService.setOnClickListener(this);
	}

	public void setCenterTv(String str) {
		tvCenter.setText(str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_switch_service:
			// Each tap flips testMode and writes it to ProtocolUtils and to the isTest preference.
			// The label then reads 测试 in test mode or 正式 otherwise.
			testMode = !testMode;
			ProtocolUtils.setEnabled(context, testMode); // 记录test状态，保存到本地

			if (testMode) {
				SharedPrefs.putValue(context, "isTest", true);
				tvSwitchService.setText("测试");
			} else {
				SharedPrefs.putValue(context, "isTest", false);
				tvSwitchService.setText("正式");
			}
			break;
		}
	}

	/**
	 * These getters return the views bound in the constructor, so the host can set listeners or
	 * content on them. Only the mode decides which of them are visible.
	 */
	public View getSearchLayout() {
		return llSearch;
	}

	public TextView getPoint() {
		return tvFocusPoint;
	}

	public ImageView getIvSearch() {
		return ivSearch;
	}

	public TextView getTitleCenterTv() {
		return tvCenter;
	}

	public ImageView getCenterRightBtn() {
		return ivCenterRight;
	}

	public ImageView getSortBtn() {
		return ivSort;
	}


	public ImageView getSettingBtn() {
		return ivSetting;
	}
	public View getRlFocus() {
		return rlFocus;
	}
}
