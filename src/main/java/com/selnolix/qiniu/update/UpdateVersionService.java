/*
 * Downloads an APK from the URL passed in the start intent and, unless the download is silent,
 * shows its progress in a notification and then launches the package installer. onStart chooses
 * between three paths: a silent download, installing a file already downloaded and recorded in
 * UserPrefs, or a fresh visible download. The download runs on a DownloadThread, which reports to
 * messageHandler through Messages whose obj is 0 (done), 1 (progress) or 2 (failure). The handler
 * runs on the main thread, so notification updates and stopSelf happen there, while the worker
 * writes shared fields such as downloadProgress and apkDirectory. The downloading flag rejects a
 * second start while a download is in flight, and UserPrefs keeps the version, state (1 started, 2
 * finished) and directory across runs.
 */
package com.selnolix.qiniu.update;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserPrefs;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateVersionService extends Service {
    
    /**
     * Set from the intent in onStart and read by the worker thread when it opens the connection.
     */
    private String  downloadUrl;
    private Context context;
    /**
     * Directory holding qiniu.apk. The worker thread picks it, or onStart restores it from
     * UserPrefs when an earlier download is reused, and installApk reads it.
     */
    private String apkDirectory;
    
    public  NotificationManager notificationManager;  //系统通知管理器
    private  NotificationCompat.Builder notificationBuilder; 
    private  int downloadProgress;  //当前进度
    private  int lastProgress = 0;  //上次进度
    private  boolean downloadCancelled = false; //表示停止下载
    private  Boolean downloading = false; //标识是否已经开始下载，防止重复升级
    /**
     * Persisted record of the last download: its version, its state and its directory.
     */
    private UserPrefs updatePrefs;
    
    /**
     * Taken from the SilentDownload extra. When true, no notification is built, and a finished
     * download stops the service instead of installing.
     */
    private Boolean silentDownload = false;
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; the service is only started.
        return null;
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        context = this.getApplicationContext();
        updatePrefs = new UserPrefs(context);
    }
    
    /**
     * Worker that streams the response body into qiniu.apk in 1 KB chunks. It posts a progress
     * message after every read, then one done or failure message.
     */
    public class DownloadThread extends Thread
    {
        @Override
        public void run()
        {
            super.run();
            int length=0, count=0, numread=0;
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;

            try
            {
                Logger2.info("UpdateVersionService", "downloadApkThread begin");
                // External storage is used when it is mounted, otherwise the app's cache
                // directory. The choice is saved so that onStart can find the file on a later
                // start.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    apkDirectory = sdpath + "download";
                    Logger2.info("UpdateVersionService", "downloadApkThread  sd卡:" + apkDirectory);
                }
                else
                {
                    apkDirectory = context.getCacheDir().getAbsolutePath() + "/";
                    Logger2.info("UpdateVersionService",
                            "downloadApkThread 内部存储:" + apkDirectory);
                }
                updatePrefs.setApkDirectory(apkDirectory);
                URL url = new URL(downloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(5000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Charser",
                        "GBK,utf-8;q=0.7,*;q=0.3");
                // Total size, used as the denominator of the progress percentage.
                length = conn.getContentLength();
                is = conn.getInputStream();
                File file = new File(apkDirectory);
                if (!file.exists())
                {
                    file.mkdir();
                }
                // Fixed file name that installApk and onStart also look for, so each download
                // overwrites the previous file.
                File ApkFile = new File(apkDirectory, "qiniu.apk");
                fos = new FileOutputStream(ApkFile);
                count = 0;
                byte buf[] = new byte[1024];
                do
                {
                    numread = is.read(buf);
                    count += numread;
                    // Percentage of bytes read so far. For example, 51200 of 204800 bytes gives
                    // (51200/204800)*100 = 25.
                    downloadProgress = (int) (((float) count / length) * 100);
                    Message message = new Message();
                    message.obj = 1; // 下载中
                    // A message is sent for every chunk. The handler filters them so the
                    // notification changes only at new multiples of 10%.
                    messageHandler.sendMessage(message);

                    // read returns -1 at end of stream. This sends the done message and leaves the
                    // loop without writing anything.
                    if (numread <= 0)
                    {
                       Message doneMessage = new Message();
                       doneMessage.obj = 0; // 下载完成
                       messageHandler.sendMessage(doneMessage);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!downloadCancelled);
                fos.close();
                is.close();
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
                Message failMessage = new Message();
                failMessage.obj = 2; // 下载失败
                messageHandler.sendMessage(failMessage);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Message failMessage = new Message();
                failMessage.obj = 2; // 下载失败
                messageHandler.sendMessage(failMessage);
            }
            finally
            {
                // Covers the exception path. closeQuietly skips streams that are still null
                // because the failure came before they were opened.
                closeQuietly(fos);
                closeQuietly(is);
                if (conn != null)
                {
                    conn.disconnect();
                }
            }

        }

    }
    

    /**
     * Created when the service is constructed, so it handles messages on the main thread. It casts
     * msg.obj to Integer, so every message sent to it must carry an Integer.
     */
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch ((Integer) msg.obj)
            {
            case 0: // 下载完成
                //下载完毕后变换通知形式
                
                if (silentDownload) {
                    // Persisting state 2 lets a later non-silent start with the same version
                    // install this file without downloading it again.
                    Logger2.info("UpdateVersionService", "静默下载完成，退出服务");
                    updatePrefs.setState(2); // 2: 已下载完成
                    downloading = false;
                    UpdateVersionService.this.stopSelf();
                }else {
                     ToastUtil.show(context,"文件下载完成,正在安装更新", 0);
                     notificationBuilder.setContentText("下载完成").setProgress(0, 0, false);
                     // The final text is posted and the notification with id 110 is then
                     // cancelled, so nothing remains in the notification bar once installation
                     // begins.
                     notificationManager.notify(110, notificationBuilder.build());
                     notificationManager.cancel(110);
                     downloading = false;
                    // 调用安装应用程序
                    installApk();
                }
                
                break;

            case 1: // 下载中
                //如果下载的百分比为10的倍数时并且是第一次更新这个进度，那么就需要更新进度条和文本显示
                if (downloadProgress % 10 == 0
                        && lastProgress != downloadProgress)
                {
                    // Remembering the shown value makes each step pass once. At progress 20 the
                    // first chunk updates the bar; later chunks still at 20, or chunks at 23, are
                    // skipped.
                    lastProgress = downloadProgress;
                    if (silentDownload) {
                        Logger2.info("UpdateVersionService", "静默下载：" + downloadProgress + "%");
                    }else {
                        notificationBuilder.setContentTitle("下载中");  // 更新状态(文本)
                        updateProgress(downloadProgress);
                        notificationManager.notify(110, notificationBuilder.build());
                    }
                }
                break;

            case 2: // 下载失败
                // Cleared in both modes so that a new start is accepted.
                downloading = false;
                if (silentDownload) {
                    Logger2.error("UpdateVersionService", "静默下载失败");
                } else {
                    notificationManager.cancel(110);
                    ToastUtil.show(context, "文件下载失败", 0);
                }
                break;

            }
        }
    };
    

    
    /**
     * Handles each startService call using the downloadUrl, version and SilentDownload extras. An
     * empty URL or a download already in progress ends the call without any action.
     */
    @Override
    public void onStart(Intent intent, int startId)
    {
        if (intent != null)
        {
            downloadUrl = intent.getStringExtra("downloadUrl"); // 下载APK的链接 
            if(TextUtils.isEmpty(downloadUrl)){
            	Logger2.error("UpdateVersionService", "下载地址为空！");
            	return;
            }
            Logger2.info("UpdateVersionService", "downloadUrl ="+downloadUrl);
            String version = intent.getStringExtra("version");
            if (downloading) {
                Logger2.info("UpdateVersionService", "正在下载中");
                return;
            }
            silentDownload = intent.getBooleanExtra("SilentDownload", false);
            //静默下载
            if (silentDownload) {
                downloading = true;
                Logger2.info("UpdateVersionService", "开始静默下载");
                updatePrefs.setVersion(version);
                // State 1 marks the download as started. Only state 2 lets the reuse check below
                // skip downloading.
                updatePrefs.setState(1); // 1: 开始下载
                startDownloadThread();
                return;
            }
            // The download is reused only if the requested version equals the stored one, the
            // stored state is 2, and qiniu.apk still exists in the stored directory. Otherwise a
            // new download starts.
            String Version = updatePrefs.getVersion();
            // 是否已下载了最新版本
            if(version.equals(Version) && updatePrefs.getState() == 2){
                apkDirectory = updatePrefs.getApkDirectory();
                if (!TextUtils.isEmpty(apkDirectory)) {
                    File apkfile = new File(apkDirectory,"qiniu.apk");
                    if(apkfile.exists()){
                        // installApk kills the process after starting the installer, so the return
                        // is reached only when it does not.
                        installApk();
                        return;
                    }
                }
            }
            
            Logger2.info("UpdateVersionService", "开始下载");
            startDownload();//开始下载
        }
    }
    
    /**
     * Needs initNotification to have run first, because it uses notificationBuilder and
     * notificationManager.
     */
    public  void updateProgress(int progress) {
        // 更新进度
        notificationBuilder.setProgress(100, progress, false);
        notificationManager.notify(110, notificationBuilder.build());
    }
    
    /**
     * Used for the visible download only. It sets downloading, builds the notification and shows
     * it at the current progress before the thread starts.
     */
    public  void startDownload()
    {
        // 检查是否开始下载
        if (!downloading)
        {
            downloading = true;
            // 开始下载...
            initNotification();// 初始化通知栏
            showWaitingNotification();  // 显示开始画面
            startDownloadThread();
        }
    }

    public  void showWaitingNotification()
    { 
        notificationBuilder.setContentTitle("等待下载").setContentText("进度:").setTicker("开始下载");
        notificationBuilder.setProgress(100, downloadProgress, false); // 更新进度
        // 更新状态
        notificationManager.notify(110, notificationBuilder.build());
    }
    
    private  void initNotification()
    {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder = new NotificationCompat.Builder(context);
        // The builder is shared with showWaitingNotification, updateProgress and the handler,
        // which change only its title, text and progress.
        notificationBuilder.setWhen(System.currentTimeMillis()).setContentIntent(createPendingIntent(0)).setPriority(0).setOngoing(false).setDefaults(2).setSmallIcon(R.drawable.ic_launcher); 
    }
    
    
     
  // 创建通知栏PendingIntent  
   public  PendingIntent createPendingIntent(int flag) {
    	//创建了一个空的intent,不做任何跳转处理.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, new Intent(), flag);  
        // Request code 1 with the caller's flags. The result is used as the notification's content
        // intent.
        return pendingIntent;  
    } 
    
    
    
    private void startDownloadThread()
    {
        new DownloadThread().start();
    }

    /**
     * Skips null, and a failing close is only printed. This lets finally close whatever was
     * actually opened.
     */
    private static void closeQuietly(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    private  void installApk()
    {
        File apkfile = new File(apkDirectory, "qiniu.apk");
        if (apkfile.exists())
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
             Logger2.info("UpdateVersionService", "filepath=" + apkfile.toString()
                        + "  " + apkfile.getPath());
            // Required because the activity is started from the application context rather than
            // from an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");
            context.startActivity(i);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
    
    
}
