/*
 * Copies one bundled file into the app's external files directory, on a new thread for each
 * Execute call. The file is read from "ExternalAssetBundle/" in the APK assets, or from
 * "assets/ExternalAssetBundle/" in a ZipResourceFile when one is given. The result goes to a
 * main-looper handler, which marks the task free and then calls the callback with the task itself
 * on success or the exception text on failure. Execute(from, to) reuses the same task, so one task
 * can copy a run of files one after another.
 */
package com.jaldatra.beyondthewall.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCopyTask  {
    private String fromPath;
    private String toPath;
    private Context context;
    private static final String TAG="FileCopyTask";
    /**
     * False from Execute until the handler takes the result; callers read it to learn whether this
     * task is still copying.
     */
    private boolean isFree=true;
    private boolean isSuccess=false;
    private String errorString;

    public String getFromPath() {
        return fromPath;
    }

    public String getToPath() {
        return toPath;
    }

    public FileCopyTask(Context context, String fromPath,  String toPath,ZipResourceFile expansionFile) {
        this.context=context;
        this.fromPath = fromPath;
        this.toPath = toPath;
        // The worker Runnable sends this reference as the SUCCESS payload, so the receiver gets
        // the task back and can give it its next file.
        instance=this;
        isObbFile=expansionFile != null;
        this.expansionFile=expansionFile;
    }

    //this instance as the receive of the message
    private FileCopyTask instance;
    private FileUtils.FileOperateCallback callback;
    private static final int FAILED = 0;
    private static final int SUCCESS = 1;
    private Boolean isObbFile = false;
    private ZipResourceFile expansionFile;
    /**
     * Bound to the main looper, so the callback runs on the UI thread even though the copy ran on
     * a worker thread. The task is free once its result is handled here: the receiver checks
     * every task's isFree when it handles a success, and only the last result finds all free.
     */
    private Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isFree=true;

            if(callback!=null)
            {
                if(msg.what==SUCCESS)
                {
                    // The path argument is empty; receivers read the path from the task passed as
                    // the receiver argument.
                    callback.onSuccess("",msg.obj);
                }
                if(msg.what==FAILED)
                {
                    callback.onFailed(msg.obj.toString());
                }
            }
        }
    };

    public boolean isFree() {
        return isFree;
    }

    public void setTaskCallback(FileUtils.FileOperateCallback callback)
    {
        this.callback=callback;
    }
    public void Execute(String fromPath,String toPath)
    {
        this.fromPath=fromPath;
        this.toPath=toPath;
        Execute();
    }
    public void Execute()
    {
        // Set before the thread starts, so the task counts as busy as soon as Execute returns.
        isFree=false;
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                isSuccess= CopyFile(fromPath,toPath);
                if(isSuccess)
                {
                    handler.obtainMessage(SUCCESS,instance).sendToTarget();
                }
                else
                {
                    handler.obtainMessage(FAILED,errorString).sendToTarget();
                }
            }
        });
        thread.start();
    }
    private boolean CopyFile(String srcPath,String dstPath)
    {
        // dstPath is relative to the external files directory, and missing parent folders are made
        // first, so "sound/a.bank" gets a "sound" folder before the file is opened.
        File file =new File(context.getExternalFilesDir(""),dstPath);
        file.getParentFile().mkdirs();
        try {
            InputStream  inputStream;
            if(isObbFile)
            {
                // Entries in the expansion file sit under an extra "assets/" prefix, so
                // "Sound/a.bank" is read as "assets/ExternalAssetBundle/Sound/a.bank".
                inputStream=expansionFile.getInputStream("assets/"+"ExternalAssetBundle/"+srcPath);
            }
            else
            {
                inputStream=context.getAssets().open("ExternalAssetBundle/"+srcPath);
            }
            // A null stream is turned into FileNotFoundException so it takes the same failure path
            // as read errors.
            if(inputStream==null)
            {
                throw new FileNotFoundException("ExternalAssetBundle/"+srcPath);
            }
            FileOutputStream out = new FileOutputStream(file);
            Log.d(TAG, "CopyFile: "+ file.getPath()+"-->"+"ExternalAssetBundle/"+srcPath);
            // Copies in 1024-byte chunks and writes only the count read, so a short last chunk
            // adds no padding.
            byte[] buffer=new byte[1024];
            int read=0;
            while((read=inputStream.read(buffer))!=-1)
            {
                out.write(buffer,0,read);
            }
            out.flush();
            inputStream.close();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // The exception text becomes the FAILED payload posted from the worker thread.
            errorString=e.toString();
            return false;
        }
    }
}
