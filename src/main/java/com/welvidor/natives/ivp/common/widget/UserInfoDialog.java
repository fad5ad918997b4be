/*
 * Shows a bottom-anchored info panel for one of three subjects picked by an integer type: a room
 * host (0), a user (1) or a car (2). The static factories pack the beans or car id and the type
 * into the fragment arguments; onActivityCreated reads them back, binds views, builds the pager
 * adapter and page listener, then fills labels and click handlers for that type. Clicks are
 * forwarded to the attaching activity, cast to RoomActionCallback in onAttach, and dismissing
 * calls its onResume2. Follow state lives in the beans, and updateFollowState keeps them and the
 * follow button in step.
 */
package com.welvidor.natives.ivp.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.UserPageAdapter;
import app.image.ImageLoader;
import callback.RoomActionCallback;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.mobile.bean.MobCarBean;
import com.welvidor.natives.ivp.mobile.bean.MobHostBean;
import com.welvidor.natives.ivp.mobile.bean.MobUserBean;
import com.welvidor.natives.ivp.sdk.R;

public class UserInfoDialog extends DialogFragment implements View.OnClickListener {

  private Context context;

  private View rootView;
  private TextView reportText;
  private ImageView followIcon;
  private ImageView avatarView;
  private ImageView levelView;
  private TextView nameText;
  private TextView moodText;
  private TextView numberText;
  private TextView bottomOneText;
  private TextView bottomTwoText;
  private TextView bottomThreeText;
  private TextView bottomFourText;
  private View bottomTwoLayout;
  private View bottomFourLayout;
  private ViewPager pager;
  private View indicatorLeft;
  private View indicatorRight;
  private RoomActionCallback actions;
  private MobUserBean userBean;
  private MobHostBean hostBean;
  private UserPageAdapter pagerAdapter;
  private ViewPager.OnPageChangeListener pageListener;

  /**
   * Writes the flag as 1 or 0 into whichever beans are present, then switches the fourth button:
   * following hides the follow icon and shows the already-followed text. Views must already be
   * bound. The host follow handler reads getIsFollowingUser at click time, so this call changes
   * the value it sends next.
   */
  public void updateFollowState(boolean isFollow) {
    if (hostBean != null) {
      hostBean.setIsFollowingUser(isFollow ? 1 : 0);
    }
    if (userBean != null) {
      userBean.setFollows(isFollow ? 1 : 0);
    }
    if (isFollow) {
      followIcon.setVisibility(View.GONE);
      bottomFourText.setText(getResources().getString(R.string.imi_pop_user_focus_already));
    } else {
      followIcon.setVisibility(View.VISIBLE);
      bottomFourText.setText(getResources().getString(R.string.imi_chatroom_userinfo_attention));
    }
  }

  /**
   * Bundle.getInt returns 0 for a missing key, so carId is 0 unless the dialog came from
   * newCarInstance.
   */
  private int type;
  private int carId;

  /**
   * These setters only replace the fields; readArguments overwrites both from the arguments in
   * onActivityCreated, so a value set before that is lost unless it was also in the arguments.
   */
  public void setHostBean(MobHostBean hostBean) {
    this.hostBean = hostBean;
  }

  public void setUserBean(MobUserBean userBean) {
    this.userBean = userBean;
  }

  /**
   * No beans are stored, so both bean fields read back as null and only the car setup can run.
   */
  public static UserInfoDialog newCarInstance(int carId, int type) {
    UserInfoDialog mobUserInfoFragment = new UserInfoDialog();
    Bundle bundle = new Bundle();
    bundle.putInt("type", type);
    bundle.putSerializable("carId", carId);
    mobUserInfoFragment.setArguments(bundle);
    return mobUserInfoFragment;
  }

