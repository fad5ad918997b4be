/*
 * Places an inflated layout, holding the gift animation area and a red envelope cover, directly
 * into the window manager as soon as the object is constructed, positioned by the caller's layout
 * params. Callers reach the inner views through the getters and can show or hide the whole
 * content. They must call removeView to take the overlay off the window.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welvidor.natives.ivp.sdk.R;

public class PrivateGiftOverlay {
    // 上下文
    private Context context;
    // 视图内容，包含动画控件和红包封面
    private View contentView;
    // 动画容器
    private FrameLayout container;

    public PrivateGiftOverlay(Context context, WindowManager.LayoutParams params) {
        this.context = context;

        // 创建动画容器
        container = new FrameLayout(this.context);

        // 加载视图及控件（动画播放控件和红包封面）
        contentView = ((LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.ivp_common_room_show_private_gift, null);

        //设置容器的位置参数
        container.setLayoutParams(params);

        // 添加视图
        container.addView(contentView);

        // 加载到窗口
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        // Because the view is added in the constructor, the overlay shows at once and stays until
        // removeView is called.
        windowManager.addView(container, container.getLayoutParams());

    }

    /**
     * 获取控件父容器的方法
     */
    public FrameLayout getLayoutContainer() {
        // Looks the view up on every call rather than caching it.
        return ((FrameLayout) contentView.findViewById(R.id.layoutcontainer));
    }

    public RelativeLayout getRedEnvelopeLayout() {
        return (RelativeLayout) contentView.findViewById(R.id.rl_red_envelope);
    }

    /**
     * 移除View
     */
    public void removeView() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // removeViewImmediate detaches the container synchronously, before this method returns.
        windowManager.removeViewImmediate(container);
    }

    public void setContentVisible(boolean visible) {
        // GONE rather than INVISIBLE, so hidden content takes no space; the container itself stays
        // in the window.
        contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
