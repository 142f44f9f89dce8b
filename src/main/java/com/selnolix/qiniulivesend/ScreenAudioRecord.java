/*
 * Streams a cropped, scaled region of the current activity's screen plus microphone audio to a URL
 * as FLV, with H.264 video and AAC audio, through FFmpegFrameRecorder. startRecording sizes the
 * video from the capture window, starts the recorder and launches two threads. The audio thread
 * records 44.1 kHz mono PCM and derives the shared audio timestamp from the samples counted so
 * far. The video thread waits for audio to set a base time, then stamps each screenshot relative
 * to the latest audio timestamp. Both lock this instance around setTimestamp and record.
 * stopRecording clears running, joins both threads, then stops and releases the recorder.
 */
package com.selnolix.qiniulivesend;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.view.View;

import com.selnolix.qiniu.util.DensityUtil;
import com.selnolix.qiniu.util.Logger2;

import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.FrameRecorder;

public class ScreenAudioRecord {

    private final static String TAG = ScreenAudioRecord.class.getSimpleName();

    private static ScreenAudioRecord instance = null;

    /**
     * Set in startRecording and cleared in stopRecording; volatile so both worker threads see the
     * current recorder.
     */
    private volatile FFmpegFrameRecorder recorder;

    private int videoWidth;
    private int videoHeight;
    private int viewWidth;
    private int viewHeight;
    /**
     * Ratio of video width to capture width, applied on both axes to every screenshot.
     */
    private float scale;
    /**
     * Pixels skipped below the status bar before the capture region starts.
     */
    private int titleHeight;

    private long startTime = 0;

    /**
     * True from a successful recorder.start until stopRecording; while true, startRecording only
     * swaps the activity.
     */
    private boolean recording = false;

    /**
     * Screenshot source; volatile because startRecording may swap it while the video thread reads
     * it.
     */
    private volatile Activity activity;

    /**
     * Loop flag for both worker threads; stopRecording clears it before joining them.
     */
    volatile boolean running = true;


    private GetCurrentLiveStateListener stateListener;

    private GetCurrentVolumeListener volumeListener;

    /**
     * Holds at most one bitmap, the latest good screenshot, which is reused when a capture fails.
     */
    private List<Bitmap> frames = new ArrayList<>();

    private opencv_core.IplImage screenImage = null;

    private AudioRecord audioRecord;

    private AudioRecordTask audioTask;
    private VideoRecordTask videoTask;

    private Thread audioThread;
    private Thread videoThread;

    private Context context;

    private String liveUrl;

    /**
     * 已输出的音频采样个数。
     */
    private int audioSampleCount = 0;

    /**
     * 最近一次音频帧的时间戳。
     */
    private long audioTimestamp = 0l;

    /**
     * 最近上一次视频帧的时间戳。
     */
    private long lastVideoTimestamp = 0l;

    /**
     * 视频帧间隔（微秒）
     */
    private long frameIntervalUs = 0;

    // 基准时间（毫秒）
    private volatile long baseTime = 0;

    /**
     * Shared by both threads; any successful record resets it, so only consecutive failures count
     * toward MAX_FAILS.
     */
    private int failCount = 0; // 录制视频失败次数，失败太多，主动抛出异常。

    private final int MAX_FAILS = 10; // 最大失败次数

    /**
     * 是否为K线操作页面
     */
    private boolean klineOperation = false;

    private ScreenAudioRecord(Context context) {
        Logger2.debug(TAG, "ScreenAudioRecord");
        this.context = context;
    }

    /**
     * Lazily creates the single instance; the Context from the first call is kept and later ones
     * are ignored.
     */
    public static ScreenAudioRecord getInstance(Context context) {
        if (ScreenAudioRecord.instance == null) {
            ScreenAudioRecord.instance = new ScreenAudioRecord(context);
        }
        return ScreenAudioRecord.instance;
    }

