/*
 * Animates a pulse of three stacked rings recycled through a queue of idle views. Each RepeatTimer
 * tick waits briefly for an idle ring and sends it, weakly referenced, to uiHandler, which starts
 * a fade-in then scale-and-fade animation on it. The animation's listener shows the ring, then
 * hides it and requeues it when the animation ends. The timer is stopped on detach and recreated
 * on reattach.
 */
package com.pelrelio.widget.addprog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.timer.RepeatTimer;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class PwAddProgView extends RelativeLayout{
    private Handler uiHandler = new AnimationHandler(this);
    private View firstRing;//第一个扩散圆环
    private View secondRing;//第二个扩散圆环
    private View thirdRing;//第三个扩散圆环
    /**
     * Holds rings not currently animating; three exist, so a capacity of four leaves room for all
     * of them.
     */
    private  BlockingQueue<View> freeViews = new ArrayBlockingQueue<View>(4);//空闲的圆环View链表

    public PwAddProgView(Context context,AttributeSet attr){
        this(context,attr,0);
    }

    public PwAddProgView(Context context,AttributeSet attr,int initStyle){
        super(context,attr,initStyle);
        secondRing=new View(context);
        secondRing.setBackgroundResource(R.drawable.round_bound_bg);
        thirdRing=new View(context);
        thirdRing.setBackgroundResource(R.drawable.round_bound_bg);
        firstRing=new View(context);
        firstRing.setBackgroundResource(R.drawable.round_bound_bg);
        // One MATCH_PARENT, centered params object is shared, so the three rings overlap exactly
        // and fill the layout.
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(firstRing,lp);
        addView(secondRing,lp);
        addView(thirdRing,lp);
        firstRing.setVisibility(View.INVISIBLE);
        secondRing.setVisibility(View.INVISIBLE);
        thirdRing.setVisibility(View.INVISIBLE);
        freeViews.add(firstRing);
        freeViews.add(secondRing);
        freeViews.add(thirdRing);
        startTicker();
    }
    /**
     * 创建动画
     * @param start 开始缩放
     * @param end 结束缩放
     * @param duration 动画时长
     * @param startAlpha 开始时透明度
     * @param endAlpha 结束时透明度
     * @return 组合后的动画
     */
    public AnimationSet createAnimation(float start,float end,int duration,float startAlpha,float endAlpha)
    {
//缩放动画
        ScaleAnimation scale = new ScaleAnimation(start, end, start, end, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
//透明度渐现
        AlphaAnimation fadeIn=new AlphaAnimation(0,startAlpha);
//透明度渐隐
        AlphaAnimation fadeOut=new AlphaAnimation(startAlpha,endAlpha);
//从开始到500ms数量渐现
        fadeIn.setDuration(500);
//从500ms后大小扩散
        fadeOut.setStartOffset(500);
        // Scale and fade-out wait for the 500 ms fade-in; with duration 3000 both run from 500 to
        // 3000 ms, i.e. 2500 ms, so duration must exceed 500 for a positive length.
        scale.setStartOffset(500);
        fadeOut.setDuration(duration-500);
        scale.setDuration(duration-500);
        // true makes every child use the set's interpolator, set below.
        AnimationSet ans=new AnimationSet(true);
        ans.addAnimation(fadeIn);
        ans.addAnimation(scale);
        ans.addAnimation(fadeOut);
        ans.setInterpolator(new AccelerateDecelerateInterpolator());
        return ans;
    }

    /**
     * Shows its ring while the animation runs, then hides it and returns it to the owner's queue
     * so a later tick can reuse it.
     */
    private static class RingAnimationListener implements Animation.AnimationListener{
        View ring;
        PwAddProgView owner;
        public RingAnimationListener(View ring,PwAddProgView owner){
            this.ring=ring;
            this.owner=owner;
        }
        @Override
        public void onAnimationStart(Animation animation) {
            ring.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ring.setVisibility(View.INVISIBLE);
            owner.freeViews.offer(ring);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
    /**
     * 开启定时器，从空闲view中拿到一个View，并启动扩散动画，然后加入空闲view链表
     */
    RepeatTimer ticker;
    /**
     * Each call builds a new timer and replaces the field; the onTick override only moves one idle
     * ring from the queue into a message.
     */
    public void startTicker(){
        ticker= new RepeatTimer(true) {
            @Override
            public void onTick() {
                View view=null;
                try {
                    // Yields null when no ring frees up within 200 ms, and that tick then sends
                    // nothing.
                    view=freeViews.poll(200,TimeUnit.MILLISECONDS);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(view!=null) {
                    Message m=uiHandler.obtainMessage();
                    m.what=1;
                    // The weak reference keeps a queued message from holding the ring view alive.
                    WeakReference wf=new WeakReference(view);
                    m.obj=wf;
                    uiHandler.sendMessage(m);
                }
            }
        };
        // One immediate tick lets the first ring start without waiting for the timer's first
        // period.
        ticker.onTick();
        ticker.start(1000,true);
    }
    public static class AnimationHandler extends WeakHandler<PwAddProgView> {

        AnimationHandler(PwAddProgView addProgView) {
            super(addProgView);
        }

        @Override
        public void handle(PwAddProgView addProgView, Message msg) {
            super.handle(addProgView, msg);
            // Message 1 is the only one acted on: the ring gets a 3000 ms animation scaling from
            // 0.7 to 1.0 and fading from 1.0 to 0.1.
            if(msg.what==1){
                try {
                    WeakReference wf = (WeakReference) msg.obj;
                    if (wf == null || wf.get() == null) {
                        return;
                    }
                    Animation ans = addProgView.createAnimation(0.7f, 1.0f, 3000, 1.0f, 0.1f);
                    ans.setAnimationListener(new RingAnimationListener((View) wf.get(), addProgView));
                    ((View) wf.get()).startAnimation(ans);
                }catch (Exception e){

                }
            }
        }
    }

    private boolean tickerStopped;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // tickerStopped is set only on detach, so the first attach does not start a second timer
        // beside the constructor's.
        if (tickerStopped) {
            tickerStopped = false;
            startTicker();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ticker.stop();
        tickerStopped = true;
    }
}
