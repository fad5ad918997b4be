/*
 * Binds mission beans into rows of one layout through BaseQuickAdapter, which calls convert and
 * then bindMission for each row. The bean supplies the row's text and icon. The button's label,
 * background and listener depend on the list type given to the constructor and on the bean's
 * status, guide id and mission id. Claim and use clicks call onMissionProgress, while action
 * buttons built by bindActionButton call onMissionUpdated with the whole bean, both on the same
 * listener. A type other than 0 or 1 leaves the button as the layout or a previous binding left
 * it.
 */
package adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.image.ImageLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welvidor.natives.ivp.chatroom.entity.GoddnessMissionBean;
import com.welvidor.natives.ivp.sdk.R;

import listener.GoddessMissionListener;

public class MissionAdapter extends BaseQuickAdapter{
    /**
     * Shared by every click handler the adapter creates; it is set once in the constructor.
     */
    private GoddessMissionListener listener;
    // 列表类型: 0 或 1, 决定按钮的显示方式
    private int type;
    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, Object item) {
        // Every data item must be a GoddnessMissionBean, or this cast throws ClassCastException.
        bindMission(helper, (GoddnessMissionBean) item);
    }

    public MissionAdapter(GoddessMissionListener listener,int type) {
        super(R.layout.ivp_item_mission);
        this.listener =listener;
        this.type =type;
    }

    protected void bindMission(final com.chad.library.adapter.base.BaseViewHolder helper, final GoddnessMissionBean bean) {
        helper.setText(R.id.ivp_goddness_tv_name, bean.getName());
        helper.setText(R.id.ivp_goddness_tv_status, bean.getProcess());
        helper.setText(R.id.ivp_goddness_tv_prize, bean.getPrize());
        ImageLoader.load(mContext, (ImageView) helper.getView(R.id.ivp_goddness_iv_icon), bean.getIcon());
        // Type 0 routes unclaimed missions by guide id. Type 1 treats mission id 5 as a
        // use-or-used item and claims everything else.
        if(type==0) {
            // Status 1 is claimable and reports onMissionProgress with the click-time position and
            // the bean id.
            if (bean.getStatus() == 1) {
                helper.setText(R.id.ivp_goddness_btn_obtain, "领取");
                ((Button) helper.getView(R.id.ivp_goddness_btn_obtain)).setBackgroundResource(R.drawable.ivp_bg_btn_goddness_activiting);
                ((Button) helper.getView(R.id.ivp_goddness_btn_obtain)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMissionProgress(helper.getAdapterPosition(), bean.getId());
                    }
                });
            } else if (bean.getStatus() == 2) {
                // The listener is cleared so that a listener set on this recycled button for an
                // earlier bean cannot fire.
                helper.setText(R.id.ivp_goddness_btn_obtain,"已领取");
                helper.setOnClickListener(R.id.ivp_goddness_btn_obtain, (View.OnClickListener) null);
                ((Button) helper.getView(R.id.ivp_goddness_btn_obtain)).setBackgroundResource(R.drawable.ivp_bg_btn_goddness_default);
            } else {
                // Guide id 0 takes a fixed label chosen by mission id, for ids 1, 5, 6, 13 and 16.
                // Guide ids 1 to 5 use the bean's guide name. Any other guide id gets a plain
                // button with no text and no listener.
                switch (bean.getGuideId()) {
                    case 0:
                        // The mission id picks the label. For example, guide id 0 with mission id
                        // 13 gives a "撩一下" button that reports onMissionUpdated, while guide id 0
                        // with mission id 2 falls to the default branch.
                        switch (bean.getId()) {
                            case 1:
                                bindActionButton(helper, bean, "登录");
                                break;
                            case 5:
                                bindActionButton(helper, bean, "去评价");
                                break;
                            case 6:
                                bindActionButton(helper, bean, "立即绑定");
                                break;
                            case 13:
                                bindActionButton(helper, bean, "撩一下");
                                break;
                            case 16:
                                bindActionButton(helper, bean, "打开牛牛");
                                break;
                            default:
                                // Mission ids without a label get no text, the default background
                                // and no click listener.
                                helper.setText(R.id.ivp_goddness_btn_obtain, "");
                                helper.setOnClickListener(R.id.ivp_goddness_btn_obtain,(View.OnClickListener) null);
                                ((Button) helper.getView(R.id.ivp_goddness_btn_obtain)).setBackgroundResource(R.drawable.ivp_bg_btn_goddness_default);
                                break;
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // The click still reports onMissionUpdated with the whole bean, so the
                        // listener gets the guide id and guide name along with the mission id.
                        bindActionButton(helper, bean, bean.getGuideName());
                        break;
                    default:
                        // Same reset as the mission-id default above: empty text, no listener and
                        // the default background.
                        helper.setText(R.id.ivp_goddness_btn_obtain, "");
                        helper.setOnClickListener(R.id.ivp_goddness_btn_obtain,(View.OnClickListener) null);
                        ((Button) helper.getView(R.id.ivp_goddness_btn_obtain)).setBackgroundResource(R.drawable.ivp_bg_btn_goddness_default);
                        break;
                }
            }
        }else if(type==1){
            // For mission id 5, status 2 reads "已使用" and cannot be clicked. Any other status,
            // including 0 and 1, shows "使用" and can be clicked.
            if(bean.getId()==5){
                if(bean.getStatus() == 2) {
                    helper.setText(R.id.ivp_goddness_btn_obtain,"已使用");
                    helper.setOnClickListener(R.id.ivp_goddness_btn_obtain, (View.OnClickListener) null);
                    ((Button) helper.getView(R.id.ivp_goddness_btn_obtain)).setBackgroundResource(R.drawable.ivp_bg_btn_goddness_default);
                }else{
                    helper.setText(R.id.ivp_goddness_btn_obtain, "使用");
                    ((Button) helper.getView(R.id.ivp_goddness_btn_obtain)).setBackgroundResource(R.drawable.ivp_bg_btn_goddness_activiting);
                    ((Button) helper.getView(R.id.ivp_goddness_btn_obtain)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A use click reports onMissionProgress, like a claim, rather than
                            // onMissionUpdated.
                            listener.onMissionProgress(helper.getAdapterPosition(), bean.getId());
                        }
                    });
                }
            }else {
                // Every other mission id follows the claim rules: status 1 can be clicked, status 2
                // reads 已领取, and other statuses clear the text.
                if (bean.getStatus() == 1) {
                    helper.setText(R.id.ivp_goddness_btn_obtain, "领取");
                    ((Button) helper.getView(R.id.ivp_goddness_btn_obtain)).setBackgroundResource(R.drawable.ivp_bg_btn_goddness_activiting);
                    ((Button) helper.getView(R.id.ivp_goddness_btn_obtain)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onMissionProgress(helper.getAdapterPosition(), bean.getId());
                        }
                    });
                } else {
                    helper.setOnClickListener(R.id.ivp_goddness_btn_obtain, (View.OnClickListener) null);
                    if (bean.getStatus() == 2) {
                        helper.setText(R.id.ivp_goddness_btn_obtain, "已领取");
                    } else {
                        helper.setText(R.id.ivp_goddness_btn_obtain, "");
                    }
                    ((Button) helper.getView(R.id.ivp_goddness_btn_obtain)).setBackgroundResource(R.drawable.ivp_bg_btn_goddness_default);
                }
            }
        }

    }

    /**
     * Shared by every guide branch. It sets the given label and the active background, then
     * attaches a listener that reports onMissionUpdated with the click-time position, the mission
     * id and the bean captured at bind time. Setting a fresh listener replaces any listener left
     * from an earlier binding of this recycled button.
     */
    private void bindActionButton(final com.chad.library.adapter.base.BaseViewHolder helper,final GoddnessMissionBean bean,String name) {
        helper.setText(R.id.ivp_goddness_btn_obtain, name);
        ((Button) helper.getView(R.id.ivp_goddness_btn_obtain)).setBackgroundResource(R.drawable.ivp_bg_btn_goddness_activiting);
        ((Button) helper.getView(R.id.ivp_goddness_btn_obtain)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMissionUpdated(helper.getAdapterPosition(), bean.getId(), bean);
            }
        });
    }
}
