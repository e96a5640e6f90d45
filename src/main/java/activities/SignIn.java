/*
 * Runs the whole sign-in screen: first-run slides, the welcome buttons, the email sign-in and
 * sign-up forms, forgot and change password, the Facebook email fix-up and guest accounts. Every
 * successful path ends with an access token that saveTokenKeyAndProceed stores in the "TokenKey"
 * preferences, then getSetupOrDashboard and getUserData fetch the account's initial data. From
 * there the user either goes to MainActivity or first has default sections and a country posted.
 * Containers and progress bars are found lazily, so many view fields stay null until their screen
 * opens, and callbacks null-check them. The flags userFinishedOnboarding, guestAccCreated,
 * waitForFacebookEmailChange and shouldDeleteGuestAcc hold navigation back until each step has
 * finished.
 */
package activities;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.newstab.R;
import com.squareup.okhttp.OkHttpClient;

import daltador.listeners.OnPrivacyPolicyClickListener;
import daltador.listeners.OnTermsClickListener;
import daltador.main.AnalyticsHelper;
import daltador.main.AppHelper;
import daltador.main.ApplicationEnvironment;
import daltador.main.Connectivity;
import daltador.views.CustomEditText;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import model.ChangePasswordResponse;
import model.InitialData;
import model.InitialPostData;
import model.ResetPasswordResponse;
import model.Section;
import model.SignInResponse;
import model.SignUpRequest;
import model.Slide;
import model.SocialAccountResponse;

import ralvato.NewsTabApi;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import retrofit2.Call;

import welsatia.SlidesPagerAdapter;

/**
 * Implements OnConnectionFailedListener because initializeGoogleManager passes this activity to
 * enableAutoManage as both the lifecycle owner and the listener for Google API connection
 * failures.
 */
