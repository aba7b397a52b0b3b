/*
 * Lists the IoT timer schedules of one camera and IoT type in a swipeable list, and lets the user
 * add, edit, enable or disable, and delete them. LoadSchedulesTask fetches schedules off the UI
 * thread, and onLoaded copies them into the schedules list, which the adapter shares by reference.
 * sortAndRefresh then orders and redraws that list. Adding and editing both open the
 * single-schedule page through Navigator, and each returns to a listener that starts a fresh
 * LoadSchedulesTask. Toggling and deleting call the device directly from the row and update the
 * shared schedule object or list in place.
 */
package com.pelrelio.activity.iot;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.IotScheduleParams;
import com.pelrelio.activity.request.IotTypeParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.date.TimeConverter;
import com.pelrelio.myutil.date.TimeFormatter;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.button.CommonButton;
import com.pelrelio.widget.common.recycleview.CommonRecycleView;
import com.pelrelio.widget.common.recycleview.CommonRecycleViewItem;
import com.pelrelio.widget.common.recycleview.ListDivider;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmIotTimerSchedule;
import com.nordaren.core.model.XmIotTimerScheduleList;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Iot定时开/关 页面
 */
public class IotSchedulersActivity extends BaseActivity {

    IotTypeParams args;
    /**
     * The adapter holds this same instance, so the list is only cleared, filled, sorted and
     * trimmed in place; assigning a new list would leave the adapter showing the old one.
     */
    List<XmIotTimerSchedule> schedules;
    /**
     * Singleton handle used by the row switch; loading calls XmSystemImpl.getInstance() itself,
     * and deletion goes through xmSystem.
     */
    IXmSystem xmSystem2;
    SchedulesViewHolder views;
    SchedulesAdapter adapter;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_schedulers);
        views=new SchedulesViewHolder(getWindow().getDecorView());
        views.titleText.setText(R.string.iot_schedule);
        // No action is wired to the more button on this page, so it is hidden but still takes its
        // space.
        views.moreButton.setVisibility(View.INVISIBLE);
        xmSystem2= XmSystemImpl.getInstance();

        args=new IotTypeParams(getIntent().getExtras());
        // Starts empty so the adapter created in onIdle has a list to wrap before the first load
        // finishes.
        schedules=new ArrayList<>();
    }

    @Override
    protected void onIdle() {
        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        views.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Eight is the ceiling because ids are drawn from 0 to 7 below, and a full set
                // leaves no free id.
                if (schedules != null && schedules.size() >= 8) {
                    ToastUtil.show(self,R.string.iot_prompt_schedules_max);
                    return;
                }
                // add a new schedule
                //we need to find out the ids that can be used
                Map<Integer, Integer> numMap = new HashMap<>();
                // Seeds ids 0..7, then removes each id already in use. Example: existing ids 0, 2
                // and 5 leave {1, 3, 4, 6, 7}, so num has length 5 and the new-schedule page takes
                // num[0].
                for (int i = 0; i < 8; i++) {
                    numMap.put(i, i);
                }
                if (schedules != null && schedules.size() > 0) {
                    for (XmIotTimerSchedule sc : schedules) {
                        numMap.remove(sc.scheduleId);
                    }
                }

                // Copies the remaining keys into an array in the map's iteration order; the edit
                // page reads index 0.
                int[] num = new int[numMap.size()];
                int index = 0;
                Iterator<Integer> iterator = numMap.keySet().iterator();
                while (iterator.hasNext()) {
                    num[index] = iterator.next();
                    index++;
                }

                // isNew is true and no schedule is passed, so the edit page builds a default one
                // and takes its id from num.
                IotScheduleParams params=new IotScheduleParams(
                        args.cameraId,
                        args.iotType,
                        true,
                        null,
                        num
                );
                Navigator.openLampOneScheduler(self, params, new ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        // Reloads the whole list whatever result code comes back, with a request
                        // carrying only the camera and IoT type.
                        XmIotTimerSchedule requestScheduler=new XmIotTimerSchedule();
                        requestScheduler.cameraId=args.cameraId;
                        requestScheduler.iotType=args.iotType;
                        new LoadSchedulesTask().execute(requestScheduler);
                    }
                });
            }
        });

        views.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter=new SchedulesAdapter(self,schedules);
        views.recyclerView.setAdapter(adapter);
        views.recyclerView.setEmptyView(views.emptyView);
        views.recyclerView.setItemAnimator(new DefaultItemAnimator());
        views.recyclerView.addItemDecoration(new ListDivider(this,1));

        // First load; the list stays empty until onLoaded fills it.
        XmIotTimerSchedule iotRequest=new XmIotTimerSchedule();
        iotRequest.cameraId=args.cameraId;
        iotRequest.iotType= args.iotType;
        new LoadSchedulesTask().execute(iotRequest);
    }

    /**
     * Takes one request from its arguments. loaded is set only on a valid reply, and onLoaded
     * copies it into the shared list on the UI thread.
     */
    public class LoadSchedulesTask extends AsyncTask<XmIotTimerSchedule, Void, Boolean> {
        private List<XmIotTimerSchedule> loaded;

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected Boolean doInBackground(XmIotTimerSchedule... xmIotTimerSchedules) {
            return loadSchedules(xmIotTimerSchedules);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onLoaded(result);
        }

        /**
         * Collects the loaded schedules on the worker thread for the shared list, which is filled
         * on the UI thread in onLoaded; an invalid reply keeps the old entries, but a valid reply
         * whose array is null leaves the list cleared.
         */
        protected Boolean loadSchedules(XmIotTimerSchedule... args) {
            // Only the first request is used; with none the task returns null and loaded stays
            // unset.
            if (args != null && args.length > 0) {
                XmIotTimerSchedule arg = args[0];
                XmIotTimerScheduleList list = XmSystemImpl.getInstance().xmIotGetTimeSchedule(arg);

                // A null or invalid reply returns false and leaves loaded null, so the entries
                // already on screen are kept.
                if (list == null) {
                    return false;
                }
                if (list.isValid()) {
                    loaded = new ArrayList<>();
                    XmIotTimerSchedule[] s = list.schedules;
                    if (s == null) {
                        return false;
                    }
                    loaded.addAll(Arrays.asList(s));
                    for (XmIotTimerSchedule ss : loaded) {
                        LogUtil.Logger2.d("XmIotTimerSchedule", "scheduleEnable:" + ss.scheduleEnable+", openEnable:"+ss.openEnable);
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                return null;
            }
        }

        /**
         * Runs on the UI thread, so the adapter sees the replaced contents on the following
         * refresh. When loaded is null, the previous entries stay and are re-sorted and redrawn.
         */
        protected void onLoaded(Boolean result) {
            dismissLoading();
            if (loaded != null) {
                schedules.clear();
                schedules.addAll(loaded);
            }
            if (true) {
                sortAndRefresh();
            } else {
                finish();
                ToastUtil.show(self, R.string.iot_get_fail);
            }
        }
    }

    /**
     * Orders the shared list in place and ends with notifyDataSetChanged in every case, so the
     * rows match the list after each load or deletion. With zero or one entry it only redraws.
     */
    private void sortAndRefresh() {
        if (schedules.size() <= 1) {
            adapter.notifyDataSetChanged();
            return;
        }

        // Schedules with an open time come first, ordered by openTimeInterval. The rest are
        // ordered by closeTimeInterval when both have a close time and otherwise tie. Example: A
        // open 3600, B close-only 1800, C open 7200 sorts to A, C, B, because both open entries
        // precede B.
        Collections.sort(schedules, new Comparator<XmIotTimerSchedule>() {
            @Override
            public int compare(XmIotTimerSchedule s1, XmIotTimerSchedule s2) {
                // A null entry ties with everything, and since Collections.sort is stable it keeps
                // its relative place among ties.
                if (s1 == null || s2 == null) {
                    return 0;
                }
                //check open first
                if (s1.openEnable) {
                    //s1 open
                    if (!s2.openEnable) {
                        return -1;//-1 means s1 before s2
                    }
                } else {
                    //s1 close
                    if (s2.openEnable) {
                        //s2 open
                        return 1;//1 means s1 after s2
                    }
                }
                //both open or both not open: compare the times
                if (s1.openEnable) {
                    //open s1 - open s2
                    return s1.openTimeInterval - s2.openTimeInterval;
                } else {
                    if (s1.closeEnable && s2.closeEnable) {
                        //s1 close  - s2 close
                        return s1.closeTimeInterval - s2.closeTimeInterval;
                    } else {
                        return 0;
                    }
                }
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * One list row: a swipe container around the tappable content, the time and repeat labels, the
     * enable switch with its tap area, and the delete area.
     */
    private static class ScheduleItemHolder extends RecyclerView.ViewHolder {

        private CommonRecycleViewItem swipeItem;
        private LinearLayout itemLayout;

        private TextView timePromptText;
        private TextView timeText;
        private TextView repeatText;
        private LinearLayout eventSwitchLayout;
        private PwSwitch switchView;
        private LinearLayout deleteLayout;

        public ScheduleItemHolder(View root) {
            super(root);

            swipeItem=(CommonRecycleViewItem)root.findViewById(R.id.vSwipeItem);
            itemLayout=(LinearLayout)root.findViewById(R.id.vItemAll);

            timePromptText=(TextView)root.findViewById(R.id.vTimePrompt);
            timeText=(TextView)root.findViewById(R.id.vTime);
            repeatText=(TextView)root.findViewById(R.id.vRepeatType);
            eventSwitchLayout=(LinearLayout)root.findViewById(R.id.vEventSwitch);
            switchView=(PwSwitch)root.findViewById(R.id.vSwitch);
            deleteLayout=(LinearLayout)root.findViewById(R.id.vDel);
        }
    }

    /**
     * Wraps the activity's shared list; only a null argument is replaced with a private empty
     * list.
     */
    class SchedulesAdapter extends RecyclerView.Adapter<IotSchedulersActivity.ScheduleItemHolder> {

        List<XmIotTimerSchedule> schedules;
        BaseActivity context;

        public SchedulesAdapter(BaseActivity context, List<XmIotTimerSchedule> list) {
            this.context = context;
            schedules = list;
            if (schedules == null) {
                schedules = new ArrayList<>();
            }
        }

        @Override
        public IotSchedulersActivity.ScheduleItemHolder onCreateViewHolder(ViewGroup parent, int item) {
            return new IotSchedulersActivity.ScheduleItemHolder(LayoutInflater.from(context).inflate(R.layout.iot_scheduler_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final IotSchedulersActivity.ScheduleItemHolder holder, int position) {
            // Each bind sets the content to the full screen width. close() clears any swipe offset
            // a recycled row may still carry from an earlier swipe.
            int w=getResources().getDisplayMetrics().widthPixels;
            holder.itemLayout.setLayoutParams(new LinearLayout.LayoutParams(w,ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.swipeItem.close();

            final XmIotTimerSchedule schedule=schedules.get(position);

            // Label choice: both halves enabled shows "on-off" as a period, one half shows just
            // that time, and neither shows empty text so a recycled row keeps no old values.
            if (schedule.openEnable && schedule.closeEnable) {
                holder.timePromptText.setText(R.string.iot_open_period);
                String on = TimeFormatter.formatTime(TimeConverter.todayPlusSeconds(schedule.openTimeInterval));
                String off = TimeFormatter.formatTime(TimeConverter.todayPlusSeconds(schedule.closeTimeInterval));
                holder.timeText.setText(on+"-"+off);
            } else {
                if (schedule.openEnable) {
                    holder.timePromptText.setText(R.string.iot_open_time);
                    String on = TimeFormatter.formatTime(TimeConverter.todayPlusSeconds(schedule.openTimeInterval));
                    holder.timeText.setText(on);
                } else if (schedule.closeEnable) {
                    holder.timePromptText.setText(R.string.iot_close_time);
                    String off = TimeFormatter.formatTime(TimeConverter.todayPlusSeconds(schedule.closeTimeInterval));
                    holder.timeText.setText(off);
                } else {
                    holder.timePromptText.setText("");
                    holder.timeText.setText("");
                }
            }

            holder.repeatText.setText(RepeatTypeHelper.describeRepeat(self,schedule.weekDayOpts));

            // The switch ignores direct touches; taps reach eventSwitchLayout, which calls
            // changeState, and the listener below makes the device call.
            holder.switchView.setTouchEnable(false);
            holder.switchView.setState(schedule.scheduleEnable==1);
            holder.switchView.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
                @Override
                public void onStateChanged(boolean on) {
                    // Each toggle calls switchEnable and then sends the whole schedule. On a
                    // failed send switchEnable is called again. onToggled then redraws the switch
                    // from scheduleEnable, so the switch shows what the model holds rather than
                    // the tapped state.
                    new AsyncTask<Void,Void,Void>(){
                        @Override
                        protected void onPreExecute() {
                            showLoading();
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {
                            schedule.switchEnable();
                            if (!xmSystem2.xmIotSetTimeSchedule(schedule)) {
                                schedule.switchEnable();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            onToggled(result);
                        }

                        protected void onToggled(Void result) {
                            holder.switchView.setState(schedule.scheduleEnable == 1);
                            dismissLoading();
                        }
                    }.execute();
                }
            });
            holder.eventSwitchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row left swiped open only rebinds, which runs swipeItem.close() in
                    // onBindViewHolder, so that first tap closes the row instead of toggling.
                    // Otherwise the rebind closes any other open rows before the switch flips.
                    if (holder.swipeItem.getScrollX() != 0) {
                        notifyDataSetChanged();
                        return;
                    }
                    notifyDataSetChanged();

                    holder.switchView.changeState(!holder.switchView.getState());
                }
            });

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.swipeItem.getScrollX() != 0) {
                        notifyDataSetChanged();
                        return;
                    }
                    notifyDataSetChanged();
                    // Editing passes the existing schedule object with isNew false and no free
                    // ids, so the edit page keeps that schedule's id.
                    IotScheduleParams params=new IotScheduleParams(
                            args.cameraId,
                            args.iotType,
                            false,
                            schedule,
                            null
                    );
                    // As with adding, whenever this listener fires the list is reloaded from the
                    // device.
                    Navigator.openLampOneScheduler(context, params, new ActivityResultListener() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            XmIotTimerSchedule requestScheduler=new XmIotTimerSchedule();
                            requestScheduler.cameraId=args.cameraId;
                            requestScheduler.iotType=args.iotType;
                            new LoadSchedulesTask().execute(requestScheduler);
                        }
                    });
                }
            });

            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion asks for confirmation first; cancel does nothing.
                    MessageDialog dialog=new MessageDialog(self);
                    dialog.setMessageRes(R.string.iot_confirm_delete_schedule)
                            .setOkButton(R.string.confirm, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    new AsyncTask<Void,Void,Boolean>(){
                                        @Override
                                        protected void onPreExecute() {
                                            showLoading();
                                        }

                                        @Override
                                        protected Boolean doInBackground(Void... voids) {
                                            // On success the schedule is removed from the
                                            // activity's list, and onDeleted re-sorts and redraws.
                                            // On failure the row stays and a toast is shown.
                                            // Loading is dismissed in both cases.
                                            boolean result= xmSystem.xmIotDeleteTimeSchedule(schedule);
                                            if (result) {
                                                IotSchedulersActivity.this.schedules.remove(schedule);
                                            }
                                            return result;
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean result) {
                                            onDeleted(result);
                                        }

                                        protected void onDeleted(Boolean result) {
                                            if (result) {
                                                sortAndRefresh();
                                            } else {
                                                ToastUtil.show(getActivityContext(), R.string.set_fail);
                                            }
                                            dismissLoading();
                                        }
                                    }.execute();
                                }
                            }).setCancelButton(R.string.cancel, new CancelCallback() {
                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so it reflects the latest load or deletion once
            // notifyDataSetChanged runs.
            return schedules.size();
        }
    }

    /**
     * Finds the page header, list, empty view and add button once from the decor view.
     */
    private static class SchedulesViewHolder {

        private RelativeLayout titleLayout;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;

        private ImageButton moreButton;

        private CommonRecycleView recyclerView;
        private LinearLayout emptyView;
        private CommonButton addButton;

        public SchedulesViewHolder(View root) {
            titleLayout=(RelativeLayout) root.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) root.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView) root.findViewById(R.id.iv_title_icon);
            titleText = (AutoFitTextView) root.findViewById(R.id.tv_bar_title);

            moreButton = (ImageButton) root.findViewById(R.id.vMore);

            recyclerView=(CommonRecycleView)root.findViewById(R.id.vRecyclerView);
            emptyView=(LinearLayout)root.findViewById(R.id.vEmptyView);
            addButton=(CommonButton)root.findViewById(R.id.tvAdd);
        }
    }

}
