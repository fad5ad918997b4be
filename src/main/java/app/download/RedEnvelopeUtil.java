/*
 * Runs queued red-envelope rounds over a container layout. Each bean's count of envelopes is
 * placed at random, non-overlapping screen spots, popped in one after another, and hidden after a
 * short float unless tapped. A tap sends a grab request, and the response picks a fail, empty or
 * gold result; a win ends the round. Spawn threads wait on a shared lock for a free spot, and
 * spots come back through addLocation when envelopes vanish. A round ends when every envelope
 * number is dismissed or a win animation finishes, and then showNext pulls the next bean; init
 * must run before enqueue, showNext or release.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.entity.EnvelopeLocation;
import com.welvidor.natives.ivp.chatroom.entity.RedEnvelopeStateResponse;
import com.welvidor.natives.ivp.common.bean.RedEnvelopeBean;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.sdk.R;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import params.ApiRequestFactory;
import request.ApiService;
import callback.ResponseCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Used as one shared instance; init rebinds it to a new context and container, so it drives one
 * container at a time.
 */
public class RedEnvelopeUtil implements View.OnClickListener {
    public static final String TAG = "RedEnvelopeUtil";
    private static RedEnvelopeUtil INSTANCE = new RedEnvelopeUtil();
    /**
     * Held weakly so the utility does not keep the screen alive; the context is cast to Activity
     * when an envelope is spawned.
     */
    private WeakReference<Context> contextRef;
    /**
     * Beans waiting for their round; showNext takes them in insertion order.
     */
    private Queue<RedEnvelopeBean> pendingEnvelopes = new LinkedBlockingQueue<>();
    private RelativeLayout container;
    private int maxX;
    private int maxY;
    private int gap;
    /**
     * Extra vertical spacing in pixels added to gap in the overlap test, so rows are kept further
     * apart than columns.
     */
    private int topMargin = 30;

    private int defaultWidth;
    private int defaultHeight;

    private int successWidth;
    private int successHeight;

    private int failWidth;
    private int failHeight;

    private int halfScreenWidth;
    private int halfScreenHeight;

    /**
     * Duration of each pop-in animation and so the stagger between envelopes; reset sets it to 0
     * so spawnEnvelope recomputes it once per round.
     */
    private long delay;

    /**
     * Number of envelopes in the current round, taken from the bean.
     */
    private int count;
    private WobbleAnimation wobble;
    /**
     * True while a grab request is in flight; it blocks other taps and holds back the end of the
     * round in markDismissed.
     */
    private boolean busy;
    private int retryCount;
    /**
     * Set when a win animation starts; it stops further spawns and taps for the rest of the round.
     */
    private boolean grabbed;
    private View selectedView;
    private AnimatorSet successAnim;
    private List<AnimatorSet> scaleAnims;
    private List<ObjectAnimator> alphaAnims;
    private List<View> envelopeViews;
    /**
     * Free spots for the current round. Spawning takes one and a hidden envelope gives its spot
     * back, so spots are reused when count is larger than the number of spots generated.
     */
    private LinkedBlockingQueue<EnvelopeLocation> locations;
    /**
     * Envelopes started this round, checked against count before each spawn.
     */
    private int openedCount;
    /**
     * Running number given to each envelope as it is added on the UI thread; markDismissed counts
     * these numbers and requestGrab sends them.
     */
    private int grabCount;
    /**
     * A set, so an envelope number dismissed twice is counted once.
     */
    private Set<Integer> dismissedIndices;
    /**
     * True when no round is active, so showNext may start one.
     */
    private boolean ready = true;
    private RedEnvelopeBean currentBean;
    /**
     * Monitor that spawn threads wait on; init replaces it, so threads from an earlier binding
     * keep their own old lock.
     */
    private Object lock;
    private int goldNum;
    private EnvelopeLocation currentLocation;
    /**
     * Set by release so waiting spawn threads stop waiting and float timers stop returning spots.
     */
    private boolean cancelled;
    /**
     * Main-thread handler for the delayed fail dismissals and end-of-round callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public RedEnvelopeUtil() {
        scaleAnims = new ArrayList<>();
        alphaAnims = new ArrayList<>();
        envelopeViews = new ArrayList<>();
        locations = new LinkedBlockingQueue<>();
        dismissedIndices = new HashSet<>();
        delay = 200;
        grabbed = false;
        cancelled = false;
    }

    public static RedEnvelopeUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before the other calls: it creates lock and reads sizes from the context. It drops
     * queued beans and marks the utility ready for a new round.
     */
    public RedEnvelopeUtil init(Context context, RelativeLayout container) {
        pendingEnvelopes.clear();
        this.lock = new Object();
        cancelled = false;
        this.ready = true;
        this.contextRef = new WeakReference<>(context);
        this.container = container;
        initDimens();
        return INSTANCE;
    }