public class SignIn extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Read once when the class loads; every RestAdapter built in this activity targets this
     * endpoint, so changing the value returned by AppController.getEndpoint() after class load has
     * no effect here.
     */
    public static final String ENDPOINT = AppController.getEndpoint();
    // flags checked by handleLayoutTranslation() before translating the sign in / sign up layouts
    boolean firstTimeTranslationSkippedOnSignIn = true; // for signInCont

    /**
     * Read together with the application-wide translated flag in handleLayoutTranslation; both
     * per-form flags start true and are only ever set to true.
     */
    boolean firstTimeTranslationSkippedOnSignUp = true; // for signUpCont

    // animation modifiers
    TranslateAnimation animUp;

    /**
     * Moves the sign-in form back down by the same gap that animUp lifts it; createEditTextBoxes
     * hands it to the sign-in email and password fields, so it must exist before that method runs.
     */
    TranslateAnimation animDown;

    /**
     * Same lift as animUp, but its end listener changes the margin of the sign-up container's
     * second child.
     */
    TranslateAnimation animUp1;

    /**
     * Reverse of animUp1 for the sign-up container; handed to the three sign-up fields through
     * setDependencies.
     */
    TranslateAnimation animDown1;

    // unique request code to track result
    private static final int RC_SIGN_IN = 9001;

    // key variable to store sign in token key
    SharedPreferences userPrefs;

    // token key editor
    SharedPreferences.Editor userPrefsEditorAll;

    // show error message
    TextView errorMessage;
    // facebook manager call-back
    CallbackManager mCallbackManager;

    // google manager variable
    GoogleApiClient mGoogleApiClient;

    // default animation modifiers
    Animation animationUp;

    /**
     * Shared hide animation loaded in onCreate and played on every container or message that is
     * set to GONE; any handler that uses it relies on onCreate having already run.
     */
    Animation animationDown;

    /**
     * Stays null until the forgot-password link is tapped, or until a change-password screen
     * rebuilds the forms; onBackPressed and the change-password back button depend on that.
     */
    LinearLayout forgetPasswordCont; // forget user password

    /**
     * Shown by signUp when the server's error text contains "taken" for a non-guest sign-up; its
     * two buttons lead back to either form.
     */
    LinearLayout accountExistsCont; // show this view if account exists

    /**
     * Only assigned when a launch or new intent carries a link containing "ChangePassword";
     * onBackPressed checks it for null first.
     */
    LinearLayout changePasswordCont; // change password layout response container
    // email change layout
    LinearLayout faceEmailChangeCont;
    // check if we are waiting for new Facebook email
    boolean waitForFacebookEmailChange;
    // first container; contains sign in information, buttons etc.
    RelativeLayout signInCont;
    // second container; contains registration information, buttons etc.
    RelativeLayout signUpCont;
    // contains of all views under application logo
    RelativeLayout welcomeCont;
    // sign up/in via Google
    LinearLayout googleSignIn;

    /**
     * Looked up only when the Google button is clicked, so it is null before the first Google
     * attempt; every handler that hides it checks for null.
     */
    ProgressBar googleProgressBar;
    // sign up/in via Facebook
    LinearLayout facebookSignIn;

    /**
     * Assigned in the Facebook branch of OnSocialSignInOrSignUp; null until the first Facebook
     * attempt.
     */
    ProgressBar facebookProgressBar;


    /**
     * Assigned only by the continue-as-guest click; the guest sign-in started from OnGetStarted
     * never sets it, so it can still be null in guest callbacks.
     */
    ProgressBar guestProgressBar;

    /**
     * Button on the account-exists screen that returns to the sign-in form.
     */
    Button backToSignIn;

    /**
     * Button on the account-exists screen that returns to the sign-up form.
     */
    Button backToSignUp;

    // switch to sing up
    Button switchToSignUp;

    // switch to sing in
    Button switchToSignIn;

    // first time user view those slides
    ViewPager slidesPager;

    /**
     * Null when the slides were already shown on an earlier launch, because initializeOnBoarding
     * returns before looking it up; showGetStartedButton checks for that.
     */
    Button getStarted;

    /**
     * Looked up together with getStarted, so it is non-null exactly when getStarted is.
     */
    Button signInSlides;

    // sign in/up via email --> three views
    CustomEditText email;

    /**
     * Sign-in password field, masked by a PasswordTransformationMethod in createEditTextBoxes.
     */
    CustomEditText password;

    CheckBox rememberMe;

    /**
     * The "1" suffix marks the sign-up form's fields, as opposed to the sign-in form's email and
     * password.
     */
    CustomEditText email1;

    /**
     * Sign-up password; validateInputs checks its length, and it is sent as both password values
     * of the sign-up request.
     */
    CustomEditText password1;

    /**
     * Sign-up confirmation field; only compared against password1 and never sent to the server.
     */
    CustomEditText repassword1;

    CheckBox rememberMe1;

    // old guest account, should be deleted
    String guestTokenKey;

    // set true when new guest account is created
    boolean guestAccCreated;

    // set false while the on-boarding slides are not finished
    boolean userFinishedOnboarding = true;

    // set true when we should delete old guest acc
    boolean shouldDeleteGuestAcc;

    // http client with read/connect timeouts
    Client timeoutClient;

    // api object(s)
    RestAdapter adapter_stg;

    /**
     * Rebuilt by signIn, signUp, registerSocialAccount and addNewFacebookEmail immediately before
     * each request, so it always refers to the most recently built plain adapter.
     */
    NewsTabApi api_stg;

    // sign in/up via email --> progress bar(s)
    ProgressBar signInProgressBar;

    /**
     * Shown by SignUpClickListener; hidden by getUserData, by signUp failures, and by signIn
     * failures while the sign-up form is visible.
     */
    ProgressBar signUpProgressBar;

    // continue as guest --> view
    TextView continueAsGuest;

    // handle forgot password links
    TextView forgetPassword;

    /**
     * Wired to SignInClickListener in initializeSignInCont.
     */
    Button signIn; // sign in button (located in the signIn container)

    /**
     * Wired to SignUpClickListener in initializeSignUpCont.
     */
    Button signUp; // sign up button (located in the signUp container)

    // check if Sign In layout is translated
    boolean isSignInLayoutTranslated;
    // check if Sign Up layout is translated
    boolean isSignUpLayoutTranslated;

    // add new facebook email (email is already generated)
    private void addNewFacebookEmail(String email, final String tempEmail) {
        // initialize adapter & generate an api interface
        adapter_stg = new RestAdapter.Builder().setEndpoint(ENDPOINT).setClient(timeoutClient).build();
        // Built without an Authorization header; the request carries the user-typed address
        // together with the generated placeholder address that registerSocialAccount sent, so the
        // server knows which address to replace.
        api_stg = adapter_stg.create(NewsTabApi.class);

        // Reached only from the Facebook email screen's complete button, after the social token
        // was already saved while waitForFacebookEmailChange held navigation back.
        api_stg.addFacebookEmail(email, tempEmail, new Callback<Response>() {
            @Override
            public void failure(RetrofitError error) {
                // On failure the email screen stays open, so the user can press complete again
                // with the same or another address.
                AppController.logError("add_facebook_email", error);
                AppController.showToast("Something went wrong", SignIn.this);
            }

            // Success calls getSetupOrDashboard directly with the token from
            // AppController.getToken(), bypassing the waitForFacebookEmailChange check in
            // saveTokenKeyAndProceed; isGuestDel false lets getUserData delete an old guest
            // account if one is pending.
            @Override
            public void success(Response result, Response response) {

                // go to dashboard, replace Facebook email with the new one
                getSetupOrDashboard(AppController.getToken(), false);
            }
        });
    }

    // change password method
    private void changePassword(String passwordChange, final ProgressBar progressBar, final int errorId, String payload) {

        try {
            URLEncoder.encode(payload.split("payload=")[1], "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The payload is the full link string; everything after the first "payload=" is sent as
        // the reset token, e.g. "...ChangePassword?payload=abc" sends "abc". A link without
        // "payload=" makes index 1 throw ArrayIndexOutOfBoundsException here, before any request
        // is made.
        Call<ChangePasswordResponse> callChangePassword = AppController.getCommonApi().resetPassword(passwordChange, payload.split("payload=")[1]);

        // A Retrofit 2 call from the common API, unlike the Retrofit 1 adapters used elsewhere in
        // this activity; the callback receives either onResponse or onFailure.
        callChangePassword.enqueue(new retrofit2.Callback<ChangePasswordResponse>() {
            @Override
            public void onResponse(Call<ChangePasswordResponse> call, retrofit2.Response<ChangePasswordResponse> response) {
                // The spinner is hidden first, so every outcome below, including the early
                // returns, leaves it gone.
                progressBar.setVisibility(View.GONE);

                // Retrofit 2 leaves body() null for non-successful HTTP codes, so error responses
                // end here with a generic toast rather than the server's message.
                if (response == null || response.body() == null) {
                    AppController.showToast("Something went wrong", SignIn.this);
                    return;
                }

                // The server reports a refused change, for example a rejected password, through
                // isPasswordChanged; its getErrorMessage text is shown in the error view whose id
                // the click listener passed in.
                if (!response.body().isPasswordChanged()) {
                    // if change failed show error message & possibility to try again
                    findViewById(errorId).setVisibility(View.VISIBLE);

                    TextView errorMessage = (TextView) findViewById(errorId);

                    errorMessage.setText(response.body().getErrorMessage());
                } else {
                    AppController.showToast("Your password has been changed", SignIn.this);
                    // Simulates a tap on the change screen's back button, reusing that listener so
                    // the forms are built if needed and the sign-in form is shown.
                    findViewById(R.id.back_to_sign_in_1).performClick();
                }
            }

            @Override
            public void onFailure(Call<ChangePasswordResponse> call, Throwable t) {
                // Network or parsing failure: only the spinner and a toast, so the entered
                // passwords remain for a retry.
                progressBar.setVisibility(View.GONE);
                AppController.showToast("Something went wrong", SignIn.this);
            }
        });
    }

    /**
     * Resolves a pending dynamic link from the launch intent asynchronously; only query parameters
     * are saved to default preferences, for getUserData and other screens to read later.
     */
    private void checkForDynamicLink() {
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Null when the app was not opened through a dynamic link, in which case
                        // nothing is stored.
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = Uri.parse(pendingDynamicLinkData.getLink().toString());
                            // Both parameters are read, but at most one is saved, and ext_id takes
                            // precedence when both are present and non-empty.
                            String extensionId = deepLink.getQueryParameter("ext_id");
                            String sharedArticleDeepLink = deepLink.getQueryParameter("share");

                            // The saved "extension_id" later makes getUserData call
                            // postExtensionInitialData instead of postInitialData, and
                            // postExtensionInitialData clears it again on success.
                            if (extensionId != null && !extensionId.equals("")) {
                                PreferenceManager.getDefaultSharedPreferences(SignIn.this).edit().putString("extension_id", extensionId).apply();
                            } else if (sharedArticleDeepLink != null && !sharedArticleDeepLink.equals("")) {
                                // Saved under "shared_article_url" for use outside this activity;
                                // nothing in this file reads it.
                                PreferenceManager.getDefaultSharedPreferences(SignIn.this).edit().putString("shared_article_url", sharedArticleDeepLink).apply();
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed lookup is only logged; sign-in continues as if no link had been
                        // received.
                        Log.w("DYNAMIC_LINK", "getDynamicLink:onFailure", e);
                    }
                });
    }

    // check if user is signed in already
    private boolean checkIfUserIsSignedInAlready() {

        // Reads the same "TokenKey" file that saveTokenKeyAndProceed writes and that getUserData
        // and initializeFirstTimeDashboard update with "ftsDone"; mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = getSharedPreferences("TokenKey", 0);
        Boolean isSignedIn = sharedPreferences.getBoolean("isTokenRemembered", false);
        Boolean ftsDone = sharedPreferences.getBoolean("ftsDone", false);
        String tokenKey = sharedPreferences.getString("tokenkey", "");

        /*
            if token is remembered, ftsProcess is done and a token key exists
         */

        if (isSignedIn && ftsDone && !tokenKey.equals("")) {
            // All three conditions must hold; for example a stored token whose first-time setup
            // never finished ("ftsDone" false) keeps the user on this screen so setup can run
            // again.
            Intent intent = new Intent(SignIn.this, MainActivity.class);

            intent.putExtra("isFirstTimeOpened", true);

            startActivity(intent);

            // Returning true makes onCreate finish this activity before setContentView, so none of
            // the view fields are initialised in that case.
            return true;
        } else
            return false;
    }

    // create edit text(s)
    private void createEditTextBoxes() {

        // email
        email = (CustomEditText) findViewById(R.id.email);

        // Each field gets both a click and a focus listener, both routed to
        // handleLayoutTranslation, so either tapping an already focused field or moving focus into
        // it can lift the form.
        email.setOnClickListener(new OnEmailAndPasswordClickListener());

        email.setOnFocusChangeListener(new OnEmailAndPasswordFocusListener());

        // Hands the field its container and the matching down animation; animDown must already
        // exist, which is why both callers run createTranslateAnimation before this method.
        email.setDependencies(signInCont, animDown, this);

        // password
        password = (CustomEditText) findViewById(R.id.password);

        password.setOnClickListener(new OnEmailAndPasswordClickListener());

        password.setOnFocusChangeListener(new OnEmailAndPasswordFocusListener());

        // Masks the typed characters; the text itself is unchanged, so the validation code reads
        // the real password.
        password.setTransformationMethod(new PasswordTransformationMethod());

        password.setDependencies(signInCont, animDown, this);


        // sign up email
        email1 = (CustomEditText) findViewById(R.id.email1);

        email1.setOnClickListener(new OnEmailAndPasswordClickListener());

        email1.setOnFocusChangeListener(new OnEmailAndPasswordFocusListener());

        // Sign-up fields are paired with signUpCont and animDown1 instead of the sign-in pair.
        email1.setDependencies(signUpCont, animDown1, this);

        // sign up password
        password1 = (CustomEditText) findViewById(R.id.password1);

        password1.setOnClickListener(new OnEmailAndPasswordClickListener());

        password1.setOnFocusChangeListener(new OnEmailAndPasswordFocusListener());

        // Same masking for the sign-up password; repassword1 below gets its own instance.
        password1.setTransformationMethod(new PasswordTransformationMethod());

        password1.setDependencies(signUpCont, animDown1, this);

        // sign up re-password
        repassword1 = (CustomEditText) findViewById(R.id.re_password1);

        repassword1.setOnClickListener(new OnEmailAndPasswordClickListener());

        repassword1.setOnFocusChangeListener(new OnEmailAndPasswordFocusListener());

        repassword1.setTransformationMethod(new PasswordTransformationMethod());

        repassword1.setDependencies(signUpCont, animDown1, this);
    }

    /**
     * Builds four 400 ms animations, an up and a down pair for each form, that shift the form's
     * second child by the dimension sign_in_form_translate_gap. A TranslateAnimation only moves
     * what is drawn, so each end listener adds the same offset to the child's top margin to make
     * the move real for layout and touches. For example, with a gap of 120 px, animUp draws the
     * child 120 px higher over 400 ms, then the margin goes from 0 to -120.
     */
    private void createTranslateAnimation() {

        // sign in translate animation modifiers -> UP
        animUp = new TranslateAnimation(
                0, 0, 0, -getResources().getDimension(R.dimen.sign_in_form_translate_gap)
        );

        // All four animations use 400 ms, so moving up and moving back down take equal time.
        animUp.setDuration(400);

        animUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Assumes the container's child at index 1 is the form and carries
                // RelativeLayout.LayoutParams; a different layout there would throw
                // ClassCastException when the animation ends.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        signInCont.getChildAt(1).getLayoutParams();

                // The float dimension is truncated by the int cast, e.g. 37.5 px becomes 37; the
                // down listener truncates the same value, so an up followed by a down returns the
                // margin exactly to where it was.
                params.topMargin -= (int) getResources().getDimension(R.dimen.sign_in_form_translate_gap);

                signInCont.getChildAt(1).setLayoutParams(params);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Fill is enabled, but fillAfter is left at its default, so the drawn offset is dropped
        // when the animation ends and the position comes only from the margin changed above.
        animUp.setFillEnabled(true);


        // sign in translate animation modifiers -> DOWN
        animDown = new TranslateAnimation(
                0, 0,
                0, getResources().getDimension(R.dimen.sign_in_form_translate_gap)
        );

        animDown.setDuration(400);

        animDown.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        signInCont.getChildAt(1).getLayoutParams();

                // Adds back exactly what animUp's listener subtracted, using the same truncated
                // gap.
                params.topMargin += (int) getResources().getDimension(R.dimen.sign_in_form_translate_gap);

                signInCont.getChildAt(1).setLayoutParams(params);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animDown.setFillEnabled(true);

        // sign up translate animation modifiers -> UP
        animUp1 = new TranslateAnimation(
                0, 0, 0, -getResources().getDimension(R.dimen.sign_in_form_translate_gap)
        );

        animUp1.setDuration(400);

        animUp1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        signUpCont.getChildAt(1).getLayoutParams();

                // Same margin shift as animUp, but applied to the sign-up container's second
                // child.
                params.topMargin -= (int) getResources().getDimension(R.dimen.sign_in_form_translate_gap);

                signUpCont.getChildAt(1).setLayoutParams(params);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animUp1.setFillEnabled(true);

        // sign up translate animation modifiers -> DOWN
        animDown1 = new TranslateAnimation(
                0, 0,
                0, getResources().getDimension(R.dimen.sign_in_form_translate_gap)
        );

        animDown1.setDuration(400);

        animDown1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        signUpCont.getChildAt(1).getLayoutParams();

                // Restores the sign-up child's margin by the gap that animUp1 removed.
                params.topMargin += (int) getResources().getDimension(R.dimen.sign_in_form_translate_gap);

                signUpCont.getChildAt(1).setLayoutParams(params);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animDown1.setFillEnabled(true);

    }

    // delete guest account
    private void deleteAccount() {
        // Authenticates with guestTokenKey, the token captured in onCreate when the activity was
        // started with extras, not with the account that just signed in.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // add authorization header to HTTP requests
                request.addHeader("Authorization", "Bearer " + guestTokenKey);

                // Added to every request sent through this adapter, the same header set that
                // getSetupOrDashboard uses.
                request.addHeader("Content-Encoding", "deflate");
            }
        };

        // initialize rest adapter with HTTP headers interceptor
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(ENDPOINT).setClient(timeoutClient).setRequestInterceptor(requestInterceptor).build();
        // generate api interface
        NewsTabApi api = adapter.create(NewsTabApi.class);


        // Started from getUserData only when shouldDeleteGuestAcc is set and the new sign-in was
        // not itself the guest account creation.
        api.deleteAccount(new Callback<Response>() {
            @Override
            public void failure(RetrofitError error) {
                // A failed delete is only logged; navigation to the dashboard is not affected.
                AppController.logError("delete_guest_acc", error);
            }

            @Override
            public void success(Response result, Response response) {
                // remove all [in-app-digest, email-digest and widget] from guest account
                AppController.removeAllDigest(SignIn.this, true);
                AppController.removeAllDigest(SignIn.this, false);
                AppController.removeAllWidget(SignIn.this);
            }
        });
    }

    /**
     * Builds an adapter whose requests carry tokenKey as a Bearer token, then hands it to
     * getUserData. isGuestDel is passed through unchanged, and when it is true getUserData never
     * deletes an old guest account.
     */
    private void getSetupOrDashboard(final String tokenKey, final boolean isGuestDel) {
        // The interceptor runs on every request made through this adapter, so tokenKey is captured
        // once here and used for the whole getUserData chain.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // add authorization header to HTTP requests
                request.addHeader("Authorization", "Bearer " + tokenKey);

                request.addHeader("Content-Encoding", "deflate");
            }
        };

        // initialize rest adapter with HTTP headers interceptor
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(ENDPOINT).setClient(timeoutClient).setRequestInterceptor(requestInterceptor).build();
        // generate api interface
        NewsTabApi api = adapter.create(NewsTabApi.class);

        // logs
        AppController.logTokenKeyValue(tokenKey);

        // method to check if user is new or first time option is done before
        getUserData(api, tokenKey, isGuestDel);
    }

    /**
     * Fetches the signed-in user's initial data and decides where to go next: straight to the
     * dashboard when first-time setup is done, otherwise posting default sections and a country
     * first. Either branch may also start deleteAccount.
     */
    private void getUserData(NewsTabApi api, final String tokenKey, final boolean isGuestDel) {
        api.getInitialData(new Callback<InitialData>() {
            @Override
            public void failure(RetrofitError error) {

                // On failure every spinner that exists is hidden and every entry button is
                // re-enabled, since this method can be reached from any sign-in path.
                AppController.logError("get_initial_data - sign_in", error);
                AppController.showToast("Something went wrong", SignIn.this);

                if (signInProgressBar != null)
                    signInProgressBar.setVisibility(View.GONE);
                if (signUpProgressBar != null)
                    signUpProgressBar.setVisibility(View.GONE);
                if (googleProgressBar != null)
                    googleProgressBar.setVisibility(View.INVISIBLE);
                if (facebookProgressBar != null)
                    facebookProgressBar.setVisibility(View.INVISIBLE);
                if (guestProgressBar != null)
                    guestProgressBar.setVisibility(View.INVISIBLE);
                if (googleSignIn != null)
                    googleSignIn.setEnabled(true);

                if (facebookSignIn != null)
                    facebookSignIn.setEnabled(true);

                if (continueAsGuest != null)
                    continueAsGuest.setEnabled(true);

                // Passing true hides the "creating account" panel and brings back the get-started
                // buttons, so the first-run guest flow can be retried.
                showGetStartedButton(true);
            }

            @Override
            public void success(InitialData result, Response response) {

                // Recorded on every successful fetch, whether the account is new or returning.
                AnalyticsHelper.createEvent(getApplicationContext(), "USER_SIGNED_UP_SIGNED_IN");

                // userPrefs is the "TokenKey" file that saveTokenKeyAndProceed assigns; the value
                // stored under "userEmail" is the user's getFullName().
                userPrefsEditorAll = userPrefs.edit();
                userPrefsEditorAll.putString("userEmail", result.getUser().getFullName());
                userPrefsEditorAll.commit();

                AppController.logUsername(result.getUser().getFullName());

                SharedPreferences localStorage = PreferenceManager.getDefaultSharedPreferences(SignIn.this);
                SharedPreferences.Editor editor = localStorage.edit();

                // The full name becomes a key in the default preferences, with the fixed value
                // "acc_cre".
                editor.putString(result.getUser().getFullName(), "acc_cre");
                editor.commit();

                if (signInProgressBar != null)
                    signInProgressBar.setVisibility(View.GONE);
                if (signUpProgressBar != null)
                    signUpProgressBar.setVisibility(View.GONE);
                if (googleProgressBar != null)
                    googleProgressBar.setVisibility(View.INVISIBLE);
                if (facebookProgressBar != null)
                    facebookProgressBar.setVisibility(View.INVISIBLE);
                if (guestProgressBar != null)
                    guestProgressBar.setVisibility(View.INVISIBLE);
                if (googleSignIn != null)
                    googleSignIn.setEnabled(true);

                if (facebookSignIn != null)
                    facebookSignIn.setEnabled(true);

                if (continueAsGuest != null)
                    continueAsGuest.setEnabled(true);

                // The server's isFtsDone flag decides whether the account already finished
                // first-time setup.
                if (result.getUser().isFtsDone()) // get dashboard || skip ftsProcess

                {
                    // Marks the account as ready, so that OnGetStarted opens the dashboard
                    // directly if the slides are still showing.
                    guestAccCreated = true;

                    userPrefsEditorAll = userPrefs.edit();
                    // Persisting "ftsDone" next to the stored token is what lets
                    // checkIfUserIsSignedInAlready skip this screen on the next launch.
                    userPrefsEditorAll.putBoolean("ftsDone", true);
                    userPrefsEditorAll.commit();

                    // delete current guest account
                    if (shouldDeleteGuestAcc && !isGuestDel)
                        deleteAccount();

                    // While first-run slides are still on screen, navigation waits; OnGetStarted
                    // opens the dashboard later because guestAccCreated is now true.
                    if (userFinishedOnboarding) {

                        Intent intent = new Intent(SignIn.this, MainActivity.class);

                        intent.putExtra("isFirstTimeOpened", true);

                        startActivity(intent);

                        // Finishing removes this screen from the back stack, so Back from the
                        // dashboard does not return here.
                        finish();
                    }
                } else // go to setup process
                {
                    /*
                        * get recommended sections from user data;
                        * these sections should be kept and be returned as request data result;
                     */

                    ArrayList<String> sectionsIds = new ArrayList<>();

                    // Keeps the ids of sections whose type id equals one of the two fixed values;
                    // they are posted as the new account's initial selection.
                    for (Section section : result.getSections()) {
                        if (section.getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000001")
                                || section.getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000005"))
                            sectionsIds.add(section.getId());
                    }

                    // The returned value is used directly as an index into getCountries(), so it
                    // must be within that list's bounds.
                    int defaultCountry = AppController.getPhoneDefaultCountryCodeIndex(SignIn.this, result.getCountries());

                /*
                    seek shared ext_id in localStorage
                    if extension_ext_id exists, then execute http request with this param
                */
                    SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(SignIn.this);
                    // Set by checkForDynamicLink from an ext_id parameter; an empty string means
                    // no extension link was received.
                    String extensionId = defaultPreferences.getString("extension_id", "");

                    // Both requests send the same sections and country code; the extension variant
                    // adds the extension id.
                    if (extensionId.equals(""))
                        postInitialData(sectionsIds, result.getCountries().get(defaultCountry).getCode(), tokenKey);
                    else
                        postExtensionInitialData(sectionsIds, result.getCountries().get(defaultCountry).getCode(), extensionId, tokenKey);

                    // delete current guest account
                    if (shouldDeleteGuestAcc && !isGuestDel)
                        deleteAccount();
                }
            }
        });
    }

    /* when change view do the following actions:
     * 1. translate layout for devices with smaller screens
     */

    private void handleLayoutTranslation(View view) {
        // Lifts the visible form once when one of its fields is tapped or focused, so the fields
        // are not hidden behind the keyboard. The application object keeps a "translated" flag per
        // form, which stops repeated focus changes from stacking further lifts.
        switch (view.getId()) {
            case R.id.email:
            case R.id.password:

                isSignInLayoutTranslated = ((AppController) getApplication()).isSignInLayoutTranslated();

                // Animates only while the sign-in form is visible and not yet lifted; the
                // application-wide flag is set right after the animation starts.
                if (!isSignInLayoutTranslated && firstTimeTranslationSkippedOnSignIn && signInCont.getVisibility() == View.VISIBLE) {
                    // get child view and apply translation
                    signInCont.getChildAt(1).startAnimation(animUp);

                    ((AppController) getApplication()).setIsSignInLayoutTranslated(true);
                }

                // set first time translation skipped to true;
                firstTimeTranslationSkippedOnSignIn = true; // for signInCont

            case R.id.email1:
            case R.id.password1:
            case R.id.re_password1:

                isSignUpLayoutTranslated = ((AppController) getApplication()).isSignUpLayoutTranslated();

                // Same rule for the sign-up form, using animUp1 and its own flag.
                if (!isSignUpLayoutTranslated && firstTimeTranslationSkippedOnSignUp && signUpCont.getVisibility() == View.VISIBLE) {
                    // get child view and apply translation
                    signUpCont.getChildAt(1).startAnimation(animUp1);

                    ((AppController) getApplication()).setIsSignUpLayoutTranslated(true);
                }

                // set first time translation skipped to true;
                firstTimeTranslationSkippedOnSignUp = true; // for signUpCont

                break;
        }
    }

    // for google sign in method
    private void handleSignInResult(GoogleSignInResult result) {

        // Runs with the result that onActivityResult extracts for request code RC_SIGN_IN.
        if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();

            // extract account data
            String idToken = acct.getId();
            // The server call receives the Google account id as idToken, the display name as
            // uniqueId and the Google ID token as accessToken, in the argument order that
            // registerSocialAccount uses.
            String uniqueId = acct.getDisplayName();
            String email = acct.getEmail();
            // String.valueOf turns a null photo Uri into the text "null", which is why the check
            // below rejects both "" and "null".
            String accPhoto = String.valueOf(acct.getPhotoUrl());
            String accessToken = acct.getIdToken();


            // log user action
            AnalyticsHelper.createEvent(getApplicationContext(), "USER_REGISTERED_VIA_GOOGLE");

            /*
                * if profile picture exists, apply it's link address to the recommended variable;
                * otherwise use a placeholder link
            */
            String profilePic = "http://www.example.png";

            // A real photo URL replaces the placeholder; any other value keeps the placeholder.
            if (!accPhoto.equals("") && !accPhoto.equals("null")) {
                profilePic = accPhoto;
            }

            // register social user || log in user
            registerSocialAccount(accessToken, idToken, email, profilePic, uniqueId, 4, false);
        } else {
            // sign in failed
            AppController.showToast("Something went wrong", SignIn.this);
            // Undoes only what the Google click changed: its spinner, the Facebook button and the
            // guest link.
            if (googleProgressBar != null)
                googleProgressBar.setVisibility(View.INVISIBLE);
            if (facebookSignIn != null)
                facebookSignIn.setEnabled(true);

            if (continueAsGuest != null)
                continueAsGuest.setEnabled(true);
        }
    }

    /**
     * Looks the view up by id each time and stores it in the shared errorMessage field.
     */
    private void hideErrorMessage(int id) {
        errorMessage = (TextView) findViewById(id);

        // Returning early avoids replaying the hide animation on a message that is already hidden.
        if (errorMessage.getVisibility() != View.VISIBLE)
            return;

        errorMessage.setVisibility(View.GONE);

        errorMessage.startAnimation(animationDown);
    }

    // hide the soft keyboard
    private void hideKeyboard() {
        // Needs the focused view for its window token; when nothing has focus the keyboard is left
        // as it is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(SignIn.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initializeAccountExistsCont() {
        // Called each time the email forms are built, so the button listeners are simply replaced.
        accountExistsCont = (LinearLayout) findViewById(R.id.accountExistsCont);

        backToSignIn = (Button) findViewById(R.id.back_to_sing_in);
        backToSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The logged label describes showing the layout, although this handler is the one
                // that leaves it for the sign-in form.
                AppController.logUserAction("Show acc already exist layout");

                accountExistsCont.setVisibility(View.GONE);

                accountExistsCont.startAnimation(animationDown);

                signInCont.setVisibility(View.VISIBLE);
            }
        });

        backToSignUp = (Button) findViewById(R.id.back_to_sing_up);
        backToSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppController.logUserAction("Back to sign up screen");

                accountExistsCont.setVisibility(View.GONE);

                accountExistsCont.startAnimation(animationDown);

                signUpCont.setVisibility(View.VISIBLE);
            }
        });
    }

    // initialize change password container
    private void initializeChangePasswordCont(final String payload) {
        // Entered from a reset link; the payload (the whole link text) is kept in the button
        // listener and later handed to changePassword.
        hideKeyboard();

        // Only the welcome container is hidden, so whichever other container is visible stays
        // visible beneath this one.
        welcomeCont.setVisibility(View.GONE);

        changePasswordCont = (LinearLayout) findViewById(R.id.changePasswordCont);

        changePasswordCont.setVisibility(View.VISIBLE);

        changePasswordCont.startAnimation(animationUp);

        // change password layout
        final EditText pass = (EditText) findViewById(R.id.password_change);
        pass.setTypeface(AppController.getLightFont());

        // The confirmation field is compared with the first field in OnChangePasswordClickListener
        // and never sent.
        final EditText passConf = (EditText) findViewById(R.id.password_change_confirmation);
        passConf.setTypeface(AppController.getLightFont());

        ((Button) findViewById(R.id.change_password_button)).setOnClickListener(
                new OnChangePasswordClickListener(pass, passConf, R.id.error_change_password, payload)
        );

        // back to sign in screen
        ((Button) findViewById(R.id.back_to_sign_in_1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.logUserAction("Back to sign in screen");

                // opened from the mail link, the e-mail forms are not set up yet
                if (signInCont == null) {
                    // signInCont is null when the app was opened straight from the link; the forms
                    // are built in the same order as the email login button uses, with containers
                    // before the animations and the animations before the edit boxes.
                    initializeSignInCont();
                    initializeSignUpCont();
                    initializeAccountExistsCont();
                    createTranslateAnimation();
                    createEditTextBoxes();
                    // Looked up here so that hiding it below does not throw when the
                    // forgot-password screen was never opened.
                    forgetPasswordCont = (LinearLayout) findViewById(R.id.forgetPasswordCont);
                }

                signInCont.setVisibility(View.VISIBLE);

                changePasswordCont.setVisibility(View.GONE);

                forgetPasswordCont.setVisibility(View.GONE);

                changePasswordCont.startAnimation(animationDown);
            }
        });
    }

    // initialize email change for Facebook accounts
    private void initializeFacebookEmailChange(final String email) {
        // Set before registerSocialAccount reaches saveTokenKeyAndProceed, so the token is stored
        // but dashboard loading waits until a real address is submitted.
        waitForFacebookEmailChange = true;

        welcomeCont.setVisibility(View.GONE);

        hideKeyboard();

        // Hides the welcome container and slides this form up in its place.
        faceEmailChangeCont = (LinearLayout) findViewById(R.id.facebookChangeEmailCont);

        faceEmailChangeCont.setVisibility(View.VISIBLE);

        faceEmailChangeCont.startAnimation(animationUp);

        // get email from EditText
        final EditText emailChange = (EditText) findViewById(R.id.facebook_new_email);

        emailChange.setTypeface(AppController.getLightFont());

        // email complete button
        Button complete = (Button) findViewById(R.id.facebook_email_change_complete);

        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.logUserAction("Change fb email");
                // Only a real address that passes isValidEmailAddress is sent, together with the
                // generated address to be replaced; otherwise the message appears in the
                // email_not_valid view.
                if (isValidEmailAddress(String.valueOf(emailChange.getText())))
                    addNewFacebookEmail(String.valueOf(emailChange.getText()), email);
                else
                    showErrorMessage("Please use a valid email!", R.id.email_not_valid);
            }
        });
    }

    private void initializeFacebookManager() {
        // The manager receives the Facebook activity results that onActivityResult forwards for
        // every request code other than RC_SIGN_IN.
        mCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Bundle params = new Bundle();
                // Asks the Graph API for exactly these fields; "email" is absent when the user's
                // account has no address or did not grant it.
                params.putString("fields", "id,name,email,link");

                // A GET on the node of the logged-in user's id, signed with the token from the
                // login result.
                GraphRequest request = new GraphRequest(

                        loginResult.getAccessToken(),
                        loginResult.getAccessToken().getUserId(),
                        null,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                // A null response or body ends the attempt and resets the Facebook
                                // spinner and the other two entry buttons.
                                if (response == null || response.getJSONObject() == null) {
                                    AppController.showToast("Something went wrong", SignIn.this);
                                    if (facebookProgressBar != null)
                                        facebookProgressBar.setVisibility(View.INVISIBLE);
                                    if (googleSignIn != null)
                                        googleSignIn.setEnabled(true);

                                    if (continueAsGuest != null)
                                        continueAsGuest.setEnabled(true);
                                    return;
                                }
                                // extract account data
                                String idToken = "";
                                String uniqueId = "";
                                String email = "";

                                // Each read throws JSONException if its field is missing, skipping
                                // the reads after it; for example a missing "email" leaves email
                                // empty, which triggers the generated address below.
                                try {
                                    idToken = response.getJSONObject().getString("id");
                                    uniqueId = response.getJSONObject().getString("name");
                                    email = response.getJSONObject().getString("email");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Profile picture address built from the Facebook user id; with no
                                // "id" field it is built from an empty id.
                                String profilePicUrl = "http://graph.facebook.com/" + idToken + "/picture";

                                // Read from the SDK's current token rather than from the login
                                // result.
                                String accessToken = AccessToken.getCurrentAccessToken().getToken();

                                // marks a generated temp email
                                boolean createUniqueEmailAddress = false;

                                // if email doesn't exist generate one and mark it as unique
                                if (email.equals("")) {
                                    // The generated address is the Facebook id followed by a fixed
                                    // Facebook domain, and the flag tells the server it is a
                                    // placeholder.
                                    email = idToken + "@facebook.com";
                                    createUniqueEmailAddress = true;
                                }

                                // Cleared before registering, so a flag left over from an earlier
                                // Facebook attempt cannot hold back this one.
                                waitForFacebookEmailChange = false;

                                AnalyticsHelper.createEvent(getApplicationContext(), "USER_REGISTERED_VIA_FACEBOOK");

                                // Provider id 3 marks Facebook; the last argument reports whether
                                // the address was generated.
                                registerSocialAccount(accessToken, idToken, email, profilePicUrl, uniqueId, 3, createUniqueEmailAddress);
                            }
                        });
                request.setParameters(params);
                // Runs the request in the background; onCompleted receives the result.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancelling resets the buttons without showing a toast.
                if (facebookProgressBar != null)
                    facebookProgressBar.setVisibility(View.INVISIBLE);
                if (googleSignIn != null)
                    googleSignIn.setEnabled(true);

                if (continueAsGuest != null)
                    continueAsGuest.setEnabled(true);
            }

            @Override
            public void onError(FacebookException exception) {
                AppController.showToast("Something went wrong", SignIn.this);
                if (facebookProgressBar != null)
                    facebookProgressBar.setVisibility(View.INVISIBLE);
                if (googleSignIn != null)
                    googleSignIn.setEnabled(true);

                if (continueAsGuest != null)
                    continueAsGuest.setEnabled(true);
            }
        });
    }

    /**
     * Uses userPrefsEditorAll as left by the earlier saveTokenKeyAndProceed or getUserData call,
     * so one of them must have run first.
     */
    private void initializeFirstTimeDashboard() {
        // Together with the stored token and "isTokenRemembered", this flag lets
        // checkIfUserIsSignedInAlready skip this screen on the next launch.
        userPrefsEditorAll.putBoolean("ftsDone", true);
        userPrefsEditorAll.commit();

        Intent intent = new Intent(SignIn.this, MainActivity.class);

        intent.putExtra("isFirstTimeOpened", true);

        startActivity(intent);

        finish();
    }

    // initialize forget password container
    private void initializeForgetPasswordCont() {
        // Called every time the link is tapped; the listeners below are replaced on each call.
        signInCont.setVisibility(View.GONE);

        hideKeyboard();

        forgetPasswordCont = (LinearLayout) findViewById(R.id.forgetPasswordCont);

        forgetPasswordCont.setVisibility(View.VISIBLE);

        forgetPasswordCont.startAnimation(animationUp);

        // we need to reset the following:
        final EditText emailReset = (EditText) findViewById(R.id.email_reset);

        emailReset.setTypeface(AppController.getLightFont());

        // Passed to OnResetPasswordClickListener, which clears it before sending, and to
        // resetPassword, which fills it with the server's message.
        final TextView errorReset = (TextView) findViewById(R.id.error_reset);

        ((Button) findViewById(R.id.reset_button)).setOnClickListener(
                new OnResetPasswordClickListener(emailReset, errorReset)
        );

        ((Button) findViewById(R.id.back_to_sign_in)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppController.logUserAction("Back to sign in screen");

                signInCont.setVisibility(View.VISIBLE);
                forgetPasswordCont.setVisibility(View.GONE);

                forgetPasswordCont.startAnimation(animationDown);
            }
        });
    }

    // initialize google manager
    private void initializeGoogleManager() {
        // Configure sign-in to request the user's ID, email address, and basic profile. ID and
        // basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(AppController.getGoogleClientId())
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    // get started
    private void initializeOnBoarding() {

        // The "WelcomeSlides" flag "isShown" is set by both the get-started and the sign-in
        // buttons on the slides, so the slides appear only until one of them is pressed.
        SharedPreferences sharedPreferences = getSharedPreferences("WelcomeSlides", 0);

        boolean isShown = sharedPreferences.getBoolean("isShown", false);

        // Slides already seen: the welcome container is shown and userFinishedOnboarding keeps its
        // default true.
        if (isShown) {

            RelativeLayout slidesWrapper = (RelativeLayout) findViewById(R.id.onboarding_cont);

            slidesWrapper.setVisibility(View.GONE);

            welcomeCont.setVisibility(View.VISIBLE);

            return;
        }

        // False while the slides are up; getUserData and the post-data callbacks then leave
        // navigation to OnGetStarted.
        userFinishedOnboarding = false;

        // handle first time on-boarding process
        slidesPager = (ViewPager) findViewById(R.id.slides_pager);

        // Five slides, each with a title, text, an image and two colours, handed to the pager
        // adapter in this order.
        final ArrayList<Slide> slides = new ArrayList<>();

        slides.add(new Slide("Welcome to NewsTab",
                "A single place to read and share the news you care about from the news sources you love",
                R.drawable.slide_1_new, R.color.slide_color_1, R.color.slide_color_1_1));

        slides.add(new Slide("Follow your interests",
                "Select sections of interest and get the top news for your region, via Google News feeds",
                R.drawable.slide_2_new, R.color.slide_color_2, R.color.slide_color_2_2));

        slides.add(new Slide("Add news sources",
                "Add your favorite  news sources in over 130 regions and languages",
                R.drawable.slide_3_new, R.color.slide_color_3, R.color.slide_color_3_3));

        slides.add(new Slide("Get daily digest",
                "Get  offline digest with top news from everything you follow",
                R.drawable.slide_4_new, R.color.slide_color_4, R.color.slide_color_4_4));

        slides.add(new Slide("Save for later",
                "Pin stories you like to read later… even when offline",
                R.drawable.slide_5_new, R.color.slide_color_5, R.color.slide_color_5_5));

        // Keeps up to three pages on each side of the current one alive, so with five slides most
        // pages stay built while the user swipes.
        slidesPager.setOffscreenPageLimit(3);

        // initialize custom adapter
        SlidesPagerAdapter pagerAdapter = new SlidesPagerAdapter(getSupportFragmentManager(), slides);

        // setup adapter
        slidesPager.setAdapter(pagerAdapter);

        // OnSlideChange updates the dot indicators as pages change.
        slidesPager.setOnPageChangeListener(new OnSlideChange());

        // get started button
        getStarted = (Button) findViewById(R.id.get_started_slides);

        getStarted.setOnClickListener(new OnGetStarted());

        // switch to sign in
        signInSlides = (Button) findViewById(R.id.sign_in_slides);
        // Marks the slides as seen and reveals the welcome screen; unlike OnGetStarted it never
        // opens the dashboard, even when an account is already ready.
        signInSlides.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("WelcomeSlides", 0);
                sharedPreferences.edit().putBoolean("isShown", true).apply();

                RelativeLayout slidesWrapper = (RelativeLayout) findViewById(R.id.onboarding_cont);

                slidesWrapper.setVisibility(View.GONE);

                slidesWrapper.startAnimation(animationDown);

                welcomeCont.setVisibility(View.VISIBLE);

                userFinishedOnboarding = true;
            }
        });
    }

    // initialize sign in form
    private void initializeSignInCont() {
        // Called again each time the email forms are built; setting the margin to 0 discards any
        // lift left from an earlier visit.
        signInCont = (RelativeLayout) findViewById(R.id.signInCont);

        // reset container translation
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                signInCont.getChildAt(1).getLayoutParams();

        params.topMargin = 0;

        signInCont.getChildAt(1).setLayoutParams(params);

        // sign in button event listener
        signIn = (Button) findViewById(R.id.sign_in_button);

        signIn.setOnClickListener(new SignInClickListener());

        rememberMe = (CheckBox) findViewById(R.id.remember_me);

        // switch to sign up event listener
        switchToSignUp = (Button) findViewById(R.id.switch_to_sign_up);

        switchToSignUp.setOnClickListener(new OnSwitchClickListener());

        // sign in progress bar
        signInProgressBar = (ProgressBar) findViewById(R.id.sign_in_progress_bar);

        // Tints the indeterminate spinner white through a SRC_ATOP colour filter on its drawable.
        signInProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_ATOP);

        forgetPassword = (TextView) findViewById(R.id.forget_pass);

        // Opens the forgot-password screen, which hides this form.
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.logUserAction("Open forget password layout");
                initializeForgetPasswordCont();
            }
        });
    }

    // initialize sign up form
    private void initializeSignUpCont() {
        // Same set-up as initializeSignInCont for the sign-up form, including resetting its second
        // child's top margin to 0.
        signUpCont = (RelativeLayout) findViewById(R.id.signUpCont);


        // reset container translation
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                signUpCont.getChildAt(1).getLayoutParams();

        params.topMargin = 0;

        signUpCont.getChildAt(1).setLayoutParams(params);

        signUp = (Button) findViewById(R.id.sign_up_button);

        signUp.setOnClickListener(new SignUpClickListener());

        rememberMe1 = (CheckBox) findViewById(R.id.remember_me1);

        switchToSignIn = (Button) findViewById(R.id.switch_to_sign_in);

        switchToSignIn.setOnClickListener(new OnSwitchClickListener());


        signUpProgressBar = (ProgressBar) findViewById(R.id.sign_up_progress_bar);

        // Same white tint as the sign-in spinner.
        signUpProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_ATOP);

    }

    /**
     * Creates a single OkHttp client with 20-second read and connect timeouts; every Retrofit 1
     * adapter in this activity shares it.
     */
    private void initializeTimeoutClient() {
        // check if object already initialized
        if (timeoutClient != null)
            return;

        // Returns early if the client already exists, so repeated calls keep the first instance.
        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(20, TimeUnit.SECONDS);
        client.setConnectTimeout(20, TimeUnit.SECONDS);

        timeoutClient = new OkClient(client);
    }

    // handle event listeners for buttons --> [sign in via] Facebook, Google, NewsTab Acc, Guest, info sign-in-up,
    private void initializeWelcomeCont() {

        // root container
        welcomeCont = (RelativeLayout) findViewById(R.id.welcomeCont);

        // sign up/in via Google
        googleSignIn = (LinearLayout) findViewById(R.id.googleplus_log_in);

        // Both social buttons share one listener class; the string picks the provider, and the
        // boolean is true for both.
        googleSignIn.setOnClickListener(new OnSocialSignInOrSignUp(true, "Google"));

        // sign up/in via Facebook
        facebookSignIn = (LinearLayout) findViewById(R.id.facebook_log_in);

        facebookSignIn.setOnClickListener(new OnSocialSignInOrSignUp(true, "Facebook"));

        // sign up/in via current provider
        ((LinearLayout) findViewById(R.id.newstab_log_in)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the sign-in, sign-up and account-exists containers, the animations and
                // the edit boxes on each tap, in the order setDependencies needs, then shows the
                // sign-up form first.
                AppController.logUserAction("Open sign up layout");
                welcomeCont.setVisibility(View.GONE);

                initializeSignInCont();
                initializeSignUpCont();
                initializeAccountExistsCont();

                createTranslateAnimation();

                createEditTextBoxes();

                // Sign-up is shown even though the sign-in form was built too; the switch buttons
                // move between the two.
                signUpCont.setVisibility(View.VISIBLE);

                signUpCont.startAnimation(animationUp);
            }
        });

        // continue as guest
        continueAsGuest = (TextView) findViewById(R.id.continue_as_guest);

        continueAsGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The device's ANDROID_ID is used as the guest identity: the guest email is built
                // around it and the password is the id itself, so the same device gets the same
                // guest credentials back.
                String androidId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

                guestProgressBar = (ProgressBar) findViewById(R.id.guest_progress_bar);

                guestProgressBar.setVisibility(View.VISIBLE);

                // The other entry buttons stay disabled until a callback or an error message
                // re-enables them.
                googleSignIn.setEnabled(false);

                facebookSignIn.setEnabled(false);

                // shouldSignUp true makes a failed sign-in create the guest account through
                // signUp, and a successful one pass true on as isGuestDel.
                signIn("password", "guest _" + androidId + "@app-guests.example", androidId, true);
            }
        });

        // terms & conditions and privacy policy listeners
        TextView terms = (TextView) findViewById(R.id.textView502);

        terms.setOnClickListener(new OnTermsClickListener(this));

        TextView policy = (TextView) findViewById(R.id.textView522);

        policy.setOnClickListener(new OnPrivacyPolicyClickListener(this));

        ImageView info = (ImageView) findViewById(R.id.info_icon);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TextView infoIcon;

                int[] location = new int[2];

                v.getLocationOnScreen(location);

                // When the icon is less than 300 px above the bottom of the display, the bubble
                // variant placed above it is used instead.
                if (getWindowManager().getDefaultDisplay().getHeight() - location[1] < 300) {
                    infoIcon = (TextView) findViewById(R.id.info_up);
                } else {
                    infoIcon = (TextView) findViewById(R.id.info);
                }

                // Tapping the icon toggles the chosen bubble between shown and hidden.
                if (infoIcon.getVisibility() == View.GONE) {
                    infoIcon.setVisibility(View.VISIBLE);

                    infoIcon.startAnimation(animationUp);
                } else {
                    infoIcon.setVisibility(View.GONE);

                    infoIcon.startAnimation(animationDown);
                }
            }
        });

        // Tapping elsewhere on the welcome screen hides only the lower bubble variant.
        welcomeCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView infoIcon = (TextView) findViewById(R.id.info);

                if (infoIcon.getVisibility() == View.VISIBLE) {
                    infoIcon.setVisibility(View.GONE);
                    infoIcon.startAnimation(animationDown);
                }
            }
        });
    }

    /**
     * Same as postInitialData, but the request also carries the extension id and this adapter adds
     * no Content-Encoding header.
     */
    private void postExtensionInitialData(ArrayList<String> selectedSections, String country, final String extensionId, final String tokenKey) {
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // add authorization header to HTTP requests
                request.addHeader("Authorization", "Bearer " + tokenKey);
            }
        };

        // initialize rest adapter with HTTP headers interceptor
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(ENDPOINT).setClient(timeoutClient).setRequestInterceptor(requestInterceptor).build();
        // generate api interface
        NewsTabApi api = adapter.create(NewsTabApi.class);

        // execute background request.

        api.postExtensionInitialData(new InitialPostData(country, selectedSections), extensionId, new Callback<Response>() {
            @Override
            public void failure(RetrofitError error) {

                AppController.logError("post_initial_data", error);
                AppController.showToast("Something went wrong", SignIn.this);

                showGetStartedButton(true);
            }

            @Override
            public void success(Response result, Response response) {
                // Set for any account whose setup data was posted, not only guests, so
                // OnGetStarted can continue straight to the dashboard.
                guestAccCreated = true;
                // delete saved ext_id
                PreferenceManager.getDefaultSharedPreferences(SignIn.this).edit().putString("extension_id", "").apply();

                // The extension id was just cleared to "", so it is sent only once; the dashboard
                // opens only if the slides are finished.
                if (userFinishedOnboarding)
                    initializeFirstTimeDashboard();
            }
        });
    }

    /**
     * Posts the selected section ids and the country code as the new account's initial setup,
     * authorised with tokenKey.
     */
    private void postInitialData(ArrayList<String> selectedSections, String country, final String tokenKey) {
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // add authorization header to HTTP requests
                request.addHeader("Authorization", "Bearer " + tokenKey);
            }
        };

        // initialize rest adapter with HTTP headers interceptor
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(ENDPOINT).setClient(timeoutClient).setRequestInterceptor(requestInterceptor).build();
        // generate api interface
        NewsTabApi api = adapter.create(NewsTabApi.class);


        // The request body is an InitialPostData built from the country code and the section id
        // list.
        api.postInitialData(new InitialPostData(country, selectedSections), new Callback<Response>() {
            @Override
            public void failure(RetrofitError error) {

                AppController.logError("post_initial_data", error);
                AppController.showToast("Something went wrong", SignIn.this);

                // On failure the get-started button returns so the flow can be restarted; no other
                // buttons are reset here.
                showGetStartedButton(true);
            }

            @Override
            public void success(Response result, Response response) {
                guestAccCreated = true;

                // Otherwise OnGetStarted opens the dashboard once the slides finish, because
                // guestAccCreated is now true.
                if (userFinishedOnboarding)
                    initializeFirstTimeDashboard();
            }
        });
    }

    /* Execute HTTP request to social provider
     * accessToken :  social user access token
     * idToken     :  social account id number
     * accEmail    :  social account email address (email)
     * accPhoto    :  social account profile image link
     * uniqueId    :  social account display name
    */

    private void registerSocialAccount(String accessToken, String idToken, final String accEmail, String accPhoto, String uniqueId, final int providerId, boolean lastParam) {
        // initialize rest adapter
        adapter_stg = new RestAdapter.Builder().setEndpoint(ENDPOINT).setClient(timeoutClient).build();
        // generate api interface
        api_stg = adapter_stg.create(NewsTabApi.class);

        // execute background request

        api_stg.registerSocialAccount(accessToken, idToken, accEmail,
                accPhoto, uniqueId, providerId, "", "", lastParam,
                new Callback<SocialAccountResponse>() {
                    @Override
                    public void failure(RetrofitError error) {

                        // Resets both social spinners and all three entry buttons, since this is
                        // reached from Google and from Facebook.
                        AppController.logError("exchange_token", error);
                        AppController.showToast("Something went wrong", SignIn.this);

                        if (googleProgressBar != null)
                            googleProgressBar.setVisibility(View.INVISIBLE);
                        if (facebookProgressBar != null)
                            facebookProgressBar.setVisibility(View.INVISIBLE);
                        if (googleSignIn != null)
                            googleSignIn.setEnabled(true);

                        if (facebookSignIn != null)
                            facebookSignIn.setEnabled(true);

                        if (continueAsGuest != null)
                            continueAsGuest.setEnabled(true);
                    }

                    @Override
                    public void success(SocialAccountResponse result, Response response) {
                        // Facebook accounts whose address the server does not have open the email
                        // screen first; that sets waitForFacebookEmailChange, so the save below
                        // stores the token without loading the dashboard.
                        if (providerId == 3 && !result.isEmailExist()) {
                            initializeFacebookEmailChange(accEmail);
                        }

                        // A missing or empty token ends the attempt after the email check above,
                        // so the Facebook email screen can already be open when this toast
                        // appears.
                        if (result.getTokenKey() == null || result.getTokenKey().equals("")) {
                            AppController.showToast("Something went wrong", SignIn.this);
                            if (googleProgressBar != null)
                                googleProgressBar.setVisibility(View.INVISIBLE);
                            if (facebookProgressBar != null)
                                facebookProgressBar.setVisibility(View.INVISIBLE);
                            if (googleSignIn != null)
                                googleSignIn.setEnabled(true);

                            if (facebookSignIn != null)
                                facebookSignIn.setEnabled(true);

                            if (continueAsGuest != null)
                                continueAsGuest.setEnabled(true);

                            return;
                        }

                        // Social sign-ins store an empty password, use providerId as the provider
                        // category and pass false, so getUserData may delete a pending old guest
                        // account.
                        saveTokenKeyAndProceed(result.getTokenKey(), "", providerId, false);
                    }
                }
        );
    }

    // reset password
    private void resetPassword(String email, final TextView errorReset, final ProgressBar resetProgressBar) {
        // initialize rest adapter
        RestAdapter proAdapter = new RestAdapter.Builder().setEndpoint(ENDPOINT).setClient(timeoutClient).build();
        // generate api interface
        NewsTabApi api = proAdapter.create(NewsTabApi.class);


        // No local validation happens; the server decides whether the address can receive a reset
        // email.
        api.resetPassword(email, new Callback<ResetPasswordResponse>() {
            @Override
            public void failure(RetrofitError error) {
                resetProgressBar.setVisibility(View.GONE);
                AppController.logError("reset_password", error);
                AppController.showToast("Something went wrong", SignIn.this);
            }

            @Override
            public void success(ResetPasswordResponse resultResponse, Response response) {
                resetProgressBar.setVisibility(View.GONE);

                // A null body gets a generic toast and leaves the error view hidden.
                if (resultResponse == null) {
                    AppController.showToast("Something went wrong", SignIn.this);
                    return;
                }

                // Success only shows a toast; the user stays on the forgot-password screen until
                // they go back.
                if (resultResponse.isEmailSent()) {
                    AppController.showToast("We sent you an email. Please check your inbox", SignIn.this);
                } else {
                    // show the server's error message to the user
                    errorReset.setVisibility(View.VISIBLE);

                    errorReset.setText(resultResponse.getErrorMessage());
                }
            }
        });
    }

    /* Save token-key and proceed with app initialization
     * token        : Auth token
     * password     : of-type string
     * tokenCat     : provider id (4 - Google, 3 - Facebook, otherwise email)
     * createAcc    : passed on to getSetupOrDashboard()
    */

    private void saveTokenKeyAndProceed(String token, String password, int tokenCat, boolean createAcc) {
        // Reassigns the shared userPrefs and editor, which getUserData and
        // initializeFirstTimeDashboard then reuse.
        userPrefs = getSharedPreferences("TokenKey", 0);
        userPrefsEditorAll = userPrefs.edit();
        userPrefsEditorAll.putString("tokenkey", token);
        // Email sign-ins store the typed password; social sign-ins pass "".
        userPrefsEditorAll.putString("password", password);

        // store the provider label for the user
        String logIn = tokenCat == 4 ? "via Google" : tokenCat == 3 ? "via Facebook" : getResources().getString(R.string.email_provider);

        // Provider label: 4 gives "via Google", 3 gives "via Facebook", and anything else, such as
        // the -1 from signIn, gives the email_provider string.
        userPrefsEditorAll.putString("provider", logIn);
        userPrefsEditorAll.putBoolean("isTokenRemembered", true);

        // commit() writes synchronously, so the token is on disk before the dashboard request
        // starts; the request itself is skipped while waitForFacebookEmailChange is set.
        userPrefsEditorAll.commit();

        /* Check if update of email it is required, if yes wait & hold until process finished */

        // add to user dashboard
        if (!waitForFacebookEmailChange)
            getSetupOrDashboard(token, createAcc);
    }

    private void showErrorMessage(String message, int errId) {
        // Looks up the target view by id, so each form passes its own error view.
        errorMessage = (TextView) findViewById(errId);
        errorMessage.setVisibility(View.VISIBLE);
        errorMessage.startAnimation(animationUp);
        errorMessage.setText(message);


        // Any shown error ends the current attempt, so all three entry buttons are re-enabled.
        if (googleSignIn != null)
            googleSignIn.setEnabled(true);

        if (facebookSignIn != null)
            facebookSignIn.setEnabled(true);

        if (continueAsGuest != null)
            continueAsGuest.setEnabled(true);
    }

    // show or hide llRootCont that contains view(s) : loading icon and get started button
    private void showGetStartedButton(boolean visible) {
        // With true, hides the "creating account" panel and shows the get-started and sign-in
        // slide buttons; with false, shows the panel and then hides those buttons. For example
        // OnGetStarted calls it with false: the panel goes from GONE to VISIBLE, and the second
        // check then sees it visible and hides both buttons.
        LinearLayout llRootCont = (LinearLayout) findViewById(R.id.creating_acc);

        if (visible && llRootCont.getVisibility() == View.VISIBLE) {
            llRootCont.setVisibility(View.GONE);
            llRootCont.startAnimation(animationDown);
        } else if (!visible && llRootCont.getVisibility() == View.GONE) {
            llRootCont.setVisibility(View.VISIBLE);
            llRootCont.startAnimation(animationUp);
        }

        // getStarted is null once the slides were seen on an earlier launch, in which case only
        // the panel is toggled.
        if (getStarted != null) {
            // set visibility of get started button
            if (visible && getStarted.getVisibility() == View.GONE) {
                getStarted.setVisibility(View.VISIBLE);
                getStarted.startAnimation(animationUp);

                // signInSlides is found together with getStarted in initializeOnBoarding, so it is
                // non-null here too.
                signInSlides.setVisibility(View.VISIBLE);
                signInSlides.startAnimation(animationUp);
            } else if (!visible && llRootCont.getVisibility() == View.VISIBLE) {
                getStarted.setVisibility(View.GONE);
                getStarted.startAnimation(animationDown);

                signInSlides.setVisibility(View.GONE);
                signInSlides.startAnimation(animationDown);
            }
        }
    }

    // send POST request to the server
    private void signUp(final SignUpRequest signUpRequest, final boolean isGuest) {
        // initialize rest adapter
        adapter_stg = new RestAdapter.Builder().setEndpoint(ENDPOINT).setClient(timeoutClient).build();
        // generate api interface
        api_stg = adapter_stg.create(NewsTabApi.class);

        // execute background request

        api_stg.signUp(
                signUpRequest.Email, signUpRequest.ConfirmPassword, signUpRequest.Password, new Callback<Response>() {
                    // Success signs in right away with the same credentials; shouldSignUp false
                    // means a failed sign-in there cannot loop back into signUp.
                    @Override
                    public void success(Response result, Response response) {
                        // sign in with the new account
                        hideKeyboard();

                        signIn("password", signUpRequest.Email, signUpRequest.Password, false);
                    }

                    /* ---------- API request failed ---------- */
                    @Override
                    public void failure(RetrofitError error) {

                        // Every failure first hides the sign-up spinner and re-enables the three
                        // entry buttons.
                        if (signUpProgressBar != null)
                            signUpProgressBar.setVisibility(View.GONE);
                        if (googleSignIn != null)
                            googleSignIn.setEnabled(true);

                        if (facebookSignIn != null)
                            facebookSignIn.setEnabled(true);

                        if (continueAsGuest != null)
                            continueAsGuest.setEnabled(true);

                        // without a response body try to sign in directly
                        if (error == null || error.getResponse() == null || error.getResponse().getBody() == null) {
                            // Without a response body, such as on a network error, a sign-in is
                            // tried anyway with the same credentials and shouldSignUp false.
                            hideKeyboard();

                            signIn("password", signUpRequest.Email, signUpRequest.Password, false);

                            return;
                        }

                        JSONObject modelState = null;

                        // get response from server
                        try {

                            // Expects a Retrofit TypedByteArray body holding JSON; a body of
                            // another type or invalid JSON leaves modelState null through the
                            // catches.
                            modelState = new JSONObject(
                                    new String(((TypedByteArray) error.getResponse().getBody()).getBytes())
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Unreadable errors end with a toast, and for guests the get-started
                        // button comes back.
                        if (modelState == null) {
                            AppController.logError("sign_up_error", error);
                            AppController.showToast("Something went wrong", SignIn.this);

                            if (isGuest)
                                showGetStartedButton(true);

                            return;
                        }

                        // check if "ModelState.RegisteredViaSocialAccount" exists in the json response
                        String accountTaken = "";

                        try {
                            // Reads ModelState.RegisteredViaSocialAccount; when it is missing,
                            // JSONException leaves accountTaken as "".
                            accountTaken = modelState.getJSONObject("ModelState").getString("RegisteredViaSocialAccount");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // error message from server
                        String userExistErr = "";

                        // A non-empty value means the address belongs to a social account.
                        if (!accountTaken.equals("")) {
                            /* account is registered via a social account;
                             * extract message from JSON and display to the user
                            */
                            userExistErr = accountTaken.split("\\[\"")[1].split("\"\\]")[0];

                            showErrorMessage(userExistErr, R.id.errorSingUp);
                            return;
                        } else {
                            // get error message from server

                            try {

                                // Same extraction for ModelState.Error1; if the split fails,
                                // IndexOutOfBoundsException is caught and userExistErr keeps the
                                // raw value read on this line.
                                userExistErr = modelState.getJSONObject("ModelState").getString("Error1");

                                userExistErr = userExistErr.split("\\[\"")[1].split("\"\\]")[0];

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }

                            // A message containing "taken" means the address is registered: guests
                            // get a retry prompt, everyone else the account-exists screen.
                            if (userExistErr.contains("taken")) {
                                hideKeyboard();

                                if (isGuest) {
                                    AppController.showToast("Something went wrong. Please try again.", SignIn.this);

                                    showGetStartedButton(true);

                                    if (guestProgressBar != null)
                                        guestProgressBar.setVisibility(View.INVISIBLE);
                                } else {
                                    // show account is taken layout
                                    signUpCont.setVisibility(View.GONE);

                                    accountExistsCont.setVisibility(View.VISIBLE);

                                    accountExistsCont.startAnimation(animationUp);
                                }
                            } else {
                                // Other messages are not shown verbatim; a generic error appears
                                // on the sign-up form if it is visible, otherwise guests get a
                                // toast.
                                if (signUpCont != null && signUpCont.getVisibility() == View.VISIBLE) {
                                    showErrorMessage("Something went wrong. Please try again.", R.id.errorSingUp);
                                    signUpProgressBar.setVisibility(View.GONE);
                                } else if (isGuest) {
                                    showGetStartedButton(true);

                                    AppController.showToast("Something went wrong", SignIn.this);

                                    if (guestProgressBar != null)
                                        guestProgressBar.setVisibility(View.INVISIBLE);
                                }
                            }
                        }

                    }
                });
    }

    // flag whether passwords match or not
    private boolean validateIfPasswordsMatch(int type) {
        // type is the id of the error view the message should appear in.
        if (!String.valueOf(password1.getText()).equals(String.valueOf(repassword1.getText()))) {
            showErrorMessage("Password doesn't match!", type);
            return false;
        }

        return true;
    }

    // email[1] fields validation
    private boolean validateInputs(CustomEditText emailEdit, CustomEditText passEdit, int type) {
        // The email is trimmed but the password is not, so leading or trailing spaces count toward
        // its length.
        String email = String.valueOf(emailEdit.getText().toString().trim());

        // Email is checked first, so with both fields invalid only the email message appears.
        if (!isValidEmailAddress(email)) {
            showErrorMessage("Please use a valid email!", type);
            return false;
        } else if (String.valueOf(passEdit.getText()).length() < 8) {
            showErrorMessage("Password must consist of at least 8 characters!", type);
            return false;
        }

        return true;
    }

    // check if email is real
    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern p = Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        // matches() requires the whole string to fit the pattern, not just a substring.
        return m.matches();
    }

    // handle result of the request made (intent) calls
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results without data are ignored entirely, whichever provider started the request.
        if (data == null)
            return;

        // Exceptions from the superclass call are logged to Crashlytics as step_2 and shown as a
        // toast, but processing continues to the provider handling below.
        try {
            // allows us to catch unrecognised request codes
            super.onActivityResult(requestCode, resultCode, data);
        } catch (IllegalStateException exc) {
            if (Fabric.isInitialized())
                Crashlytics.logException(new Exception("Google Sign In failed - step_2"));
            AppController.showToast("Something went wrong", SignIn.this);
        } catch (RuntimeException exc) {
            if (Fabric.isInitialized())
                Crashlytics.logException(new Exception("Google Sign In failed - step_2"));
            AppController.showToast("Something went wrong", SignIn.this);
        } catch (Exception exc) {
            if (Fabric.isInitialized())
                Crashlytics.logException(new Exception("Google Sign In failed - step_2"));
            AppController.showToast("Something went wrong", SignIn.this);
        }

        // RC_SIGN_IN (9001) is the Google flow; every other request code is forwarded to the
        // Facebook CallbackManager.
        if (requestCode == RC_SIGN_IN) {

            try {
                // handle Google sign in result
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            } catch (IllegalStateException exc) {
                if (Fabric.isInitialized())
                    Crashlytics.logException(new Exception("Google Sign In failed - step_3"));
                // Re-enables the buttons the Google click disabled, then shows a toast.
                facebookSignIn.setEnabled(true);
                continueAsGuest.setEnabled(true);
                AppController.showToast("Something went wrong", SignIn.this);
            } catch (RuntimeException exc) {
                if (Fabric.isInitialized())
                    Crashlytics.logException(new Exception("Google Sign In failed - step_3"));

                facebookSignIn.setEnabled(true);
                continueAsGuest.setEnabled(true);

                AppController.showToast("Something went wrong", SignIn.this);
            } catch (Exception exc) {
                if (Fabric.isInitialized())
                    Crashlytics.logException(new Exception("Google Sign In failed - step_3"));

                facebookSignIn.setEnabled(true);
                continueAsGuest.setEnabled(true);

                AppController.showToast("Something went wrong", SignIn.this);
            }
        } else {

            // handle Facebook sign in result
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Checks containers in a fixed order and handles only the first visible one; with none visible
     * the default Back action runs.
     */
    @Override
    public void onBackPressed() {
        // if change password is visible
        if (changePasswordCont != null && changePasswordCont.getVisibility() == View.VISIBLE && forgetPasswordCont != null) {
            // A change-password screen opened over the forgot-password screen returns to that
            // screen.
            forgetPasswordCont.setVisibility(View.VISIBLE);

            changePasswordCont.setVisibility(View.GONE);
            changePasswordCont.startAnimation(animationDown);
            return;
        }

        // if change password is visible
        if (changePasswordCont != null && changePasswordCont.getVisibility() == View.VISIBLE) {
            // A change-password screen opened straight from a link, with no forgot-password screen
            // built, returns to the welcome screen.
            welcomeCont.setVisibility(View.VISIBLE);

            changePasswordCont.setVisibility(View.GONE);
            changePasswordCont.startAnimation(animationDown);
            return;
        }

        // if sign up form is visible || switch view to welcome screen
        if (signUpCont != null && signUpCont.getVisibility() == View.VISIBLE) {
            // Sign-up is the first email form shown, so Back from it returns to the welcome
            // screen.
            welcomeCont.setVisibility(View.VISIBLE);

            signUpCont.setVisibility(View.GONE);

            signUpCont.startAnimation(animationDown);

            return;
        }

        // if sign in form is visible || switch view to sign up layout
        if (signInCont != null && signInCont.getVisibility() == View.VISIBLE) {
            // Back from sign-in goes to the sign-up form, mirroring the switch buttons.
            signUpCont.setVisibility(View.VISIBLE);

            signInCont.setVisibility(View.GONE);

            signInCont.startAnimation(animationDown);

            return;
        }

        // if forget password is visible || switch view to sign in layout
        if (forgetPasswordCont != null && signInCont != null && forgetPasswordCont.getVisibility() == View.VISIBLE) {
            // Only reached when sign-in is hidden, which initializeForgetPasswordCont ensures
            // while this screen is open.
            signInCont.setVisibility(View.VISIBLE);

            forgetPasswordCont.setVisibility(View.GONE);

            forgetPasswordCont.startAnimation(animationDown);

            return;
        }

        // Back from the account-exists screen goes to sign-in, not to the sign-up form the user
        // came from.
        if (accountExistsCont != null && signInCont != null && accountExistsCont.getVisibility() == View.VISIBLE) {
            signInCont.setVisibility(View.VISIBLE);

            accountExistsCont.setVisibility(View.GONE);

            accountExistsCont.startAnimation(animationDown);

            return;
        }

        // Leaves the Facebook email screen; waitForFacebookEmailChange stays set, so the stored
        // token still does not load the dashboard.
        if (faceEmailChangeCont != null && faceEmailChangeCont.getVisibility() == View.VISIBLE) {
            welcomeCont.setVisibility(View.VISIBLE);

            faceEmailChangeCont.setVisibility(View.GONE);

            faceEmailChangeCont.startAnimation(animationDown);

            return;
        }


        // No screen of this activity is open, so the default handling runs, which normally
        // finishes the activity.
        super.onBackPressed();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d("GoogleSignIn", "onConnectionFailed:" + connectionResult);

        // Only the Google spinner is hidden; buttons disabled by the Google click stay as they
        // are.
        if (googleProgressBar != null)
            googleProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityManager am = ((ActivityManager) this.getSystemService(ACTIVITY_SERVICE));
        am.getRunningTasks(10);

        // restored activity: reinitialize dashboard, unless API 24 and above in multi window mode
        boolean killActivity = false;
        // A restored instance is normally finished and the dashboard reinitialised; on API 24+ in
        // multi-window mode, where resizing recreates activities, it is kept and set up as normal.
        if (savedInstanceState != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode())
                killActivity = false;
            else
                killActivity = true;
        }

        if (killActivity) {
            AppController.reinitializeDashboard(this);
            finish();
            return;
        }


        // check for dynamic link
        checkForDynamicLink();

        // The dynamic-link lookup above is started before this check, so link parameters are still
        // saved when a remembered user is sent straight on.
        if (checkIfUserIsSignedInAlready()) {
            finish();
            return;
        }

        // set view content
        setContentView(R.layout.sign_in);

        // Fabric and Facebook are initialised before initializeFacebookManager, which uses the
        // Facebook SDK.
        ApplicationEnvironment.initializeFabric(this);

        ApplicationEnvironment.initializeFacebook(this);

        // waves wallpaper
        ImageView wallpaper = (ImageView) findViewById(R.id.sign_in_bcg);

        // Glide loads the background drawable into the wallpaper view asynchronously.
        Glide.with(this).load(R.drawable.waves_bcg).into(wallpaper);

        // initialize animations
        animationUp = AnimationUtils.loadAnimation(this, R.anim.abc_grow_fade_in_from_bottom);

        // Both shared animations are loaded before any initialize method, because their click
        // handlers use them.
        animationDown = AnimationUtils.loadAnimation(this, R.anim.abc_shrink_fade_out_from_bottom);

        // initialize client with timeout time
        initializeTimeoutClient();

        // initialize welcome container
        initializeWelcomeCont();

        // initialize on-boarding process
        initializeOnBoarding();

        // A reset link in the launch intent opens the change-password screen;
        // initializeWelcomeCont has already run, so welcomeCont exists.
        if (getIntent().getData() != null && getIntent().getData().toString().contains("ChangePassword"))
            initializeChangePasswordCont(getIntent().getData().toString());

        // if got from settings
        if (getIntent().getExtras() != null) {
            // Any extras at all cause the current token to be kept as the old guest token;
            // deletion also needs "shouldDeleteGuestAcc" to be true.
            guestTokenKey = AppController.getToken();

            shouldDeleteGuestAcc = getIntent().getExtras().getBoolean("shouldDeleteGuestAcc", false);
        }

        // initialize Facebook manager
        initializeFacebookManager();

        // initialize Google manager
        initializeGoogleManager();

        // initialize status bar prop
        AppHelper.initializeStatusBar(this);
    }

    // get reset token when reset from device web browser is clicked by user
    @Override
    protected void onNewIntent(Intent intent) {
        // Handles a reset link delivered to the running instance; getIntent() is not replaced, so
        // other code still sees the original intent.
        super.onNewIntent(intent);
        if (intent.getData() != null && intent.getData().toString().contains("ChangePassword"))
            initializeChangePasswordCont(intent.getData().toString());
    }

    @Override
    protected void onResume() {
        // Logs the simple class name each time the screen returns to the foreground.
        super.onResume();

        // logs -> set activity name
        AppController.logActivityName(this.getClass().getSimpleName().toString());
    }


    // send HTTP request to the server
    public void signIn(final String type, String email, final String password, final boolean shouldSignUp) {
        // initialize rest adapter and generate its api interface
        adapter_stg = new RestAdapter.Builder().setEndpoint(ENDPOINT).setClient(timeoutClient)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // add content type header to HTTP requests
                        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
                    }
                }).build();

        // generate API interface
        api_stg = adapter_stg.create(NewsTabApi.class);


        // Sends form-encoded credentials with grant type "password"; an empty access token means
        // the credentials were refused, while a real token is saved with category -1, the email
        // provider label.
        api_stg.signIn(type, email, password, new Callback<SignInResponse>() {
            @Override
            public void success(SignInResponse resultResponse, Response response) {

                // hide virtual keyboard
                hideKeyboard();

                // if auth credentials are valid then initialize app tabs
                if (!resultResponse.getAccessToken().equals(""))
                    saveTokenKeyAndProceed(resultResponse.getAccessToken(), password, -1, shouldSignUp);
                else
                    showErrorMessage("You are using incorrect user name or password. Please verify your credentials and try again.",
                            R.id.errorSingIn);
            }

            @Override
            public void failure(RetrofitError error) {

                // In the guest flow a failed sign-in means no guest account exists yet, so one is
                // created from the device's ANDROID_ID; signUp then signs in again with
                // shouldSignUp false.
                if (shouldSignUp) {
                    String androidId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    signUp(new SignUpRequest("guest _" + androidId + "@app-guests.example", androidId, androidId), true);
                    return;
                }

                // The error goes wherever the user is: inline on the sign-in form, a toast on the
                // sign-up form, otherwise a toast for the guest flow.
                if (signInCont != null && signInCont.getVisibility() == View.VISIBLE) {
                    showErrorMessage("You are using incorrect user name or password. Please verify your credentials and try again.",
                            R.id.errorSingIn);
                    if (signInProgressBar != null)
                        signInProgressBar.setVisibility(View.GONE);
                } else if (signUpCont != null && signUpCont.getVisibility() == View.VISIBLE) {
                    AppController.showToast("Something went wrong", SignIn.this);
                    if (signUpProgressBar != null)
                        signUpProgressBar.setVisibility(View.GONE);
                } else {
                    if (guestProgressBar != null) {
                        AppController.showToast("Something went wrong", SignIn.this);
                        guestProgressBar.setVisibility(View.INVISIBLE);
                    }
                }

                // Re-enabled after every failure, whichever screen it came from.
                if (googleSignIn != null)
                    googleSignIn.setEnabled(true);

                if (facebookSignIn != null)
                    facebookSignIn.setEnabled(true);

                if (continueAsGuest != null)
                    continueAsGuest.setEnabled(true);
            }
        });
    }

    // class to change password
    private class OnChangePasswordClickListener implements View.OnClickListener {
        /**
         * Fields captured at construction, so each change-password screen set-up replaces the
         * listener with new views, error id and payload.
         */
        EditText pass, passConf;
        int errorChange;
        String payload;

        public OnChangePasswordClickListener(EditText pass, EditText passConf, int errorChange, String payload) {
            this.pass = pass;
            this.passConf = passConf;
            this.errorChange = errorChange;
            this.payload = payload;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Change password");

            // Length is checked before equality, so a short password gets the length message even
            // when the two entries differ.
            if (String.valueOf(pass.getText()).length() < 8) {
                showErrorMessage("Password must consist of at least 8 characters!", errorChange);

                return;
            }

            if (!String.valueOf(pass.getText()).equals(String.valueOf(passConf.getText()))) {
                showErrorMessage("Password doesn't match!", errorChange);

                return;
            }

            // change password progress bar
            LinearLayout parentCont = (LinearLayout) v.getParent();

            // The progress bar is looked up in the button's parent, so the button must sit
            // directly inside a LinearLayout that also contains change_password_progress_bar.
            ProgressBar changePasswordBar = (ProgressBar) parentCont.findViewById(R.id.change_password_progress_bar);

            changePasswordBar.setVisibility(View.VISIBLE);

            changePasswordBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white),
                    PorterDuff.Mode.SRC_ATOP);

            hideKeyboard();

            // Sends the first field's text; the confirmation only had to match it.
            changePassword(String.valueOf(pass.getText()), changePasswordBar, errorChange, payload);
        }
    }

    private class OnEmailAndPasswordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Click and focus listeners both forward to handleLayoutTranslation, which decides
            // from the view id which form to lift.
            handleLayoutTranslation(v);
        }
    }

    private class OnEmailAndPasswordFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs on both gaining and losing focus, because hasFocus is ignored.
            handleLayoutTranslation(v);
        }
    }

    // class to send reset password request
    private class OnResetPasswordClickListener implements View.OnClickListener {
        EditText emailReset;
        TextView errorReset;

        public OnResetPasswordClickListener(EditText emailReset, TextView errorReset) {
            this.emailReset = emailReset;
            this.errorReset = errorReset;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Reset password");

            // reset password progress bar
            LinearLayout parentCont = (LinearLayout) v.getParent();

            // Like the change-password button, this expects reset_progress_bar in the same parent
            // LinearLayout as the button.
            ProgressBar resetPasswordBar = (ProgressBar) parentCont.findViewById(R.id.reset_progress_bar);

            resetPasswordBar.setVisibility(View.VISIBLE);

            resetPasswordBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white),
                    PorterDuff.Mode.SRC_ATOP);

            // Clears the previous server message before sending a new request.
            errorReset.setVisibility(View.GONE);

            hideKeyboard();

            // The address is sent as typed, without trimming or local validation.
            resetPassword(String.valueOf(emailReset.getText()), errorReset, resetPasswordBar);
        }
    }

    // handles signUp button onClick Event
    private class SignUpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // check internet status before proceeding
            if (!Connectivity.isConnected(SignIn.this)) {
                // An offline device gets a toast and nothing else changes.
                AppController.showToast("Offline. Please connect to the Internet and try again", SignIn.this);
                return;
            }

            // log user action
            AppController.logUserAction("Sign up with email");

            // Runs in order: email and length checks, then password match, then hiding any old
            // message; the first failing check shows its message and stops.
            if (!validateInputs(email1, password1, R.id.errorSingUp))
                return;

            if (!validateIfPasswordsMatch(R.id.errorSingUp))
                return;

            hideErrorMessage(R.id.errorSingUp);

            signUpProgressBar.setVisibility(View.VISIBLE);

            // Both password arguments take password1, since validateIfPasswordsMatch already
            // confirmed repassword1 equals it.
            hideKeyboard();

            // log user action
            AnalyticsHelper.createEvent(getApplicationContext(), "USER_REGISTERED_VIA_EMAIL");

            // send register request to server
            signUp(
                    new SignUpRequest(String.valueOf(email1.getText().toString().trim()), String.valueOf(password1.getText()), String.valueOf(password1.getText())),
                    false
            );
        }
    }

    // handles singIn event
    private class SignInClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {


            // check internet status before proceeding
            if (!Connectivity.isConnected(SignIn.this)) {
                AppController.showToast("Offline. Please connect to the Internet and try again", SignIn.this);
                return;
            }

            // log user action
            AppController.logUserAction("Sign in with email");

            // The sign-in form only checks email format and password length, not a confirmation.
            if (!validateInputs(email, password, R.id.errorSingIn))
                return;

            hideErrorMessage(R.id.errorSingIn);

            signInProgressBar.setVisibility(View.VISIBLE);

            // The trimmed email and the raw password are sent; shouldSignUp false means a failure
            // only shows an error.
            signIn("password", String.valueOf(email.getText().toString().trim()), String.valueOf(password.getText()), false);
        }
    }

    // for switching from signIn to signUp and intergrated with event listener
    private class OnSwitchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Switching to sign-up resets its form's top margin to 0, while switching back to
            // sign-in leaves the sign-in margin as it is.
            switch (v.getId()) {
                case R.id.switch_to_sign_up:

                    AppController.logUserAction("Switch to sign up screen");

                    signInCont.setVisibility(View.GONE);

                    signUpCont.setVisibility(View.VISIBLE);

                    signUpCont.startAnimation(animationUp);

                    // reset container translation
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                            signUpCont.getChildAt(1).getLayoutParams();

                    // Drops any earlier lift of the sign-up form; the application-wide translated
                    // flag is not changed here.
                    params.topMargin = 0;

                    signUpCont.getChildAt(1).setLayoutParams(params);

                    break;

                case R.id.switch_to_sign_in:

                    AppController.logUserAction("Switch to sign in screen");

                    signInCont.setVisibility(View.VISIBLE);

                    signUpCont.setVisibility(View.GONE);

                    signUpCont.startAnimation(animationDown);

                    break;
            }

        }
    }


    /* Handles social sign in events --> Facebook, Google
     * isSignIn        : whether the button signs in
     * socialNetwork   : one of the following: Google - Facebook
    */

    private class OnSocialSignInOrSignUp implements View.OnClickListener {

        public boolean isSignIn;
        /**
         * Compared against the exact strings "Google" and "Facebook"; any other value makes the
         * click only check connectivity.
         */
        public String socialNetwork;

        public OnSocialSignInOrSignUp(boolean isSignIn, String socialNetwork) {
            this.isSignIn = isSignIn;
            this.socialNetwork = socialNetwork;
        }

        @Override
        public void onClick(View v) {

            // check internet status before proceeding
            if (!Connectivity.isConnected(SignIn.this)) {
                AppController.showToast("Offline. Please connect to the Internet and try again", SignIn.this);
                return;
            }

            // Google social account registration request
            if (socialNetwork.equals("Google")) {
                // log user action
                AppController.logUserAction("Connect with Google");

                // The spinner is looked up here, which is why it stays null until the first Google
                // attempt.
                googleProgressBar = (ProgressBar) findViewById(R.id.google_progress_bar);

                googleProgressBar.setVisibility(View.VISIBLE);

                googleProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white),
                        PorterDuff.Mode.SRC_ATOP);

                // Disables the other two entry buttons until the Google result, or an error,
                // re-enables them.
                facebookSignIn.setEnabled(false);

                continueAsGuest.setEnabled(false);

                // Starts the Google account picker; its result comes back through onActivityResult
                // with RC_SIGN_IN, and start failures are logged as step_1.
                try {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                } catch (IllegalStateException exc) {
                    if (Fabric.isInitialized())
                        Crashlytics.logException(new Exception("Google Sign In failed - step_1"));
                    facebookSignIn.setEnabled(true);
                    continueAsGuest.setEnabled(true);
                    AppController.showToast("Something went wrong", SignIn.this);
                } catch (RuntimeException exc) {
                    if (Fabric.isInitialized())
                        Crashlytics.logException(new Exception("Google Sign In failed - step_1"));
                    facebookSignIn.setEnabled(true);
                    continueAsGuest.setEnabled(true);
                    AppController.showToast("Something went wrong", SignIn.this);
                } catch (Exception exc) {
                    if (Fabric.isInitialized())
                        Crashlytics.logException(new Exception("Google Sign In failed - step_1"));
                    facebookSignIn.setEnabled(true);
                    continueAsGuest.setEnabled(true);
                    AppController.showToast("Something went wrong", SignIn.this);
                }
            }

            // Facebook social account registration request
            if (socialNetwork.equals("Facebook")) {
                // log user action
                AppController.logUserAction("Connect with Facebook");

                facebookProgressBar = (ProgressBar) findViewById(R.id.facebook_progress_bar);

                facebookProgressBar.setVisibility(View.VISIBLE);

                facebookProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white),
                        PorterDuff.Mode.SRC_ATOP);

                googleSignIn.setEnabled(false);
                continueAsGuest.setEnabled(false);

                // Requests profile and email read permissions; the login result returns through
                // onActivityResult to the callback registered in initializeFacebookManager.
                LoginManager.getInstance().logInWithReadPermissions(SignIn.this, Arrays.asList("public_profile", "email"));
            }

        }
    }

    // slide events
    private class OnSlideChange implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // switch between slides dots buttons
            LinearLayout dotsCont = (LinearLayout) findViewById(R.id.dots_cont);

            // Dot views are matched to pages by index, so the dots container needs one ImageView
            // child per slide, in slide order.
            for (int i = 0; i < dotsCont.getChildCount(); ++i) {
                if (i == position)
                    Glide.with(SignIn.this).load(R.drawable.dot_selected).into((ImageView) dotsCont.getChildAt(i));
                else
                    Glide.with(SignIn.this).load(R.drawable.dot_unselected).into((ImageView) dotsCont.getChildAt(i));
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private class OnGetStarted implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Marks the slides as seen, so later launches skip them.
            SharedPreferences sharedPreferences = getSharedPreferences("WelcomeSlides", 0);
            sharedPreferences.edit().putBoolean("isShown", true).apply();

            AnalyticsHelper.createEvent(SignIn.this, "USER_FINISHED_ONBOARDING");
            // mark user finished on boarding
            userFinishedOnboarding = true;

            // When an account already finished setup while the slides were showing, the dashboard
            // opens immediately; otherwise a guest sign-in starts and the "creating account" panel
            // replaces the buttons.
            if (guestAccCreated) {
                initializeFirstTimeDashboard();
            } else {
                String androidId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

                signIn("password", "guest _" + androidId + "@app-guests.example", androidId, true);

                showGetStartedButton(false);
            }
        }
    }


}
