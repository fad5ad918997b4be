/*
 * Shows string messages in a RecyclerView, one row each, with every message rendered as HTML into
 * a single TextView. addMessage appends a message and setMessages swaps in a whole list, and both
 * refresh the entire list.
 */
package fruit;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;

public class FruitMsgAdapter extends RecyclerView.Adapter {
    private String TAG = "Fruit2MsgAdapter";

    private ArrayList<String> messages;

    public FruitMsgAdapter() {
        messages = new ArrayList<>();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only MessageHolder instances.
        bindMessage((MessageHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageHolder(parent, viewType);
    }

    public void setMessages(ArrayList<String> messages) {
        // Keeps the caller's list itself, so later changes made through that list appear only
        // after the next notify call. A null list makes getItemCount and messageCount throw.
        this.messages = messages;
        notifyDataSetChanged();
    }

    public int messageCount() {
        return messages.size();
    }

    public void addMessage(String msg) {
        messages.add(msg);
        notifyDataSetChanged();
    }

    public MessageHolder createMessageHolder(ViewGroup parent, int viewType) {
        View messageView = View.inflate(parent.getContext(), R.layout.ivp_common_fruit2_result_item, null);
        return new MessageHolder(messageView);
    }

    public void bindMessage(MessageHolder holder, int position) {
        holder.messageText.setText(Html.fromHtml(messages.get(position)));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class MessageHolder extends RecyclerView.ViewHolder {
        TextView messageText;

        public MessageHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.tv_msg);
        }
    }
}
