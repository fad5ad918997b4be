package com.welvidor.natives.ivp.mobile;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Description:编码帧队列
 *
 */
public class FrameQueueThread {
    private static final String TAG = "ImiEncoderThreadUtil";
    public interface FrameSink {
        /**
         * sink data
         *
         * @param data frame data
         *
         */
        void onData(final byte[] data);
    }
    /**
     * Unbounded queue: frames wait here until the worker thread hands them to the sink, so a slow
     * sink lets them pile up.
     */
    public BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    public FrameSink callback;
    private volatile boolean running = true;
    private byte[] frame;
    private final Object lock = new Object();

    /**
     * 编码器帧队列
     *
     * @param callback FrameSink
     *
     */
    public FrameQueueThread(FrameSink callback) {
        this.callback = callback;
        startWorker();
    }

    /**
     * set running flag and wake up the worker
     *
     * @param running running
     *
     */
    public void setRunning(boolean running) {
        // The worker reads this flag at the top of its loop and before waiting, so the notify is what lets a
        // waiting worker see it and exit.
        this.running = running;
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * enqueue
     *
     * @param data frame data
     *
     */
    public void enqueue(byte[] data) {
        queue.offer(data);
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * start worker
     *
     */
    public void startWorker() {
        // A single worker delivers frames in arrival order and calls the sink on its own thread.
        // When the queue is empty it waits on lock until enqueue or setRunning notifies it.
        new Thread(new Runnable() {
            @Override
            public void run() {


                while (running) {
                    frame = queue.poll();
                    if (frame != null) {
                        callback.onData(frame);
                    } else {

                        try {
                            synchronized (lock) {
                                if (running && queue.isEmpty()) {
                                    lock.wait();
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }


                }

            }
        }).start();

    }
}