    /**
     * @param activity
     * @param url          推流地址
     * @param videoWidth   视频宽
     * @param windowWidth  截取区域宽
     * @param windowHeight 截取区域高
     * @param titleHeight  标题栏高度
     */
    public void startRecording(Activity activity, String url, int videoWidth, int windowWidth, int windowHeight, int titleHeight) {
        // Every call resets the K-line flag, so a caller that needs it must set it after starting.
        setIsKLineOperationActivity(false);
        //prevent it is recording now
        if (this.recording) {
            this.activity = activity;
            Logger2.debug(TAG, "it is the recording,just replace the activity");
        } else {

            Logger2.debug(TAG, "it is the init recording");

            this.activity = activity;
            this.liveUrl = url;

            this.titleHeight = titleHeight;

            this.viewWidth = windowWidth;
            this.viewHeight = windowHeight;
            this.videoWidth = videoWidth;
            // Example: videoWidth 360 and window 720x1283 give scale 0.5. The height becomes
            // 641.5, rounded to 642 as the scaled bitmap is.
            this.scale = (float) this.videoWidth / (float) this.viewWidth;
            this.videoHeight = Math.round(this.scale * this.viewHeight);
            Logger2.debug(TAG, "Video Height:" + this.videoHeight);

            // Rounds an odd height up by one so the encoder gets an even height, which H.264 in
            // 4:2:0 color needs.
            if (this.videoHeight % 2 != 0) {
                this.videoHeight++;
            }

            if (this.screenImage == null) {
                // Four 8-bit channels per pixel, the layout the video thread copies bitmap bytes
                // into; the buffer is reused for every frame.
                this.screenImage = opencv_core.IplImage.create(this.videoWidth, this.videoHeight, opencv_core.IPL_DEPTH_8U, 4);
            }

            // One audio channel matches the mono AudioRecord, the 44100 sample rate matches the
            // capture rate, and 15 fps matches frameIntervalUs.
            this.recorder = new FFmpegFrameRecorder(this.liveUrl, this.videoWidth, this.videoHeight, 1);
            recorder.setFormat("flv");
            recorder.setSampleRate(44100);
            recorder.setFrameRate(15);

            recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
            recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);

            // ultrafast trades compression for the lowest encode time per frame.
            recorder.setVideoOption("preset", "ultrafast");
            recorder.setVideoOption("fflags", "global_header");

            //audio
            this.audioTask = new AudioRecordTask();

            this.audioThread = new Thread(audioTask);
            //frame
            this.videoTask = new VideoRecordTask();

            this.videoThread = new Thread(videoTask);

            //audio record video record start
            this.running = true;

            // The threads start only after recorder.start succeeds; on failure recording stays
            // false, so a later startRecording builds a fresh recorder.
            try {
                recorder.start();
                this.startTime = System.currentTimeMillis();
                // 1,000,000 µs / 15 frames ≈ 66,666 µs between frames.
                frameIntervalUs = 66666L; // 15帧/秒

                this.recording = true;

                this.audioThread.start();
                this.videoThread.start();
            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();

                if (null != this.stateListener) {
                    this.stateListener.currentState(GetCurrentLiveStateListener.LIVE_EXCEPTION);
                }
            }
        }
    }

    /**
     * Order matters: running goes false so both loops exit, the joins wait for them, and only then
     * is the recorder stopped and released, so neither thread records into a released recorder.
     * When not recording it only logs.
     */
    public void stopRecording() {

        if (!this.recording) {
            Logger2.debug(TAG, "it is not recording");
        } else {

            //audio record video record stop
            this.running = false;

            try {
                //wai all the thread finished ,for the release
                this.videoThread.join();
                this.audioThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (this.recorder != null && this.recording) {
                this.recording = false;
                try {
                    this.recorder.stop();
                    this.recorder.release();
                } catch (FrameRecorder.Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether or not stop or release throws. A later start then builds a new
                    // recorder and image, and baseTime 0 makes the next video thread wait for
                    // audio again.
                    this.screenImage.release();
                    this.screenImage = null;
                    this.recorder = null;
                    this.baseTime = 0L;
                }
            }

            // Recycles the cached last frame.
            clearFrames();
        }
    }

    public void setVolumeListener(GetCurrentVolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    public void setStateListener(GetCurrentLiveStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /*------------------------- 即将选踪的K线相关方法 -------------------------------*/
    private int klineBgColor = 0;

    public void setIsKLineOperationActivity(boolean isKLineOperationActivity) {
        this.klineOperation = isKLineOperationActivity;
    }

    /**
     * Reads the color once from the current activity and caches it. Because 0 means not yet read,
     * a color whose value is 0 is looked up again on each call.
     */
    public int getKLineOperationBGColor() {
        if (this.klineBgColor == 0 && activity != null) {
            this.klineBgColor = this.activity.getResources().getColor(LiveSendResources.Color2.k_line_background);
        }
        return klineBgColor;
    }

    /*------------------------- 帧缓存 -------------------------------*/

    private synchronized Bitmap latestFrame() {
        // Index 0 holds the only cached frame, since addFrame clears the list before adding.
        return !this.frames.isEmpty() ? this.frames.get(0) : null;
    }

    /**
     * Recycles the previous frame before storing the new one, so at most one bitmap is held.
     */
    private synchronized void addFrame(Bitmap bitmap) {
        clearFrames();
        this.frames.add(bitmap);
    }

    private synchronized void clearFrames() {
        for (Bitmap bmp : this.frames) {
            bmp.recycle();
        }
        this.frames.clear();
    }

    /**
     * 获取当前View的屏幕截图
     *
     * @param act
     * @return
     * @throws Exception
     */
    public Bitmap takeScreenShot(Activity act) throws Exception {
        // Returns null when the activity is missing or finishing, after a 100 ms pause that
        // throttles the video loop, or when cropping fails. Otherwise it returns a viewWidth by
        // viewHeight crop of the decor view's drawing cache, scaled by scale on both axes.
        Bitmap bmpSrcView = null;
        if (act == null || act.isFinishing()) {
            Logger2.error(TAG, "act参数为空.");
            Thread.sleep(100L);
        } else {
            View scrView = act.getWindow().getDecorView();
            scrView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
            scrView.setDrawingCacheEnabled(true);
            if (scrView == null) {
                Logger2.debug(TAG, "this time the scrView is null");
            } else {
                int statusBarHeight = DensityUtil.getStatusBarHeight(this.context);//状态栏高度
                try {
                    Matrix matrix = new Matrix();// 创建操作图片用的matrix对象
                    matrix.postScale(this.scale, this.scale);
                    Bitmap ref = scrView.getDrawingCache(true);

                    // Example: titleHeight 100 and a 60 px status bar start the crop at y 160. A
                    // crop that runs past the cache makes createBitmap throw, which is caught
                    // below and leaves the result null.
                    bmpSrcView = Bitmap.createBitmap(ref, 0, this.titleHeight + statusBarHeight, this.viewWidth, this.viewHeight, matrix, true);
                } catch (Exception e1) {
                    Logger2.error(TAG, "#### 获取截图失败");
                }
                // Disabling and destroying the cache after each shot makes the next call render a
                // fresh snapshot rather than reuse a stale one.
                scrView.setDrawingCacheEnabled(false);
                scrView.destroyDrawingCache();
            }
        }
        return bmpSrcView;
    }

    /**
     * Loops while running: it waits for the audio base time, captures or reuses the last frame,
     * copies it into screenImage, and records it with a computed timestamp.
     */
    private class VideoRecordTask implements Runnable {

        public VideoRecordTask() {
        }

        /**
         * Chooses one of three cases. With no audio timestamp yet, it uses wall time since start.
         * If the latest audio timestamp was already used for a frame, it adds one frame interval
         * to it. Otherwise it adds the wall time since baseTime and marks that audio timestamp as
         * used. Example: audio at 1,000,000 µs set 30 ms ago gives 1,030,000, and a second frame
         * before new audio gives 1,066,666.
         */
        private long computeVideoTimestamp() {
            long t;
            if (audioTimestamp == 0L && startTime > 0) {
                t = (System.currentTimeMillis() - startTime) * 1000;
            } else {
                if (lastVideoTimestamp == audioTimestamp) {
                    t = audioTimestamp + frameIntervalUs;
                } else {
                    long millisecs = (System.currentTimeMillis() - baseTime) * 1000;
                    t = (audioTimestamp + millisecs);
                    lastVideoTimestamp = audioTimestamp;
                }
            }
            return t;
        }

        @Override
        public void run() {

            while (running) {

                // 等待音频确定基准时间
                if (baseTime == 0) {
                    // baseTime becomes nonzero only once at least one audio buffer has been
                    // counted, so video frames never come before audio. The continue sits inside
                    // the try, so an interrupted sleep falls through to a capture.
                    try {
                        Thread.sleep(100);
                        continue;
                    } catch (InterruptedException e) {
                    }
                }

                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

                long startTime = System.currentTimeMillis();

                synchronized (this) {
                    try {
                        Bitmap bmp = takeScreenShot(activity);
                        if (null != bmp) {
                            addFrame(bmp);
                        } else {
                            bmp = latestFrame(); // 截图失败时沿用上一帧
                        }
                        if (null != bmp) {
                            // The buffer is sized from videoWidth and videoHeight; a bitmap with
                            // more bytes makes the copy throw, and the outer catch only logs and
                            // skips this frame.
                            bmp.copyPixelsToBuffer(screenImage.getByteBuffer());

                            try {
                                // The same lock the audio thread holds around its setTimestamp and
                                // record, so one thread's timestamp is never applied to the
                                // other's record.
                                synchronized (ScreenAudioRecord.this) {
                                    long t = computeVideoTimestamp();
                                    final long tsNow = recorder.getTimestamp();
                                    // 新时间戳小于当前时间戳时略向后移
                                    if (tsNow > t) {
                                        // Example: tsNow 2,000,000 with t 1,999,995 gives
                                        // 2,000,005, and with t 1,999,000 gives 1,999,010.
                                        t += 10;
                                    }
                                    recorder.setTimestamp(t);
                                    Logger2.debug(TAG, "================add video timeStamp:" + t);
                                    recorder.record(screenImage);
                                }
                                failCount = 0; // 恢复成功，重置失败计数。
                            } catch (FrameRecorder.Exception e) {
                                e.printStackTrace();
                                // The eleventh consecutive failure reports LIVE_EXCEPTION, and
                                // each further failure reports it again.
                                failCount++;
                                if (MAX_FAILS < failCount) {
                                    stateListener.currentState(GetCurrentLiveStateListener.LIVE_EXCEPTION);
                                }
                            } catch (Exception e) {
                                // Any other exception reports LIVE_EXCEPTION at once, without
                                // counting.
                                stateListener.currentState(GetCurrentLiveStateListener.LIVE_EXCEPTION);
                            }
                        }
                    } catch (Exception e) {
                        Logger2.debug(TAG, "get the screen shot is null");
                    }
                }
            }
        }

    }

    /**
     * Captures microphone PCM and records it; its sample count drives the shared audio timestamp
     * that the video thread follows.
     */
    private class AudioRecordTask implements Runnable {

        /**
         * Converts samples to µs: samples / 44100 s = samples / 0.0441 µs. Example: 44,100 samples
         * give 1,000,000 µs. The result is held as a long µs value.
         */
        private void updateAudioTimestamp() {
            if (recorder != null) {
                // 采样数 / 44100 秒，换算为微秒
                long timestamp = (long) (audioSampleCount / 0.0441);
                // baseTime moves only when the timestamp changes, so it marks the wall time at
                // which the current audio timestamp took effect; computeVideoTimestamp measures
                // from it.
                if (audioTimestamp != timestamp) {
                    audioTimestamp = timestamp;
                    baseTime = System.currentTimeMillis();
                }
            }
        }

        private void recordAudio(ShortBuffer buffer) {
            try {
                if (recorder != null) {
                    // Each short is one mono sample, so limit adds the samples just read. Example:
                    // 2,048 shorts advance the timestamp by about 46,439 µs.
                    audioSampleCount += buffer.limit();
                    recorder.record(buffer);
                }
                failCount = 0; // 恢复成功，重置失败计数。
            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();
                failCount++;
                if (MAX_FAILS < failCount) {
                    stateListener.currentState(GetCurrentLiveStateListener.LIVE_EXCEPTION);
                }
            } catch (Exception e) {
                stateListener.currentState(GetCurrentLiveStateListener.LIVE_EXCEPTION);
            }
        }

        @Override
        public void run() {

            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            //set the audio parameter: mic, 44100Hz, mono, 16bit PCM
            int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            int bufferReadResult;

            short[] audio_data = new short[bufferSize];

            // Polls every 100 ms until the AudioRecord reports it is initialized or recording stops.
            while (running && audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {

                }
                continue;
            }

            // The wait loop ends early only when running turned false, so a recorder that is still
            // uninitialized here is released and the task ends without touching the encoder.
            if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                audioRecord.release();
                audioRecord = null;
                return;
            }

            audioRecord.startRecording();

            while (running) {

                // read blocks until data is ready; a zero or negative result, which is an error
                // code, is skipped.
                bufferReadResult = audioRecord.read(audio_data, 0, audio_data.length);

                // recording is true only after recorder.start succeeded.
                if (bufferReadResult > 0 && recording) {

                    synchronized (ScreenAudioRecord.this) {
                        // Updating before recordAudio stamps this buffer with the time of the
                        // samples already sent, which is its start time.
                        updateAudioTimestamp();
                        recorder.setTimestamp(audioTimestamp);
                        Logger2.debug(TAG, "================add audio timeStamp:" + audioTimestamp);
                        //record the audio
                        recordAudio(ShortBuffer.wrap(audio_data, 0, bufferReadResult));
                    }
                }
            }

            // Stops and releases the microphone after the loop ends; stopRecording waits for this
            // through join.
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
        }
    }
}
