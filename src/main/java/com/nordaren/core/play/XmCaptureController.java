/*
 * Takes a snapshot of the current stream and saves it as a .jpg file, reporting the outcome
 * through an OnXmListener. xmCapture checks free space and the target directory, builds the file
 * path with buildCapturePath, then runs the subclass's captureToFile on a NetTask background
 * thread. The captureTask field is shared between the caller and that thread and allows only one
 * capture at a time.
 */
package com.nordaren.core.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.INordaRenCaptureCtrl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.DebugLog;
import com.nordaren.utils.FileExistUtils;
import com.nordaren.utils.net.NetTask;

import java.io.File;

public abstract class XmCaptureController extends XmBasePlayController  implements INordaRenCaptureCtrl {
    /**
     * Creates the directory if it is missing and returns null if that fails. It adds ".jpg" only
     * when the name lacks it and inserts a separator only when needed: ("/sdcard/pics", "a") and
     * ("/sdcard/pics/", "a.jpg") both give "/sdcard/pics/a.jpg". name must be non-null.
     */
    protected String buildCapturePath(String defaultPath, String name)
    {
        File file = new File(defaultPath);

        if(!file.exists()) {//如果文件夹不存在
            if(!file.mkdirs()) {//创建文件夹
                return null;
            }
        }

        String filename = name;
        String realPath = filename;
        if(!name.endsWith(".jpg"))
        {
            realPath = filename+".jpg";
        }

        if(!defaultPath.endsWith(File.separator))
        {
            realPath = defaultPath+File.separator+realPath;
        }
        else
        {
            realPath = defaultPath+realPath;
        }

        return realPath;
    }

    /**
     * While this is non-null and not done, a capture is in flight. The background task resets it
     * to null when it finishes.
     */
    NetTask.TaskFuture captureTask;

    @Override
    public boolean xmCapture(final String defaultPath, final String name,final boolean is264,final OnXmListener<String> listener) {

        // A second capture is refused while the first is still running.
        if(captureTask!=null&&!captureTask.isDone())
        {
            listener.onErr(new XmErrInfo(153L, 500001L, "task already running"));
            return false;
        }

        boolean hasSDcard = FileExistUtils.hasEnoughSpace(defaultPath,1);
        // Short-circuits, so the directory is only checked once the space check has passed.
        boolean hasMemory = hasSDcard && FileExistUtils.ensureDirectory(defaultPath,false);
        if(!hasSDcard||!hasMemory)
        {
            sysApi.native_cacheErrData(0, 600010, "have no enough memory in your phone or error path!!");
            listener.onErr(system2.xmGetErrInfo());
            sdkLogger.log("@xmCapture XmErrInfo.ERR_NO_HAVE_NO_MEMERY");
            return false;
        }

        final String path = buildCapturePath(defaultPath,name);

        // A null path means the directory could not be created. The listener gets an error, yet
        // the method still returns true.
        if(path==null)
        {
            listener.onErr(new XmErrInfo(0L, 12L, ""));
            return true;
        }

        captureTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {

                DebugLog.log("xmCapture thread");

                boolean wres = captureToFile(path,is264);
                if(wres)
                {
                    File file = new File(path);
                    // A capture that reported success but produced fewer than 2048 bytes counts as
                    // a failure: the file is deleted and an error is reported.
                    if(file.length()<2048)
                    {
                        sdkLogger.log("@xmCapture file.length err "+file.length());
                        file.delete();
                        listener.onErr(XmSystemImpl.getInstance().xmGetErrInfo());
                    }
                    else
                    {
                        listener.onSuc(path);
                    }

                }
                else
                {
                    sdkLogger.log("@xmCapture capture err "+XmSystemImpl.getInstance().xmGetErrInfo().errCode);
                    listener.onErr(XmSystemImpl.getInstance().xmGetErrInfo());
                }

                // Clearing the field lets the next xmCapture call through.
                captureTask = null;
            }
        });
        return true;
    }

    /**
     * Writes one capture to filepathname and returns whether it succeeded; is264 is passed through
     * unchanged.
     */
    protected abstract boolean captureToFile(String filepathname,  boolean is264);

}
