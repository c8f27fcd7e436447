/*
 * Runs the dial-pad screen. A custom keypad feeds synthetic key events into a number field whose
 * system soft keyboard is suppressed, and a text watcher on that field switches the screen between
 * a call-log list and a contact-match list and triggers a location lookup. Broadcast receivers and
 * one Handler funnel work into handleBaseMessage, which loads or rebinds the call log kept in
 * static lists of CzPhoneCallHistory, places calls and shows dialogs. init runs once per instance
 * after the activity exists and creates the Handler before any message is sent. The receivers
 * registered in initView are unregistered in onDestroy, and the keypad's open or closed state
 * lives in a static flag mirrored into user config.
 */
package com.dorlevel.fragment;

import static com.dorlevel.db.provider.CzPhoneCallHistory.CONTACTIONFOLIST;
import static com.dorlevel.db.provider.CzPhoneCallHistory.callLogViewList;
import static com.dorlevel.db.provider.CzPhoneCallHistory.callLogs;
import static com.dorlevel.db.provider.CzPhoneCallHistory.loadCallLog;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlevel.adapter.CzCallLogAdapter;
import com.dorlevel.adapter.CzDialListAdapter;
import com.dorlevel.calllog.CzCallLogManagement;
import com.dorlevel.common.CustomLog;
import com.dorlevel.common.CzLocalNameFinder;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.dataprovider.GlobalVariables;
import com.dorlevel.db.provider.CzPhoneCallHistory;
import com.dorlevel.item.CzAdConfigItem;
import com.dorlevel.item.CzContactItem;
import com.dorlevel.netPhone.CzMainActivity;
import com.dorlevel.util.CzAdManager;
import com.dorlevel.util.CzCallUtil;
import com.dorlevel.util.CzUtil;
import com.dorlevel.widgets.CallSetDialog;
import com.dorlevel.widgets.CzKeyboard;
import com.dorlevel.widgets.FragmentIndicator;
import com.quadalor.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Host activity must be a CzMainActivity: onAttach and initView cast to it, and the keyboard
 * toggle calls back into it.
 */
public class CzDialFragment extends CzBaseFragment implements View.OnClickListener {

    private String TAG = CzDialFragment.class.getSimpleName();

    /**
     * These char codes are used as Message.what values, so each one is its char value; 'g' is 103,
     * the same value as the literal case 103 that clearEdit posts.
     */
    public static final char MSG_CLOSEUSERLEAD = 'g';
    public static final char NETWORK_CHANGE = 'h';
    public static final char MSG_DIAL_PHONE = 'k';
    public static final char NETWORK_GONE = 'j';
    public static final char MSG_ID_SEARCH_LOCAL = 'v';

    /**
     * Dialog id passed to the activity's showDialog, a separate number space from the message
     * codes below.
     */
    private static final int DIALOG_NETWORK_INVALID = 0;
    /**
     * Private message codes; 200 fits in a char, and none of these collides with the public letter
     * codes above.
     */
    private static final char MSG_PROGRESS_LOADING_COMPLETION = 3;
    private static final char OPERATION_NETWORK_INVALID = 1;
    private static final char MSG_PROGRESS_QUERY_CALLLOG = 2;
    private static final char MSG_PROGRESS_QUERY_CALLLOG_do = 200;

    private View mParent;

    private ProgressDialog mProgressBar;

    private RelativeLayout mBtnNavLeft;

    private TextView ll_title_bar;

    /**
     * Number entry field; its input type is set to TYPE_NULL, so text normally arrives only
     * through the custom keypad via inputBack.
     */
    public EditText mTitleTextView;

    /**
     * Call-log adapter, rebuilt each time MSG_PROGRESS_QUERY_CALLLOG is handled; static, so every
     * instance sees the latest one.
     */
    public static CzCallLogAdapter mListAdapter;

    public static boolean isall = true, isedit = false;

    private ListView mListView, calllog_listView;

    private LinearLayout mTitle;
    private ImageView dialPopImg, dialCloseImg;
    private RelativeLayout dialPopll;

    private Animation openKeyboardAnimation, closeKeyboardAnimation;

    /**
     * Contact-match adapter, filtered by the typed digits and replaced each time initView runs.
     */
    public static CzDialListAdapter adapter = null;

    /**
     * True while the number field holds text; set by PhoneNumberTextWatcher.afterTextChanged.
     */
    public static boolean searchInput = false;
    /**
     * Guards init so the Handler, views and receivers are set up only once per fragment instance.
     */
    private boolean isInit = false;

    /**
     * Whether the keypad is shown; static, so it carries across instances, and each change is also
     * written to config key "jkey_keybord_is_show".
     */
    private static boolean isopen = true;

