/*
 * Shows a QR code that carries the host activity's Wi-Fi and account bind data, for a device to
 * scan. onAttach(Activity) takes the activity as both the bind-info source and the flow callback,
 * so that activity must implement both interfaces before onViewCreated reads host. The view then
 * builds the payload through xmSystem's binder manager and draws it as a bitmap. The back and next
 * buttons hand control back to the callback.
 */
package com.pelrelio.activity.addDevice.scan_bind;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.QrCodeUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.activity.addDevice.AddDeviceCallback;
import com.pelrelio.activity.addDevice.AddDeviceInfoSource;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmQRCodeBindInfo;
import com.nordaren.utils.LogUtil;

public class BindQRCodeFragment extends BaseFragment {
    /**
     * Source of the XmBindInfo read in onViewCreated; assigned in onAttach(Activity), together
     * with callback.
     */
    AddDeviceInfoSource host;
    AddDeviceCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (inflater.inflate(R.layout.fragment_bind_scan_qr, container, false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.Logger2.d("QRCodeCreateFragmentTAG", "mIBindData:" + host.getBindInfo().toString());
        XmBindInfo xmBindInfo= host.getBindInfo();
        // Domain, language, BSSID, user id and gateway IP travel inside XmQRCodeBindInfo, while
        // SSID and password are passed to createQRCodeStr as separate arguments.
        XmQRCodeBindInfo codeBindInfo = new XmQRCodeBindInfo(xmBindInfo.getDomain(), xmBindInfo.getLanguage(),
                xmBindInfo.getBssid(), xmBindInfo.getUserId(), xmBindInfo.getGateWayIp());
        String content = xmSystem.xmGetBinderManager().createQRCodeStr(xmBindInfo.getSsid(), xmBindInfo.getPassword(), codeBindInfo);
        LogUtil.Logger2.d("QRCodeCreateFragmentTAG", "qrCodeStr:" + content);
        // The payload string is rendered as a 400 by 400 pixel bitmap and shown in img_qr.
        Bitmap bitmap = QrCodeUtils.createQrCode(content, 400, 400);
        ImageView qrCodeImg = (ImageView)view.findViewById(R.id.img_qr);
        qrCodeImg.setImageBitmap(bitmap);
        ((ImageButton)view.findViewById(R.id.btn_bar_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does not pop the fragment here; it reports onSetupStart and lets the
                // callback decide where the flow goes.
                callback.onSetupStart();
            }
        });
        ((AutoFitTextView)view.findViewById(R.id.tv_bar_title)).setText(R.string.add_scan_qr);
        view.findViewById(R.id.vNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next reports onSetupSuccess to the same callback that receives the back action.
                callback.onSetupSuccess();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        // Only this overload captures the interfaces; the Context overload just calls super. Both
        // casts share one try, so if the first cast throws, callback is not assigned either.
        super.onAttach(activity);
        try {
            host = (AddDeviceInfoSource) activity;
            callback = (AddDeviceCallback)activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
