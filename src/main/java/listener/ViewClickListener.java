/*
 * Reports a click on a view together with an int position.
 */
package listener;

import android.view.View;

/**
 * View点击监听器接口
 */
public interface ViewClickListener {
    void onViewClicked(View v, int position);
}
