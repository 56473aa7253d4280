/*
 * Hosts the Unity player and sets up the native side of the game. On creation it initialises the
 * social, analytics, crash-report and Firebase helpers, binds a billing service, and starts
 * copying bundled assets to storage, reporting progress and results to the Unity object SocialKit.
 * Its public methods start background downloads that report back through Unity messages. Plain
 * downloads run detached, while one download is kept in spgDownloadThread so it can be stopped,
 * throttled or replaced. The priority for that download is stored in spgPriority and applied only
 * when the download starts.
 */
package com.jaldatra.beyondthewall;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.jaldatra.beyondthewall.Util.FileUtils;
import com.jaldatra.beyondthewall.notification.FirebaseInstance;
import com.jaldatra.beyondthewall.social.GATA;
import com.jaldatra.beyondthewall.social.Social;
import com.tencent.bugly.agent.GameAgent;
import com.unity3d.player.UnityPlayer;

public class Game extends UnityPlayerActivity {

    public static final String TAG = "Game";

    /**
     * The one tracked download. It is null when none has been started or after StopSpgDownload,
     * and each HttpDownloadForSpg call replaces it.
     */
    HttpDownloader spgDownloadThread;
    boolean socialInitialized = false;

    /**
     * Both callbacks only log. The object itself still matters, because onDestroy must pass this
     * same instance to unbindService.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "billing connect service is null ");
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Log.d(TAG, "init billing service");
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Social.init(this, "YOUR_GAME_ID");
        GATA.init(this);
        GameAgent.setGameType(2);
        GameAgent.initCrashReport("YOUR_BUGLY_APP_ID", false);
        FirebaseInstance.init(this);
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE creates the service if needed and keeps it while this binding exists.
        // The binding is released in onDestroy.
        bindService(billingIntent, this.mServiceConn, BIND_AUTO_CREATE);
        // The callback is attached to the object that copyAssetsToSD returns, so the messages
        // below reach the Unity object SocialKit as the copy reports its state.
        FileUtils.getInstance(this).copyAssetsToSD("AssetBundle", "bhvr/AssetBundle").setFileOperateCallback(new FileUtils.FileOperateCallback() {
            @Override
            public void onSuccess(String s, Object o) {
                Log.d(TAG, "copyAssetsToSD_onSuccess: success copy asset " + s);
                // An empty string argument selects OnSkipCopy rather than OnCopyFinish, so Unity
                // can tell the two outcomes apart.
                if ("".equals(s)) {
                    UnityPlayer.UnitySendMessage("SocialKit", "OnSkipCopy", "skipCopy");
                } else {
                    UnityPlayer.UnitySendMessage("SocialKit", "OnCopyFinish", "finishCopy");
                }
            }

            @Override
            public void onFailed(String s) {
                // No message is sent to Unity on failure; it is only logged.
                Log.e(TAG, "copyAssetsToSD_onFailed: failed copy asset " + s);
            }

            @Override
            public void onProcess(String s, int current, int total) {
                Log.d(TAG, "copyAssetsToSD_onProcess: " + s + "," + current + "/" + total);
                // The int cast rounds the percentage down: current 3 of total 8 gives 37.5, which
                // is sent as "37".
                String processNum = Integer.toString((int) ((current * 100.0) / total));
                UnityPlayer.UnitySendMessage("SocialKit", "OnCopyProcess", processNum);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate before the activity is torn down.
        unbindService(this.mServiceConn);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to Social after the activity's own handling.
        Social.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts an untracked download thread, which this class cannot stop or throttle afterwards.
     */
    public void HttpDownload(String gameObject, String downLoadProgressHandler, String downloadCompleteHandler, String filePath, String url) {
        HttpDownloader downloader = new HttpDownloader(gameObject, downLoadProgressHandler, downloadCompleteHandler, filePath, url);
        downloader.start();
    }

    public void StopSpgDownload() {
        // This only flags the thread. The thread leaves its read loop after the current chunk,
        // closes its own streams, and sends no completion message.
        if (spgDownloadThread != null) {
            Log.d("spgHttpDownload Stop", "");
            spgDownloadThread.DisableDownload();
            spgDownloadThread = null;
        }
    }

    /**
     * -1 means the new thread keeps its default priority.
     */
    int spgPriority = -1;

    public void SetSpgDownloadThreadPriority(int priority) {
        // Values outside Thread.MIN_PRIORITY..MAX_PRIORITY (1 to 10) reset to -1 rather than
        // reaching setPriority, which would throw IllegalArgumentException. The value applies to
        // the next tracked download started, not to one already running.
        if (priority < Thread.MIN_PRIORITY || priority > Thread.MAX_PRIORITY) {
            spgPriority = -1;
        } else {
            spgPriority = priority;
        }
    }

    public void HttpDownloadForSpg(String gameObject, String downLoadProgressHandler, String downloadCompleteHandler, String filePath, String url) {
        // Only one tracked download runs at a time, so an earlier one is flagged to stop before
        // its reference is overwritten.
        if (spgDownloadThread != null) {
            StopSpgDownload();
        }
        Log.d("spgHttpDownload ", " URL = " + url);
        spgDownloadThread = new HttpDownloader(gameObject, downLoadProgressHandler, downloadCompleteHandler, filePath, url);
        if (spgPriority != -1) {
            // Priority is set before start, so the thread runs at it from its first instruction.
            spgDownloadThread.setPriority(spgPriority);
        }
        spgDownloadThread.start();
    }

    public void HttpDownloadForSpgLimitSpeed(String gameObject, String downLoadProgressHandler, String downloadCompleteHandler, String filePath, String url, int kiloBytePerSec) {
        if (spgDownloadThread != null) {
            StopSpgDownload();
        }
        HttpDownloadForSpg(gameObject, downLoadProgressHandler, downloadCompleteHandler, filePath, url);
        // The limit goes to the thread HttpDownloadForSpg has just started. That thread reads the
        // limit at each window check, so it takes effect at the next check.
        SetSpgDownloadLimit(kiloBytePerSec);
    }

    public void SetSpgDownloadLimit(int kiloBytePerSec) {
        // With no tracked download this does nothing, and the limit is not kept for later
        // downloads.
        if (spgDownloadThread != null) {
            spgDownloadThread.SetSpeedLimit(kiloBytePerSec);
        }
    }

}
