package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.List;

/**
 * Pages of a ViewFlow of emoticons: each page is a grid of the drawable ids in its group (an
 * EmotionAdapter), six to a row. A tap on an icon reports the page's grid, the icon view and its
 * position within the page.
 */
public class EmojiPagerAdapter extends BaseAdapter {

    private static final int COLUMNS = 6;

    private List<List<Integer>> pages;
    private OnEmojiClickListener emojiClickListener;

    public interface OnEmojiClickListener {
        void onEmojiClick(AdapterView<?> parent, View view, int position, long id);
    }

    public EmojiPagerAdapter(List<List<Integer>> pages) {
        this.pages = pages;
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        this.emojiClickListener = listener;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public Object getItem(int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridView gridView;
        if (convertView instanceof GridView) {
            gridView = (GridView) convertView;
        } else {
            gridView = new GridView(parent.getContext());
            gridView.setNumColumns(COLUMNS);
            gridView.setGravity(android.view.Gravity.CENTER);
            gridView.setAdapter(new EmotionAdapter());
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (emojiClickListener != null) {
                        emojiClickListener.onEmojiClick(parent, view, position, id);
                    }
                }
            });
        }
        ((EmotionAdapter) gridView.getAdapter()).setEmotions(pages.get(position));
        return gridView;
    }
}
