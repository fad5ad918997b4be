/*
 * Keeps an append-only chat list for a RecyclerView. addMessage adds a message to the end and
 * reports the single insertion. Binding sets the message text and a touch listener. The listener
 * finds the ClickableSpan under the finger itself and runs its click.
 */
package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;

public class TalkAdapter extends RecyclerView.Adapter{

	/**
	 * Starts empty. Messages are only added, never removed.
	 */
	ArrayList<SpannableStringBuilder> messages;

	public TalkAdapter(){
		messages = new ArrayList<SpannableStringBuilder>();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
		return createTalkHolder(parent, position);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindTalkHolder((TalkViewHolder) holder, position);
	}

	/**
	 * After the add, getItemCount() - 1 is the new index. For example, the third message is
	 * reported as inserted at 2.
	 */
	public void addMessage(SpannableStringBuilder msg) {
		messages.add(msg);
		//通知刷新
		this.notifyItemInserted(getItemCount() - 1);
	}

	public TalkViewHolder createTalkHolder(ViewGroup parent, int position) {
		View v = View.inflate(parent.getContext(), R.layout.ivp_talk_list_item, null);
		TalkViewHolder holder = new TalkViewHolder(v);
		return holder;
	}

	public void bindTalkHolder(TalkViewHolder holder, final int position) {
		SpannableStringBuilder msg = messages.get(position);

			// A null message leaves the holder's previous text and listener in place.
			if (msg != null) {

                holder.messageView.setText(msg);
                // A new listener is attached on each bind and replaces the previous one.
                holder.messageView.setOnTouchListener(new View.OnTouchListener(){

                    @Override
                    public boolean onTouch(View widget, MotionEvent event) {
                        CharSequence text = ((TextView)widget).getText();
                        // The text is wrapped in a Spannable so its spans can be looked up even
                        // when the TextView holds a plain CharSequence.
                        Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
                        TextView widget_ = (TextView)widget;
                        int action = event.getAction();
                        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                            int x = (int)event.getX();
                            int y = (int)event.getY();
                            // Converts the touch point from view coordinates into text-layout
                            // coordinates by removing padding and adding scroll. For example, x=50
                            // with left padding 10 and no scroll gives 40.
                            x -= widget_.getTotalPaddingLeft();
                            y -= widget_.getTotalPaddingTop();
                            x += widget_.getScrollX();
                            y += widget_.getScrollY();

                            Layout layout = widget_.getLayout();
                            // Finds the line at the touched height, then the character offset
                            // nearest the touched x on that line.
                            int line = layout.getLineForVertical(y);
                            int off = layout.getOffsetForHorizontal(line, x);

                            ClickableSpan[] link = stext.getSpans(off, off, ClickableSpan.class);

                            // Both DOWN and UP are consumed on a link so the UP event is
                            // delivered, but the span's click runs only on UP.
                            if (link.length != 0) {
                                if (action == MotionEvent.ACTION_UP)
                                    link[0].onClick(widget_);

                                return true;
                            }
                        }
                        // A touch that is not on a link returns false, so the view's normal
                        // handling continues.
                        return false;
                    }
                });
			}
	}

	@Override
	public int getItemCount() {
		return messages.size();
	}

	class TalkViewHolder extends RecyclerView.ViewHolder {

		TextView messageView;
		public TalkViewHolder(View v) {
			super(v);
			messageView = (TextView)v.findViewById(R.id.talk_history_list_item_iv);
		}
	}
}
