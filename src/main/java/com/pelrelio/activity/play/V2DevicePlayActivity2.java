/*
 * Deprecated screen with ip and port fields, a status text and four buttons, taking the PTZ play
 * controller and extra binder manager from the shared XmSystemImpl instance. Next fills the two
 * fields from the devices list in turn, connect builds an XmDevice from them, clear empties the
 * status text, and the last button disables itself. The handler writes the status text for three
 * message codes.
 */
package com.pelrelio.activity.play;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.IXmSystem;

import java.util.List;

@Deprecated
public class V2DevicePlayActivity2 extends BaseActivity
{
    IXmSystem xmSystem;
    IXmPTZPlayCtrl ptzController;
    IXmExtraBinderManager binderManager;
    Button nextButton;
    Button connectButton;
    Button clearButton;
    Button button;
    List<XmDevice> devices;
    private TextView statusText;
    EditText ipEdit;
    EditText portEdit;
    private Context context = this;
    int deviceIndex = 0;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play2);

        xmSystem = XmSystemImpl.getInstance();
        ptzController = xmSystem.xmGetPTZPlayController();
        binderManager = xmSystem.xmGetExtraBinderManager();

        statusText = (TextView) findViewById(R.id.tv_show);
        ipEdit = (EditText)findViewById(R.id.ip);
        portEdit = (EditText)findViewById(R.id.port);
        nextButton = (Button) findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(devices != null) {
                    // deviceIndex keeps rising and the modulo wraps it, so with three devices
                    // successive clicks show indexes 0, 1, 2, 0; an empty non-null list throws
                    // ArithmeticException.
                    int index = deviceIndex%(devices.size());
                    // The ip field receives the device name and the port field its server code.
                    ipEdit.setText(devices.get(index).getmName());
                    portEdit.setText(devices.get(index).getmServerCode());
                    deviceIndex++;
                }
            }
        });
        connectButton = (Button) findViewById(R.id.connect);
        connectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                XmDevice device = new XmDevice();
                device.setmName(ipEdit.getText().toString());
                device.setmServerCode(portEdit.getText().toString());
            }
        });
        clearButton = (Button) findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view)
            {
                statusText.setText("");
            }
        });
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                button.setEnabled(false);
            }
        });


    }

    /**
     * Anonymous Handler created with the activity, tied to the creating thread's looper and
     * holding a reference to the activity.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Codes 291 and 292 both expect a String in msg.obj and show it; 293 shows a fixed
            // searching message.
            if(msg.what == 291) {
                statusText.setText((String)msg.obj);
            }
            if(msg.what == 292) {
                statusText.setText((String)msg.obj);
            }
            if(msg.what == 293) {
                statusText.setText("Serching...");
            }
        }
    };
}
