/*
 * Signals with the camera torch: typed text is flashed as Morse code, and a separate button keeps
 * the torch lit while it is touched. onCreate applies stored theme colours. It wires the send
 * button to hide the keyboard and call executePattern, and the hold button to switch the torch on
 * ACTION_DOWN and off on ACTION_UP. executePattern converts each character through MorseEncoder
 * and queues one task per symbol on a single-thread executor, so the flashes play in order without
 * blocking the UI. onDestroy shuts that executor down.
 */
package com.syrezo.opk.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.syrezo.opk.tasker.utils.MorseEncoder;
import com.syrezo.opk.tasker.utils.PreferencesManger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MorseActivity extends BaseActivity {


    private Button btn_send_morse;
    private EditText morse_text;

    private ImageView send_morse_now;
    private Camera camera;
    private boolean hasFlash;
    Camera.Parameters params;
    private PreferencesManger preferencesManger;
    private LinearLayout root;
    // Flashes one after another off the UI thread, so the screen stays responsive while they sleep
    private final ExecutorService flasher = Executors.newSingleThreadExecutor();

    /**
     * Returns as soon as every task is queued, and playback continues in the background. Text is
     * lowercased before lookup, and characters for which MorseEncoder returns null are skipped
     * without any pause. For example, a pattern {0, 1} queues a 150 ms on/150 ms off task followed
     * by a 300 ms on/300 ms off task. The only gap between letters is each symbol's off time.
     */
    public void executePattern(String inputText) {
        final CameraManager cameraManager = (CameraManager) getSystemService( Context.CAMERA_SERVICE);

        final char[] morseChars = inputText.toLowerCase().toCharArray();
        for (char c : morseChars) {
            int[] letterPattern = MorseEncoder.getLetterPattern(String.valueOf(c));
            if (letterPattern != null) {
                for (int symbol : letterPattern) {
                    // 0 is a short flash, anything else a long one
                    if (symbol == 0) {
                        flasher.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The first camera id is used. Any failure, such as an empty
                                    // id list or a camera access error, is swallowed, and that
                                    // symbol is skipped.
                                    String camID = cameraManager.getCameraIdList()[0];
                                    cameraManager.setTorchMode(camID, true);
                                    // Sleeping blocks only the executor thread, and it is what
                                    // spaces consecutive symbols, because the next task starts
                                    // only after this one returns.
                                    Thread.sleep(150);
                                    cameraManager.setTorchMode(camID, false);
                                    Thread.sleep(150);
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else {
                        flasher.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String camID = cameraManager.getCameraIdList()[0];
                                    cameraManager.setTorchMode(camID, true);
                                    Thread.sleep(300);
                                    cameraManager.setTorchMode(camID, false);
                                    Thread.sleep(300);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morse);
        preferencesManger = new PreferencesManger(this);
        root = findViewById(R.id.root);
        root.setBackgroundColor(Color.parseColor(preferencesManger.getModule_content_background()));

        btn_send_morse = findViewById(R.id.btn_send_morse);
        morse_text = findViewById(R.id.morse_text);

        send_morse_now = findViewById(R.id.send_morse_now);
        // customising tool bar color
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(preferencesManger.getAppbar_background())));
        TextView title = findViewById(R.id.title);
        title.setTextColor(Color.parseColor(preferencesManger.getAppbar_foreground()));

        btn_send_morse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
                String morse = morse_text.getText().toString();
                // Pressing send again while a message plays appends another full queue, which
                // starts after the current one.
                executePattern(morse);
            }
        });
        // Returning true consumes the whole gesture, so the ACTION_UP that turns the torch off is
        // delivered to this listener.
        send_morse_now.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        CameraManager cameraManager = (CameraManager) getSystemService( Context.CAMERA_SERVICE);
                        String camID = cameraManager.getCameraIdList()[0];
                        cameraManager.setTorchMode(camID, true);
                    } catch (Exception e) {
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    try {
                        CameraManager cameraManager = (CameraManager) getSystemService( Context.CAMERA_SERVICE);
                        String camID = cameraManager.getCameraIdList()[0];
                        cameraManager.setTorchMode(camID, false);
                    } catch (Exception e) {
                    }
                }
                return true;
            }
        });
        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Releases the camera if one is held and clears the field, so the release happens at most
        // once per acquisition.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flasher.shutdown(); // the flashes already queued still run, then the thread ends
    }

    public void onBack(View v) {
        onBackPressed();
    }
}
