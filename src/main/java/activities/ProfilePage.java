/*
 * Drives the user profile screen, where the user can change email or password, attach an email and
 * password to an account that has none, pick and upload a profile photo, connect or disconnect
 * Twitter, delete the account, sign out and reach the premium purchase screen. onCreate wires the
 * click listeners and fills each section from AppController's current user and the "TokenKey"
 * preferences, which also supply the bearer token that the authenticated Retrofit calls attach.
 * Each server action builds its own RestAdapter, and its callback either updates views,
 * preferences and AppController's shared lists or shows an inline error or a toast. Sign-out and
 * deletion end the same way: preferences are reset, widgets are told to refresh after a delay,
 * Firebase signs out, notifications are cancelled and SignIn starts as a new task.
 */
package activities;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.newstab.R;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import dashboard.SectionsViewPager;

import daltador.main.AppHelper;
import daltador.views.RoundImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import model.ImageResponse;
import model.Section;
import model.SocialAccountResponse;
import model.SocialNetwork;

import ralvato.NewsTabApi;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;

import util.IabHelper;
import util.IabResult;
import util.Inventory;

import widget.ArticlesWidget;

public class ProfilePage extends AppCompatActivity {
    /**
     * Read once when the class is initialized, so every RestAdapter built here targets the
     * endpoint that AppController reported at that moment.
     */
    public static final String ENDPOINT = AppController.getEndpoint();
    /**
     * Private file that holds the widget's cached articles. deleteAccount overwrites it with a
     * serialized empty list.
     */
    private static final String ARTICLES_FILE = "WidgetArticles.txt";
    TextView userEmail, accountType, errorMessage, profilePassword, profileEmail;
    LinearLayout createLocalAcc, changePasswordCont, changeEmailCont, createLocalAccCont;
    LinearLayout toastWithBtn;
    Button signOut;
    ImageView profilePic, backArrow;
    Animation animationDown, animationUp, animationFadeOut, animationFadeIn;
    //shared preferences
    SharedPreferences sharedPrefs;
    /**
     * Request code for the photo picker. onActivityResult decodes the picked image only when this
     * code arrives together with RESULT_OK.
     */
    public static final int GET_FROM_GALLERY = 3;
    /**
     * Created only when the user starts a Twitter connection. Until then, onActivityResult has no
     * client to forward unmatched results to.
     */
    TwitterAuthClient mTwitterAuthClient;
    //handle toast button;
    Handler handleToast;
    /**
     * Task that hides the in-screen toast. showToastWithButton replaces both it and handleToast on
     * each call.
     */
    Runnable showToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_screen);
        // A non-null bundle means the system recreated this activity. Outside multi-window mode on
        // API 24+, the dashboard is rebuilt and this screen closes instead of restoring. The inner
        // if/else is the whole body of this unbraced if.
        if (savedInstanceState != null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
                // do not close or destroy activity
            } else {
                AppController.reinitializeDashboard(this);
                finish();
                return;
            }
        //initialize animation
        animationUp = AnimationUtils.loadAnimation(this,
                R.anim.abc_grow_fade_in_from_bottom);
        animationDown = AnimationUtils.loadAnimation(this,
                R.anim.abc_shrink_fade_out_from_bottom);
        animationFadeOut = AnimationUtils.loadAnimation(this,
                R.anim.abc_fade_out);
        animationFadeIn = AnimationUtils.loadAnimation(this,
                R.anim.abc_fade_in);
        //get stored user preferences;
        sharedPrefs = getSharedPreferences("TokenKey", 0);
        // sharedPrefs, assigned just above, is read by initializeHeader and loadProfileSection, so
        // it must be set before they run.
        signOut = (Button) findViewById(R.id.sign_out);
        signOut.setOnClickListener(new OnSignOutListener());

        backArrow = (ImageView) findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new ArrowBackListener());
        //initialize userEmail and accountType
        initializeHeader();
        // The three loaders fill the profile, Twitter and account rows from AppController state
        // each time the screen is created.
        loadProfileSection();
        loadSocialSection();
        loadAccountSection();
        //set status bar color
        AppHelper.initializeStatusBar(this);

    }

    /**
     * A full name that contains "guest" anywhere marks a guest session, so "guest_1234" shows
     * "Guest" in both labels. Any other name is shown as it is, next to the provider string saved
     * under "provider", or an empty label when none is saved.
     */
    private void initializeHeader() {
        userEmail = (TextView) findViewById(R.id.user_email);
        if (AppController.getUser_2().getFullName().contains("guest"))
            userEmail.setText("Guest");
        else
            userEmail.setText(AppController.getUser_2().getFullName());
        accountType = (TextView) findViewById(R.id.account_type);
        if (AppController.getUser_2().getFullName().contains("guest"))
            accountType.setText("Signed in as Guest");
        else
            accountType.setText(sharedPrefs.getString("provider", ""));
        // The picture and the small add icon open the same gallery picker.
        profilePic = (ImageView) findViewById(R.id.profile_image);
        profilePic.setOnClickListener(new UploadPhotoListener());
        ((ImageView) findViewById(R.id.add_profile_image)).setOnClickListener(new UploadPhotoListener());
        //load user image
        loadProfilePicture();
    }

    /**
     * The profile row also serves as the email row: it shows the full name, and tapping it opens
     * the email form. The password row appears only for the email provider on a non-guest account.
     * In every other case it is hidden and the create-local-account row is offered instead.
     */
    private void loadProfileSection() {
        profileEmail = (TextView) findViewById(R.id.profile_email);
        profileEmail.setText(AppController.getUser_2().getFullName());
        ((LinearLayout) profileEmail.getParent()).setOnClickListener(new ChangeEmailListener());

        if (AppController.getUser_2().getFullName().contains("guest"))
            ((TextView) findViewById(R.id.textView63)).setText("Guest Token");
        createLocalAcc = (LinearLayout) findViewById(R.id.creae_local_account);
        profilePassword = (TextView) findViewById(R.id.profile_password);
        if (sharedPrefs.getString("provider", "").equals(getResources().getString(R.string.email_provider))
                && !AppController.getUser_2().getFullName().contains("guest")) {
            // Shows the password that changePassword or createLocalAccount saved under "password".
            profilePassword.setText(sharedPrefs.getString("password", ""));
            ((LinearLayout) profilePassword.getParent()).setOnClickListener(new ChangePasswordListener());
        } else {
            ((LinearLayout) profilePassword.getParent()).setVisibility(View.GONE);
            createLocalAcc.setVisibility(View.VISIBLE);
            createLocalAcc.setOnClickListener(new CreateLocalAccount());
        }
    }

    private void loadSocialSection() {
        // social sections
        TextView twitterCT = (TextView) findViewById(R.id.twitter_account);
        // The labels come from the cached Twitter entry at load time. The click handler re-checks
        // the connection through source id 2 at the moment of the tap, so it chooses disconnect or
        // connect from the current state, not the state at load.
        TextView twitterIC = (TextView) findViewById(R.id.twitter_account_is_connected);
        SocialNetwork twSection = AppController.getSocialSectionByName("Twitter");
        if (twSection != null) {
            twitterCT.setText(twSection.getUsername());
            twitterIC.setText("Connected");
        } else {
            twitterCT.setText("Connect your account to Twitter");
            twitterIC.setText("Not connected");
        }
        ((LinearLayout) twitterCT.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.logUserAction("Connect/Disconnect Twitter");
                if (AppController.checkIfSocialAccountIsConnected(2))
                    showDisconnectAccountDialog("Twitter");
                else
                    connectSocialAccount("Twitter");
            }
        });
    }

    /**
     * Premium accounts lose the buy button and show their status line. Other accounts get two
     * entries, buy_premium and upgrade, and both open GetPremium.
     */
    private void loadAccountSection() {
        // account management
        ((LinearLayout) findViewById(R.id.delete_account)).setOnClickListener(new OnDeleteAccountListener());
        if (AppController.isPremiumAccount()) {
            findViewById(R.id.buy_premium).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.account_info)).setText("Premium account");
            findViewById(R.id.account_info_sec).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.buy_premium).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent gPremiumIntent = new Intent(ProfilePage.this, GetPremium.class);
                    startActivity(gPremiumIntent);
                }
            });
            findViewById(R.id.upgrade).setVisibility(View.VISIBLE);
            findViewById(R.id.upgrade).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent gPremiumIntent = new Intent(ProfilePage.this, GetPremium.class);
                    startActivity(gPremiumIntent);
                }
            });
        }
    }

    /**
     * A null or empty URL sets the bundled avatar directly. Otherwise Glide loads the bitmap
     * asynchronously, and a failed load falls back to the same avatar.
     */
    private void loadProfilePicture() {
        if (AppController.getUser_2().getProfilePictureUrl() == null || AppController.getUser_2().getProfilePictureUrl().equals(""))
            profilePic.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.avatar));
        else {
            SimpleTarget target = new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    profilePic.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.avatar));
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                    if (resource != null) {
                        // RoundImage wraps the loaded bitmap, and that drawable replaces whatever
                        // the view showed before.
                        RoundImage roundedImage = new RoundImage(resource);
                        profilePic.setImageDrawable(roundedImage);
                    }
                }
            };
            // dontTransform keeps the bitmap at its source pixels, and SOURCE caches the original
            // downloaded data on disk, so RoundImage receives an untransformed image.
            Glide.with(this)
                    .load(AppController.getUser_2().getProfilePictureUrl())
                    .asBitmap()
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(target);
        }
    }


    /**
     * Clears the remembered-token flag, records the sign-out, disables the lock screen, cancels
     * notifications and returns to SignIn. The stored token string and the other account data are
     * left in place here.
     */
    private class OnSignOutListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AppController.logUserAction("Sign out user");
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean("isTokenRemembered", false);
            editor.commit();
            //store in default preferences the info that the account is signed out;
            SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(ProfilePage.this).edit();
            // The key is the stored email value, and the value is the sign-out status marker.
            // deleteAccount uses the same keying with a different marker.
            editor2.putString(sharedPrefs.getString("userEmail", ""), "acc_signed_out");
            editor2.commit();
            //refresh widget when user signs out;
            Handler handle = new Handler();
            // Runs one second later on the main thread, after the commits above. Each
            // ArticlesWidget is flagged to refresh, and calling updateAppWidgetOptions with an
            // empty bundle makes the framework deliver an options-changed update to the widget
            // provider.
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] appWidgetIds = AppWidgetManager.getInstance(ProfilePage.this)
                            .getAppWidgetIds(new ComponentName(ProfilePage.this, ArticlesWidget.class));
                    for (int i = 0; appWidgetIds.length > i; i++) {
                        AppController.setWidgetShouldRefreshStatus(ProfilePage.this, appWidgetIds[i], true);
                        AppWidgetManager.getInstance(ProfilePage.this).updateAppWidgetOptions(appWidgetIds[i], new Bundle());
                    }

                }
            }, 1000);

            //remove secure lockscreen option when user signs out
            SharedPreferences.Editor editor4 = getSharedPreferences("settingsPrefs", MODE_PRIVATE).edit();
            editor4.putBoolean("enableLockScreen", false);
            editor4.commit();
            Intent intent = new Intent(ProfilePage.this, SignIn.class);
            // CLEAR_TASK takes effect only together with NEW_TASK. The pair removes this task's
            // activities, so pressing back from SignIn cannot return to the profile.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Firebase is signed out before SignIn starts, so the new screen opens with no current
            // Firebase user.
            FirebaseAuth.getInstance().signOut();
            //cancel all notifications
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            startActivity(intent);
        }


    }

    /**
     * Reveals the password form and attaches its cancel and done handlers. Each tap on the row
     * binds them again, and setOnClickListener replaces the listeners already on those buttons.
     */
    private class ChangePasswordListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AppController.logUserAction("Show password change layout");
            changePasswordCont = (LinearLayout) findViewById(R.id.change_password_cont);
            changePasswordCont.setVisibility(View.VISIBLE);
            changePasswordCont.startAnimation(animationUp);
            final EditText currentPassword = (EditText) findViewById(R.id.current_password_1);
            currentPassword.setTypeface(AppController.getLightFont());
            final EditText newPassword = (EditText) findViewById(R.id.new_password_1);
            newPassword.setTypeface(AppController.getLightFont());
            final EditText confirmNewPassword = (EditText) findViewById(R.id.confirm_new_password_1);
            confirmNewPassword.setTypeface(AppController.getLightFont());

            final Button cancelPasswordChange = (Button) findViewById(R.id.cancel_password_change);
            if (cancelPasswordChange != null) {
                cancelPasswordChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppController.logUserAction("Hide password change layout");
                        hideKeyboard();
                        changePasswordCont.setVisibility(View.GONE);
                        changePasswordCont.startAnimation(animationDown);
                    }
                });
            }
            final Button changePassword = (Button) findViewById(R.id.done_password_change);
            if (changePassword != null) {
                changePassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppController.logUserAction("Change password");
                        String currentPw = currentPassword.getText().toString();
                        String newPw = newPassword.getText().toString();
                        String confirmPw = confirmNewPassword.getText().toString();

                        // Only the new and confirmation fields are compared locally. The current
                        // password is sent exactly as typed.
                        if (!validateIfPasswordsMatch(newPw, confirmPw, R.id.error_change_password))
                            return;
                        changePassword(currentPw, newPw);
                    }
                });
            }
        }
    }

    /**
     * Follows the same pattern as the password form: show the email panel, then bind cancel and
     * done again each time it opens.
     */
    private class ChangeEmailListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AppController.logUserAction("Show email change layout");
            changeEmailCont = (LinearLayout) findViewById(R.id.change_email_cont);
            changeEmailCont.setVisibility(View.VISIBLE);
            changeEmailCont.startAnimation(animationUp);
            final EditText newEmail = (EditText) findViewById(R.id.new_email);
            newEmail.setTypeface(AppController.getLightFont());
            final EditText currentPassword = (EditText) findViewById(R.id.current_password);
            currentPassword.setTypeface(AppController.getLightFont());


            final Button cancelEmailChange = (Button) findViewById(R.id.cancel_change_email);
            if (cancelEmailChange != null) {
                cancelEmailChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppController.logUserAction("Hide email change layout");
                        hideKeyboard();
                        changeEmailCont.setVisibility(View.GONE);
                        changeEmailCont.startAnimation(animationDown);
                    }
                });
            }
            final Button changeEmail = (Button) findViewById(R.id.done_change_email);
            if (changeEmail != null) {
                changeEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppController.logUserAction("Change email");
                        // validateInputs checks the email pattern, then applies the 8-character
                        // minimum to the current password field, and stops at the first failure.
                        if (!validateInputs(newEmail, currentPassword, R.id.error_change_email))
                            return;
                        changeEmail(newEmail.getText().toString(), currentPassword.getText().toString());
                    }
                });
            }

        }
    }

    /**
     * Sends the new email with the current password. A non-empty response body is taken as the
     * confirmed address and written to the header, the profile row and the in-memory user's full
     * name, which this screen shows as the email.
     */
    private void changeEmail(final String newEmail, String currentPassword) {

        // Each call builds a fresh adapter. The interceptor runs once per request, so the token is
        // read from preferences at send time rather than when the adapter is built.
        NewsTabApi api = new RestAdapter.Builder().setEndpoint(ENDPOINT).setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                final String token = getToken();
                request.addHeader("Authorization", "Bearer " + token);
                request.addHeader("Content-Encoding", "deflate");
            }
        }).build().create(NewsTabApi.class);
        api.changeEmail(newEmail, currentPassword, new Callback<String>() {
            @Override
            public void success(String email, Response response) {
                // A null or empty body counts as a failure even though the HTTP call succeeded.
                if (email != null && !email.equals("")) {
                    AppController.showToast("Email successfully changed", ProfilePage.this);
                    hideKeyboard();
                    changeEmailCont.setVisibility(View.GONE);
                    changeEmailCont.startAnimation(animationDown);
                    userEmail.setText(email);
                    profileEmail.setText(email);
                    AppController.getUser_2().setFullName(email);
                } else
                    AppController.showToast("Something went wrong!", ProfilePage.this);
            }

            @Override
            public void failure(RetrofitError error) {
                // Only a failure that carries a response body is parsed, and the body must be a
                // JSON object whose "Message" string is shown in the form's error view.
                // Unparseable bytes show the generic text. A JSON object without "Message" throws
                // in getString, which is printed, and no message appears. A failure without a
                // response goes to the else branch, which also logs the error.
                if (error != null && error.getResponse() != null && error.getResponse().getBody() != null) {
                    JSONObject errorObj = null;
                    try {
                        errorObj = new JSONObject(new String(((TypedByteArray) error.getResponse().getBody()).getBytes()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        showErrorMessage(errorObj != null ? errorObj.getString("Message") : "Something went wrong", R.id.error_change_email);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorMessage("Something went wrong", R.id.error_change_email);
                    AppController.logError("set_new_email", error);

                }

            }
        });
    }

    private void changePassword(final String currentPassword, final String newPassword) {
        // Unlike the other calls, this adapter uses a lenient Gson converter, which relaxes Gson's
        // parsing rules for the String response.
        Gson gson = new GsonBuilder().setLenient().create();
        NewsTabApi api = new RestAdapter.Builder().setEndpoint(ENDPOINT).setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                final String token = getToken();
                request.addHeader("Authorization", "Bearer " + token);
                request.addHeader("Content-Encoding", "deflate");
            }
        }).setConverter(new GsonConverter(gson)).build().create(NewsTabApi.class);
        api.changePassword(currentPassword, newPassword, new Callback<String>() {
            @Override
            public void success(String password, Response response) {
                // On success, the new password appears in the password row and is saved in
                // "TokenKey" under "password", the key that loadProfileSection reads the next time
                // the screen opens.
                if (password != null && !password.equals("")) {
                    AppController.showToast("Password successfully changed", ProfilePage.this);
                    hideKeyboard();
                    changePasswordCont.setVisibility(View.GONE);
                    changePasswordCont.startAnimation(animationDown);
                    //user changed his own password
                    profilePassword.setText(newPassword);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("password", newPassword);
                    editor.commit();
                } else
                    AppController.showToast("Something went wrong!", ProfilePage.this);
            }

            @Override
            public void failure(RetrofitError error) {
                // Handles errors the same way changeEmail does, but messages go to the password
                // form's error view and the log tag differs.
                if (error != null && error.getResponse() != null && error.getResponse().getBody() != null) {
                    JSONObject errorObj = null;
                    try {
                        errorObj = new JSONObject(new String(((TypedByteArray) error.getResponse().getBody()).getBytes()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        showErrorMessage(errorObj != null ? errorObj.getString("Message") : "Something went wrong", R.id.error_change_password);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorMessage("Something went wrong", R.id.error_change_password);
                    AppController.logError("set_new_password", error);
                }
            }
        });
    }

    /**
     * Opens the form that attaches an email login to the account and binds its cancel and done
     * handlers each time the row is tapped.
     */
    private class CreateLocalAccount implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AppController.logUserAction("Show create local acc layout");
            createLocalAccCont = (LinearLayout) findViewById(R.id.create_local_acc_cont);
            createLocalAccCont.setVisibility(View.VISIBLE);
            createLocalAccCont.startAnimation(animationUp);
            //create account
            final EditText emailTxt = (EditText) findViewById(R.id.email_2);
            emailTxt.setTypeface(AppController.getLightFont());

            final EditText passwordTxt = (EditText) findViewById(R.id.password_2);
            passwordTxt.setTypeface(AppController.getLightFont());

            final EditText confirmPasswordTxt = (EditText) findViewById(R.id.confirm_password_2);
            confirmPasswordTxt.setTypeface(AppController.getLightFont());

            final Button cancelCreateAccount = (Button) findViewById(R.id.cancel_assign_account);
            if (cancelCreateAccount != null) {
                cancelCreateAccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppController.logUserAction("Hide create local acc layout");
                        hideKeyboard();
                        createLocalAccCont.setVisibility(View.GONE);
                        createLocalAccCont.startAnimation(animationDown);
                    }
                });
            }

            final Button createAccount = (Button) findViewById(R.id.done_assign_account);
            if (createAccount != null) {
                createAccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppController.logUserAction("Create local account");
                        String email = emailTxt.getText().toString();
                        String password = passwordTxt.getText().toString();
                        String confirmPasswordString = confirmPasswordTxt.getText().toString();

                        // The checks run in order and share one error view: an invalid email is
                        // reported before a short password, and either one before a mismatch
                        // between the two password fields.
                        if (!validateInputs(emailTxt, passwordTxt, R.id.error_assign_acc))
                            return;
                        if (!validateIfPasswordsMatch(password, confirmPasswordString, R.id.error_assign_acc))
                            return;
                        createLocalAccount(email, password);
                    }
                });
            }
        }
    }

    /**
     * On success, the screen switches to the email-provider layout without reloading: the labels
     * change, the password row and its change listener appear, and the create row is hidden.
     */
    private void createLocalAccount(final String email, final String password) {
        NewsTabApi api = new RestAdapter.Builder().setEndpoint(ENDPOINT).setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                final String token = getToken();
                request.addHeader("Authorization", "Bearer " + token);
                request.addHeader("Content-Encoding", "deflate");
            }
        }).build().create(NewsTabApi.class);
        api.createLocalAccount(email, password, new Callback<String>() {
            @Override
            public void success(String result, Response response) {
                if (result != null && !result.equals("")) {
                    AppController.showToast("Account successfully assigned", ProfilePage.this);
                    hideKeyboard();
                    createLocalAccCont.setVisibility(View.GONE);
                    createLocalAccCont.startAnimation(animationDown);
                    userEmail.setText(email);
                    profileEmail.setText(email);
                    ((TextView) findViewById(R.id.textView63)).setText("Email");
                    // loadProfileSection relabels textView63 to "Guest Token" for guests, and it
                    // goes back to "Email" here.
                    profilePassword.setText(password);
                    ((LinearLayout) profilePassword.getParent()).setVisibility(View.VISIBLE);
                    ((LinearLayout) profilePassword.getParent()).setOnClickListener(new ChangePasswordListener());
                    accountType.setText(getResources().getString(R.string.email_provider));
                    createLocalAcc.setVisibility(View.GONE);
                    //store the new password;
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    // Saving the email provider string makes loadProfileSection's provider check
                    // pass on later opens, so the password row shows there too.
                    editor.putString("password", password);
                    editor.putString("provider", getResources().getString(R.string.email_provider));
                    editor.commit();
                    AppController.getUser_2().setFullName(email);
                } else
                    AppController.showToast("Something went wrong!", ProfilePage.this);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error != null && error.getResponse() != null && error.getResponse().getBody() != null) {
                    JSONObject errorObj = null;
                    try {
                        errorObj = new JSONObject(new String(((TypedByteArray) error.getResponse().getBody()).getBytes()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        showErrorMessage(errorObj != null ? errorObj.getString("Message") : "Something went wrong", R.id.error_assign_acc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorMessage("Something went wrong", R.id.error_assign_acc);
                    AppController.logError("create_local_account", error);
                }
            }
        });
    }

    /**
     * String.valueOf turns a null first argument into "null", so the comparison cannot throw. For
     * example, "abc12345" against "abc1234" fails and shows "Password doesn't match!".
     */
    private boolean validateIfPasswordsMatch(String password, String confirmPassword, int viewId) {
        if (!String.valueOf(password).equals(confirmPassword)) {
            showErrorMessage("Password doesn't match!", viewId);
            return false;
        }
        return true;
    }

    /**
     * Returns false at the first failed check, after showing its message. The password needs at
     * least 8 characters, so "abcdefg" fails and "abcdefgh" passes.
     */
    private boolean validateInputs(EditText emailTxt, EditText passwordTxt, int errorViewId) {
        if (!isValidEmailAddress(String.valueOf(emailTxt.getText()))) {
            showErrorMessage("Please use a valid email!", errorViewId);
            return false;
        }
        if (String.valueOf(passwordTxt.getText()).length() < 8) {
            showErrorMessage("Password must consist of at least 8 characters!", errorViewId);
            return false;
        }
        return true;
    }

    /**
     * Every form error passes through here. The id selects which form's error TextView is shown,
     * and errorMessage keeps the last one used.
     */
    private void showErrorMessage(String message, int id) { // handles login errors;
        errorMessage = (TextView) findViewById(id);
        errorMessage.setVisibility(View.VISIBLE);
        errorMessage.startAnimation(animationUp);
        errorMessage.setText(message);
    }

    public boolean isValidEmailAddress(String email) {

        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern p = Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }

    private class UploadPhotoListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AppController.logUserAction("Upload user photo");
            // ACTION_PICK on the internal images collection, wrapped in a chooser. The result
            // comes back to onActivityResult under GET_FROM_GALLERY.
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Get photo from:"), GET_FROM_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // There are three routes. A successful gallery pick loads the chosen image. Request 999
        // comes back from the subscription page and queries the purchase inventory again. Anything
        // else goes to the Twitter client, if one exists, so it can complete authorization. A
        // cancelled pick matches neither of the first two routes.
        if (requestCode == GET_FROM_GALLERY && resultCode == RESULT_OK) {
            setImageFromUri(data.getData());
        } else if (requestCode == 999) {
            // An inventory query already in progress and runtime errors from the billing helper
            // are both caught and printed, and the premium state stays unchanged.
            try {
                AppController.getBillingHelper().queryInventoryAsync(mGotInventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else if (mTwitterAuthClient != null)
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    //authorize the social account and register it with the backend
    private void connectSocialAccount(String socialAccUsername) {
        // Only "Twitter" is handled, and any other name does nothing. The client is kept in a
        // field because the authorization result arrives through onActivityResult.
        switch (socialAccUsername) {
            case "Twitter":
                mTwitterAuthClient = new TwitterAuthClient();
                mTwitterAuthClient.authorize(this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                    @Override
                    public void success(final Result<TwitterSession> result) {
                        // The session is read from the SDK's session manager rather than from
                        // result. Its token, secret, user id and user name feed the backend
                        // registration with provider id 2, the id this class uses for Twitter
                        // elsewhere.
                        TwitterSession session = Twitter.getSessionManager().getActiveSession();
                        registerSocialAccount(
                                session.getAuthToken().token,
                                Long.toString(session.getUserId()),
                                AppController.getUser_2().getFullName(),
                                "http://unexpected123unexpected.png",
                                session.getUserName(),
                                2,
                                session.getAuthToken().secret,
                                session.getUserName()
                        );
                    }

                    @Override
                    public void failure(TwitterException e) {
                        // A failed or cancelled authorization is only printed, and the Twitter
                        // labels stay as they were.
                        e.printStackTrace();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Registers the social login with the backend; this adapter has no bearer-token interceptor.
     * On success with provider 2, a Twitter entry joins AppController's social list before the
     * section step runs. Then the Twitter row shows the user name and "Connected".
     */
    private void registerSocialAccount(String accessToken, String socialAccountId, String fullName, final String profilePicture, final String username, final int providerId, String secretKey, final String accountName) {
        new RestAdapter.Builder().setEndpoint(ENDPOINT).build()
                .create(NewsTabApi.class)
                .registerSocialAccount(accessToken, socialAccountId, fullName, profilePicture, username, providerId, secretKey, accountName, false, new Callback<SocialAccountResponse>() {
                    @Override
                    public void success(SocialAccountResponse socialUser, Response response) {
                        if (providerId == 2) {
                            SocialNetwork twAccount = new SocialNetwork();
                            twAccount.profilePictureUrl = profilePicture;
                            twAccount.sourceId = providerId;
                            twAccount.username = username;
                            AppController.getSocialSections().add(twAccount);
                            addSectionToUserSections("Twitter");
                        }
                        ((TextView) findViewById(R.id.twitter_account)).setText(username);
                        ((TextView) findViewById(R.id.twitter_account_is_connected)).setText("Connected");
                        AppController.setShouldRefreshDashboard(true);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        AppController.logError("exchange_token", error);
                        AppController.showToast("Something went wrong", ProfilePage.this);
                    }
                });
    }

    /**
     * Finds the section whose title equals the name. If it is found and already connected, the
     * existing Twitter section is selected at once. If it is found but not connected, it is marked
     * connected and sent to the server. If it is not found, a new empty Section is sent.
     */
    private void addSectionToUserSections(String sectionName) {
        boolean isIncluded = false;
        Section selectedSection = new Section();
        for (int i = 0; AppController.getAllSections().size() > i; i++) {
            if (AppController.getAllSections().get(i).getTitle().equals(sectionName)) {
                if (AppController.getAllSections().get(i).isConnected()) {
                    selectedSection = AppController.getTwitterSection();
                    isIncluded = true;
                } else {
                    AppController.getAllSections().get(i).setConnected(true);
                    selectedSection = AppController.getAllSections().get(i);
                }
                break;
            }
        }
        if (!isIncluded)
            addSection(selectedSection);
        // selectedSection starts as a new Section, so it is non-null on the addSection paths, and
        // those paths return here. Their selection and toast happen in addSection's callback. Only
        // the already-connected case continues.
        if (!isIncluded && selectedSection != null)
            return;
        // If getTwitterSection returned null, nothing is selected, shown or requested.
        if (selectedSection != null) {
            SectionsViewPager.setCategorySelected(selectedSection.getTitle());
            SectionsViewPager.setCategorySelectedId(selectedSection.getId());
            showToastWithButton("Twitter successfully connected");
            AppController.setShouldRefreshDashboard(true);
            AppController.getTwitterLists(selectedSection, null, null);
        }

    }

    /**
     * Adds the section to the user's list on the server. The returned copy is marked connected,
     * given the side icon of the section that was sent, selected in SectionsViewPager and given a
     * Twitter lists request. A null body does nothing.
     */
    private void addSection(final Section sectionToAdd) {
        new RestAdapter.Builder().setEndpoint(ENDPOINT).setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                final String token = getToken();
                request.addHeader("Authorization", "Bearer " + token);
                request.addHeader("Content-Encoding", "deflate");
            }
        }).build().create(NewsTabApi.class).addSection(sectionToAdd.getId(), new Callback<Section>() {
            @Override
            public void success(Section section, Response response) {
                if (section == null)
                    return;
                section.setConnected(true);
                section.setSideIcon(sectionToAdd.getSideIcon());
                SectionsViewPager.setCategorySelected(section.getTitle());
                SectionsViewPager.setCategorySelectedId(section.getId());
                // Index 2 requires the list to hold at least two sections already, or add throws
                // IndexOutOfBoundsException.
                AppController.getSections().add(2, section);
                showToastWithButton("Twitter successfully added");
                AppController.getTwitterLists(section, null, null);
                AppController.setShouldRefreshDashboard(true);
            }

            @Override
            public void failure(RetrofitError error) {
                AppController.logError("add_section", error);
                AppController.showToast("Something went wrong", ProfilePage.this);
            }
        });
    }

    private void showDisconnectAccountDialog(final String socialAccName) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The neutral button has a null listener and only dismisses the dialog. Only OK
        // disconnects.
        builder.setTitle("Disconnect " + socialAccName)
                .setMessage("Disconnect your " + socialAccName + " account from Newstab.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        disconnectSocialSection(socialAccName);
                    }
                })
                .setNeutralButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The button colors are set after show() because AlertDialog.getButton returns null until
        // the dialog has been created.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.alert_btn_color));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.alert_btn_color));

    }

    /**
     * The backend path takes the lowercased name, for example "twitter". On success, the Twitter
     * row resets to "Not connected" and the dashboard is flagged for refresh.
     */
    private void disconnectSocialSection(final String sectionName) {
        new RestAdapter.Builder().setEndpoint(ENDPOINT).setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                final String token = getToken();
                request.addHeader("Authorization", "Bearer " + token);
                request.addHeader("Content-Encoding", "deflate");
            }
        }).build().create(NewsTabApi.class).disconnectSocial(sectionName.toLowerCase(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // remove social account from sections list
                int sourceId = sectionName.equals(getResources().getString(R.string.twitter)) ? 2 : 1;
                // sourceId is 2 when the name equals the twitter string resource and 1 otherwise.
                // Matching entries are removed by index from the shared list itself, not from a
                // copy.
                ArrayList<SocialNetwork> socialAccounts = AppController.getSocialSections();
                for (int i = 0; socialAccounts.size() > i; i++) {
                    if (socialAccounts.get(i).getSourceId() == sourceId)
                        socialAccounts.remove(i);
                }
                ((TextView) findViewById(R.id.twitter_account)).setText("Connect your account to Twitter");
                ((TextView) findViewById(R.id.twitter_account_is_connected)).setText("Not connected");
                AppController.setShouldRefreshDashboard(true);
            }

            @Override
            public void failure(RetrofitError error) {
                AppController.logError("disconnect_twitter", error);
                AppController.showToast("Something went wrong", ProfilePage.this);
            }
        });
    }

    /**
     * Decodes the picked image at reduced size, shows it as a circle, saves it to private storage,
     * uploads it and saves the storage folder path under "path". A failure to open or decode stops
     * before anything is saved or sent.
     */
    private void setImageFromUri(Uri selectedUri) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 16 keeps roughly one pixel in 16 along each side, so a 4000x3000 photo
        // decodes to about 250x187. That keeps memory use low for an avatar.
        options.inSampleSize = 16;
        AssetFileDescriptor fileDescriptor;
        try {
            // A missing file, a denied permission or another runtime error from the resolver each
            // shows a toast and returns early.
            fileDescriptor = this.getContentResolver().openAssetFileDescriptor(selectedUri, "r");
        } catch (FileNotFoundException e) {
            AppController.showToast("File not found", this);
            e.printStackTrace();
            return;
        } catch (SecurityException e) {
            AppController.showToast("Something went wrong", this);
            e.printStackTrace();
            return;
        } catch (RuntimeException e) {
            AppController.showToast("Something went wrong", this);
            e.printStackTrace();
            return;
        }
        Bitmap selectedImage = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
        // decodeFileDescriptor returns null for data it cannot decode.
        if (selectedImage == null) {
            AppController.showToast("Something went wrong", this);
            return;
        }
        profilePic.setImageBitmap(getCircleBitmap(selectedImage));
        // The return value is the folder, not the file. uploadPhoto appends "/profile.jpg" itself.
        String path = saveToInternalStorage(selectedImage);
        uploadPhoto(path);
        SharedPreferences.Editor editor = getSharedPreferences("TokenKey", 0).edit();
        editor.putString("path", path);
        editor.commit();
    }

    /**
     * Center-crops the bitmap to the largest square, then masks that square into a circle on a
     * transparent ARGB_8888 canvas.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output;
        final Rect rect;

        // For landscape or square input, the full height is kept and the width is cropped around
        // the middle. A 400x300 image starts at x = 200 - 150 = 50 and keeps a 300x300 square.
        if (bitmap.getWidth() >= bitmap.getHeight()) {

            output = Bitmap.createBitmap(
                    bitmap,
                    bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                    0,
                    bitmap.getHeight(),
                    bitmap.getHeight()
            );

        } else {

            // For portrait input, the full width is kept and the height is cropped. A 300x400
            // image starts at y = 200 - 150 = 50.
            output = Bitmap.createBitmap(
                    bitmap,
                    0,
                    bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                    bitmap.getWidth(),
                    bitmap.getWidth()
            );
        }

        Bitmap croppedBitmap = Bitmap.createBitmap(output.getWidth(), output.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(croppedBitmap);


        final int color = Color.RED;
        final Paint paint = new Paint();
        rect = new Rect(0, 0, output.getWidth(), output.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the canvas to full transparency so the pixels outside the oval stay see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The oval's color only supplies coverage. SRC_IN below draws the bitmap only where the
        // oval already has alpha, so the red never shows.
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(output, rect, rect, paint);


        // createBitmap can return the source itself when the crop covers the whole image, as with
        // a square input, so only a separate copy is recycled.
        if (output != bitmap) output.recycle();

        return croppedBitmap;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    /**
     * getDir opens the private app directory, creating it if needed, and each save overwrites
     * profile.jpg inside it. Errors are only printed, and the directory path is returned either
     * way.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, "profile.jpg");

        FileOutputStream fos = null;
        try {

            // PNG is lossless, so the quality argument 100 below has no effect.
            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return directory.getAbsolutePath();
    }

    /**
     * Uploads profile.jpg from the saved folder as multipart data with only the bearer header. A
     * reply whose first entry has a non-empty imageId sets the in-memory user's picture URL. Then
     * the same API instance, with the same token interceptor, asks the server to use that image.
     */
    private void uploadPhoto(String path) {

        TypedFile typedFile = new TypedFile("multipart/form-data", new File(path + "/profile.jpg"));

        final NewsTabApi apiProd = new RestAdapter.Builder().setEndpoint(ENDPOINT).setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                final String token = getToken();
                request.addHeader("Authorization", "Bearer " + token);
            }
        }).build().create(NewsTabApi.class);
        apiProd.uploadPhoto(typedFile, new Callback<ArrayList<ImageResponse>>() {
            @Override
            public void success(ArrayList<ImageResponse> imageResponse, Response response) {
                if (imageResponse != null && imageResponse.get(0) != null && imageResponse.get(0).imageId != null && !imageResponse.get(0).imageId.equals("")) {
                    AppController.getUser_2().setProfilePictureUrl(imageResponse.get(0).imageUrl);
                    selectUserProfileImage(apiProd, imageResponse.get(0).imageId);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                AppController.logError("set_profile_image", error);
                AppController.showToast("Something went wrong", ProfilePage.this);
            }
        });
    }

    /**
     * The success body is ignored. Only failures are reported, by log and toast.
     */
    private void selectUserProfileImage(NewsTabApi api, String imageId) {
        api.selectUserProfileImage(imageId, new Callback<String>() {
            @Override
            public void success(String bytes, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
                AppController.logError("use_profile_image", error);
                AppController.showToast("Something went wrong", ProfilePage.this);
            }
        });
    }

    /**
     * Reads "tokenkey" from "TokenKey" on every call and falls back to an empty string, so each
     * request carries the value saved most recently.
     */
    private String getToken() {
        return getSharedPreferences("TokenKey", 0).getString("tokenkey", "");
    }

    /**
     * Uses the focused view's window token. With no focused view, the keyboard is left alone.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Removes every key in the given preferences file and writes the change synchronously with
     * commit.
     */
    public void clearPreferences(SharedPreferences preferences) {
        // Clear all stored information.
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Asks for confirmation first. Only the Delete button builds the authenticated API and calls
     * deleteAccount; cancel only dismisses the dialog.
     */
    private class OnDeleteAccountListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ProfilePage.this);
            builder.setTitle("Warning - Deleting your NewsTab account!")
                    .setMessage("Deleting your NewsTab account will cause a loss of all your current data including your pinned articles and the list of topics and feeds you follow. Are you sure you want to delete your account?")
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AppController.logUserAction("Delete account");
                            final NewsTabApi api = new RestAdapter.Builder().setEndpoint(ENDPOINT).setRequestInterceptor(new RequestInterceptor() {
                                @Override
                                public void intercept(RequestFacade request) {
                                    final String token = getToken();
                                    request.addHeader("Authorization", "Bearer " + token);
                                    request.addHeader("Content-Encoding", "deflate");
                                }
                            }).build().create(NewsTabApi.class);
                            deleteAccount(api);

                        }
                    })
                    .setNeutralButton(android.R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.alert_btn_color));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.alert_btn_color));
        }
    }

    /**
     * Local cleanup runs only after the server confirms the deletion. On failure, nothing local
     * changes apart from a log entry and a toast.
     */
    private void deleteAccount(NewsTabApi api) {
        api.deleteAccount(new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                //remove token from logged in
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // ftsDone and the saved photo path are reset together with the remembered-token
                // flag.
                editor.putBoolean("isTokenRemembered", false);
                editor.putBoolean("ftsDone", false);
                editor.putString("path", "");
                editor.commit();
                // store data regarding account deletion in default preferences
                SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(ProfilePage.this).edit();
                // Uses the same keying as sign-out, by the stored email, but with the deletion
                // marker.
                editor2.putString(sharedPrefs.getString("userEmail", ""), "acc_del");
                editor2.commit();

                // clear tips history and settings for the signed in account
                clearPreferences(getSharedPreferences("rateItemPrefs", MODE_PRIVATE));
                // Ten preference files of tips and settings are wiped completely, whereas sign-out
                // only turns off the lock-screen flag.
                clearPreferences(getSharedPreferences("googleItemPrefs", MODE_PRIVATE));
                clearPreferences(getSharedPreferences("digestItemPrefs", MODE_PRIVATE));
                clearPreferences(getSharedPreferences("shareNewstabItemPrefs", MODE_PRIVATE));
                clearPreferences(getSharedPreferences("shareViaFacebookItemPrefs", MODE_PRIVATE));
                clearPreferences(getSharedPreferences("userTips", MODE_PRIVATE));
                clearPreferences(getSharedPreferences("settingsPrefs", MODE_PRIVATE));
                clearPreferences(getSharedPreferences("FontSettingsPrefs", MODE_PRIVATE));
                clearPreferences(getSharedPreferences("TipMessage", MODE_PRIVATE));
                clearPreferences(getSharedPreferences("perspectiveTypePrefs", MODE_PRIVATE));
                // Digest data is removed for both values of the flag.
                AppController.removeAllDigest(ProfilePage.this, true);
                AppController.removeAllDigest(ProfilePage.this, false);
                //and clear cached widget data
                AppController.removeAllWidget(ProfilePage.this);

                FileOutputStream fos;
                ObjectOutputStream os;

                try {
                    // Overwrites the widget articles file with a serialized empty ArrayList rather
                    // than deleting it. I/O errors are only printed, and the rest of the cleanup
                    // still runs.
                    fos = openFileOutput(ARTICLES_FILE, Context.MODE_PRIVATE);
                    os = new ObjectOutputStream(fos);
                    ArrayList<Object> dummyList = new ArrayList<>();
                    os.writeObject(dummyList);
                    os.close();
                    fos.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Runs the same delayed widget refresh as sign-out, one second later, after the
                // caches above are cleared.
                Handler handle = new Handler();
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int[] appWidgetIds = AppWidgetManager.getInstance(ProfilePage.this)
                                .getAppWidgetIds(new ComponentName(ProfilePage.this, ArticlesWidget.class));
                        for (int i = 0; appWidgetIds.length > i; i++) {
                            AppController.setWidgetShouldRefreshStatus(ProfilePage.this, appWidgetIds[i], true);
                            AppWidgetManager.getInstance(ProfilePage.this).updateAppWidgetOptions(appWidgetIds[i], new Bundle());
                        }

                    }
                }, 1000);

                // Ends the same way as sign-out: SignIn replaces the whole task, Firebase is
                // signed out and all notifications are cancelled.
                Intent intent = new Intent(ProfilePage.this, SignIn.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FirebaseAuth.getInstance().signOut();
                //cancel all notifications
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                startActivity(intent);
            }

            @Override
            public void failure(RetrofitError error) {
                AppController.logError("delete_user", error);
                AppController.showToast("Something went wrong", ProfilePage.this);
            }
        });
    }

    private class ArrowBackListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AppController.logUserAction("Go bak from profile screen");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs this screen's simple class name each time it returns to the foreground.
        AppController.logActivityName(getClass().getSimpleName().toString());
    }

    /**
     * Shows the in-screen toast with the given text and a button that closes this screen, and
     * schedules a hide after 3000 ms. A hidden toast fades in before the hide task is posted. A
     * visible toast keeps showing with the new text, and a fresh hide task is posted 3000 ms out.
     */
    public void showToastWithButton(String text) {
        handleToast = new Handler();
        toastWithBtn = (LinearLayout) findViewById(R.id.custom_toast_layout_with_btn);
        showToast = new Runnable() {
            @Override
            public void run() {
                // The task hides the toast only while it is visible, so a late or repeated run
                // does nothing.
                if (toastWithBtn.getVisibility() == View.VISIBLE) {
                    toastWithBtn.setVisibility(View.GONE);
                    toastWithBtn.startAnimation(animationFadeOut);
                }
            }
        };
        ((TextView) toastWithBtn.findViewById(R.id.textToShow)).setText(text);
        ((Button) toastWithBtn.findViewById(R.id.toastButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.logUserAction("Go bak from profile screen");
                finish();
            }
        });
        if (toastWithBtn.getVisibility() == View.GONE) {
            toastWithBtn.setVisibility(View.VISIBLE);
            toastWithBtn.startAnimation(animationFadeIn);
            handleToast.postDelayed(showToast, 3000);
        } else {
            handleToast.removeCallbacks(showToast);
            handleToast = new Handler();
            handleToast.postDelayed(showToast, 3000);
        }

    }

    //check if user is purchasing a subscription from a google play;
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        // Runs when the inventory query started in onActivityResult finishes. It stops if the
        // billing helper is gone, the inventory is null or the query failed. Otherwise
        // AppController updates the premium configuration from the inventory.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (AppController.getBillingHelper() == null || inventory == null) return;
            // Is it a failure?
            if (result.isFailure()) {

                return;
            }
            AppController.setPremiumConf(inventory);
        }
    };

    private void initializePremiumInfo() {
        // When AppController.isIndiaRegion returns true, only a lifetime label is shown. Otherwise
        // the screen shows a cancel link to the store's subscription page, opened with request
        // code 999 so that returning queries the inventory again, and a billing date line.
        if (AppController.isIndiaRegion(this))
            ((TextView) findViewById(R.id.account_info_sec)).setText("Lifetime subscription");
        else {
            findViewById(R.id.cancel_subscription).setVisibility(View.VISIBLE);
            findViewById(R.id.cancel_subscription_divider).setVisibility(View.VISIBLE);
            findViewById(R.id.cancel_subscription).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
                    startActivityForResult(intent, 999);
                }
            });
            TextView accountInfo = (TextView) findViewById(R.id.account_info_sec);
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(AppController.SUBS_DATE);
            int day = mCalendar.get(Calendar.DAY_OF_MONTH);

            Calendar currentDate = Calendar.getInstance();
            int currentDay = currentDate.get(Calendar.DAY_OF_MONTH);
            int currentMonth = currentDate.get(Calendar.MONTH);
            int currentYear = currentDate.get(Calendar.YEAR);
            int nextBillMonth;
            // Calendar months start at 0, so currentMonth + 1 is today's month as people count it
            // and + 2 is next month. With SUBS_DATE on day 15 and today May 20 (month 4), the day
            // has passed and the text reads 15/6/year. On May 10 it reads 15/5/year.
            if (currentDay >= day)
                nextBillMonth = (currentMonth + 2);
            else
                nextBillMonth = (currentMonth + 1);
            // The same computed date is labelled as the next bill while the subscription
            // auto-renews, and as the end of access once it is cancelled.
            if (AppController.SUBS_IS_AUTO_RENEWING)
                accountInfo.setText("Monthly subscription" + ", next bill: " + day + "/" + nextBillMonth + "/" + currentYear);
            else
                accountInfo.setText("Canceled, active until: " + day + "/" + nextBillMonth + "/" + currentYear);
        }
    }
}
