/*
 * Shows the AirPlay receiver settings and saves each change as soon as the user makes it. onCreate
 * creates a Settings object and then calls init, which binds a text field, three switches and
 * three single-choice dialogs. Each control starts from the static Settings fields and writes back
 * through the instance setters. Switches store "1" or "0", and the dialogs store the rotation text
 * or an index code. Pressing back stops AirplayerService, posts a device-name broadcast for one
 * second later, and finishes the activity.
 */
package com.lanrario.mirror.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.lanrario.mirror.R;
import com.lanrario.mirror.application.Settings;
import com.lanrario.mirror.services.AirplayerService;

public class SettingActivity extends Activity {
    /**
     * Tag used by every Log.d call in this class, so this screen's logging can be filtered as one
     * stream.
     */
    private final String TAG = "SettingActivity";

    private EditText mEditTextDevName;
    private Switch mSwitchCodec;
    private Switch mSwitchMirrorOnly;
    private Switch mSwitchAirplayAutoStart;
    private Button mButtonAirplayMirrorRotation;
    private TextView mTextViewAirplayMirrorRotation;
    private Button mButtonAirplayScreenResolution;
    private TextView mTextViewAirplayScreenResolution;
    private Button mButtonAirplayVideoPlayer;
    private TextView mTextViewAirplayVideoPlayer;

    private Settings settings;

    /**
     * Index each dialog preselects. It starts at 0, so a stored value that matches no item
     * preselects the first entry. A pick updates it, so reopening the dialog shows the last
     * choice.
     */
    private int mCheckedItemMirrorRotation = 0;
    private int mCheckedItemScreenResolution = 0;
    private int mCheckedItemAirplayVideoPlayer = 0;

    /**
     * Holds the player label during setup, but a dialog pick reuses it to hold the code "0" to "3"
     * before saving. mResolution below is reused the same way.
     */
    private String mVideoPlayer = "";
    /**
     * The order of these four labels in the dialog defines the stored code: auto is "0", ijk is
     * "1", android is "2" and ijkexo is "3".
     */
    private String mAutoPlayer = "auto";//自动选择
    private String mIjkPlayer = "ijk player";
    private String mAndroidPlayer = "android player";
    private String mIjkexoPlayer = "ijkexo player";

    private String mResolution = "";
    private String m1920X1080 = "1920 X 1080";
    private String m1280X960 = "1280 X 960";
    private String m1152X810 = "1152 X 810";