    /**
     * Stays "valid" until onDestroy; the network-invalid dialog is shown only while it is "valid".
     */
    private String mActivityState = "valid";
    String mActivityStatu = "valid";

    /**
     * Number handed in through the host intent extra "callNumber"; onResume applies it once and
     * then resets it to "".
     */
    private String callNumber = "";
    private Resources mResource;
    private TextView localName;
    private CzKeyboard mInputKeyboard;
    /**
     * Keypad callback: each key press is replayed on the number field and then the contact list
     * visibility is adjusted.
     */
    CzKeyboard.InputBack inputBack = new CzKeyboard.InputBack() {

        @Override
        public int getInput(int keycode) {
            // The first key typed over the placeholder title replaces it instead of being appended
            // to it.
            if (mTitleTextView.getText().toString().contains(mResource.getString(R.string.title_dial))) {
                mTitleTextView.setText("");
            }
            // Replaying a key-down on the EditText lets the field insert the digit, or delete on
            // KEYCODE_DEL, at the cursor just as a hardware key would.
            KeyEvent k = new KeyEvent(KeyEvent.ACTION_DOWN, keycode);
            mTitleTextView.onKeyDown(keycode, k);
            // The title bar stays unclickable while digits are present and becomes clickable again
            // once the field is empty.
            ll_title_bar.setClickable(false);
            // getPhone hides mListView as a side effect, so the branches below must set its
            // visibility again.
            if (getPhone().length() == 0 && callLogs.size() == 0) {
                setTitleText();
                ll_title_bar.setClickable(true);

            }
            // Example: field "5", press delete; getPhone returns "", so the shared contact matches
            // are cleared and the list is hidden. Any other key leaves the list visible.
            if (keycode == KeyEvent.KEYCODE_DEL) {
                if (getPhone().length() <= 0) {
                    CONTACTIONFOLIST.clear();
                    adapter.notifyDataSetChanged();
                    mListView.setVisibility(View.GONE);
                    setTitleText();
                    ll_title_bar.setClickable(true);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                }

            } else {
                mListView.setVisibility(View.VISIBLE);
            }

            return 0;
        }
    };

