/*
 * Queues incoming gift messages for a live room and drives three kinds of display. Gifts whose
 * display-list entry has giftGifType 1 play as GiftThread runnables held in giftPlayStack; when
 * the .sam animation is missing, it is downloaded and unzipped first. A UI-thread handler starts
 * the first stacked thread whenever a play-over message arrives. Other listed gifts go to a pool
 * of NormalGiftView slots: a free view from idleViews takes the newest waiting bean, moves to
 * playingViews, and comes back through onGiftViewReady, which pulls the next bean. Red-packet ids
 * are queued as tasks and shown one dialog at a time, and the context must be an
 * IvpBaseLiveRoomActivity because it is cast to one throughout.
 */
package app.gift3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import app.download.GiftDownloader;
import app.gift.callback.NormalGiftCallback;

import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.FileDownloadInfo;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.FileUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ResourceLoadListener;
import com.welvidor.natives.ivp.common.util.ZipUtils;
import com.welvidor.natives.ivp.mobile.IvpBaseLiveRoomActivity;
import com.welvidor.natives.ivp.mobile.bean.WaitToShowGiftBean;
import com.welvidor.natives.ivp.mobile.ui.NormalGiftView;
import com.welvidor.natives.ivp.sdk.R;

import params.ApiRequestFactory;
import request.ChannelApi;
import callback.ResponseCallback;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.libsdl.app.GiftThread;

/**
 * Acts as the release callback for every NormalGiftView it starts and as the play stack owner for
 * every GiftThread it creates, so both kinds of player report back into the same queues.
 */
public class GiftQueueManager implements NormalGiftCallback, GiftThread.GiftPlayStack {
    private Context context;
    public final int playMode = 1;
    /**
     * Assigned on the UI thread by initHandler; it acts only on what == 1, which starts the first
     * GiftThread in giftPlayStack.
     */
    private Handler handler;
    /**
     * Thread last started directly by startGiftThread; reset stops it.
     */
    private GiftThread currentThread;
    private String tag = "MobLiveGiftUtil";
    /**
     * Pending and running animation threads in arrival order, handed to each GiftThread through
     * getGiftPlayStack; being a Vector, each single call on it is synchronized.
     */
    private Vector<GiftThread> giftPlayStack = new Vector<GiftThread>();
    /**
     * In-progress animation download; its own finish listener sets it back to null, which lets
     * downloadAndPlay start a download for that gift again.
     */
    GiftDownloader downloader;
    /**
     * 空闲礼物view 队列
     */
    private LinkedBlockingQueue<NormalGiftView> idleViews ;
    /**
     * 正在播放礼物view 列表
     */
    private LinkedList<NormalGiftView> playingViews = new LinkedList<NormalGiftView>();
    /**
     * 等待播放礼物列表
     */
    private LinkedList<WaitToShowGiftBean> waitingGifts = new LinkedList<WaitToShowGiftBean>();
    /**
     * Sent as the room parameter of the red-packet request.
     */
    private String roomId;
    /**
     * 待显示红包队列
     */
    private LinkedBlockingQueue<RedPacketTask> pendingRequests;

