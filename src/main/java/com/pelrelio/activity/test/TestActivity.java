/*
 * Test screen that shows a talk view and a button; each button press runs a small RxJava demo that
 * logs every observer callback.
 */
package com.pelrelio.activity.test;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.view.widget.talkview.XmPwTalkView;
import com.nordaren.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class TestActivity extends BaseActivity {

    XmPwTalkView talkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test2);

        talkView = (XmPwTalkView) findViewById(R.id.talk);

        subButton = (Button) findViewById(R.id.btn_sub);
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new Observable and subscribes again, so the full log
                // sequence repeats once per click.
                runRxDemo();
            }
        });
    }

    Button subButton;

    private void runRxDemo() {
        // No scheduler is set, so the emitter body runs synchronously on the subscribing thread
        // (here the main thread), once per subscription.
        Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                e.onNext("TEXT 1");
                e.onNext("TEXT 2");
                e.onNext("TEXT 3");
                e.onNext("TEXT 4");
                // After onComplete the stream is finished; under the RxJava contract any later
                // onNext would not reach the observer.
                e.onComplete();
            }
        });
        // Expected log order: onSubscribe, then "onNext:TEXT 1" through "onNext:TEXT 4", then
        // onComplete; onError is logged only if the emitter body throws.
        observable.subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.Logger2.d("TestActivity", "onSubscribe");
            }

            @Override
            public void onNext(String s) {
                LogUtil.Logger2.d("TestActivity", "onNext:" + s);
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.Logger2.d("TestActivity", "onError");
            }

            @Override
            public void onComplete() {
                LogUtil.Logger2.d("TestActivity", "onComplete");
            }
        });
    }
}