    /**
     * These flags are read only once, when the matching switch's initial state is set.
     */
    private boolean mCodecChecked = false;
    private boolean mMirrorOnlyChecked = false;
    private boolean mAirplayAutoStartChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before init, because initView looks the controls up in this
        // layout. Settings must exist before any listener can call its setters.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        settings = new Settings(this);
        init();
    }

    private void init() {
        // Must run first, because every set* method below dereferences the view fields it fills.
        initView();
        setButtonDevName();
        setSwitchCodec();
        setSwitchMirrorOnly();
        setSwitchAirplayAutoStart();
        setAirplayMirrorRotation();
        setAirplayScreenResolution();
        setAirplayDefaultVideoPlayer();
    }

    private void initView() {
        mEditTextDevName = findViewById(R.id.editview_dev_name);
        mSwitchCodec = findViewById(R.id.switch_codec);
        mSwitchMirrorOnly = findViewById(R.id.switch_mirror_only);
        mSwitchAirplayAutoStart = findViewById(R.id.switch_airplay_auto_start);

        mButtonAirplayMirrorRotation = findViewById(R.id.button_airplay_mirror_rotation);
        mTextViewAirplayMirrorRotation = findViewById(R.id.text_airplay_mirror_rotation);
        mButtonAirplayScreenResolution = findViewById(R.id.button_airplay_screen_resolution);
        mTextViewAirplayScreenResolution = findViewById(R.id.text_airplay_screen_resolution);
        mButtonAirplayVideoPlayer = findViewById(R.id.button_airplay_default_video_player);
        mTextViewAirplayVideoPlayer = findViewById(R.id.text_airplay_default_video_player);
    }

    /**
     * Sets the stored name before adding the watcher, so the initial setText does not fire a save.
     */
    private void setButtonDevName() {
        //set device name
        mEditTextDevName.setText(Settings.airplay_device_name);
        mEditTextDevName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each callback removes the watcher and re-adds it at the end, so the watcher is
                // not registered while its own work runs.
                mEditTextDevName.removeTextChangedListener(this);
                Log.d(TAG, "beforeTextChanged: =====>" + s.toString());
                mEditTextDevName.addTextChangedListener(this);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mEditTextDevName.removeTextChangedListener(this);
                Log.d(TAG, "onTextChanged: =====>" + s.toString());
                mEditTextDevName.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {
                mEditTextDevName.removeTextChangedListener(this);
                // Saves the whole current text on every edit, including an empty string when the
                // field is cleared.
                settings.set_airplay_device_name(s.toString());
                Log.d(TAG, "afterTextChanged: =====>" + s.toString());
                mEditTextDevName.addTextChangedListener(this);
            }
        });
    }

    private void setSwitchCodec() {
        //set Is soft decoding enabled?
        if (Settings.airplay_softdecoder_enable.equals("0")) {
            mCodecChecked = false;
        } else {
            mCodecChecked = true;
        }
        mSwitchCodec.setChecked(mCodecChecked);
        // A click listener rather than a change listener, so the setChecked call above saves
        // nothing. isChecked already reflects the toggle when onClick runs.
        mSwitchCodec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSwitchCodec.isChecked()) {
                    settings.set_airplay_softdecoder_enable("1");
                } else {
                    settings.set_airplay_softdecoder_enable("0");
                }
            }
        });
    }

    private void setSwitchMirrorOnly() {
        //set Is mirror only?
        if (Settings.airplay_mirror_only.equals("0")) {
            mMirrorOnlyChecked = false;
        } else {
            mMirrorOnlyChecked = true;
        }
        mSwitchMirrorOnly.setChecked(mMirrorOnlyChecked);
        mSwitchMirrorOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSwitchMirrorOnly.isChecked()) {
                    settings.set_airplay_mirror_only("1");
                } else {
                    settings.set_airplay_mirror_only("0");
                }
            }
        });
    }

    private void setSwitchAirplayAutoStart() {
        //set Airplay Auto Start
        if (Settings.airplay_boot_auto_start_enable.equals("0")) {
            mAirplayAutoStartChecked = false;
        } else {
            mAirplayAutoStartChecked = true;
        }
        mSwitchAirplayAutoStart.setChecked(mAirplayAutoStartChecked);
        mSwitchAirplayAutoStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSwitchAirplayAutoStart.isChecked()) {
                    settings.set_airplay_boot_auto_start_enable("1");
                } else {
                    settings.set_airplay_boot_auto_start_enable("0");
                }
            }
        });
    }

    private void setAirplayMirrorRotation() {
        //Mirror Rotation
        mTextViewAirplayMirrorRotation.setText(Settings.airplay_mirror_rotation);
        // These strings are both the labels shown and the values stored. For example, a stored
        // "180" matches index 2. A value with no match keeps index 0, while the text view still
        // shows the raw stored value.
        final String[] items = {"0", "90", "180", "270"};
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(Settings.airplay_mirror_rotation)) {
                mCheckedItemMirrorRotation = i;
                break;
            }
        }
        Log.d(TAG, "mCheckedItemMirrorRotation====> " + mCheckedItemMirrorRotation);
        mButtonAirplayMirrorRotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                // which is the tapped position. The adapter returns the same string from items,
                // for example which 3 gives "270", and that string is saved as is.
                builder.setSingleChoiceItems(items, mCheckedItemMirrorRotation, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog ad = (AlertDialog) dialog;
                        Object arguments = ad.getListView().getAdapter().getItem(which);
                        dialog.dismiss();
                        settings.set_airplay_mirror_rotation((String) arguments);
                        mTextViewAirplayMirrorRotation.setText((String) arguments);
                        // Recorded after saving, so the next dialog opens on this choice.
                        mCheckedItemMirrorRotation = which;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    private void setAirplayScreenResolution() {
        //Screen Resolution
        if (Settings.airplay_screen_resolution.equals("0")) {
            mResolution = m1920X1080;
        } else if (Settings.airplay_screen_resolution.equals("1")) {
            mResolution = m1280X960;
        } else if (Settings.airplay_screen_resolution.equals("2")) {
            mResolution = m1152X810;
        }
        mTextViewAirplayScreenResolution.setText(mResolution);
        // Matched by string content against the label fields, so these literals must stay
        // identical to m1920X1080, m1280X960 and m1152X810.
        final String[] items = {"1920 X 1080",
                "1280 X 960",
                "1152 X 810"};
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(mResolution)) {
                mCheckedItemScreenResolution = i;
                break;
            }
        }
        Log.d(TAG, "mCheckedItemScreenResolution====> " + mCheckedItemScreenResolution);
        mButtonAirplayScreenResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setSingleChoiceItems(items, mCheckedItemScreenResolution, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog ad = (AlertDialog) dialog;
                        Object arguments = ad.getListView().getAdapter().getItem(which);
                        dialog.dismiss();
                        // Turns the position back into the stored code. For example, tapping the
                        // second row gives which 1, so "1" is saved while the text view shows
                        // "1280 X 960".
                        if (which == 0) {
                            mResolution = "0";
                        } else if (which == 1) {
                            mResolution = "1";
                        } else if (which == 2) {
                            mResolution = "2";
                        }
                        settings.set_airplay_screen_resolution(mResolution);
                        mTextViewAirplayScreenResolution.setText((String) arguments);
                        mCheckedItemScreenResolution = which;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    private void setAirplayDefaultVideoPlayer() {
        //Default video Play
        if (Settings.airplay_default_video_player.equals("0")) {
            mVideoPlayer = mAutoPlayer;
        } else if (Settings.airplay_default_video_player.equals("1")) {
            mVideoPlayer = mIjkPlayer;
        } else if (Settings.airplay_default_video_player.equals("2")) {
            mVideoPlayer = mAndroidPlayer;
        } else if (Settings.airplay_default_video_player.equals("3")) {
            mVideoPlayer = mIjkexoPlayer;
        }
        mTextViewAirplayVideoPlayer.setText(mVideoPlayer);
        // Built from the label fields in code order, so the position found below equals the stored
        // code.
        final String[] items = {mAutoPlayer,
                mIjkPlayer,
                mAndroidPlayer,
                mIjkexoPlayer};
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(mVideoPlayer)) {
                mCheckedItemAirplayVideoPlayer = i;
                break;
            }
        }
        Log.d(TAG, "mCheckedItemAirplayVideoPlayer====>" + mCheckedItemAirplayVideoPlayer);
        mButtonAirplayVideoPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setSingleChoiceItems(items, mCheckedItemAirplayVideoPlayer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog ad = (AlertDialog) dialog;
                        Object arguments = ad.getListView().getAdapter().getItem(which);
                        dialog.dismiss();
                        // The position is the code, for example which 2 saves "2" and shows
                        // "android player".
                        if (which == 0) {
                            mVideoPlayer = "0";
                        } else if (which == 1) {
                            mVideoPlayer = "1";
                        } else if (which == 2) {
                            mVideoPlayer = "2";
                        } else if (which == 3) {
                            mVideoPlayer = "3";
                        }
                        settings.set_airplay_default_video_player(mVideoPlayer);
                        mTextViewAirplayVideoPlayer.setText((String) arguments);
                        mCheckedItemAirplayVideoPlayer = which;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reacts only to the first back event, not to repeats from a held key. Returning false
        // leaves every key event, back included, unconsumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Log.d(TAG, "onKeyDown: back====> ");
            //销毁服务
            stopService(new Intent(SettingActivity.this, AirplayerService.class));
            //延时发送设备名广播
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SettingActivity.this.sendBroadcast(new Intent("action_dog_set_device_name"));
                }
            }, 1000);
            finish();
            return false;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Only logs, then hands off to the framework's teardown.
        Log.d(TAG, "onDestroy SettingActivity=====>: ");
        super.onDestroy();
    }
}
