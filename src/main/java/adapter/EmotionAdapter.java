/*
 * Grid adapter that shows a list of drawable resource ids, one image per cell; setEmotions swaps
 * the list and refreshes the grid.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvidor.natives.ivp.sdk.R;

import java.util.List;

public class EmotionAdapter extends BaseAdapter {

    private List<Integer> emotions;

    public void setEmotions(List<Integer> emotions) {
        this.emotions = emotions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid can be attached before setEmotions is first
        // called.
        return emotions == null ? 0 : emotions.size();
    }

    @Override
    public Object getItem(int position) {
        return emotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {
        if (view == null) {
            EmotionViewHolder holder = new EmotionViewHolder();
            view = View.inflate(group.getContext(), R.layout.ivp_common_room_emotion_item,
                    null);
            holder.emotionImage = (ImageView) view.findViewById(R.id.qv_fview_imgview_item);

            view.setTag(holder);

        }

        EmotionViewHolder holder = (EmotionViewHolder) view.getTag();
        // Each Integer is used directly as a drawable resource id and set as the cell's
        // background.
        holder.emotionImage.setBackgroundResource(emotions.get(position));

        return view;
    }

    class EmotionViewHolder {

        ImageView emotionImage;

    }

}
