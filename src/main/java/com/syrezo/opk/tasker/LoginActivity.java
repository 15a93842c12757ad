/*
 * Signs the user in with email and password, either online against the server or offline against
 * stored credentials, and then opens MainActivity. onCreate routes the password field's done
 * action and the sign-in button to attemptLogin. It also hides the footer while the keyboard is
 * up, shows a previously downloaded logo, and shows any "error" extra in a dialog. attemptLogin
 * validates the fields and then goes either through checkPermission to userLoginTask or to a
 * comparison with preferences. On code 200, userLoginTask stores the token, profile, admin and
 * demo flags, title, icon and colours, fetches the logo when storage access allows, and calls
 * goToHome, which records the checkbox and finishes this screen.
 */
package com.syrezo.opk.tasker;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.syrezo.opk.tasker.utils.AppConfig;
import com.syrezo.opk.tasker.utils.PreferencesManger;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class LoginActivity extends AppCompatActivity {

    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;
    private PreferencesManger preferencesManger;
    private TextView tvPoweredBy ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mEmailView = findViewById(R.id.email);
        // Nammu must be initialised before the askForPermission calls in checkPermission and
        // userLoginTask.
        Nammu.init(this);
        tvPoweredBy = findViewById(R.id.tv_powered_by);
        // Layout Listener
        final View root = findViewById(R.id.root);
        // Runs on every layout pass. The visible frame shrinks when the soft keyboard opens, so
        // screen height minus r.bottom approximates the keyboard height. For example, with height
        // 2000 and r.bottom 1200, 800 > 300 (15%) and the footer hides; with r.bottom 1950, 50 <
        // 300 and it shows.
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);
            int screenHeight = root.getRootView().getHeight();
            double keypadHeight = screenHeight - r.bottom;

            if(keypadHeight > (screenHeight * 0.15)){
                tvPoweredBy.setVisibility(View.GONE);
            }else{
                tvPoweredBy.setVisibility(View.VISIBLE);
            }
        });

        mPasswordView = findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                // IME_NULL covers the Enter key of a hardware keyboard as well as the soft
                // keyboard's Done action.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        AppCompatButton email_sign_in_button = findViewById(R.id.email_sign_in_button);
        email_sign_in_button.setOnClickListener(v -> attemptLogin());

        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);
        preferencesManger = new PreferencesManger(this);
        ImageView logo = findViewById(R.id.logo);
        // Same file name that userLoginTask passes to AppConfig.imageDownload, so a logo saved at
        // an earlier login is shown here.
        File imgFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + this.getString(R.string.logo_compagnie_tasker));
        if (imgFile.exists() && preferencesManger.getICON().length() > 0) {
            // Invalidating the cache entry and loading with NO_CACHE makes a re-downloaded file
            // replace the old image instead of reusing a cached bitmap.
            Picasso.with(this).invalidate(imgFile);
            Picasso.with(this)
                    .load(imgFile)
                    .memoryPolicy(MemoryPolicy.NO_CACHE).fit().error(R.mipmap.taskflow).centerCrop()
                    .into(logo);
        }
        if(getIntent().hasExtra("error")){
            BaseActivity.showDialog(getIntent().getStringExtra("error"), LoginActivity.this);
        }
    }

    private void attemptLogin() {
        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // An empty password is not flagged here; only a non-empty one that fails isPasswordValid
        // would be.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // The email is checked second, so when both fields fail, focus goes to the email field.
        // Its only rule is containing an '@' (see isEmailValid).
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!isEmailValid(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // focusView is non-null here because every branch that sets cancel also sets
            // focusView.
            focusView.requestFocus();
        } else {

            // Online, the keyboard is hidden before the permission request or the network call.
            // Offline, the input is matched against the email and password stored by the last
            // successful login.
            if (AppConfig.isconnected(this)) {

                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(mLoginFormView.getWindowToken(), 0);
                }
                checkPermission(email, password);

            } else {
                // Offline: accept the last stored credentials
                if (preferencesManger.getEmail().equals(email) && preferencesManger.isPASSWORD(password))
                goToHome();
                else
                    AppConfig.setSnackBar(findViewById(R.id.root), getResources().getString(R.string.check_network));
            }
        }
    }

    private void checkPermission(String email, String password) {
        // Only READ_PHONE_STATE gates the login. If it is already granted, the login proceeds
        // whatever the storage permissions are; otherwise all three are requested and the login
        // runs only from permissionGranted.
        if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            userLoginTask(email, password);
        } else {
            Nammu.askForPermission(LoginActivity.this, new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    userLoginTask(email, password);
                }

                @Override
                public void permissionRefused() {
                    AppConfig.setSnackBar(findViewById(R.id.root), getResources().getString(R.string.security));
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding the results is what lets Nammu invoke the PermissionCallback passed to
        // askForPermission.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private boolean isEmailValid(String email) {
        // Accepts any string containing '@', e.g. "a@".
        return email.contains("@");
    }

    private boolean isPasswordValid(String password) {

        return true;
    }

    private void showProgress(final boolean show) {

        // Below HONEYCOMB_MR2 the view is toggled without animation. On newer versions, the end
        // listener re-applies the final visibility once the alpha fade completes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);

        }
    }

    public void userLoginTask(final String email, final String password) {
        showProgress(true);
        // The device id is generated once, saved, and reused on later logins, so the server sees
        // the same value each time.
        String deviceId = "";
        if (preferencesManger.getDeviceId().isEmpty()) {
            deviceId = AppConfig.getDeviceId_2();
            preferencesManger.setDeviceId(deviceId);
        } else {
            deviceId = preferencesManger.getDeviceId();
        }

        // Storage permission state is captured before the request is sent, and the response
        // handler uses these values to decide between downloading the logo directly and asking
        // first.
        int permissionRead = ContextCompat.checkSelfPermission(this,
                BaseActivity.PERMISSIONS_STORAGE[0] );
        int permissionWrite = ContextCompat.checkSelfPermission(this,
                BaseActivity.PERMISSIONS_STORAGE[1] );

        AndroidNetworking.post(getString(R.string.baseurl) + getString(R.string.auth))
                .addBodyParameter("email", email)
                .addBodyParameter("password", password)
                .addBodyParameter("platform_id", "Android")
                .addBodyParameter("device_id", deviceId)
                .addBodyParameter("device_token", "111111111111")
                .setTag("auth")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        showProgress(false);
                        // optInt yields 0 when "code" is missing; the getInt below throws instead.
                        Log.e("Login", "code " + response.optInt("code"));

                        try {
                            // A JSONException anywhere in this block goes to the catch at the end.
                            // The progress view is already hidden, no message is shown, and the
                            // user stays on this screen.
                            if (response.getInt("code") == 200) {
                                String token = response.getString("token");
                                // A 200 reply with a null user shows the server message instead of
                                // logging in.
                                if (!response.isNull("user")) {
                                    JSONObject user = response.getJSONObject("user");

                                    preferencesManger.addAuth(token, user.getString("name"), user
                                            .getString("email"), user.getInt("id"), password, user.getString("image"));
                                    // Only the first app_layouts entry is used. If the array is
                                    // empty or a field is missing, addAuth has already stored the
                                    // credentials, but goToHome is not reached.
                                    JSONObject app_layouts = response.getJSONArray("app_layouts").getJSONObject(0);
                                    preferencesManger.addicon(app_layouts.getString("icon_url"));
                                    preferencesManger.addTitle(app_layouts.getString("title"));
                                    preferencesManger.setIsAdmin(response.getBoolean("is_admin"));
                                    preferencesManger.setIsDemo(response.getBoolean("is_demo"));
                                    preferencesManger.addColors(app_layouts.getString("menu_header_background_color"),
                                            app_layouts.getString("menu_header_foreground_color"),
                                            app_layouts.getString("menu_content_background_color"),
                                            app_layouts.getString("menu_content_foreground_color"),
                                            app_layouts.getString("appbar_background_color"),
                                            app_layouts.getString("appbar_foreground_color"),
                                            app_layouts.getString("module_header_background_color"),
                                            app_layouts.getString("module_header_foreground_color"),
                                            app_layouts.getString("module_content_background_color"),
                                            app_layouts.getString("module_content_foreground_color"));
                                    // check storage permissions before downloading the logo
                                    if (permissionRead ==PackageManager.PERMISSION_GRANTED && permissionWrite == PackageManager.PERMISSION_GRANTED) {
                                        // Both storage permissions were granted when the request
                                        // was sent, so the logo is fetched right away.
                                        AppConfig.imageDownload(LoginActivity.this, app_layouts.getString("icon_url"), getString(R.string.logo_compagnie_tasker));
                                    } else {
                                        // The request is asynchronous and goToHome runs
                                        // immediately after it, so the download may start after
                                        // this activity has finished. On refusal, no logo is
                                        // fetched.
                                        Nammu.askForPermission(LoginActivity.this, BaseActivity.PERMISSIONS_STORAGE, new PermissionCallback() {
                                            @Override
                                            public void permissionGranted() {
                                                try {
                                                    AppConfig.imageDownload(LoginActivity.this, app_layouts.getString("icon_url"), getString(R.string.logo_compagnie_tasker));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            @Override
                                            public void permissionRefused() {
                                            }
                                        });
                                    }

                                    goToHome();
                                } else AppConfig.setSnackBar(findViewById(R.id.root), response.getString("message"));

                            } else
                                AppConfig.setSnackBar(findViewById(R.id.root), response.getString("message"));

                        } catch (JSONException error) {
                            error.printStackTrace();

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Network failures show the library's error detail and clear the progress
                        // view; stored credentials stay untouched.
                        AppConfig.setSnackBar(findViewById(R.id.root), error.getErrorDetail());
                        showProgress(false);
                    }
                });

    }

    private void goToHome() {
        CheckBox check = findViewById(R.id.check);
        // Both the online and offline paths arrive here, and each stores the checkbox state as the
        // isConnected flag.
        if (check.isChecked()) {
            preferencesManger.setIsConnected(true);
        } else {
            preferencesManger.setIsConnected(false);

        }
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.putExtra("isFromLogin",true);
        startActivity(i);
        // Finishing removes the login screen, so Back from MainActivity does not return here.
        finish();
    }
}
