/*
 * Obtains a Firebase token and reports it to a listener. register checks Play services, then posts
 * a fetch message to the handler, which starts a background thread that polls for the token. The
 * token, its ready flag and startTime are shared between the calling code and these threads. After
 * a token is stored, register returns true at once; deleteToken clears the token so the next
 * register fetches again.
 */
package com.pelrelio.push2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.firebase.iid.FirebaseInstanceId;
import com.nordaren.utils.log.AppLog;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.handler.WeakHandler;

import java.io.IOException;

public class FcmRegistrar {

    private static FcmRegistrar instance;

    private Handler handler = new RegistrationHandler(this);
    private boolean tokenReady;
    private String token;
    private TokenListener listener;

    private static int MSG_DELETE_TOKEN = 1;
    private static int MSG_FETCH_TOKEN = 0;
    private long startTime;
    /**
     * Poll timeout in milliseconds, measured from the startTime set by the most recent register
     * call.
     */
    private static long timeoutMillis = 15000;

    public interface TokenListener{
        public void onTokenReceived(String token);
        public void onTimeout();
    }

    public synchronized static FcmRegistrar getInstance(){
        if (instance == null){
           instance = new FcmRegistrar();
        }
        return instance;
    }

    public FcmRegistrar(){
    }

    public void setListener(TokenListener listener){
        this.listener = listener;
    }




    /**
     * Returns false only when Play services are unavailable. True means a token is already stored
     * or a fetch was queued. Each call made before a token is ready queues another fetch and
     * resets startTime.
     */
    public boolean register(Context context){
        if (!checkPlayServices(context)){
            return false;
        }
        if (tokenReady){
            return true;
        }
        startTime = System.currentTimeMillis();
        handler.sendEmptyMessage(MSG_FETCH_TOKEN);
        return true;
    }




    private static class RegistrationHandler extends WeakHandler{


        public RegistrationHandler (FcmRegistrar loader) {
            super(loader);
        }


        @Override
        public void handleTargetMessage(Object target, Message message) {
            dispatch((FcmRegistrar)target, message);
        }

        public void dispatch(final FcmRegistrar registrar, Message message){
            // Removing queued delete messages first means several deletes posted together collapse
            // into one.
            if (message.what == MSG_DELETE_TOKEN) {
                removeMessages(MSG_DELETE_TOKEN);
                registrar.deleteToken();
            }
            if (message.what == MSG_FETCH_TOKEN){
                registrar.fetchToken();
            }
        }
    }


    /**
     * Polls on a new thread about every 500 ms. An empty token ends the loop only after the
     * timeout and only when a listener is set; with no listener it keeps polling. A non-empty
     * token is stored and passed to listener.onTokenReceived when a listener is set.
     */
    private void fetchToken(){
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean go = true;
                while (go){
                    String token = FirebaseInstanceId.getInstance().getToken();
                    if (!StringUtil.isNotEmpty(token)){
                        // keep polling until the timeout has passed and a listener can be told
                        if (System.currentTimeMillis() - startTime > timeoutMillis && listener!=null){
                            listener.onTimeout();
                            go = false;
                        }
                    }else {
                        FcmRegistrar.this.token = token;
                        tokenReady = true;
                        // The listener is read once into a local, so the null check and the call
                        // see the same object even if setListener runs in between.
                        TokenListener current = listener;
                        if (current != null) {
                            current.onTokenReceived(FcmRegistrar.this.token);
                        }
                        go = false;
                    }
                    // The sleep also runs after go becomes false, so the thread ends about 500 ms
                    // after its last poll.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread(task).start();
    }

    private void deleteToken() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // deleteInstanceId blocks, so it runs on its own thread. The fields are
                    // cleared only after it succeeds, so on an IOException the old token stays and
                    // register keeps returning true.
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    token = null;
                    tokenReady = false;
                } catch (IOException e) {
                    AppLog.print("GCM deleteInstance Fail" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public boolean checkPlayServices(Context context) {
        try {
            int status = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            // Status 0 or 2 counts as usable. Any other status, or an exception, returns false,
            // and register then stops before fetching.
            if (status == 0 || status == 2) {
                AppLog.print("Google play Serverice Check Success:"+status);
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }





}
