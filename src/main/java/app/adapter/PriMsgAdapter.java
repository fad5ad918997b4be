/*
 * Binds prebuilt styled messages to the ivp_talk_list_item layout through BaseQuickAdapter. Each
 * message goes into a text view that makes its links clickable.
 */
package app.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.mobile.IvpBaseLiveRoomActivity;
import com.welvidor.natives.ivp.sdk.R;

import java.util.List;

public class PriMsgAdapter extends BaseQuickAdapter {

    private static final String TAG = "MobPriMsgAdapter";
    private Context context;

    public PriMsgAdapter(Context context, List<SpannableStringBuilder> data) {
        super(R.layout.ivp_talk_list_item, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item in the data list must be a SpannableStringBuilder, or this cast fails.
        renderMessage(helper, (SpannableStringBuilder) item);
    }

    protected void renderMessage(BaseViewHolder helper, SpannableStringBuilder msg) {
        final TextView msgTv = helper.getView(R.id.talk_history_list_item_iv);

        // Text is set only inside IvpBaseLiveRoomActivity and only for a non-empty message.
        // Otherwise a recycled row keeps the text it had before.
        if (context instanceof IvpBaseLiveRoomActivity && !TextUtils.isEmpty(msg)) {
            Logger2.debug(TAG, "convert -------------s:" + msg);
            msgTv.setText(msg);
            // LinkMovementMethod lets ClickableSpans in the message respond to taps.
            msgTv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