    /**
     * Clears per-round state before a new round. delay is zeroed so spawnEnvelope recomputes the
     * stagger from the new spot count, and retryCount is zeroed so generateLocations gets its full
     * extra passes.
     */
    private void reset() {
        goldNum = 0;
        dismissedIndices.clear();
        grabCount = 0;
        delay = 0;
        container.setVisibility(View.VISIBLE);
        locations.clear();
        scaleAnims.clear();
        envelopeViews.clear();
        alphaAnims.clear();
        grabbed = false;
        retryCount = 0;
        openedCount = 0;
        busy = false;
        selectedView = null;
    }

    /**
     * Only queues the bean; nothing appears until showNext is called while ready.
     */
    public RedEnvelopeUtil enqueue(RedEnvelopeBean envelope) {
        pendingEnvelopes.add(envelope);
        return INSTANCE;
    }

    public void showNext() {
        if (ready) {
            currentBean = pendingEnvelopes.poll();
            if (currentBean != null) {
                // ready drops only when a bean was taken, so later showNext calls are ignored
                // until this round ends.
                ready = false;
            }
            try {
                count = currentBean.getNum();

                if (count != 0) {
                    reset();

                    // Spots are generated before the first spawn because spawnEnvelope derives the
                    // stagger from how many there are.
                    generateLocations();

                    spawnEnvelope();
                } else {
                    // A bean with zero envelopes is skipped: the container is hidden and the next
                    // queued bean is tried at once, recursing until a bean with envelopes is found
                    // or the queue is empty.
                    container.setVisibility(View.GONE);
                    ready = true;
                    showNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Adds one envelope per call. The next call comes from the end of playScaleAnim, so envelopes
     * chain one after another until count are opened or one is won.
     */
    private void spawnEnvelope() {
        if (openedCount < count && !grabbed) {

            openedCount++;

            // Computed once per round from the spots free at the first spawn: 10 spots give 2000 /
            // (10 - 2) = 250 ms per envelope, spreading the pop-ins over about two seconds; with 2
            // or fewer spots it is 200 ms.
            if (delay == 0) {
                if (locations.size() > 2) {
                    delay = 2000 / (locations.size() - 2);
                } else {
                    delay = 200;
                }

            }

            // Captured so the thread keeps waiting on the lock and bean of the round that started
            // it, even after init or showNext replace them.
            final Object roundLock = lock;
            final RedEnvelopeBean roundBean = currentBean;
            // Runs off the UI thread because it may block until a spot is freed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!grabbed) {
                        if (locations.size() == 0) {
                            // 没有空闲位置时等待回收或释放
                            try {
                                synchronized (roundLock) {
                                    // Woken by addLocation or release; the loop also ends once the
                                    // utility is cancelled or a different bean has become current.
                                    while (locations.size() == 0 && !cancelled && roundBean == currentBean) {
                                        roundLock.wait();
                                    }
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // This is null after release wakes the thread with no free spot, or once
                        // the round has moved on, and then nothing is spawned.
                        currentLocation = roundBean == currentBean ? locations.poll() : null;
                        if (currentLocation != null) {
                            currentLocation.setSelect(false);
                            // Nothing is shown once the context has been collected.
                            if (contextRef != null && contextRef.get() != null) {
                                ((Activity) contextRef.get()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again here because a win can happen between
                                        // posting this runnable and running it.
                                        if (!grabbed) {
                                            RelativeLayout newEnvelope = (RelativeLayout) LayoutInflater.from(contextRef.get()).inflate(R.layout.ivp_red_envelope, null);
                                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(defaultWidth, defaultHeight);
                                            lp.setMargins(currentLocation.getX(), currentLocation.getY(), 0, 0);
                                            // Numbers start at 1 in each round because reset
                                            // zeroes grabCount.
                                            currentLocation.setNo(++grabCount);
                                            ((TextView) newEnvelope.findViewById(R.id.ivp_tv_red_envelop_fn)).setText(currentBean.getFn());
                                            // The spot rides on the view as its tag; the click,
                                            // float and result code read it back from there.
                                            newEnvelope.setTag(currentLocation);
                                            newEnvelope.setLayoutParams(lp);
                                            newEnvelope.setOnClickListener(RedEnvelopeUtil.this);
                                            container.addView(newEnvelope);
                                            envelopeViews.add(newEnvelope);
                                            // The pop-in runs on the inner frame, and its end
                                            // triggers the next spawn.
                                            playScaleAnim(newEnvelope.findViewById(R.id.fl_red_envelope));
                                        }
                                    }
                                });
                            }
                        }
                    }

                }
            }).start();
        }
    }

    /**
     * A 10 ms alpha animation from 1 to 1 after a 2000 ms start delay changes nothing visible and
     * works as a timer: about two seconds after popping in, an envelope that was not tapped is
     * hidden.
     */
    private void startFloating(final View view) {
        final ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0F, 1.0F});
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(10L);
        anim.setRepeatMode(2);
        anim.setStartDelay(2000L);
        anim.start();
        alphaAnims.add(anim);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                EnvelopeLocation loc = (EnvelopeLocation) view.getTag();
                // Skipped for a tapped envelope, after release, and for a view already hidden, for
                // example by stopAnimations, so a spot is not returned twice.
                if (!loc.isSelect() && !cancelled && view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                    // Returning the spot wakes any spawn thread waiting for one.
                    addLocation(loc);
                    markDismissed(view, loc.getNo());
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Ends the round when the distinct dismissed numbers reach count and no grab is pending.
     * Example: with count 5 the round ends once numbers 1 to 5 are all recorded, and a repeated
     * number adds nothing; while busy, the check is left to a later dismissal.
     */
    private void markDismissed(View view, int no) {
        dismissedIndices.add(no);
        Logger2.debug(TAG, "checkDissmissCount():" + no);
        if (dismissedIndices.size() == count && !busy) {
            ready = true;
            view.setOnClickListener(null);
            showNext();
        }
    }

    private void addLocation(EnvelopeLocation loc) {
        // Offered before notifying, so a woken thread sees a non-empty queue and leaves its wait
        // loop.
        locations.offer(loc);
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * The scale animation lasts the stagger delay. onAnimationEnd spawns the next envelope and then
     * lets this one float.
     */
    private void playScaleAnim(final View view) {
        Logger2.debug(TAG, "test click showEnvelopByAnim() no:" + ((EnvelopeLocation) view.getTag()).getNo() + " isGetAEnvelope:" + grabbed);
        final AnimatorSet showEnvelopAnim = new AnimatorSet();
        // Starts at 2.2 times size and 20% opacity, undershoots to 0.6, overshoots to 1.2 and
        // settles at normal size.
        showEnvelopAnim.playTogether(ObjectAnimator.ofFloat(view, "scaleX", new float[]{2.2F, 0.6F, 1.2F, 1F}),
                ObjectAnimator.ofFloat(view, "scaleY", new float[]{2.2F, 0.6F, 1.2F, 1F}),
                ObjectAnimator.ofFloat(view, "alpha", new float[]{0.2F, 0.8F, 1F, 1F}));
        // Using the round's stagger as the duration makes each pop-in end just as the next spawn
        // begins.
        showEnvelopAnim.setDuration(delay);
        showEnvelopAnim.setInterpolator(new DecelerateInterpolator());
        showEnvelopAnim.start();
        scaleAnims.add(showEnvelopAnim);
        showEnvelopAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Logger2.debug(TAG, "test click onAnimationEnd() no:" + ((EnvelopeLocation) view.getTag()).getNo());
                spawnEnvelope();
                startFloating(view);
            }


            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }


    /**
     * Draws up to 30 random top-left points per pass and keeps those clear of spots already
     * queued, stopping once count are found. Up to three more passes run when short, so there are
     * at most 120 draws; the round can still end up with fewer spots than count.
     */
    private void generateLocations() {
        for (int i = 0; i < 30; i++) {
            if (locations.size() == count) {
                break;
            }
            // Math.random is below 1, so x stays between 0 and maxX - 1 and a default-sized
            // envelope fits across the screen.
            int x = (int) (Math.random() * maxX);
            int y = (int) (Math.random() * maxY);
            if (!isOverlapping(x, y)) {
                locations.offer(new EnvelopeLocation(x, y));
            }
        }
        if (locations.size() < count && retryCount < 3) {
            retryCount++;
            generateLocations();
        }
    }


    /**
     * Reads from the context set by init, so it must follow the assignment of contextRef. maxX and
     * maxY are the largest top-left offsets that keep a default-sized envelope on screen, with the
     * status bar taken off the height.
     */
    private void initDimens() {
        defaultHeight = contextRef.get().getResources().getDimensionPixelOffset(R.dimen.imi_red_envelope_default_h);
        defaultWidth = contextRef.get().getResources().getDimensionPixelOffset(R.dimen.imi_red_envelope_default_w);
        successHeight = contextRef.get().getResources().getDimensionPixelOffset(R.dimen.imi_red_envelope_success_h);
        successWidth = contextRef.get().getResources().getDimensionPixelOffset(R.dimen.imi_red_envelope_success_w);
        failHeight = contextRef.get().getResources().getDimensionPixelOffset(R.dimen.imi_red_envelope_fail_h);
        failWidth = contextRef.get().getResources().getDimensionPixelOffset(R.dimen.imi_red_envelope_fail_w);
        halfScreenWidth = ScreenUtil.getScreenWidth(contextRef.get()) / 2;
        halfScreenHeight = ScreenUtil.getScreenHeight(contextRef.get()) / 2;
        gap = contextRef.get().getResources().getDimensionPixelOffset(R.dimen.imi_gap_5dp);
        maxX = ScreenUtil.getScreenWidth(contextRef.get()) - defaultWidth;
        maxY = ScreenUtil.getScreenHeight(contextRef.get()) - ScreenUtil.getStatusBarHeight(contextRef.get()) - defaultHeight;
    }

    /**
     * Tests the candidate against every spot in locations. The x test reduces to lx - w - gap < x
     * < lx + w + gap; with w 100 and gap 10, a spot at x 200 rules out 91 to 309. The y test works
     * the same way with height plus gap plus topMargin.
     */
    public boolean isOverlapping(int x, int y) {
        for (EnvelopeLocation location : locations) {
            boolean x_overlap = (x >= location.getX() || (x + gap + defaultWidth) > location.getX())
                    && (x <= location.getX() || x < location.getX() + defaultWidth + gap);
            boolean y_overlap = (y >= location.getY() || (y + defaultHeight + gap + topMargin) > location.getY())
                    && (y <= location.getY() || y < location.getY() + defaultHeight + gap + topMargin);
            if (x_overlap && y_overlap) {
                return true;
            }
        }
        return false;

    }

    /**
     * Only views whose id is fl_red_envelope are handled. A tap is accepted when no grab is
     * pending, none has been won, and this envelope is not already selected.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fl_red_envelope) {
            EnvelopeLocation loc = (EnvelopeLocation) view.getTag();
            if (!busy && !grabbed && !loc.isSelect()) {
                busy = true;
                // Marking it selected keeps the float timer and stopAnimations from hiding this
                // envelope while its request runs.
                loc.setSelect(true);
                view.setTag(loc);
                view.bringToFront();
                view.requestLayout();
                // Created here and read later by showResult, which depends on a tap having set it.
                wobble = new WobbleAnimation(300, 30);
                wobble.startAnimations(view, null);
                requestGrab(view, loc.getNo());
            }

        }
    }

    /**
     * Sends the bean's info, the envelope number and the room id. Result 1 with gold shows a win,
     * result 1 with zero gold shows an empty win, and any other code or a network error shows a
     * fail; code 2 also shows a toast.
     */
    private void requestGrab(final View view, int no) {

        RtHttpClient.create(contextRef.get())
                .setObservable(ApiService.requestEndpoint31(ApiRequestFactory.noRoomParams(currentBean.getInfo(), no, currentBean.getRoomId()), 2360))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((RedEnvelopeStateResponse) o);
                    }

                    public void handleResponse(RedEnvelopeStateResponse res) {
                        if (res.getResult() == 1) {
                            if (res.getGoldNum() == 0) {
                                showResult(view, EnvelopeState.SUCCESS_EMPTY);
                            } else {
                                // Kept for the amount text in playResultAnim.
                                goldNum = res.getGoldNum();
                                showResult(view, EnvelopeState.SUCCESS);
                            }
                        } else if (res.getResult() == 2) {
                            ToastUtils.showToast(contextRef.get(), "你已抢过此红包");
                            showResult(view, EnvelopeState.FAIL);
                        } else if (res.getResult() == 3) {
                            showResult(view, EnvelopeState.FAIL);
                        } else {
                            showResult(view, EnvelopeState.FAIL);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showResult(view, EnvelopeState.FAIL);
                    }
                });
    }

    /**
     * Clears busy first so later taps and the end-of-round check in markDismissed can go ahead.
     */
    public void showResult(final View view, final EnvelopeState state) {
        if (contextRef.get() != null) {
            final TextView name = (TextView) view.findViewById(R.id.ivp_tv_red_envelop_fn);
            name.setVisibility(View.GONE);
            wobble.getSlideInAnimation().setAnimationListener(null);
            busy = false;
            final ImageView imageView = (ImageView) view.findViewById(R.id.ivp_bg_red_envelope_default);
            final EnvelopeLocation loc = (EnvelopeLocation) view.getTag();
            // A fail turns this envelope into the fail image, hides it after one second and
            // returns its spot, so the round goes on and other envelopes can still be tapped.
            if (state == EnvelopeState.FAIL) {
                if (view.getAnimation() != null) {
                    view.getAnimation().cancel();
                }
                view.clearAnimation();
                imageView.setBackgroundResource(R.drawable.ivp_bg_red_envelope_fail);
                ScreenUtil.setViewSize(view, failWidth, failHeight);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.debug(TAG, "DSSSSISMISS");
                        view.setVisibility(View.GONE);
                        addLocation(loc);
                        markDismissed(view, loc.getNo());
                    }
                }, 1000);
            } else {
                if (state == EnvelopeState.SUCCESS_EMPTY) {
                    // Moves the top-left by half the growth so the larger view stays centred on
                    // the same point; the empty result uses the fail size. Example: default
                    // 100x120 growing to 200x240 shifts x by -50 and y by -60.
                    loc.setX(loc.getX() - (failWidth - defaultWidth) / 2);
                    loc.setY(loc.getY() - (failHeight - defaultHeight) / 2);
                    ScreenUtil.setViewSize(view, failWidth, failHeight);
                } else if (state == EnvelopeState.SUCCESS) {
                    loc.setX(loc.getX() - (successWidth - defaultWidth) / 2);
                    loc.setY(loc.getY() - (successHeight - defaultHeight) / 2);
                    ScreenUtil.setViewSize(view, successWidth, successHeight);
                }

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                lp.setMargins(loc.getX(), loc.getY(), 0, 0);
                // The moved spot goes back on the tag because playResultAnim reads it from there.
                view.setTag(loc);
                view.setLayoutParams(lp);
                if (view.getAnimation() != null) {
                    view.getAnimation().cancel();
                }
                view.clearAnimation();
                playResultAnim(view, state);
            }
        }
    }

    /**
     * Setting grabbed first stops further spawns and taps for the rest of this round.
     */
    private void playResultAnim(final View view, EnvelopeState state) {
        float xScale = 2, yScale = 2;

        int endWidth = 0;

        int endHeight = 0;
        grabbed = true;
        ImageView imageView = (ImageView) view.findViewById(R.id.ivp_bg_red_envelope_default);
        TextView name = (TextView) view.findViewById(R.id.ivp_tv_red_envelop_name);
        TextView detail = (TextView) view.findViewById(R.id.ivp_tv_red_envelop_detail);
        TextView nameFail = (TextView) view.findViewById(R.id.ivp_tv_red_envelop_name_fail);
        TextView detailFail = (TextView) view.findViewById(R.id.ivp_tv_red_envelop_detail_fail);
        EnvelopeLocation loc = (EnvelopeLocation) view.getTag();
        successAnim = new AnimatorSet();
        switch (state) {
            case SUCCESS_EMPTY:
                imageView.setBackgroundResource(R.drawable.ivp_bg_red_envelope_success_empty);
                endWidth = failWidth;
                endHeight = failHeight;
                nameFail.setVisibility(View.VISIBLE);
                nameFail.setText("你抢到的红包里");
                detailFail.setVisibility(View.VISIBLE);
                xScale = 2.66f;
                yScale = 2.66f;
                break;
            case SUCCESS:
                imageView.setBackgroundResource(R.drawable.ivp_bg_red_envelope_success);
                endWidth = successWidth;
                endHeight = successHeight;
                name.setText("抢到了");
                detail.setText(goldNum + "金豆");
                detail.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);
                break;
            default:
                yScale = 1.0F;
                break;
        }

        // The translation carries the view from its spot toward the screen centre. Example: a
        // 1080x1920 screen, spot (100, 400) and a 200x240 success size give dx = 540 - 100 - 100 =
        // 340 and dy = 960 - 400 - 240 = 320.
        successAnim.playTogether(ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0F, xScale}),
                ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0F, yScale}),
                ObjectAnimator.ofFloat(view, "translationX", new float[]{0, halfScreenWidth - loc.getX() - endWidth / 2}),
                ObjectAnimator.ofFloat(view, "translationY", new float[]{0, halfScreenHeight - loc.getY() - endHeight}),
                ObjectAnimator.ofFloat(view, "alpha", new float[]{0.2F, 1F}));
        successAnim.setDuration(200);
        successAnim.setInterpolator(new DecelerateInterpolator());
        successAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Hides the other envelopes and cancels their animations; passing true keeps
                // successAnim itself running.
                stopAnimations(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }


            @Override
            public void onAnimationEnd(Animator animator) {

                // The result stays on screen two more seconds, then the round is marked ready and
                // the next bean starts without going through markDismissed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                        ready = true;
                        showNext();
                    }
                }, 2000);

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        successAnim.start();
    }

    public void cancelAnimations() {
        stopAnimations(false);
    }

    /**
     * Listeners are removed before cancel because cancelling an Animator also calls
     * onAnimationEnd, which would spawn more envelopes or return spots. Unselected envelope views
     * are hidden and the selected one stays.
     */
    public void stopAnimations(boolean success) {
        for (AnimatorSet anim : scaleAnims) {
            anim.removeAllListeners();
            anim.cancel();
        }

        scaleAnims.clear();
        for (ObjectAnimator anim : alphaAnims) {
            anim.removeAllListeners();
            anim.cancel();
        }
        alphaAnims.clear();
        for (View view : envelopeViews) {
            if (!((EnvelopeLocation) view.getTag()).isSelect()) {
                view.setVisibility(View.GONE);
            }

        }
        // successAnim is kept when this is called from that animation's own start.
        if (!success && successAnim != null) {
            successAnim.removeAllListeners();
            successAnim.cancel();
        }
        Logger2.debug(TAG, "test click cancelEnvelopeAnim() ");

    }

    /**
     * Ends everything for the current binding. lock is created only by init, so init must have run
     * first. Setting cancelled and notifying lets blocked spawn threads leave their wait loop, and
     * the nulled container means init is needed before the utility is used again.
     */
    public void release() {
        if (container != null) {

            container.removeAllViews();
            container = null;
        }

        cancelAnimations();
        envelopeViews.clear();
        // Drops pending fail dismissals and end-of-round callbacks so none of them runs on the
        // released views.
        handler.removeCallbacksAndMessages(null);
        cancelled = true;
        synchronized (lock) {
            this.lock.notifyAll();
        }
    }

    public enum EnvelopeState {
        DEFAULT, SELECTED, FAIL, SUCCESS, SUCCESS_EMPTY
    }
}