    /**
     * Created on the main looper by the first enqueueGift; it runs the red-packet polling loop and
     * the dialog auto-dismiss timer.
     */
    private GiftDispatchHandler dispatchHandler;
    /**
     * One dialog to show; every id split from one enqueueGift call gets that call's amount and
     * count.
     */
    class RedPacketTask {
        String packetId;
        int amount;
        int count;
    }
    class GiftDispatchHandler extends Handler {
        GiftDispatchHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            // What 0 is the only message handled: take the next task, or post 0 again when the
            // queue is empty, so the handler keeps polling on the main looper until a task
            // arrives.
            if (msg.what == 0) {
                RedPacketTask task = pendingRequests.poll();
                if (task == null) {
                    sendEmptyMessage(0);
                } else {
                    // No 0 is sent here; the dialog's dismiss listener sends it, which keeps to
                    // one open dialog at a time.
                    showRedPacketDialog(task.packetId, task.amount, task.count);
                }
            }
        }
    }


    /**
     * idleViews is the caller's pool of free views; views return to it through onGiftViewReady.
     */
    public GiftQueueManager(Context context, String roomId, LinkedBlockingQueue<NormalGiftView> idleViews) {
        this.context = context;
        this.idleViews = idleViews;
        this.roomId = roomId;
        // handler is assigned inside runOnUiThread, so it exists at once when the constructor runs
        // on the UI thread and otherwise only after the posted runnable has run.
        initHandler();
    }
    /**
     * Hands this same Vector to GiftThread, so threads and this class share one queue.
     */
    @Override public Vector<GiftThread> getGiftPlayStack() {
        return giftPlayStack;
    }
    /**
     * 重置
     */
    public void reset() {
        // Queued play-over messages are dropped first, so no stacked thread is started from a
        // message sent before the stack is cleared.
        if(handler!= null)
        handler.removeCallbacksAndMessages(null);

        if(giftPlayStack != null)
            giftPlayStack.clear();

        // Only the current animation is stopped; waitingGifts, the views and queued red-packet
        // tasks are left as they are.
        if (currentThread != null) {
            handler.removeCallbacksAndMessages(null);
            currentThread.stop();
        }
        // Removing its messages halts the red-packet polling loop; dispatchHandler stays non-null,
        // so enqueueGift will not restart it, and only a later dialog dismissal sends 0 again.
        if(dispatchHandler != null)
            dispatchHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 礼物播放结束
     */
    @Override public void onGiftPlayOver() {
        // Message 1 makes the UI handler start whatever thread is first in giftPlayStack, right
        // away.
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }

    public void scheduleNextPlay() {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = 0;
        // Same message as onGiftPlayOver, sent after 1000 ms.
        handler.sendMessageDelayed(msg,1000);
    }

    /**
     * 显示礼物
     */
    public void addGift(WaitToShowGiftBean  presentMsg, boolean bool) {
        // An empty gift id ends here; otherwise the id must be decimal text, since
        // Integer.parseInt throws on anything else.
        if (!TextUtils.isEmpty(presentMsg.getGiftId())) {
            if(isAnimationGift(Integer.parseInt(presentMsg.getGiftId()))){
                // Animation already unpacked: queue one thread per unit of count, e.g. count 3
                // queues three plays of the same .sam path.
                if(FileUtils.exists3(getGiftSamPath(presentMsg.getGiftId())))
                    for (int i = 0; i < presentMsg.getCount(); i++) {
                        startGiftThread(this,getGiftSamPath(presentMsg.getGiftId()));
                    }
                else {
                    // File missing: downloadAndPlay fetches and unpacks it, then queues count
                    // plays.
                    downloadAndPlay(presentMsg.getGiftId(),presentMsg.getCount());
                }
            }else {
            boolean isFind = false ;
            // A non-animated gift absent from the display list is not shown at all.
            if(isGiftInInfoList(presentMsg)) {
            // Look for a view whose current bean has the same fi; only the first such view is
            // used.
            for (int i = 0; i < playingViews.size(); i++) {
                WaitToShowGiftBean bean = playingViews.get(i).getWaitToShowGiftBean();
                if (bean.getFi() == presentMsg.getFi()) {
                    if (bean.getLianSongTime() != 0 && presentMsg.getLianSongTime() != 0) {
                        if (bean.getGiftId().equals(presentMsg.getGiftId())) {
                            // Same gift to the same ti with a larger lianSongTime updates the
                            // running view in place instead of queuing, e.g. a bean at 3 followed
                            // by one at 5 sets the view's total count to 5.
                            if (bean.getTi() == presentMsg.getTi() && presentMsg.getLianSongTime() > bean.getLianSongTime() && bean.getLianSongTime() != 0) {
                                playingViews.get(i).setTotalAnimationCount(presentMsg.getLianSongTime());
                                bean.setLianSongTime(presentMsg.getLianSongTime());
                                playingViews.get(i).setWaitToShowGiftBean(bean);
                            } else {
                                // Any other pairing with that fi's view is queued on the view
                                // itself.
                                addToPlayingView(presentMsg, i);
                            }
                        } else {
                            addToPlayingView(presentMsg, i);
                        }
                    } else {
                        addToPlayingView(presentMsg, i);
                    }
                    isFind = true;
                    break;
                }
            }

            if(!isFind){

                // waitingGifts works as a stack: push and pop both act on the head, so the newest
                // bean is shown first. Above 30 entries the head is replaced: at 31, pop leaves 30
                // and push returns to 31, so the list stays at most 31 long.
                if (waitingGifts.size() > 30) {
                    waitingGifts.pop();
                    waitingGifts.push(presentMsg);
                } else {
                    waitingGifts.push(presentMsg);
                }
                // Starts the bean at once if a view is idle.
                showNextGift();
            }}
        }
        }
    }

    /**
     * Copies CommonDataManager.giftDisplayList into giftInfos the first time that list is
     * non-empty, then keeps using the copy. Ids are compared as text, so id 12 matches the bean id
     * "12" but not "012".
     */
    private boolean isGiftInInfoList(WaitToShowGiftBean presentMsg) {
        GiftInfo giftInfo = null;
        if (giftInfos == null){
            if(CommonDataManager.giftDisplayList != null && CommonDataManager.giftDisplayList.size()>0)
            giftInfos = CommonDataManager.giftDisplayList;
        }

        if (giftInfos != null && !giftInfos.isEmpty()) {
            for (int i = 0; i < giftInfos.size(); i++) {
                String giftID = "" + giftInfos.get(i).getGiftId();
                if (giftID.equals(presentMsg.getGiftId())) {
                    giftInfo = giftInfos.get(i);
                    break;
                }
            }
        }else {
            return false ;
        }
        return giftInfo != null ;
    }

    /**
     * 如果当前view 存在用户正在播放的礼物 ,就将新的一个数量添加以进去
     * @param presentMsg 现在添加
     * @param i view
     */
    public void addToPlayingView(WaitToShowGiftBean presentMsg , int i){
        try {
            boolean isFind = false ;
            for (int j = 0; j < playingViews.get(i).getWaitToShowGiftBeanList().size(); j++) {
                WaitToShowGiftBean bean2 = playingViews.get(i).getWaitToShowGiftBeanList().get(j);

                if (presentMsg.getGiftId().equals(bean2.getGiftId()) && bean2.getLianSongTime() != 0 && presentMsg.getCount() == bean2.getCount()) {
                    presentMsg.setBegin(true);
                    presentMsg.setAwardList(bean2.getAwardList());
                    playingViews.get(i).getWaitToShowGiftBeanList().remove(j);
                    playingViews.get(i).getWaitToShowGiftBeanList().add(j, presentMsg);
                    isFind = true;
                    break;
                }
            }
            if (!isFind)
                playingViews.get(i).getWaitToShowGiftBeanList().add(presentMsg);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 显示下一个礼物播放动画
     */
    public void showNextGift() {
        // Cheap early exits, repeated inside the runnable because the queues can change before the
        // UI thread runs it.
        if(idleViews.size() == 0)
            return;
        if(waitingGifts.size() == 0)
            return;
        ((Activity) context).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(idleViews.size() == 0)
                    return;
                if(waitingGifts.size() == 0)
                    return;
                // Take one free view and the newest waiting bean.
                NormalGiftView view = idleViews.poll();
                WaitToShowGiftBean presentMessage = waitingGifts.pop();

                for (int i = 0; i < waitingGifts.size(); i++) {
                    String fi = ""+waitingGifts.get(i).getFi();
                    if(fi.equals(presentMessage.getFi())){
                        if(waitingGifts.get(i).getGiftId() == presentMessage.getGiftId() && presentMessage.getLianSongTime() != 0)
                        {
                            waitingGifts.remove(i);
                            i--;
                        }else {
                            i--;
                        }
                    }
                }

                // The view joins playingViews and gets this as its release callback, so it can
                // hand itself back through onGiftViewReady.
                playingViews.push(view);
                view.setReleaseGiftViewAction(GiftQueueManager.this);

                // The bean goes to the head of the view's own queue before view.showNextGift
                // starts it.
                view.getWaitToShowGiftBeanList().push(presentMessage);

                view.showNextGift();
            }});

    }

    /**
     * 收到中奖消息  （可能为广播消息）
     */
    public void applyAward(int giftId,int receiveAward) {
        // The award goes to the first bean found with this gift id and fi equal to the current
        // user's id. Each playing view's current bean is checked first, and tryStartAward shows it
        // at once. That view's queue is checked next, then waitingGifts. Only one bean receives
        // it, and with no match it is discarded.
        boolean receiveAwardResult = false ;
        for (int i = 0; i < playingViews.size(); i++) {
            NormalGiftView view = playingViews.get(i);
            WaitToShowGiftBean bean = view.getWaitToShowGiftBean() ;
            String giftIdStr = "" + giftId;

            if (bean.getGiftId().equals(giftIdStr) && bean.getFi() == CommonDataManager.getUserInfo(this.context).userId) {
                bean.getAwardList().push(receiveAward);
                receiveAwardResult = true ;
                view.tryStartAward();
                break;
            }else {
                for(int j = 0 ; j < view.getWaitToShowGiftBeanList().size() ; j++)
                {
                    WaitToShowGiftBean bean2 = view.getWaitToShowGiftBeanList().get(j);
                    int index = view.getWaitToShowGiftBeanList().indexOf(bean2);
                    if(bean2.getGiftId().equals(giftIdStr) && bean2.getFi() == CommonDataManager.getUserInfo(this.context).userId)
                    {
                        receiveAwardResult = true ;
                        bean2.getAwardList().push(receiveAward);
                        // Removing and re-adding at the same index keeps the bean's place in the
                        // queue.
                        view.getWaitToShowGiftBeanList().remove(index);
                        view.getWaitToShowGiftBeanList().add(index,bean2) ;
                        break;
                    }
                }
            }
            if (receiveAwardResult)
                break;
        }

           if(receiveAwardResult == false)
           {
               for(int i = 0; i < waitingGifts.size(); i++)
               {
                   WaitToShowGiftBean bean = waitingGifts.get(i);
                   int index = waitingGifts.indexOf(bean);
                   if(bean.getGiftId().equals(""+giftId) && bean.getFi() == CommonDataManager.getUserInfo(this.context).userId)
                   {
                       waitingGifts.remove(bean);
                       bean.getAwardList().push(receiveAward);
                       waitingGifts.add(index,bean);
                       break;
                   }
               }
           }
    }

    /**
     * 启动礼物动画线程，已有线程在播放时加入播放队列
     */
    public void startGiftThread(GiftThread.GiftPlayStack gPlayStack,String path){
        // Starts at once only when nothing is stacked and the room delay is done; otherwise the
        // thread waits in giftPlayStack for a what-1 message. The started thread is also stacked,
        // so a second call before it ends queues behind it.
        GiftThread thread = new GiftThread((Activity)context,gPlayStack, path,((IvpBaseLiveRoomActivity)context).getRoomC2dxUtils(),0,false);

        if (giftPlayStack.isEmpty() && ((IvpBaseLiveRoomActivity)context).getRoomC2dxUtils().isDelayDone()) {
            currentThread = thread;
            giftPlayStack.add(currentThread);
            new Thread(currentThread, "giftThread").start();
        } else {
            giftPlayStack.add(thread);
        }
    }
    /**
     * 是否是动画礼物
     * @param giftId
     * @return
     */
    private boolean isAnimationGift(int giftId){
        // giftGifType 1 marks an animated gift; an unknown id or a null list gives false.
        if (CommonDataManager.giftDisplayList != null) {
            for (int i = 0; i < CommonDataManager.giftDisplayList.size(); i++) {
                if (CommonDataManager.giftDisplayList.get(i).getGiftId() == giftId && CommonDataManager.giftDisplayList.get(i).getGiftGifType()== 1) {
                    return true;
                }
            }
        }
        return false;
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initHandler() {
        ((Activity)context).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // While the room delay is not done, messages are ignored, not deferred;
                        // stacked threads then wait for a later message.
                        if (!Thread.currentThread().isInterrupted() && ((IvpBaseLiveRoomActivity)context).getRoomC2dxUtils().isDelayDone()) {
                            switch(msg.what) {
                                case 1:
                                    Runnable run = null;
                                    try {
                                        // firstElement throws on an empty Vector and the catch
                                        // turns that into null; the element is started but not
                                        // removed here.
                                        run = giftPlayStack.firstElement();
                                    } catch (NoSuchElementException e) {

                                    }
                                    if (run != null) {
                                        new Thread(run, "giftThread").start();
                                    } else {
                                        Logger2.error("gift","==> no more gift to play...");
                                    }
                                    break;
                                default:
                                    Logger2.error("handler","==> Not Supported msg !!!");
                                    break;
                            }
                        }
                        super.handleMessage(msg);
                    }
                };

            }});

    }
    /**
     * The freed view goes back to the pool before showNextGift, so it can take the next waiting
     * bean at once.
     */
    @Override public void onGiftViewReady(NormalGiftView view) {
        idleViews.offer(view);
        playingViews.remove(view);
        showNextGift();
    }





    /**
     * 是否是本地礼物
     * @param giftId
     * @return
     */
    private boolean isLocalGift(int giftId){
        // Same lookup as isAnimationGift, keyed on giftLocalType 1.
        if (CommonDataManager.giftDisplayList != null) {
            for (int i = 0; i < CommonDataManager.giftDisplayList.size(); i++) {
                if (CommonDataManager.giftDisplayList.get(i).getGiftId() == giftId && CommonDataManager.giftDisplayList.get(i).getGiftLocalType() == 1) {
                    return true;
                }
            }
        }
        return false;
    }
    /** 礼物数据实例 */
    private List<GiftInfo> giftInfos;


    /**
     * 礼物动画 .sam 文件的本地路径
     * @return 文件本地存储路径
     */
    private String getGiftSamPath(String giftName) {
        // For gift name 12 this gives animaDir followed by 12/12.sam, where the file is looked for
        // once the zip has been unpacked into animaDir.
        String filePath = CommonDataManager.animaDir+giftName
                +"/"+giftName+".sam";
        return filePath;
    }
    private void downloadAndPlay(final String giftName, final int count) {
        // A new download starts only when there is no downloader or its first entry is for
        // another gift's zip; a finished one is dropped, so only a gift still downloading is not
        // fetched twice.
        if (downloader == null
                || (downloader.downloadInfos.get(0) != null && !downloader.downloadInfos.get(0).getPath()
                .equals(CommonDataManager.animaDir + giftName + ".zip"))) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The downloader is built on the UI thread, and ResLoadFinished runs when its
                // download ends.
                downloader = new GiftDownloader(context, new ResourceLoadListener() {
                    @Override public void ResLoadFinished() {
                        // Done or failed, this gift's download no longer holds off a new one, so a
                        // later send of it downloads again when it did not come to play.
                        if (downloader != null && downloader.downloadInfos.get(0).getPath()
                                .equals(CommonDataManager.animaDir + giftName + ".zip")) {
                            downloader = null;
                        }
                        // Only when the zip is on disk: unpack it into animaDir, queue count
                        // plays, then delete the zip; extraction errors are printed and the zip is
                        // still deleted.
                        if (FileUtils.exists3(CommonDataManager.animaDir + giftName + ".zip")) {
                            try {
                                ZipUtils.extractZipTo(CommonDataManager.animaDir + giftName + ".zip",
                                        CommonDataManager.animaDir, "");
                                for (int i = 0; i < count; i++) {
                                    startGiftThread(GiftQueueManager.this ,
                                            getGiftSamPath(giftName));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            new File(CommonDataManager.animaDir + giftName + ".zip")
                                    .delete();
                        }
                    }
                });
                // One entry with type 1 and state 0, saved under animaDir and fetched from
                // animationUrlDir under the same name, e.g. 12.zip.
                FileDownloadInfo info = new FileDownloadInfo();
                info.setPath(CommonDataManager.animaDir + giftName + ".zip");
                info.setUrl(CommonDataManager.animationUrlDir + giftName + ".zip");
                info.setType(1);
                info.setState(0);
                downloader.downloadInfos.add(info);
                downloader.downloadAll();
            }
        });}
    }


    /**
     * 将红包放入队列
     */
    public void enqueueGift(String packetIds, int amount ,int num) {
        // Ids arrive joined by ||, so "a||b" gives two tasks with the same amount and num.
        if (pendingRequests == null) {
            pendingRequests = new LinkedBlockingQueue<RedPacketTask>();
        }
        String[] splitIds = packetIds.split("\\|\\|");

        for (String packetId : splitIds) {
            RedPacketTask task = new RedPacketTask();
            task.packetId = packetId;
            task.amount = amount;
            task.count = num;
            pendingRequests.add(task);
        }

        // Only the first call creates the handler and starts polling; later calls just add tasks,
        // which the running loop picks up.
        if (dispatchHandler == null) {
            dispatchHandler = new GiftDispatchHandler(context.getMainLooper());
            dispatchHandler.sendEmptyMessage(0);
        }
    }


    /**
     * 显示【抢红包】，若不抢小窗关闭再显示
     */
    private void showRedPacketDialog(final String packetId, final int amount,final int num) {
        // The new thread only posts to the UI thread, where the dialog is built.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.imi_Dialog_NoFrame);
                        View view = View.inflate(context, R.layout.ivp_common_dlg_redpacket_dlg, null);
                        builder.setView(view);
                        final AlertDialog dlg = builder.show();
                        // 5 秒内未点击则自动关闭
                        final Runnable mDismissRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (dlg != null && dlg.isShowing()) {
                                    dlg.dismiss();
                                }
                            }
                        };
                        // The timer is posted on dispatchHandler, so reset also removes it.
                        dispatchHandler.postDelayed(mDismissRunnable, 5000);
                        dlg.setCanceledOnTouchOutside(false);
                        ImageView robPacketImage = (ImageView) view.findViewById(R.id.rob_packet_iv);
                        // Grows the dialog view from nothing to full size around its centre over
                        // 500 ms.
                        ScaleAnimation mScaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        mScaleAnimation.setDuration(500);
                        mScaleAnimation.setInterpolator(new AccelerateInterpolator());
                        view.startAnimation(mScaleAnimation);
                        robPacketImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // For a user id of 0 or below no request is sent, but the dialog
                                // is still closed below.
                                if(CommonDataManager.getUserId() > 0)
                                RtHttpClient.create(context).setObservable(ChannelApi.requestFourth(ApiRequestFactory.commandParams(CommonDataManager.getUserId(), roomId, packetId, amount,num,""),2195))

                                        .setShowWaitDialog(true).execute(new ResponseCallback() {
                                    @Override public void onNext(Object o) {
                                        JSONObject object = (JSONObject) o;
                                        showRobSuccess(object);
                                    }

                                    public void showRobSuccess(JSONObject o) {
                                        Toast.makeText(context, context.getString(R.string.imi_rob_red_success,"1800"), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    protected void onResultError(ApiException e) {
                                        // Codes 500 and 501 show the failed toast; other errors
                                        // get ResponseCallback's default handling.
                                        if (e.getCode() == 500
                                                || e.getCode() == 501) {
                                            Toast.makeText(context, R.string.imi_rob_red_failed, Toast.LENGTH_SHORT).show();
                                        } else {
                                            super.onResultError(e);
                                        }
                                    }

                                });

                                // Dismissing fires the dismiss listener, which asks for the next
                                // task; the pending auto-dismiss is then cancelled.
                                dlg.dismiss();
                                dispatchHandler.removeCallbacks(mDismissRunnable);
                            }
                        });
                        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // 弹窗关闭后处理下一个红包
                                dispatchHandler.sendEmptyMessage(0);
                            }
                        });
                    }
                });
            }
        }).start();
    }
}
