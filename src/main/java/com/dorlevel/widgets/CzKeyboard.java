/*
 * Builds a numeric dial pad view with an optional advertisement strip, and forwards each key press
 * to a host-supplied callback as an Android key code. The constructor first prepares a
 * ToneGenerator, then inflates the layout and attaches one click listener to all twelve buttons.
 * The host must then call setInputKeyBoard to supply the callback and the EditText the keys act
 * on. Digit and delete presses report a key code and queue a short tone on a shared thread pool,
 * while the hide button pastes clipboard text into the field. The ad strip is bound by setDialAd
 * and shown or hidden by setDialAdShow, which also honours a stored dismissal flag.
 */
package com.dorlevel.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlevel.common.CustomLog;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.GlobalFuntion;
import com.dorlevel.dataprovider.GlobalVariables;
import com.dorlevel.item.CzAdConfigItem;
import com.dorlevel.util.CzAdManager;
import com.dorlevel.util.CzUtil;
import com.quadalor.R;

@SuppressLint("NewApi")
public class CzKeyboard extends LinearLayout {
    /**
     * Views of the ad strip, bound to the item passed to setDialAd.
     */
    private ImageView dialAdIcon;
    private TextView  dialAdTv;
    private RelativeLayout dialAdLayout;
    /**
     * Last item given to setDialAd; setDialAdShow reads its show flag, and a null item keeps the
     * strip hidden.
     */
    private CzAdConfigItem dialAdItem;
    /**
     * Receives an Android KeyEvent key code for each digit or delete press; this class ignores the
     * returned int.
     */
    public interface InputBack {
        public int getInput(int i);
    }

    private AudioManager audioManager;
    private ToneGenerator mToneGenerator;
    /**
     * Guards the null check and creation of mToneGenerator in initTonePlayer.
     */
    private Object mToneGeneratorLock = new Object();
    private Context mContext;
    private InputBack inputBack;
    private EditText edtv;
    /**
     * Counts delete taps for the lifetime of the view, so the hint toast fires only on the third
     * tap.
     */
    private int scannelNumber = 0;

    public CzKeyboard(Context context) {
        super(context);
        mContext = context;
        // The tone player is set up before the layout is inflated; either constructor leaves the
        // view ready except for setInputKeyBoard.
        initTonePlayer();
        init();
    }

