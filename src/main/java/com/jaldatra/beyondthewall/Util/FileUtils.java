/*
 * Copies the files listed in "ExternalAssetBundle/version.txt", out of the APK assets or an OBB
 * expansion file, into the app's external files directory when the manifest's unity.build-id
 * differs from the id stored in the "asset_info" preferences. copyAssetsToSD first runs
 * CheckNeedCopy, which compares the ids and, when they differ, has collectCopyFile fill a stack of
 * FileCopyInfo entries on the calling thread. A worker thread then starts up to MaxTaskCount
 * FileCopyTask objects. Each success returns on the main thread to OnTaskSuccess, which logs the
 * path to an internal progress file, reports progress and gives the task the next entry. Once the
 * stack is empty and every task is free, SUCCESS reaches the callback and the build id is stored.
 */
package com.jaldatra.beyondthewall.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AndroidException;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;
import java.util.Vector;

public class FileUtils {
    public static final String TAG="FileUtils";
    /**
     * Every event reaches this listener through the handler below, so with a null callback all
     * events are dropped and the build id is not stored on SUCCESS either.
     */
    private FileOperateCallback callback;
    /**
     * Created on the first getInstance call; the context given then is used for every later run.
     */
    private static FileUtils instance;
    private Context context;
    /**
     * Entries are popped last in, first out, so files are copied in the reverse of their order in
     * version.txt. Pops happen only under the FileUtils lock.
     */
    private Stack<FileCopyInfo> copyInfoStack = new Stack<FileCopyInfo>();
    private String errorStr;
    //使用该hashset集合来判断是否所有的任务都执行完成。
    private HashSet<FileCopyTask> taskList = new HashSet<FileCopyTask>();
    /**
     * Maps each path in this run's version.txt to its version; OnTaskSuccess uses it to write
     * "path:version".
     */
    private HashMap<String,String> localFileMap=new HashMap<String, String>();
    /**
     * Gathers every line read from the progress file, each as both key and value, and is not
     * cleared between runs.
     */
    private HashMap<String,String> copiedFileMap=new HashMap<String, String>();
    private static final int FAILED = 0;
    private static final int SUCCESS = 1;
    private static final int PROCESS = 2;
    //并发最大数，默认值根据cpu性能来选择
    private int MaxTaskCount=16;
    private  SharedPreferences sharedPreferences;
    /**
     * The total queued for this run, set once when the worker starts; the progress count is
     * derived from it.
     */
    private int needCopyCount=0;
    private String buildId="0";
    /**
     * Zero reads from the APK assets; a positive value makes collectCopyFile open the OBB of that
     * version.
     */
    private int obbVersion=0;
    public ZipResourceFile expansionFile;
    /**
     * Runs on the main thread. The PROCESS count is the number of queued files minus those still
     * waiting: 100 queued with 30 left reports 70 of 100. SUCCESS stores buildId so that a later
     * launch of the same build skips copying, unless a copy of this run failed.
     */
    private Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(callback!=null)
            {
                if(msg.what==PROCESS)
                {
                    callback.onProcess(((FileCopyTask)msg.obj).getFromPath(),needCopyCount-copyInfoStack.size(),needCopyCount);
                }
                else if(msg.what==SUCCESS)
                {
                    callback.onSuccess(((FileCopyTask)msg.obj).getFromPath(),msg.obj);
                    if(errorStr==null)
                    {
                        sharedPreferences.edit().putString(CACHEKEY,buildId).apply();
                    }
                }
                if(msg.what==FAILED)
                {
                    callback.onFailed(msg.obj.toString());
                }
            }
        }
    };
    private FileUtils(Context context)
    {
        this.context = context;
        // One task per core with a floor of four: a 2-core device gets 4 tasks and an 8-core
        // device gets 8.
        MaxTaskCount=Runtime.getRuntime().availableProcessors();
        if(MaxTaskCount<4)
        {
            MaxTaskCount=4;
        }
    }

    public static FileUtils getInstance(Context _context)
    {
        // Later calls return the first instance and ignore their context.
        if(instance==null)
        {
            instance = new FileUtils(_context);
        }
        return instance;
    }

    //检查是否需要拷贝文件
    boolean CheckNeedCopy() {
        // Also sets the preferences that the handler writes the build id to on SUCCESS, so this
        // must run before any SUCCESS is handled; copyAssetsToSD calls it first.
        sharedPreferences = context.getSharedPreferences("asset_info", Context.MODE_PRIVATE);
        String cacheId = sharedPreferences.getString(CACHEKEY, "");

        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // On any exception buildId keeps its previous value.
            buildId = applicationInfo.metaData.getString("unity.build-id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "CheckNeedCopy: cacheVersion is "+cacheId);
        // Only an exact match with the stored id skips the copy.
        if (!buildId.equals(cacheId)) {
            //没有这个配置，说明是apk包
                        if(sharedPreferences.getBoolean("obb",false))
                        {
                            // The OBB version is read only when the "obb" flag is set in the same
                            // preferences; otherwise obbVersion keeps its current value, which is
                            // 0 unless an earlier run set it.
                            obbVersion = sharedPreferences.getInt("obb_version", 0);
                        }

                        Log.i(TAG, "CheckNeedCopy: obbversion is "+obbVersion);
                // Fills the stack on the calling thread before returning true, so the worker
                // started afterwards sees the full queue.
                collectCopyFile();
                        return true;
        }
        return false;
    }



    public FileUtils copyAssetsToSD(String srcPath, String sdPath) {
        if (!CheckNeedCopy()) {
            //到这里其实已经拷贝完成了， 这个是在已经拷贝过文件的情况下
            handler.obtainMessage(SUCCESS,new FileCopyTask(context,"","",expansionFile)).sendToTarget();
            return this;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read on the worker before any task starts, so it counts every queued file.
                needCopyCount = copyInfoStack.size();
                // Starts up to MaxTaskCount tasks, or fewer when fewer files are queued. Later
                // files are taken by tasks as they succeed.
                // Under the lock that OnTaskSuccess takes, so the two never pop or walk the tasks at once.
                synchronized (FileUtils.this) {
                    // When the stack is empty from the start, the loop ends at once, no task runs
                    // and this thread posts nothing.
                    for (int i = 0; i < MaxTaskCount; i++) {
                        if (copyInfoStack.size() <= 0) {
                            Log.i(TAG, "prefare data finish: copy finish, index is " + i);
                            break;
                        }
                        FileCopyInfo info = copyInfoStack.pop();
                        FileCopyTask task = new FileCopyTask(context, info.srcPath, info.dstPath,expansionFile);

                        task.setTaskCallback(new FileOperateCallback() {
                            @Override
                            public void onSuccess(String filePath, Object receiver) {
                                // The receiver is the task itself, as sent by FileCopyTask on
                                // success.
                                OnTaskSuccess((FileCopyTask) receiver);
                            }

                            @Override
                            public void onFailed(String strErrorMsg) {
                                    // A failed copy reaches the callback and keeps buildId from being
                                    // stored. That task takes no further entries.
                                    Log.e(TAG, "copyAssetsToSD: failed copy asset" + strErrorMsg);
                                    // A non-null errorStr keeps the SUCCESS branch from storing
                                    // buildId.
                                    errorStr = strErrorMsg;
                                    handler.obtainMessage(FAILED, strErrorMsg).sendToTarget();
                            }

                            @Override
                            public void onProcess(String strPath, int completeSize, int FileCount) {

                            }
                        });
                        // Tasks are never removed from this set. Tasks from an earlier run are
                        // already free, so they don't hold up the all-free check.
                        taskList.add(task);
                        task.Execute();
                    }
                }
            }
        }).start();
        return this;
    }

    /**
     * Appends the finished path, as a "path:version" line when its version is known, to CACHEPATH.
     */
    private synchronized void OnTaskSuccess(FileCopyTask task)
    {
        String path= task.getFromPath();
        // "Sound/a.bank" with version "3" is logged as "Sound/a.bank:3"; a path without a version
        // is logged as it is.
        if(localFileMap.containsKey(path))
        {
            path=path+":"+localFileMap.get(path);
        }
        try {
            // MODE_APPEND keeps earlier lines, so the file grows across tasks and runs. A write
            // error is only logged, and the copy still counts.
            FileOutputStream out   =  context.openFileOutput(CACHEPATH, Context.MODE_APPEND);
            Log.d(TAG, "OnTaskSuccess: "+out.toString());
            byte [] content=(path+"\n").getBytes(StandardCharsets.UTF_8);
            out.write(content);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "OnTaskSuccess: "+"IOException "+e.toString() );
        }

        // This task was marked free before this call, so only tasks still copying block
        // completion. With four tasks and nothing left, the first three to finish post PROCESS and
        // stop, and the fourth posts SUCCESS.
        if(copyInfoStack.size()<=0)
        {
            boolean allDone=true;
            for(FileCopyTask fileCopyTask:taskList)
            {
                if(!fileCopyTask.isFree())
                {
                    allDone=false;
                    break;
                }
            }
            if(allDone)
            {
                // Returns before the pop below, which would throw EmptyStackException on an empty
                // stack.
                handler.obtainMessage(SUCCESS,task).sendToTarget();
                return;
            }

            handler.obtainMessage(PROCESS,task).sendToTarget();
            return;
        }
        else
        {
            // This method runs on the main thread, so the handler takes this message only after it
            // returns, and the count it shows already includes the pop below.
            handler.obtainMessage(PROCESS,task).sendToTarget();
        }
        FileCopyInfo info = copyInfoStack.pop();
        // The same task object takes the next file and starts a new thread for it.
        task.Execute(info.srcPath,info.dstPath);
    }

    /**
     * onProcess gets the task's source path, the number of files done so far and the total.
     */
    public interface FileOperateCallback {
        void onSuccess(String filePath,Object receiver);
        void onFailed(String strErrorMsg);
        void onProcess(String filePath,int completeFile,int allFile);
    }

    public void setFileOperateCallback(FileOperateCallback callback) {
        this.callback = callback;
    }

    /**
     * Each version.txt line is read as "path:version", for example "Sound/a.bank:3" gives key
     * "Sound/a.bank" and version "3". A path already mapped to the same version in this list is
     * skipped, and so is a line without a version.
     */
    private void collectCopyFile()
    {
        // errorStr is reset so that a failure from an earlier run doesn't stop this run's build id
        // from being stored.
        localFileMap.clear();
        errorStr = null;
        // openFileInput reads from getFilesDir, so this check looks at the same file OnTaskSuccess
        // appends to.
        File file =new File(context.getFilesDir(),CACHEPATH);
        try {
            if(file.exists())
            {
                FileInputStream inputStream=  context.openFileInput(CACHEPATH);
                BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
                while (true)
                {
                    String line= reader.readLine();
                    if(line==null)
                    {
                        break;
                    }
                    line=line.trim();
                    // A repeated line is stored once.
                    if(! copiedFileMap.containsKey(line))
                    {
                        copiedFileMap.put(line,line);
                    }
                }
                reader.close();
            }
            InputStream inputStream;
            if(obbVersion>0)
            {
                // Opens the main and patch expansion files with the same version number and keeps
                // the result in expansionFile, which each FileCopyTask is given.
                expansionFile=APKExpansionSupport.getAPKExpansionZipFile(context,obbVersion,obbVersion);
                inputStream=expansionFile.getInputStream("assets/"+"ExternalAssetBundle/version.txt");
            }
            else {
                inputStream = context.getAssets().open("ExternalAssetBundle/version.txt");
            }
            if(inputStream==null)
            {
                throw new FileNotFoundException("ExternalAssetBundle/version.txt");
            }
            BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line=reader.readLine())!=null)
            {
                // Splits on every ":"; "a.bank:3:x" gives "a.bank" and "3", and the rest is
                // ignored.
                String[] strarr=line.trim().split(":");
                //过滤一些垃圾文件
                if(strarr.length<2 || strarr[0].contains(".DS_Store"))
                {
                    continue;
                }
                // A path seen again with a different version replaces its entry and is queued a
                // second time.
                if(localFileMap.containsKey(strarr[0]))
                {
                    if(localFileMap.get(strarr[0]).equals(strarr[1]))
                    {
                        continue;
                    }
                }

                localFileMap.put(strarr[0], strarr[1]);
                copyInfoStack.push(new FileCopyInfo(strarr[0]));
            }
            reader.close();
        } catch (IOException e) {
            // What was queued before the error is still copied, but the failure reaches the
            // callback and buildId is not stored.
            errorStr = e.toString();
            Log.e(TAG, "CheckNeedCopy: "+errorStr );
            handler.obtainMessage(FAILED, errorStr).sendToTarget();
        }
    }

    private volatile boolean isSuccess = false;
    private void copyAssetsToDst(Context context, String srcPath, String dstPath){
        try {
            String[] fileNames = context.getAssets().list(srcPath);
            /**
             * 如果是目录
             */
            if (fileNames.length > 0) {
                // 目标文件
                File file = new File(Environment.getExternalStorageDirectory(), dstPath);
                if (!file.exists()) {
                    // 如果文件夹不存在，则创建
                    file.mkdirs();
                }
                for (String fileName : fileNames) {
                    if (!srcPath.equals("")) { // srcPath为空时,取父目录路径不加/
                        copyAssetsToDst(context, srcPath + File.separator + fileName, dstPath + File.separator + fileName);
                    } else {
                        copyAssetsToDst(context, fileName, dstPath + File.separator + fileName);
                    }
                }
            }
            /**
             * 如果是文件
             */
            else {
                copyInfoStack.push(new FileCopyInfo(srcPath));
            }
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            this.errorStr = e.getMessage();
            isSuccess = false;
        }
    }



    /**
     * Pairs a source path with the destination path derived from it at construction.
     */
    public class FileCopyInfo {
        private String srcPath,dstPath;

        public FileCopyInfo(String srcPath) {
            this.srcPath = srcPath;
            setDstPath();
        }

        public String getSrcPath() {
            return srcPath;
        }
        public String getDstPath() {
            return dstPath;
        }

        void setDstPath()
        {
            // String.replace changes every match, not just the prefix. "Asset/android/ui.ab"
            // becomes "assets/ui.ab" and "Sound/Sound.bank" becomes "sound/sound.bank", while
            // "AssetX/a" starts with "Asset" but has no "Asset/android" and stays the same.
            if(srcPath.startsWith("Asset"))
            {
                this.dstPath=srcPath.replace("Asset/android","assets");
            }
            else if(srcPath.startsWith("Sound"))
            {
                this.dstPath=srcPath.replace("Sound","sound");
            }
            else {
                this.dstPath=srcPath;
            }
        }
    }

    //在每次成功拷贝安装包中的文件后，更新这个值，防止下次拷贝
    private static final String CACHEKEY = "asset_version";
    /**
     * Progress log in internal storage, holding one finished path per line.
     */
    private static final String CACHEPATH = "assets_cacheVersion.txt";

    /**
     * Stores "0", so the next CheckNeedCopy copies again unless the build id is itself "0".
     */
    public void clearCacheFlag()
    {
        sharedPreferences = context.getSharedPreferences("asset_info", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(CACHEKEY, "0").apply();
    }


    public static class NameNotFoundException extends AndroidException {
        /**
         * Create a new NameNotFoundException.
         */
        public NameNotFoundException() {
            throw new RuntimeException("Stub!");
        }

        /**
         * Create a new NameNotFoundException with a message
         */
        public NameNotFoundException(String name) {
            throw new RuntimeException("Stub!");
        }
    }
    /**
     * 	expansion path ：
     * 	/Android/obb/packname/
     */
    private static final String EXP_PATH = "/Android/obb/";
    /**
     * Lists the main and patch OBB paths that exist under the package's obb folder; for example,
     * main version 5 gives "<root>/Android/obb/<package>/main.5.<package>.obb". A version of 0 or
     * less, a missing folder or unmounted storage adds nothing.
     */
    static String[] getAPKExpansionFiles(Context ctx, int mainVersion, int patchVersion) {
        String packageName = ctx.getPackageName();
        Vector<String> ret = new Vector<String>();
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 构建OBB文件完整路径
            File root = Environment.getExternalStorageDirectory();
            File expPath = new File(root.toString() + EXP_PATH + packageName);
            // 检查文件是否存在
            if (expPath.exists()) {
                if (mainVersion > 0) {
                    String strMainPath = expPath + File.separator + "main." + mainVersion + "." + packageName + ".obb";
                    File main = new File(strMainPath);
                    if (main.isFile()) {
                        ret.add(strMainPath);
                    }
                }
                if (patchVersion > 0) {
                    String strPatchPath = expPath + File.separator + "patch." + patchVersion + "." + packageName + ".obb";
                    File main = new File(strPatchPath);
                    if (main.isFile()) {
                        ret.add(strPatchPath);
                    }
                }
            }
        }

        // Returns an empty array when nothing is found.
        String str[] = new String[ret.size()];
        ret.toArray(str);
        return str;
    }

    public void GetMainObbPath()
    {

    }
}
