/*
 * Collects a problem report and emails it with log and database files attached. The user picks a
 * problem type from a drop-down popup, which stores its position in selectedType, and must enter a
 * description before sending. Sending builds a subject from the type tag, app name, version,
 * account name and the start of the description. It also builds a body with the device and Wi-Fi
 * details, the contact email and the full description, and hands both to MailSender on a
 * background thread. FeedbackTypeAdapter renders the type labels inside the popup.
 */
package com.pelrelio.activity.more;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.PelrelioApplication;
import com.pelrelio.myutil.PolicyUtils;
import com.pelrelio.myutil.mail.MailSender;
import com.pelrelio.myutil.path.PathUtil;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.Logger2;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ActivityProblemFeedback extends BaseActivity{
    private EditText feedbackEdit, describeEdit, emailEdit;
    private ImageView pullIcon;
    private RelativeLayout typeLayout;
    private TextView typeText;
    /**
     * Stays -1 until a type is picked; it then indexes both typeLabels and typeTags, so the two
     * arrays must keep the same order and length of eight.
     */
    private int selectedType=-1;
    /**
     * typeLabels is filled in initViews; typeTags holds the tag for each label at the same
     * position, and the selected tag starts the mail subject.
     */
    private String[] typeLabels, typeTags = { "[sign]", "[bind]", "[play]", "[evn_push]", "[cloud]", "[config]",  "[dev_err]", "[other]"};

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_problem_feedback);
        
        initViews();
    }

    private void initViews() {
        setTitleResWithBack(R.string.feedback);

        setClickableById(R.id.problem_btn_send);
        feedbackEdit = (EditText) findViewById(R.id.problem_feed_back);
        describeEdit = (EditText) findViewById(R.id.problem_describ);
        emailEdit = (EditText) findViewById(R.id.et_email);
        typeLayout = (RelativeLayout) findViewById(R.id.rl_qustion_type);
        typeText = (TextView) findViewById(R.id.tv_qustion_type);
        pullIcon = (ImageView) findViewById(R.id.img_pull);

        // The email field is prefilled with the account username only when that name passes
        // PolicyUtils.isValidEmail.
        if (XmSystemImpl.getInstance().xmGetCurAccount() != null){
            String name = XmSystemImpl.getInstance().xmGetCurAccount().getmUsername();
            if (PolicyUtils.isValidEmail(name)){
                emailEdit.setText(name);
            }
        }

        // Order must match typeTags, e.g. position 0 (register) pairs with "[sign]" and position 7
        // (other) with "[other]".
        typeLabels = new String[] { getResources().getString(R.string.register),
                getResources().getString(R.string.bind_err),
                getResources().getString(R.string.play),
                getResources().getString(R.string.event_push),
                getResources().getString(R.string.cloud_main),
                getResources().getString(R.string.app_setting),
                getResources().getString(R.string.device_error),
                getResources().getString(R.string.other)};

        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoadCancel();
            }
        });
    }

    /**
     * 问题类型弹框
     */
    private void onLoadCancel() {
        View contentView = LayoutInflater.from(self).inflate(R.layout.pop_feedack, null);
        ListView listView = (ListView) contentView.findViewById(R.id.listview);
        FeedbackTypeAdapter adapter = new FeedbackTypeAdapter(getActivityContext(), Arrays.asList(typeLabels));
        listView.setAdapter(adapter);
        // The popup is as wide as typeLayout so the list lines up under it; its height wraps the
        // eight rows.
        final PopupWindow popup = new PopupWindow(contentView, typeLayout.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside-touchable plus focusable lets a tap elsewhere close the popup; the background
        // drawable is set as well.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(ActivityProblemFeedback.this.getResources().getDrawable(R.drawable.rect_corner_stroke1));
        // The arrow shows the open state and is reset in the dismiss listener, which runs for both
        // an item click and an outside tap.
        pullIcon.setImageResource(R.drawable.push);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pullIcon.setImageResource(R.drawable.pull);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position maps directly to the same position in typeLabels and typeTags.
                selectedType = position;
                typeText.setText(typeLabels[selectedType]);
                popup.dismiss();
            }
        });
        popup.showAsDropDown(typeLayout);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.problem_btn_send){
            // Checks run in order: a type must be chosen, then the description must be non-empty;
            // each failure shows its own toast and sends nothing.
            if (selectedType<0){
                ToastUtils.show(self, R.string.please_select_qusetion_type);
                return;
            }
            if (StringUtil.isNotEmpty(describeEdit.getText().toString())) {
                // Runs through runInBackground; the boolean from MailSender.send decides whether
                // the activity closes or stays open.
                Runnable r = new Runnable() {
                    public void run() {
                        String emailSubject;
                        StringBuilder subjectBuilder = new StringBuilder();
                        subjectBuilder.append(typeTags[selectedType]);
                        subjectBuilder.append(" App:");
                        subjectBuilder.append(getActivityContext().getResources().getString(R.string.app_name));
                        subjectBuilder.append(" Ver:");
                        subjectBuilder.append(AppUtils.getVersionName(getActivityContext()));
                        if(xmSystem.xmGetCurAccount() != null){
                            subjectBuilder.append("  name:");
                            subjectBuilder.append(xmSystem.xmGetCurAccount().getmUsername()==null?"":xmSystem.xmGetCurAccount().getmUsername());
                            subjectBuilder.append(" subject:");
                            // The subject keeps at most 30 characters of the description: a
                            // 45-character text becomes its first 30, while a 30-character text
                            // (under 31) is used whole. Both branches differ only in the name
                            // segment.
                            emailSubject = describeEdit.getText().toString().length()<31? describeEdit.getText().toString():
                                    describeEdit.getText().toString().substring(0, 30);
                            subjectBuilder.append(emailSubject);
                        }else {
                            subjectBuilder.append(" subject:");
                            emailSubject = describeEdit.getText().toString().length()<31? describeEdit.getText().toString():
                                    describeEdit.getText().toString().substring(0, 30);
                            subjectBuilder.append(emailSubject);
                        }

                        // Wi-Fi details come from the current connection; getIpAddress is an int
                        // and is appended as that raw number.
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = wifiManager.getConnectionInfo();
                        StringBuilder contentBuilder = new StringBuilder();
                        contentBuilder.append(" phone_model:");
                        contentBuilder.append(Build.MODEL);
                        contentBuilder.append(" phone_api:");
                        contentBuilder.append(Build.VERSION.SDK_INT);
                        contentBuilder.append(" phone_wifi:");
                        contentBuilder.append(info.getSSID());
                        contentBuilder.append(" phone_ip:");
                        contentBuilder.append(info.getIpAddress());
                        contentBuilder.append(" phone_mac:");
                        contentBuilder.append(info.getMacAddress());
                        contentBuilder.append(" phone_linkspeed:");
                        contentBuilder.append(info.getLinkSpeed());
                        contentBuilder.append(" phone_rssi:");
                        contentBuilder.append(info.getRssi());
                        contentBuilder.append(" Feedback_Email:");
                        contentBuilder.append(emailEdit.getText().toString());
                        contentBuilder.append(" content:");
                        contentBuilder.append(describeEdit.getText().toString());
                        String emailContent = contentBuilder.toString();


                        // Three attachments: applog.log and nordaren.log in PathUtil.getLogDir(),
                        // plus the app database data.db.
                        String appLoggerFilename = PathUtil.getLogDir() + File.separator + "applog.log";
                        String sdkLoggerFilename = PathUtil.getLogDir() + File.separator + "nordaren.log";
                        String databaseName = getDatabasePath("data.db").getAbsolutePath();

                        Logger2.d("AAAAAEEEEE", "appLoggerFilename:" + appLoggerFilename + ", sdkLoggerFilename:" + sdkLoggerFilename + ", dbfilename:" + databaseName);
                        String[] loggers = new String[]{appLoggerFilename, sdkLoggerFilename, databaseName};
                        showLoading();
                        // dismissLoading runs on both outcomes; only success finishes the
                        // activity, so after a failure the form keeps its input for another try.
                        if (MailSender.send(getActivityContext(), subjectBuilder.toString(), emailContent, "feedback@support.example", loggers)) {
                            dismissLoading();
                            ToastUtils.show(ActivityProblemFeedback.this, R.string.thanks_for_your_proposal);
                            finish();
                            overrideExitAnim();
                        } else {
                            dismissLoading();
                            ToastUtils.show(ActivityProblemFeedback.this, R.string.failed_to_send_message);
                        }
                    }
                };

                PelrelioApplication.getInstance().runInBackground(r);

            } else {
                ToastUtils.show(this, R.string.problem_or_proposal);
            }
        }
    }


    /**
     * 问题类型适配器
     */
    class FeedbackTypeAdapter extends BaseAdapter {
        /**
         * Kept for inflating each row in getView.
         */
        private Context context;
        private List<String> items;
        public FeedbackTypeAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return items.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the TextView stored in its tag, so findViewById runs only when
            // a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with no parent, so the row layout gets no parent layout params.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback, null);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row text is always reset, since a recycled view still shows the label of its
            // previous position.
            holder.textView.setText(items.get(position));

            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }

    }
}