  public static UserInfoDialog newInstance(MobUserBean mobUserBean, MobHostBean mobHostBean,
      int type) {
    UserInfoDialog mobUserInfoFragment = new UserInfoDialog();
    Bundle bundle = new Bundle();
    bundle.putSerializable("mobUserBean", mobUserBean);
    bundle.putInt("type", type);
    bundle.putSerializable("mobHostBean", mobHostBean);
    mobUserInfoFragment.setArguments(bundle);
    return mobUserInfoFragment;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.imi_MobUserDialog);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    getDialog().getWindow().setGravity(Gravity.BOTTOM);
    getDialog().getWindow().setWindowAnimations(R.style.imi_MobUserDialog_anim);
    rootView = inflater.inflate(R.layout.ivp_pop_user, container);
    return rootView;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // readArguments must run before bindViews because the pager adapter is built from type and the
    // beans, and the page listener must exist before setupByType adds it to the pager.
    readArguments();
    bindViews();
    createPageListener();
    setupByType();
  }

  public void readArguments() {
    Bundle bundle = getArguments();
    carId = bundle.getInt("carId");
    userBean = (MobUserBean) bundle.getSerializable("mobUserBean");
    hostBean = (MobHostBean) bundle.getSerializable("mobHostBean");
    type = bundle.getInt("type");
  }

  @Override public void onResume() {
    super.onResume();
    getDialog().getWindow().setLayout(ScreenUtil.getScreenWidth(context),
        WindowManager.LayoutParams.WRAP_CONTENT);
  }

  private void bindViews() {
    reportText = (TextView) rootView.findViewById(R.id.ivp_pop_user_report);
    followIcon = (ImageView) rootView.findViewById(R.id.ivp_pop_user_bottom_four_iv);
    avatarView = (ImageView) rootView.findViewById(R.id.ivp_pop_user_head);
    levelView = (ImageView) rootView.findViewById(R.id.ivp_pop_user_iv_level);
    nameText = (TextView) rootView.findViewById(R.id.ivp_pop_user_tv_name);
    moodText = (TextView) rootView.findViewById(R.id.ivp_pop_user_tv_mood);
    numberText = (TextView) rootView.findViewById(R.id.ivp_pop_user_tv_number);
    bottomOneText = (TextView) rootView.findViewById(R.id.ivp_pop_user_bottom_one);
    bottomTwoText = (TextView) rootView.findViewById(R.id.ivp_pop_user_bottom_two);
    bottomTwoLayout = rootView.findViewById(R.id.ivp_pop_user_bottom_two_rl);
    bottomFourLayout = rootView.findViewById(R.id.ivp_pop_user_bottom_four_rl);
    bottomThreeText = (TextView) rootView.findViewById(R.id.ivp_pop_user_bottom_three);
    bottomFourText = (TextView) rootView.findViewById(R.id.ivp_pop_user_bottom_four);
    pager = (ViewPager) rootView.findViewById(R.id.ivp_pop_user_viewpage);
    indicatorLeft = rootView.findViewById(R.id.ivp_pop_user_indicator_left);
    indicatorRight = rootView.findViewById(R.id.ivp_pop_user_indicator_right);
    pagerAdapter = new UserPageAdapter(getChildFragmentManager(), type, hostBean, userBean);
    pager.setAdapter(pagerAdapter);
  }

  private void createPageListener() {
    pageListener = new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      // Moves the highlight between the two indicator dots; any position other than 0 or 1 leaves
      // them unchanged.
      @Override public void onPageSelected(int position) {
        switch (position) {
          case 0: {
            indicatorLeft.setBackgroundResource(R.drawable.ivp_pop_user_indicator_on);
            indicatorRight.setBackgroundResource(R.drawable.ivp_pop_user_indicator_off);
          }
          break;

          case 1: {
            indicatorLeft.setBackgroundResource(R.drawable.ivp_pop_user_indicator_off);
            indicatorRight.setBackgroundResource(R.drawable.ivp_pop_user_indicator_on);
          }
          break;
        }
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    };
  }

  // type: 0 host, 1 user, 2 car
  public void setupByType() {
    // Case 2 falls into default, which only breaks; any other type leaves the views as inflated,
    // with no subject data or handlers.
    switch (type) {
      case 0: {
        setupHostView();
      }
      break;

      case 1: {
        setupUserView();
      }
      break;

      case 2: {
        setupCarView();
      }
      default:
        break;
    }
  }

  /**
   * Needs a non-null userBean, as supplied by newInstance.
   */
  private void setupUserView() {
    reportText.setVisibility(View.GONE);
    indicatorLeft.setVisibility(View.VISIBLE);
    indicatorRight.setVisibility(View.VISIBLE);
    bottomOneText.setText(context.getResources().getString(R.string.imi_live_user_info_talk));
    bottomTwoText.setText(context.getResources().getString(R.string.imi_live_user_info_privateChat));
    bottomThreeText.setText(context.getResources().getString(R.string.imi_live_user_info_kick));
    bottomFourText.setText(context.getResources()
        .getString(R.string.imi_live_user_info_prohibited_word));

    // A rich level below 0 hides the icon; 0 and above shows the LevelIconUtils icon for that
    // level.
    if (userBean.getRichLevel() >= 0) {
      levelView.setVisibility(View.VISIBLE);
      levelView.setImageResource(LevelIconUtils.getRichLevelIcon(userBean.getRichLevel()));
    } else {
      levelView.setVisibility(View.GONE);
    }

    reportText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Passes 0 second, the rich level third and false, where the host handler passes the host
        // level second, 0 third and true.
        actions.onRoomInfo(userBean.getNickName(), 0, userBean.getRichLevel(), false,
            userBean.getUserId());
      }
    });
    moodText.setVisibility(View.GONE);

    ImageLoader.loadWithPlaceholder(context, avatarView, userBean.getAvatar(),
        R.drawable.ivp_pop_user_head_default);
    nameText.setText(userBean.getNickName());
    numberText.setText(
        context.getResources().getString(R.string.imi_pop_user_number, "" + userBean.getUserId()));
    pagerAdapter.setType(1);
    // Only the host and user types register the page listener; the car type hides the indicator
    // row.
    pager.addOnPageChangeListener(pageListener);
    pagerAdapter.setUser(userBean);

    setupActions(1);
  }

  private void setupHostView() {
    reportText.setVisibility(View.VISIBLE);
    indicatorLeft.setVisibility(View.VISIBLE);
    indicatorRight.setVisibility(View.VISIBLE);
    nameText.setText(hostBean.getUserNickname());

    if (hostBean.getLevel() >= 0) {
      levelView.setVisibility(View.VISIBLE);
      levelView.setImageResource(LevelIconUtils.getHostLevelIcon(hostBean.getLevel()));
    } else {
      levelView.setVisibility(View.GONE);
    }

    ImageLoader.loadWithPlaceholder(context, avatarView, hostBean.getUserAvatarUrl(),
        R.drawable.ivp_common_defualt_avatar_72);
    numberText.setText(
        context.getResources().getString(R.string.imi_pop_user_number, "" + hostBean.getzUserId()));
    bottomOneText.setText(getResources().getString(R.string.imi_live_user_info_talk));
    bottomTwoText.setText(getResources().getString(R.string.imi_live_user_info_privateChat));
    bottomThreeText.setText(getResources().getString(R.string.imi_live_host_info_profile));
    bottomFourText.setText(getResources().getString(R.string.imi_pop_user_focus_already));
    moodText.setVisibility(View.GONE);

    // Only exactly 1 counts as following; any other value shows the follow icon and follow text,
    // replacing the label set just above.
    if (hostBean.getIsFollowingUser() == 1) {
      followIcon.setVisibility(View.GONE);
      bottomFourText.setText(
          context.getResources().getString(R.string.imi_pop_user_focus_already));
    } else {
      followIcon.setVisibility(View.VISIBLE);
      bottomFourText.setText(context.getResources().getString(R.string.imi_chatroom_userinfo_attention));
    }

    pagerAdapter.setType(0);
    pagerAdapter.setHost(hostBean);
    pager.addOnPageChangeListener(pageListener);
    setupActions(0);
  }

  /**
   * Wires the bottom buttons for type 0 (host) or 1 (user); any other value, including the 2 from
   * setupCarView, binds nothing, and the car view hides that bottom row. Each handler reads its
   * bean when clicked, so later bean changes are picked up.
   */
  public void setupActions(int type) {
    switch (type) {
      case 0: {

        reportText.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            actions.onRoomInfo(hostBean.getUserNickname(), hostBean.getLevel(), 0, true,
                hostBean.getzUserId());
          }
        });

        bottomOneText.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            actions.onTabUpdated(hostBean.getzUserId(), hostBean.getUserNickname(),
                hostBean.getLevel());
          }
        });

        bottomTwoLayout.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            actions.onTabAdded(hostBean.getzUserId(), hostBean.getUserNickname(),
                hostBean.getLevel());
          }
        });

        bottomThreeText.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            actions.onPause2();
          }
        });

        bottomFourLayout.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // Sends whether the host is already followed, read from hostBean at click time.
            boolean isAlreadyFocus = (hostBean.getIsFollowingUser() == 1);
            actions.setTabEnabled(hostBean.getzUserId(), isAlreadyFocus ? true : false);
          }
        });
      }
      break;
      case 1: {
        // User handlers pass the user id, nickname and rich level where the host handlers pass the
        // host id, nickname and host level.
        bottomOneText.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            actions.onTabUpdated(userBean.getUserId(), userBean.getNickName(),
                userBean.getRichLevel());
          }
        });

        bottomTwoLayout.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            actions.onTabAdded(userBean.getUserId(), userBean.getNickName(),
                userBean.getRichLevel());
          }
        });

        bottomThreeText.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            actions.onAction(userBean.getUserId());
          }
        });

        bottomFourLayout.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            actions.onTabRemoved(userBean.getUserId());
          }
        });
      }
      break;
      default:
        break;
    }
  }

  /**
   * Hides the id, report, divider, bottom bar and indicator rows; with carId 0 the bean stays
   * empty and its unset name and description are shown.
   */
  private void setupCarView() {
    numberText.setVisibility(View.GONE);
    reportText.setVisibility(View.GONE);
    rootView.findViewById(R.id.line).setVisibility(View.GONE);
    rootView.findViewById(R.id.ivp_pop_user_bottom_ll).setVisibility(View.GONE);
    rootView.findViewById(R.id.ivp_pop_user_rl_indicator).setVisibility(View.GONE);

    final MobCarBean carBean = new MobCarBean();
    if (carId != 0) {
      // Details come from a stored preference string keyed "carId_" plus the id, split on
      // underscores; with fewer than four parts the name, description and buy data stay unset
      // while the id and image are still applied. Example: "a_Sports_Fast_1,500,30,note" gives
      // name Sports and description Fast, part 0 goes unused, and part 3 is parsed below.
      String info = PreferenceHelper.getString3("carId_" + carId, context);
      String[] infos = info.split("_");
      if (infos.length > 3) {
        carBean.setCarName(infos[1]);
        carBean.setCarDesc(infos[2]);
        info = infos[3];
        // Limit -1 keeps trailing empty fields: field 0 equal to "1" (case ignored) marks the car
        // buyable, and fields 1, 2 and 3 are price, days and remark. For "1,500,30,note": buyable,
        // price 500, days 30, remark note.
        if ("1".equalsIgnoreCase(info.split(",", -1)[0])) {
          carBean.setCanBuy(true);
        } else {
          carBean.setCanBuy(false);
        }
        String price = info.split(",", -1)[1];
        String days = info.split(",", -1)[2];
        String remark = info.split(",", -1)[3];
        // Builds an HTML fragment, value text then the price inside a font color tag, then "/",
        // the days and the day text, so it must be rendered as HTML for the color to show.
        String buydDetail = context.getString(R.string.imi_userinfo_car_value)
            + "<font color=\"#7fff0000\">"
            + price
            + "</font>"
            + "/"
            + days
            + context.getString(R.string.imi_userinfo_car_day);
        carBean.setBuyDeatilStr(buydDetail);
        carBean.setRemark(remark);
      }
      carBean.setCarId(carId);

      avatarView.setBackgroundColor(context.getResources().getColor(R.color.imi_transparent));

      // The image URL is the shared big-image directory plus the id and ".png", so id 12 ends in
      // "12.png"; it is drawn centered inside the avatar over the transparent background set
      // above.
      new ImageLoader.Builder(context).setUrl(CommonDataManager.carPngBigUrlDir + carId + ".png")
          .setCenterInside()
          .build()
          .display(avatarView);

      ScreenUtil.setViewSize(pager, 0, -1);
    }
    moodText.setText(carBean.getCarDesc());
    nameText.setText(carBean.getCarName());
    pagerAdapter.setType(2);
    pagerAdapter.setCar(carBean);

    setupActions(2);
  }

  @Override public void onDismiss(DialogInterface dialog) {
    // Notifies the activity before the fragment's own dismiss handling.
    actions.onResume2();
    super.onDismiss(dialog);
  }

  /**
   * Clicks are handled by the per-view listeners from setupActions and setupUserView; this method
   * does nothing.
   */
  @Override public void onClick(View v) {
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The same activity serves as callback target and as the Context for resources and image
    // loading; the cast throws ClassCastException if the activity does not implement
    // RoomActionCallback.
    actions = (RoomActionCallback) activity;
    context = activity;
  }
}