    /**
     * Handles dial, show, update and post-login load requests for the call log.
     */
    private BroadcastReceiver diaOrShowCallLogBr = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(DfineAction.ACTION_DIAL_CALL)) {
                    String phone = getPhone();
                    // Rejects anything shorter than 3 characters or holding '*' or '#'. The toast
                    // appears only if something was typed, so an empty field is ignored silently:
                    // "12" shows a toast, "" does nothing.
                    if (phone.length() < 3 || phone.contains("*") || phone.contains("#")) {
                        if (phone.length() > 0)
                            Toast.makeText(mContext, mResource.getString(R.string.invalide_phone), Toast.LENGTH_SHORT)
                                    .show();
                    } else if (!(phone.contains("+")) || phone.indexOf("+") <= 0) {
                        // Dashes and spaces are removed before checkPhone validates the number.
                        phone = phone.trim().replaceAll("-", "").replaceAll(" ", "");
                        MobclickAgent.onEvent(mContext, "d3GallPhoneClick");
                        if (CzUtil.checkPhone(phone)) {

                            try {
                                Adapter tempAdapter = mListView.getAdapter();
                                CzContactItem item = (CzContactItem) tempAdapter.getItem(0);
                                int mIndex = item.mIndex;
                            } catch (Exception e) {

                            }
                        } else {
                            Toast.makeText(mContext, mResource.getString(R.string.invalide_phone),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Sent after any number that passed the '+' check, whether or not
                        // checkPhone accepted it.
                        mContext.sendBroadcast(new Intent(RECEIVER_SET_EDITTECT_NULL));
                    } else {
                        Toast.makeText(mContext, mResource.getString(R.string.invalide_phone), Toast.LENGTH_SHORT)
                                .show();
                    }

                } else if (action.equals(DfineAction.ACTION_SHOW_CALLLOG)) {
                    mBaseHandler.sendEmptyMessage(MSG_PROGRESS_QUERY_CALLLOG);
                } else if (action.equals(DfineAction.ACTION_UPDATE_CALLLOG)) {
                    // Runs only once the first-load flag has been set false (it defaults to true
                    // when absent). Both static lists are emptied before the reload is queued so
                    // that the reload starts from an empty history.
                    if(!CzUserConfig.getDataBoolean(mContext, CzUserConfig.JKEY_FRIST_LOAD_CALLLOG, true)){
                        callLogs.clear();
                        CzPhoneCallHistory.callLogViewList.clear();
                        mBaseHandler.sendEmptyMessage(MSG_PROGRESS_QUERY_CALLLOG_do);
                    }                    
                } else if ("com.vs.login.loading.dial".equals(action)) {
                    // After login, loads only if the first load is done and the history is still
                    // empty, so an already loaded history is not read again.
                    if(!CzUserConfig.getDataBoolean(mContext, CzUserConfig.JKEY_FRIST_LOAD_CALLLOG, true)){
                        if(callLogs.size() == 0){
                            mBaseHandler.sendEmptyMessage(MSG_PROGRESS_QUERY_CALLLOG_do);
                            CustomLog.i("vsdebug", "收到广播了----");
                        }
                        
                    }
                }
            }
        }
    };

    public static final String RECEIVER_SET_EDITTECT_NULL = "RECEIVER_SET_EDITTECT_NULL";

    private Intent open_call_btn, close_call_btn;
    private FragmentIndicator bBar;

    /**
     * Registered for two actions but acts only on the call-log-loaded one, which rebinds the list
     * through the Handler.
     */
    private BroadcastReceiver inituserleadlReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("action_loadcalllog_succ".equals(intent.getAction())) {
                mBaseHandler.sendEmptyMessage(MSG_PROGRESS_QUERY_CALLLOG);
                return;
            } 
        }
    };

    /**
     * "action_dial_phone" becomes MSG_DIAL_PHONE and then callPhone. The two network actions post
     * NETWORK_CHANGE, which has no case in handleBaseMessage and reaches default.
     */
    private BroadcastReceiver actionNetChange = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent.getAction()).equals("action_dial_phone")) {
                mBaseHandler.sendEmptyMessage(MSG_DIAL_PHONE);
            } else {
                mBaseHandler.sendEmptyMessage(NETWORK_CHANGE);
            }

        }
    };
    private CzMainActivity vsMain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container adds the view itself.
        View view = inflater.inflate(R.layout.cz_dial_layout, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        vsMain = (CzMainActivity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (CzMainActivity) getActivity();
        // init needs getView() and the host intent, both available by this callback.
        init();
    }

    private CallSetDialog callSetDialog;
    private CzMainActivity activity;


    /**
     * One-time setup; it does nothing if getActivity() is null, and then isInit is already true,
     * so it does not retry.
     */
    private void init() {

        if (!isInit) {
            isInit = true;
            mParent = getView();
            if (getActivity() != null) {
                mResource = getActivity().getResources();
                // The callback returns false, so Handler's own handleMessage still runs after
                // handleBaseMessage.
                mBaseHandler = new Handler(new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        handleBaseMessage(msg);
                        return false;
                    }
                });
                // May be null when the extra is absent; onResume checks for null before using it.
                callNumber = mContext.getIntent().getStringExtra("callNumber");
                // sendEmptyMessage only queues the load, so it runs after initView below has
                // created the list views it needs.
                if(CzPhoneCallHistory.callLogs.size() < 1 ){
                    mBaseHandler.sendEmptyMessage(MSG_PROGRESS_QUERY_CALLLOG_do);
                }
                
                initView();
                // The dialog receives this Handler so it can post messages that handleBaseMessage
                // then processes.
                callSetDialog = new CallSetDialog(getActivity(), mBaseHandler);
                callSetDialog.setCanceledOnTouchOutside(true);
            }
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        bBar = ((CzMainActivity) getActivity()).mIndicator;
        open_call_btn = new Intent("action_open_call_btn");
        close_call_btn = new Intent("action_close_call_btn");
        ll_title_bar = (TextView) mParent.findViewById(R.id.ll_title_bar);
        initTitleNavBar(mParent);
        // TYPE_NULL keeps the system keyboard from being the input source; digits come from
        // CzKeyboard.
        mTitleTextView.setInputType(InputType.TYPE_NULL);
        setTitleText();
        mListView = (ListView) mParent.findViewById(R.id.listview);
        calllog_listView = (ListView) mParent.findViewById(R.id.calllog_list);

        dialPopImg = (ImageView) mParent.findViewById(R.id.dial_pop_img);
        dialPopll = (RelativeLayout) mParent.findViewById(R.id.dial_pop_ll);
        dialCloseImg = (ImageView) mParent.findViewById(R.id.dial_close_img);
        dialCloseImg.setOnClickListener(this);
        // A number left in GlobalVariables by other code is prefilled once and the global is then
        // cleared. If getValidPhoneNumber returns null, the global keeps its value.
        if (!"".equals(GlobalVariables.dialPhoneNumber)) {
            String tel = CzUtil.getValidPhoneNumber(mContext, GlobalVariables.dialPhoneNumber);
            if (tel != null) {
                mTitleTextView.setInputType(InputType.TYPE_NULL);
                mTitleTextView.setText(tel);
                mTitleTextView.requestFocus();
                GlobalVariables.dialPhoneNumber = "";
            }
        }

        mInputKeyboard = (CzKeyboard) mParent.findViewById(R.id.cz_input_keyboard);
        mInputKeyboard.setInputKeyBoard(inputBack, mTitleTextView);
        if (openKeyboardAnimation == null) {
            // The keypad slides in from 518.5 dp below its place over 300 ms (at density 2 that is
            // 1037 px). The end listeners set the final visibility, because a TranslateAnimation
            // moves the view only while it plays.
            openKeyboardAnimation = new TranslateAnimation(0, 0, GlobalVariables.density * 518.5f, 0);
            openKeyboardAnimation.setDuration(300);
        }
        if (closeKeyboardAnimation == null) {
            closeKeyboardAnimation = new TranslateAnimation(0, 0, 0, GlobalVariables.density * 518.5f);
            closeKeyboardAnimation.setDuration(300);
        }
        openKeyboardAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mInputKeyboard.setVisibility(View.VISIBLE);
            }
        });

        closeKeyboardAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mInputKeyboard.setVisibility(View.INVISIBLE);

            }
        });

        ll_title_bar = (TextView) mParent.findViewById(R.id.ll_title_bar);
        localName = (TextView) mParent.findViewById(R.id.localName);
        // The field's text watcher filters this adapter, and the keypad's delete path clears its
        // backing CONTACTIONFOLIST.
        adapter = new CzDialListAdapter(mContext);
        mListView.setAdapter(adapter);

        // All three receivers go through registerAppReceiver and are unregistered in onDestroy.
        IntentFilter actionBro = new IntentFilter();
        actionBro.addAction("action_net_change");
        actionBro.addAction("action_no_network");
        actionBro.addAction("action_dial_phone");
        registerAppReceiver(actionNetChange, actionBro);


        IntentFilter filter = new IntentFilter();
        filter.addAction("action_loadcalllog_succ");
        filter.addAction(DfineAction.ACTION_REGSENDMONEY);
        registerAppReceiver(inituserleadlReceiver, filter);

        IntentFilter ift = new IntentFilter();
        ift.addAction(DfineAction.ACTION_DIAL_CALL);
        ift.addAction(DfineAction.ACTION_SHOW_CALLLOG);
        ift.addAction(DfineAction.ACTION_UPDATE_CALLLOG);
        ift.addAction("com.vs.login.loading.dial");
        registerAppReceiver(diaOrShowCallLogBr, ift);

        hideDigitsIM();
        // Any scroll-state change, including the start of a drag, closes an open keypad so the
        // list can use the full screen.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isopen) {
                    openOrCloseKeyboard(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        calllog_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isopen) {
                    openOrCloseKeyboard(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // While the call-log adapter's isshow flag is false, scrolling empties its
                // mOpenItem collection.
                if (mListAdapter != null && !mListAdapter.isshow) {
                    mListAdapter.mOpenItem.clear();
                }

            }
        });
        // A fresh view always starts with the keypad open, and that state is persisted.
        isopen = true;
        CzUserConfig.setData(mContext, "jkey_keybord_is_show", isopen);
        
        // With logs already in memory the list is only rebound. When the history is empty, init
        // has also queued MSG_PROGRESS_QUERY_CALLLOG_do, which calls loadCallLog again after this
        // method returns.
        if (callLogs.size() > 0) {
            mBaseHandler.sendEmptyMessage(MSG_PROGRESS_QUERY_CALLLOG);
        } else {
            loadCallLog();
        }


    }


    /**
     * Android 13 and later require an export flag for runtime receivers. RECEIVER_NOT_EXPORTED
     * limits delivery to broadcasts from this app, such as the ones this fragment sends through
     * mContext.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }


    /**
     * Parses the stored ad config and applies the "keyboard" item to the keypad and the "pop" item
     * to the popup panel. It needs initView to have set mInputKeyboard and the popup views first.
     */
    public void initAd(String adconfig) throws Exception {
        ArrayList<CzAdConfigItem> adList = CzAdManager.getInstance().getAdData(adconfig);
        if (adList.size() > 0) {
            CzAdConfigItem popItem = null;
            CzAdConfigItem dialAdItem = null;

            // This pass keeps the last match of each kind. Example: [pop A, keyboard K1, pop B,
            // keyboard K2] leaves dialAdItem K2.
            for (CzAdConfigItem item : adList) {
                if ("pop".equals(item.des)) {
                    popItem = item;
                } else if ("keyboard".equals(item.des)) {
                    dialAdItem = item;
                }
            }

            if (dialAdItem != null) {
                mInputKeyboard.setDialAd(dialAdItem);
            }

            // This pass then resets popItem to the first "pop" item, so the example above ends
            // with A rather than B.
            for (CzAdConfigItem item : adList) {
                if (item.des.equals("pop")) {
                    popItem = item;
                    break;
                }
            }
            // A new non-empty stamp turns the popup back on and is stored. After a popup click has
            // hidden it, it returns only when the config carries a different stamp. With no stored
            // flag the popup shows by default.
            String popFlag = CzUserConfig.getDataString(mContext, "JKEY_DIALPOP_STAMP");
            if (popItem != null) {
                if (!TextUtils.isEmpty(popItem.stamp) && !popItem.stamp.equals(popFlag)) {
                    CzUserConfig.setData(mContext, "JKEY_DIALPOP_SHOW", true);
                    CzUserConfig.setData(mContext, "JKEY_DIALPOP_STAMP", popItem.stamp);
                }
                boolean popShow = CzUserConfig.getDataBoolean(mContext, "JKEY_DIALPOP_SHOW", true);
                if (popShow) {
                    dialPopll.setVisibility(View.VISIBLE);
                    CzAdManager.getInstance().initImageView(getActivity(), dialPopImg, popItem.img);
                    setPopAdClickJump(getActivity(), dialPopll, popItem);
                }
            }

        }
    }

    /**
     * Wires an ad click that clears the dial-page red-mark flag, logs an analytics event and opens
     * the ad target. A null item leaves the view without a listener.
     */
    public void setAdClickJump(final Context context, final View view, final CzAdConfigItem adItem) {
        if (adItem != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CzUserConfig.setData(mContext, "JKEY_ADDATA_DIALPAGE_REDSHOW", false);
                    MobclickAgent.onEvent(context, "adJump_DialLife");
                    CzAdManager.getInstance().adTojump(adItem, mContext);
                }
            });
        }
    }

    /**
     * Clicking the popup opens its target, stores JKEY_DIALPOP_SHOW as false so initAd keeps it
     * hidden until a new stamp arrives, and hides the panel now.
     */
    public void setPopAdClickJump(final Context context, final View view, final CzAdConfigItem adItem) {
        if (adItem != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context, "adJump_DialPopAd");
                    CzAdManager.getInstance().adTojump(adItem, mContext);
                    CzUserConfig.setData(mContext, "JKEY_DIALPOP_SHOW", false);
                    view.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Opening shows the call button only when the field holds real digits rather than the
     * placeholder or nothing. Closing always hides it. The persisted flag and the tab icon follow
     * the state in both cases.
     */
    public void openOrCloseKeyboard(boolean openOrClose) {
        if (openOrClose) {
            String number = mTitleTextView.getText().toString();
            if (!number.equals(mResource.getString(R.string.title_dial)) && number.length() > 0) {
                mContext.sendBroadcast(open_call_btn);
                bBar.isCallShow(true);
            }
            isopen = true;
            vsMain.setTabImageFouse(isopen);
            mInputKeyboard.startAnimation(openKeyboardAnimation);
            CzUserConfig.setData(mContext, "jkey_keybord_is_show", isopen);
        } else {
            mContext.sendBroadcast(close_call_btn);
            isopen = false;
            vsMain.setTabImageFouse(isopen);
            CzUserConfig.setData(mContext, "jkey_keybord_is_show", isopen);
            mInputKeyboard.startAnimation(closeKeyboardAnimation);
            bBar.isCallShow(false);
        }

    }

    @Override
    protected void handleBaseMessage(Message msg) {
        // isDestoryed comes from the base class; queued messages that arrive after destruction are
        // dropped.
        if (isDestoryed) {
            return;
        }
        switch (msg.what) {
            // The dialog is shown only while this fragment is still valid and attached to an
            // activity.
            case OPERATION_NETWORK_INVALID:
                if ("valid".equals(mActivityState) && null != getActivity()) {
                    getActivity().showDialog(DIALOG_NETWORK_INVALID);
                    return;
                }
                break;

            case MSG_PROGRESS_QUERY_CALLLOG:
                // The static history is copied into the view list before the new adapter reads it.
                CzCallLogManagement.copyStaticCallLogsToViewList();
                mListAdapter = new CzCallLogAdapter(mContext);
                calllog_listView.setAdapter(mListAdapter);
                mListAdapter.notifyDataSetChanged();
                // A new watcher is added each time this case runs. The field has no
                // PhoneNumberTextWatcher until the call log has been bound at least once.
                phoneTextWatcher = new PhoneNumberTextWatcher();
                mTitleTextView.addTextChangedListener(phoneTextWatcher);
                // Shows the empty-history notice when the view list has no entries.
                if (CzPhoneCallHistory.callLogViewList.size() < 1) {
                    mParent.findViewById(R.id.no_calllog_info).setVisibility(View.VISIBLE);
                } else {
                    mParent.findViewById(R.id.no_calllog_info).setVisibility(View.GONE);
                }
                CustomLog.i(TAG, "CzPhoneCallHistory.callLogs.SIZE ===" + callLogs.size() + "   \nCzPhoneCallHistory.callLogViewList.size===="
                        + CzPhoneCallHistory.callLogViewList.size());

                break;

            case MSG_PROGRESS_QUERY_CALLLOG_do:
                loadCallLog();
                break;

            case MSG_PROGRESS_LOADING_COMPLETION:
                if (null != mProgressBar)
                    mProgressBar.dismiss();
                break;

            // Posted by clearEdit. Message.getData() returns an empty Bundle when none was set, so
            // a bare message with this value reads indicator 0 and isopen false and closes the
            // keypad. Any non-zero indicator clears the field instead.
            case 103:
                int indicator = msg.getData().getInt("indicator");
                if (indicator == 0) {
                    openOrCloseKeyboard(msg.getData().getBoolean("isopen"));
                } else {
                    setTitleText();
                }
                break;
            case MSG_DIAL_PHONE:
                callPhone();
                break;
            // The lookup needs more than 3 characters once dashes are removed. An empty or null
            // result leaves the previously shown name in place.
            case MSG_ID_SEARCH_LOCAL:
                String number = mTitleTextView.getText().toString().replaceAll("-", "");
                if (number.length() > 3) {
                    String local = CzLocalNameFinder.findLocalName(number, false, mContext);
                    if (local != null && !"".equals(local)) {
                        localName.setText(local);
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInit) {
            // Clears the stored missed-call marker and cancels the notification posted under this
            // id.
            CzUserConfig.setData(mContext, "JKey_missed_call", "");
            NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(861927);

            // Clearing the field first means an incoming callNumber replaces the old text instead
            // of joining it, and the cursor is placed after its last digit.
            setTitleText();
            if (callNumber != null && !"".equals(callNumber)) {
                CustomLog.i("vsdebug", "号码:" + callNumber);
                mTitleTextView.setText(callNumber);
                mTitleTextView.setSelection(callNumber.length());
                mContext.sendBroadcast(open_call_btn);
                callNumber = "";
            }
            ll_title_bar.setClickable(true);
            
            // The visible title bar means the field is empty, so the contact-match list is hidden.
            if(ll_title_bar.getVisibility() == View.VISIBLE){
                CustomLog.i(TAG,"title = " + ll_title_bar.getText().toString());
                mListView.setVisibility(View.GONE);
            }else{
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the saved state with "HomeExit" set to true.
        outState.putBoolean("HomeExit", true);
    }

    /**
     * Packs the arguments into a Bundle under message code 103 and posts it, so the keypad toggle
     * or field reset runs later on the Handler's thread rather than during this call.
     */
    public void clearEdit(boolean isOpen, int indicator) {
        Message message = mBaseHandler.obtainMessage() != null ? mBaseHandler.obtainMessage() : new Message();
        message.what = 103;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isopen", isOpen);
        bundle.putInt("indicator", indicator);
        message.setData(bundle);
        mBaseHandler.sendMessage(message);
    }

    @Override
    public void onDestroy() {
        // Assumes initView registered all three receivers; the platform throws
        // IllegalArgumentException when unregistering a receiver that was never registered.
        super.onDestroy();

        CONTACTIONFOLIST.clear();
        mActivityState = "invalid";

        if (inituserleadlReceiver != null) {
            mContext.unregisterReceiver(inituserleadlReceiver);
        }
        if (diaOrShowCallLogBr != null) {
            mContext.unregisterReceiver(diaOrShowCallLogBr);
        }

        if (actionNetChange != null) {
            mContext.unregisterReceiver(actionNetChange);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        CustomLog.i(TAG, "Fragment 退出");
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on every hide and every show, re-reading the stored ad config each time. Exceptions
     * from parsing or applying it are printed instead of being thrown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        try {
            initAd(CzUserConfig.getDataString(mContext, "jkey_dialpage_addata"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the navigation views declared in the base class. A tap on the number field reopens a
     * closed keypad, and isFastDoubleClick filters out rapid repeat taps.
     */
    @Override
    protected void initTitleNavBar(View view) {
        mTitleTextView = ((EditText) view.findViewById(R.id.sys_title_txt));

        mBtnNavLeft = ((RelativeLayout) view.findViewById(R.id.btn_nav_left));
        mBtnNavLeftTv = ((TextView) view.findViewById(R.id.btn_nav_left_tv));
        mBtnNavRight = ((RelativeLayout) view.findViewById(R.id.btn_nav_right));
        mBtnNavRightTv = ((TextView) view.findViewById(R.id.btn_nav_right_tv));
        mLeftLine = (ImageView) view.findViewById(R.id.title_line_left);
        mRightLine = (ImageView) view.findViewById(R.id.title_line_right);
        mRightImg = (ImageView) view.findViewById(R.id.btn_nav_right_img);
        mTitle = (LinearLayout) view.findViewById(R.id.title);

        mTitleTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CzUtil.isFastDoubleClick()) {
                    return;
                }
                if (!isopen) {
                    openOrCloseKeyboard(true);
                }
            }
        });

        mBtnNavRightTv.setBackgroundResource(R.drawable.rectangular_img);

    }


    /**
     * Has side effects. If the field shows the placeholder title, it clears the field and returns
     * "". Otherwise it hides mListView and returns the trimmed text, so callers must restore list
     * visibility afterwards.
     */
    private String getPhone() {
        String s = "";
        String phone = mTitleTextView.getText().toString();
        if (phone.equals(mResource.getString(R.string.title_dial))) {
            mTitleTextView.setText("");
        } else {
            mListView.setVisibility(View.GONE);
            s = phone.trim();

        }
        return s;
    }

    /**
     * Clearing the text fires the field's text watchers, which switch the screen back to call-log
     * mode; the broadcast also hides the call button.
     */
    private void setTitleText() {
        mTitleTextView.getText().clear();
        mTitleTextView.setText("");
        mContext.sendBroadcast(close_call_btn);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void hideDigitsIM() {
        mTitleTextView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // API 10 and below lack the show-on-focus setters, so TYPE_NULL is used there
                // instead.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    mTitleTextView.setInputType(InputType.TYPE_NULL);
                } else if (getActivity() != null) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // Keep the soft keyboard from showing on focus; the method name differs across API levels
                    try {
                        Class<EditText> cls = EditText.class;
                        Method setSoftInputShownOnFocus;
                        setSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                        setSoftInputShownOnFocus.setAccessible(true);
                        setSoftInputShownOnFocus.invoke(mTitleTextView, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Class<EditText> cls = EditText.class;
                        Method setShowSoftInputOnFocus;
                        setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                        setShowSoftInputOnFocus.setAccessible(true);
                        setShowSoftInputOnFocus.invoke(mTitleTextView, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return false;
            }
        });
        // Hides any soft keyboard that is already open for the field when setup runs.
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTitleTextView.getWindowToken(), 0);
    }

    private InputMethodManager imm;
    private PhoneNumberTextWatcher phoneTextWatcher = null;

    @Override
    public void onStop() {
        CustomLog.i("beifen", "stop");
        // Refreshes whichever lists have data before the fragment stops.
        if (callLogViewList.size() > 0) {
            mListAdapter.notifyDataSetChanged();
        }
        if (CONTACTIONFOLIST.size() > 0) {
            adapter.notifyDataSetChanged();
        }

        super.onStop();
    }

    /**
     * Watches the number field and switches the screen between call-log mode (empty field) and
     * search mode (digits typed).
     */
    class PhoneNumberTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

            // A non-empty field filters the contact adapter by the whole text, shows the call
            // button and hides the title bar.
            String string_s = s.toString();
            if (string_s.length() > 0) {
                CustomLog.i(TAG, string_s);
                adapter.getFilter().filter("" + string_s);
                bBar.isCallShow(true);
                searchInput = true;
                ll_title_bar.setVisibility(View.GONE);
            } else {
                bBar.isCallShow(false);
                searchInput = false;
                // Restores the 28 sp text size whenever the field becomes empty.
                mTitleTextView.setTextSize(28);
                ll_title_bar.setVisibility(View.VISIBLE);

            }

            // The location lookup starts at more than 7 characters for numbers beginning with "1"
            // and at more than 3 for numbers beginning with "0". Example: "13800138" (8) and
            // "0755" (4) trigger it, "075" does not, and other leading digits never do.
            if (string_s.length() > 1 && string_s.startsWith("1")) {
                if (string_s.length() > 7) {
                    mBaseHandler.sendEmptyMessage(MSG_ID_SEARCH_LOCAL);
                }
            } else if (string_s.length() > 3 && string_s.startsWith("0")) {
                mBaseHandler.sendEmptyMessage(MSG_ID_SEARCH_LOCAL);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            String callBackType;
            String string_s = s.toString();

            if (string_s.length() < 1) {
                callBackType = CzUserConfig.getDataString(mContext, CzUserConfig.JKEY_CALLBACK_TYPE,
                        DfineAction.CALL_DEFAULT_TYPE);

                if ("0".equals(callBackType)) {
                    DfineAction.RES.getString(R.string.manual_back);
                } else if ("1".equals(callBackType)) {
                    DfineAction.RES.getString(R.string.manual_direct);
                } else if ("2".equals(callBackType)) {

                } else if ("3".equals(callBackType)) {
                    DfineAction.RES.getString(R.string.call_dial_my);
                } else if ("4".equals(callBackType)) {
                    DfineAction.RES.getString(R.string.call_dial_safe);
                }

            }

        }

        /**
         * Switches screen mode. Text that is neither empty nor the placeholder brings up the
         * add-contact button and hides the nav-left button, the call log, the empty notice and the
         * keypad ad. Otherwise call-log mode returns, and the contact matches and location name
         * are cleared.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String string_s = s.toString();
            if (string_s.length() > 0 && !string_s.contains(mResource.getString(R.string.title_dial))) {
                mBtnNavRight.setVisibility(View.VISIBLE);
                showRightNavaBtn(R.drawable.add_contacts);
                mBtnNavRightTv.setText("");

                mBtnNavLeft.setVisibility(View.GONE);
                ll_title_bar.setVisibility(View.GONE);
                mTitle.setVisibility(View.VISIBLE);
                mParent.findViewById(R.id.title_top_v).setVisibility(View.GONE);
                calllog_listView.setVisibility(View.GONE);
                mParent.findViewById(R.id.no_calllog_info).setVisibility(View.GONE);
                mInputKeyboard.setDialAdShow(false);

            } else {
                mInputKeyboard.setDialAdShow(true);
                if (callLogViewList.size() < 1) {
                    mParent.findViewById(R.id.no_calllog_info).setVisibility(View.VISIBLE);
                }
                mBtnNavRightTv.setCompoundDrawables(null, null, null, null);
                mBtnNavLeft.setVisibility(View.VISIBLE);
                ll_title_bar.setVisibility(View.VISIBLE);
                mParent.findViewById(R.id.title_top_v).setVisibility(View.GONE);
                mTitle.setVisibility(View.GONE);
                calllog_listView.setVisibility(View.VISIBLE);
                CONTACTIONFOLIST.clear();
                adapter.notifyDataSetChanged();
                localName.setText("");

            }
        }

    }


    /**
     * True exactly when checkHasAccount finds an account.
     */
    protected boolean isLogin() {
        boolean retbool = true;
        if (!CzUtil.checkHasAccount(mContext)) {
            retbool = false;
        }
        return retbool;
    }


    /**
     * Dashes are removed and the number filtered, then numbers of 7 or fewer characters are
     * ignored without feedback. Example: "138-0013-8000" becomes 11 digits and proceeds. A failed
     * name lookup, such as an empty result, leaves uname empty, so the number itself is used as
     * the name.
     */
    public void callPhone() {
        String numStr = CzCallUtil.filterPhoneNumber(mTitleTextView.getText().toString().replaceAll("-", ""));
        if (numStr.length() > 7) {
            String uname = "";
            try {
                uname = CzCallUtil.selectPhoneToName(mContext, numStr).get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (CzUtil.checkPhone(numStr)) {
                if (TextUtils.isEmpty(uname)) {
                    uname = numStr;
                }
                CzCallUtil.callNumber(uname, numStr, CzLocalNameFinder.findLocalName(numStr, false, mContext),
                        mContext,null);
            } else {
                Toast.makeText(mContext, mResource.getString(R.string.dial_phone_error2), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }



    /**
     * Relies on init having created callSetDialog.
     */
    public void showDialogCallSetting() {
        MobclickAgent.onEvent(getActivity(), "Dail_callType_btn");
        callSetDialog.show();
    }

    /**
     * In search mode the right button shows the add-contact icon; the trimmed field text is passed
     * as the new contact's number.
     */
    @Override
    protected void HandleRightNavBtn() {
        super.HandleRightNavBtn();
        CzCallUtil.addContact(getActivity(), mTitleTextView.getText().toString().trim());

    }

    @Override
    public void onClick(View v) {
        // Closing the popup here hides it only for this view. JKEY_DIALPOP_SHOW is left unchanged,
        // so initAd shows the popup again on the next hide or show.
        switch (v.getId()) {
            case R.id.dial_close_img:
                dialPopll.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

}