    public CzKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initTonePlayer();
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.cz_input_keyboard,
                this, true);
        dialAdLayout = (RelativeLayout) findViewById(R.id.dial_ad_ly);
        dialAdIcon = (ImageView) findViewById(R.id.dial_ad_icon);
        dialAdTv = (TextView) findViewById(R.id.dial_ad_tv);
        findViewById(R.id.DigitOneButton).setOnClickListener(keyboardListener);
        findViewById(R.id.DigitTwoButton).setOnClickListener(keyboardListener);
        findViewById(R.id.DigitThreeButton).setOnClickListener(
                keyboardListener);
        findViewById(R.id.DigitFourButton).setOnClickListener(keyboardListener);
        findViewById(R.id.DigitFiveButton).setOnClickListener(keyboardListener);
        findViewById(R.id.DigitSixButton).setOnClickListener(keyboardListener);
        findViewById(R.id.DigitSevenButton).setOnClickListener(
                keyboardListener);
        findViewById(R.id.DigitEightButton)
                .setOnClickListener(keyboardListener);
        findViewById(R.id.DigitNineButton).setOnClickListener(keyboardListener);
        findViewById(R.id.DigitZeroButton).setOnClickListener(keyboardListener);
        findViewById(R.id.DigitHideButton).setOnClickListener(keyboardListener);
        findViewById(R.id.DigitDeleteButton).setOnClickListener(
                keyboardListener);
        // Returning false leaves the long press unconsumed, so the framework may still deliver a
        // click on release, which sends a delete and bumps the tap counter after the field is
        // cleared.
        findViewById(R.id.DigitDeleteButton).setOnLongClickListener(
                new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        edtv.setText("");
                        return false;
                    }
                });
    }

    /**
     * Binds an ad item's image, name and click action to the strip. This method can hide the strip
     * but never shows it; making it visible needs a later setDialAdShow(true).
     */
    public void setDialAd(CzAdConfigItem configItem) {
        this.dialAdItem = configItem;
        if (configItem == null) {
            this.setDialAdShow(false);
        } else{
            try {
                // A false show flag hides the strip, yet the image, text and click handler below
                // are still bound.
                if (!configItem.getIsShow()) {
                    this.setDialAdShow(false);
                } 
            } catch (Exception e) {
                e.printStackTrace();
            }
            CzAdManager.getInstance().initImageView(mContext, dialAdIcon,
                     configItem.img);
            dialAdTv.setText(configItem.name);
            setAdClickJump(mContext, dialAdLayout, configItem);
        }
    }
    
    /**
     * The click records JKEY_ADDATA_KEYAD_SHOW as false before jumping to the ad, so later
     * setDialAdShow(true) calls keep the strip hidden.
     */
    public void setAdClickJump(final  Context ctx, final View view, final CzAdConfigItem adItem) {
        if (adItem != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CzUserConfig.setData(mContext, "JKEY_ADDATA_KEYAD_SHOW", false);
                    CzAdManager.getInstance().adTojump(adItem, mContext);
                    view.setVisibility(View.GONE);
                }
            });
        }
    }
    
    /**
     * The strip becomes visible only when all of these hold: isEnable is true, an item was set,
     * its show flag is true, and the stored flag (default true) has not been cleared by an ad
     * click.
     */
    public void setDialAdShow(boolean isEnable) {
        boolean isShow = CzUserConfig.getDataBoolean(mContext,
                "JKEY_ADDATA_KEYAD_SHOW", true);
        boolean adIsShow = false;
        if (dialAdItem != null) {
            adIsShow = (dialAdItem.getIsShow() && isShow) ? true : false;
        } 
        if (isEnable && adIsShow) {
            dialAdLayout.setVisibility(View.VISIBLE);
        } else{
            dialAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before any key is tapped, since the key listeners use both inputBack and edtv
     * without null checks.
     */
    public void setInputKeyBoard(InputBack inputBack, EditText edtv) {
        this.inputBack = inputBack;
        this.edtv = edtv;
    }

    /**
     * One listener serves all buttons and dispatches on the view id.
     */
    private android.view.View.OnClickListener keyboardListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String content = "";
            switch (v.getId()) {
            case R.id.DigitOneButton:
                inputBack.getInput(KeyEvent.KEYCODE_1);
                playTone(1);
                break;
            case R.id.DigitTwoButton:
                inputBack.getInput(KeyEvent.KEYCODE_2);
                playTone(2);
                break;
            case R.id.DigitThreeButton:
                inputBack.getInput(KeyEvent.KEYCODE_3);
                playTone(3);
                break;
            case R.id.DigitFourButton:
                inputBack.getInput(KeyEvent.KEYCODE_4);
                playTone(4);
                break;
            case R.id.DigitFiveButton:
                inputBack.getInput(KeyEvent.KEYCODE_5);
                playTone(5);
                break;
            case R.id.DigitSixButton:
                inputBack.getInput(KeyEvent.KEYCODE_6);
                playTone(6);
                break;
            case R.id.DigitSevenButton:
                inputBack.getInput(KeyEvent.KEYCODE_7);
                playTone(7);
                break;
            case R.id.DigitEightButton:
                inputBack.getInput(KeyEvent.KEYCODE_8);
                playTone(8);
                break;
            case R.id.DigitNineButton:
                inputBack.getInput(KeyEvent.KEYCODE_9);
                playTone(9);
                break;
            case R.id.DigitZeroButton:
                inputBack.getInput(KeyEvent.KEYCODE_0);
                // Zero passes 12 rather than 0, because ThreadPlayTone drops any value that is not
                // above 0.
                playTone(12);
                break;
            case R.id.DigitHideButton:
                // The hide button acts as paste, guarded against rapid repeat taps. The field is
                // cleared first, so a failed or empty paste leaves it empty.
                if (!CzUtil.isFastDoubleClick()) {
                    edtv.setText("");
                    try {
                        ClipboardManager clip = (ClipboardManager) mContext
                                .getSystemService(Service.CLIPBOARD_SERVICE);
                        if (GlobalVariables.SDK_VERSON > Build.VERSION_CODES.HONEYCOMB) {
                            if (clip.getText() != null) {
                                content = clip.getText().toString().trim();
                            } else {
                                content = "";
                            }
                        } else {
                            if (clip.getText() != null) {
                                content = clip.getText().toString().trim();
                            } else {
                                content = "";
                            }
                        }
                        // Clipboard text starting with this fixed prefix is logged and then
                        // treated as empty, which produces the "nothing to paste" toast.
                        if(content.toString().startsWith("intent:#Intent;S.K_1171477665")){
                            CustomLog.i("beifen", content.toString());
                            content ="";
                        }
                        if (!TextUtils.isEmpty(content)) {
                            // An extra "1" is appended and the cursor is placed after it, so a
                            // delete handled at the cursor would remove just that character. For
                            // example, a clipboard of 12345 sets the text to 123451 with the
                            // cursor at 6, then a delete key code goes through inputBack.
                            edtv.setText(content + "1");
                            edtv.setSelection(content.length() + 1);// 将光标移至文字末尾
                            inputBack.getInput(KeyEvent.KEYCODE_DEL);
                        } else {
                            Toast.makeText(
                                    mContext,
                                    mContext.getResources().getString(
                                            R.string.key_paste_promt1),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any failure while reading the clipboard or setting the text shows the
                        // second paste prompt instead of the first.
                        e.printStackTrace();
                        Toast.makeText(
                                mContext,
                                mContext.getResources().getString(
                                        R.string.key_paste_promt2),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.DigitDeleteButton:
                // Every tap increments the counter, and only the value 3 shows the long-press
                // hint, so the hint appears once.
                scannelNumber++;
                if (scannelNumber == 3) {
                    Toast.makeText(mContext, "长按可以清空全部号码", Toast.LENGTH_LONG)
                            .show();
                }
                inputBack.getInput(KeyEvent.KEYCODE_DEL);
                playTone(15);
                break;
            }
        }
    };

    /**
     * Plays a tone only when the stored keypad-tone setting, which defaults to true, is on.
     * Playback runs on the shared pool so the click handler does not block.
     */
    private void playTone(int tone) {
        boolean enable = CzUserConfig.getDataBoolean(mContext,
                CzUserConfig.JKEY_SETTING_KEYPAD_TONE, true);
        if (enable) {
            GlobalFuntion.fixedThreadPool.execute(new ThreadPlayTone(tone));
        }
    }

    /**
     * Plays one short tone on a pool thread using the shared AudioManager and mToneGenerator
     * fields.
     */
    class ThreadPlayTone implements Runnable {
        int tone = -1;

        public ThreadPlayTone(int tone) {
            this.tone = tone;
        }

        @Override
        public void run() {
            // Values of 0 or less are skipped entirely.
            if (tone > 0) {
                // The AudioManager is fetched lazily on first use and then reused by later runs.
                if (null == audioManager) {
                    audioManager = (AudioManager) mContext
                            .getSystemService(Service.AUDIO_SERVICE);
                }
                int ringerMode = audioManager.getRingerMode();
                // Only the normal ringer mode lets a tone through; vibrate and silent suppress it.
                // A null generator means creation failed, so the tone is skipped.
                if (ringerMode != AudioManager.RINGER_MODE_VIBRATE
                        && ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    if (mToneGenerator != null) {
                        mToneGenerator.startTone(tone, 100);
                    }
                }
            }
        }
    }

    /**
     * Creates the ToneGenerator once, at volume 60 of the 0 to 100 range on the music stream. The
     * value read from Settings.System is not used.
     */
    private void initTonePlayer() {
        Settings.System.getInt(
                mContext.getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1);
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                try {
                    mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
                    if (mContext != null) {
                        // 让音量键调节媒体音量
                        ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
                    }
                } catch (RuntimeException e) {
                    // Leaving the generator null when creation throws keeps later playTone calls
                    // silent instead of failing.
                    mToneGenerator = null;
                }
            }
        }
    }

}
