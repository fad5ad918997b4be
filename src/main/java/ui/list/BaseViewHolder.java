/*
 * Base for list-row holders: createView inflates the layout into the parent's context, lets the
 * subclass look up its child views, and stores the holder in the root view's tag so an adapter can
 * get it back from a recycled row. findView caches lookups by id in a SparseArray. The other
 * methods are helpers that use the Context captured in createView to show a reused toast, load
 * images through ImageLoader, start activities by class name and forward room and account calls to
 * the shared ImiSdkClient instance, so createView must run before any of them.
 */
package ui.list;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import app.image.ImageLoader;
import app.image.ImiSdkClient;
import com.welvidor.natives.ivp.common.CommonDataManager;

/**
 * Inflates a list item, caches its child views and binds data to it.
 */
public abstract class BaseViewHolder<T> {

    private Toast toast;
    private Context context;
    private View rootView;
    private SparseArray<View> views;

    /**
     * position is not used here. Context, root view and view cache are all replaced on each call,
     * so one holder backs one row view.
     */
    public void createView(int position, ViewGroup parent) {
        context = parent.getContext();
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        views = new SparseArray<>();
        initViews(context, rootView);
        rootView.setTag(this);
    }

    public View getRootView() {
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(Context context, View rootView);

    /**
     * Each id is looked up in the view tree once per holder and then served from the cache. The
     * cast is unchecked: asking for the wrong view type throws ClassCastException at the caller's
     * assignment.
     */
    @SuppressWarnings("unchecked")
    public <E extends View> E findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (E) view;
    }

    public CommonDataManager.UserInfo2 getHelper() {
        return CommonDataManager.getUserInfo(context);
    }

    public abstract void bindData(T data, int position);

    public void saveInt(int id) {
        ImiSdkClient.getInstance().enterRoom(id);
    }

    public void saveString(String roomId) {
        ImiSdkClient.getInstance().enterRoomById(roomId);
    }

    /**
     * This overload and the next pass false as the last argument of joinRoomInternal; the third
     * overload forwards the caller's password flag instead.
     */
    public void addRecord(int roomId, String nickname, int lookImage, String moodimage, int flag) {
        ImiSdkClient.getInstance().joinRoomInternal(context, roomId, nickname, lookImage, moodimage, flag, false);
    }

    public void addRecord(int roomId, String nickname, int lookImage, String fid, String moodimage, int flag) {
        ImiSdkClient.getInstance().joinRoomInternal(context, roomId, nickname, lookImage, moodimage, flag, false);
    }

    public void addRecord(int roomId, String nickname, int lookImage, String moodimage, int flag, boolean password) {
        ImiSdkClient.getInstance().joinRoomInternal(context, roomId, nickname, lookImage, moodimage, flag, password);
    }

    public void clearRecords() {
        ImiSdkClient.getInstance().openRegister(context);
    }

    public void flushRecords() {
        ImiSdkClient.getInstance().openLogin(context);
    }

    /**
     * One Toast is kept per holder and its text replaced, so quick repeated calls update a single
     * toast instead of queuing several.
     */
    public void showToast(String description) {
        if (toast == null) {
            toast = Toast.makeText(context, description, Toast.LENGTH_SHORT);
        } else {
            toast.setText(description);
        }
        toast.show();
    }

    /**
     * The first call resolves the string itself; later calls hand the resource id to setText.
     */
    public void showToastRes(int strId) {
        if (toast == null) {
            toast = Toast.makeText(context, context.getString(strId), Toast.LENGTH_SHORT);
        } else {
            toast.setText(strId);
        }
        toast.show();
    }

    public void loadImage(ImageView imageView, String url) {
        loadImage(imageView, url, false);
    }

    /**
     * circle selects the transforming loader; the two-argument form always passes false.
     */
    public void loadImage(ImageView imageView, String url, boolean circle) {
        if (circle) {
            ImageLoader.loadWithTransform(context, imageView, url);
        } else {
            ImageLoader.load(context, imageView, url);
        }
    }

    public void loadImage(ImageView imageView, String url, boolean circle, int defaultImage) {
        if (circle) {
            ImageLoader.loadWithPlaceholderTransform(context, imageView, url, defaultImage);
        } else {
            ImageLoader.loadWithPlaceholder(context, imageView, url, defaultImage);
        }
    }

    /**
     * className must name an activity by its full class name within this app's own package, since
     * the package comes from the context.
     */
    protected void openActivity(String className) {
        Intent i = new Intent();
        i.setClassName(context.getPackageName(), className);
        context.startActivity(i);
    }

}
