/*
 * Settings screen for launcher options. It copies stored options from default shared preferences
 * into checkboxes, radio buttons and a switch. When the user changes a control, most changes are
 * written straight back, and the separate settingsPrefLaun file is stamped with the change time.
 * On early runs an insets listener reads the display cutout once, records the notch geometry and
 * position, and reloads the options. onResume seeds the drawer app set when it is empty, may start
 * the Intro or Pur activity, and refreshes the rating and offer cards. Purchases from the billing
 * client built in onCreate go through handlePurchase, and the uiReady flag keeps control updates
 * made by the code from being saved as user input.
 */
package com.valtavio.launcher.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimationControlListener;
import android.view.WindowInsetsAnimationController;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.n_2;
import com.valtavio.launcher.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import compatapp.ActivityHelper;

import compatcontent.PermissionHelper;

import compattheme.ThemedContextWrapper;

import compatview.WindowHelper;
import compatview.InsetsCompat;
import compatview.ViewHelper;

/**
 * The instance listens to clicks and checked changes on every settings control. It is also passed
 * as the callback object to billingClient.i and to both queryPurchasesAsync calls, which is why it
 * implements the g_2 and n_2 interfaces and overrides q, h and r.
 */
public class Sa extends AppCompatActivity implements g_2, View.OnClickListener, CompoundButton.OnCheckedChangeListener, n_2 { 
    public Button selectAppsButton,iconPacksButton;
    public  SwitchCompat drawerSwitch;
    public CheckBox accessibilityBox,virtualNotchBox,hapticBox,unlockedOnlyBox,phoneStateBox,useIconPackBox,noLandscapeBox;
    public RadioButton activitiesRadio0,activitiesRadio1,activitiesRadio2;
    public RadioButton sizingRadio0,sizingRadio1,sizingRadio2;
    public BillingClient billingClient;
    /**
     * hasNotch mirrors the isnotch preference and decides whether the notch warning and the
     * virtual notch option show. uiReady is false while loadSettingsUi sets the controls, so
     * onCheckedChanged ignores those changes. accessibilityPending is set when the system
     * accessibility settings are opened and cleared when window focus returns.
     */
    public boolean hasNotch,uiReady,virtualNotch,unlockedOnly,useIconPack, noLandscape, haptic,accessibilityPending;
    public Button purchaseButton;
    /**
     * Each holds the index of the checked radio button in its group, 0 to 2, as written to the
     * activities_how and sizing preferences by onCheckedChanged.
     */
    public int activitiesMode, sizing;
    public String appTitle;
    public TextView titleView;
    public boolean drawerFunctions;
    /**
     * Set true when the system accessibility settings are opened. While it is true,
     * showAccessibilityDialog returns at once, so the explanation cannot stack on top of the
     * settings screen.
     */
    public boolean accessibilityDialogShown = false;
    public LinearLayout offerLayout;
    public boolean userRated;
    /**
     * Star count from the rating bar. showRatingCard resets it to 0 each time it builds the card,
     * and the yes button stores it under user_rated_stars.
     */
    public int rating;
    public boolean ratingPending;
    public boolean premium;
    public LinearLayout ratingLayout, premiumLayout;
    /**
     * welcomeSeen comes from the isseen key. purchaseScreenShown keeps onResume from starting the
     * Pur activity more than once per activity instance. purchasesRestored is reset in onCreate
     * and set in h.
     */
    public   boolean welcomeSeen,introSeen,purchasesRestored,introStarted,purchaseScreenShown;
    /**
     * Both are looked up in applyManufacturerWarning. onResume calls that method before
     * loadPreferences, so notchWarningView is already assigned when loadPreferences changes its
     * visibility.
     */
    public TextView notchWarningView, dontKillText;

    /**
     * Required by an implemented interface; the screen takes no action on this callback.
     */
    @Override
    public void q() {
    }

    /**
     * onCreate installs this insets listener only until the notch has been recorded. It runs
     * detectNotch on each insets dispatch and returns InsetsCompat.CONSUMED. Once
     * screenValueSeteee is stored, detectNotch skips all work except its three preference reads.
     */
    private InsetsCompat handleWindowInsets(View v, InsetsCompat insets) {
        detectNotch();
        return InsetsCompat.CONSUMED;
    }

    /**
     * Receives purchase updates from the billing client built in onCreate. When billingResult.b()
     * is 0 and the list is non-null, each purchase goes through processPurchase into
     * handlePurchase. Any other result only reads the code and leaves the state unchanged.
     */
    public PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.b() == 0 && purchases != null) {
                for (Purchase purchase : purchases) {
                    processPurchase(Sa.this, purchase);
                }
            } else {
                billingResult.b();
            }
        }
    };
    /**
     * Runs when acknowledgePurchase answers. It sets premium in memory and storage without
     * checking the result code, then records a purchase date only if none is stored yet.
     */
    public AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            premium = true;
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .edit().putBoolean("premium", true).apply();
            // The default is the literal text null, so a date stored by an earlier acknowledgement
            // is kept and not overwritten.
            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("purDate","null").equals("null")) {
                // The pattern has literal zeros for the time, so only the day varies. For example,
                // an acknowledgement at 14:35 still stores that day with 00:00:00. Locale.ENGLISH
                // keeps the output in ASCII digits whatever the device locale is.
                final String timeStamp = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.ENGLISH).format(new Date());
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .edit().putString("purDate",timeStamp).apply();
            }
        }
    };
    /**
     * Shows the offer layout only when premium is false and offerSeen is true. Premium users, and
     * users without offerSeen, get it removed from the layout with GONE.
     */
    public void updateOfferVisibility() {
         boolean offerSeen = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("offerSeen", false);
        if (!premium && offerSeen) {
            offerLayout.setVisibility(View.VISIBLE); 
        } else {
            offerLayout.setVisibility(View.GONE); 
        }
    }

    /**
     * Uses request code 0. onActivityResult only acts on code 11, so premium set elsewhere reaches
     * this screen through the billing callbacks and the premium preference reread in
     * loadPreferences.
     */
    public void openPurchaseScreen() {
        Intent intent = new Intent(Sa.this, Pur.class);
        this.startActivityForResult(intent, 0);
    }

    /**
     * Rebuilds the rating card each time it is called. It sets the headline texts, empties
     * rate_card, then adds a five-star bar, a score label and a hidden review field. Picking stars
     * records the value and marks a rating as pending. The yes button stores the rating, opens the
     * store only for five stars, and hides the card.
     */
    public void showRatingCard() {
        ratingLayout.setVisibility(View.VISIBLE);
        TextView head = findViewById(R.id.text_headline);
        TextView text = findViewById(R.id.text_sub);
        head.setText(getString(R.string.rate_title));
        text.setText(getString(R.string.rate_text_first));
        Button yes = findViewById(R.id.yes_rate);
        LinearLayout mainLayout = findViewById(R.id.rate_card);
        // Clearing first is needed because onResume calls this on every resume until the user has
        // rated; without it each resume would add another bar, label and field.
        mainLayout.removeAllViews();
        
        // Pixel padding above and below the bar, read from a dimension resource so it scales with
        // screen density.
        final int gap = getResources().getDimensionPixelOffset(R.dimen.thirty_height);
        
        final RatingBar ratingBar = new RatingBar(this);
        ratingBar.setPadding(0, gap, 0, gap);

        // createTintList maps every state to one color, so the filled and secondary stars keep the
        // gautred color whether pressed, focused or disabled. Empty stars get the grey tint the
        // same way.
        ratingBar.setProgressTintList(createTintList(PermissionHelper.getColor(this, R.color.gautred)));
        ratingBar.setSecondaryProgressTintList(createTintList(PermissionHelper.getColor(this, R.color.gautred)));
        ratingBar.setProgressBackgroundTintList(createTintList(PermissionHelper.getColor(this, R.color.grey)));

        ratingBar.setNumStars(5);
        // A step of 1 means the listener only reports whole numbers, so the int cast below loses
        // nothing; for example, 4.0 becomes 4.
        ratingBar.setStepSize(1);
        ratingBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        mainLayout.addView(ratingBar);

        final TextView ratingText = new TextView(this);
        ratingText.setLines(1);
        ratingText.setTextSize(16);
        ratingText.setCompoundDrawablePadding(15);
        ratingText.setPadding(0, 10, 0, 10);
        ratingText.setTextColor(PermissionHelper.getColor(this, R.color.main_text));
        ratingText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.addView(ratingText);
        
        final EditText userInput = new EditText(this);
        userInput.setLines(1);
        userInput.setPadding(10, 10, 10, 10);
        userInput.setHint("Review (optional)");
        userInput.setHintTextColor(PermissionHelper.getColor(this, R.color.grey));
        userInput.setBackgroundResource(R.drawable.rectangle_b);
        userInput.setVisibility(View.GONE);
        mainLayout.addView(userInput);
        
        // Resets the stored pick, so a card shown again starts from zero and not from an earlier
        // choice.
        rating = 0;
        ratingPending = false;

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The rating is stored through the static setter and echoed in the label. For
                // example, three stars shows 3/5 followed by a space.
                setRating(Sa.this, (int) rating);
                ratingText.setText(getRating(Sa.this) + "/5 ");
                int localRating = Math.round(rating);
                if (localRating <= 2) {
                    userInput.setVisibility(View.VISIBLE);
                    userInput.setVisibility(View.GONE);
                } else if (localRating == 3) {
                    userInput.setVisibility(View.VISIBLE);
                    userInput.setVisibility(View.GONE);
                } else if (localRating == 4) {
                    userInput.setVisibility(View.GONE);
                } else if (localRating == 5) {
                    userInput.setVisibility(View.GONE);
                }
                // The pending flag is set on every change, whatever fromUser says.
                setRatingPending(Sa.this, true);
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The star count and the user_rated flag are written in two separate apply calls.
                // loadPreferences reads user_rated back, so after this the card stays hidden on
                // later resumes.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .edit()
                    .putInt("user_rated_stars", getRating(Sa.this))
                    .apply();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .edit()
                    .putBoolean("user_rated", true)
                    .apply();
                setUserRated(Sa.this, true);
                // Only a five-star score opens the store through rateApp. Scores of 1 to 4, or 0
                // when yes is pressed without picking stars, only show a toast.
                if (getRating(Sa.this) >= 5) {
                    rateApp(Sa.this);
                } else {
                    Toast.makeText(Sa.this, "THANK YOU!", Toast.LENGTH_SHORT).show();
                }
                getRatingLayout(Sa.this).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Receives a purchase list and runs handlePurchase for each entry. purchasesRestored is set
     * only after the loop completes.
     */
    @Override
    public void h(BillingResult billingResult, List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            handlePurchase(purchase);
        }
        purchasesRestored = true;
    }

    /**
     * Click handler dispatching on view id. premium_get opens the Pur activity. submenu shows a
     * popup anchored on the title text at the start edge, and every item in it opens the same
     * terms page through an ACTION_VIEW intent. Any exception from starting that activity is
     * swallowed.
     */
    public void handleMenu(View view) {
        if (view.getId() == R.id.premium_get) {
            openPurchaseScreen();
        } else if (view.getId() == R.id.submenu) {
            final TextView titles = findViewById(R.id.text_title);
            // The themed context wrapper gives the popup the PopupMenu style without changing the
            // activity theme.
            final PopupMenu popup = new PopupMenu(new ThemedContextWrapper(this, R.style.PopupMenu), titles, Gravity.START);
            popup.getMenuInflater().inflate(R.menu.menu_livsett, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.terms-host.example/terms_notcha.html"));
                        Sa.this.startActivity(intent);
                    } catch (Exception ignored) {
                    }
                    return true;
                }
            });
            popup.show();
        }
    }

    // Reads the display cutout once and stores the notch geometry and position.
    public void detectNotch() {
        // screenValueSet and screenValueSetee only guard the placing default further down.
        // screenValueSeteee is the once-only flag that this method sets at its end.
        final boolean screenValueSet = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("screenValueSet", false);
        final boolean screenValueSetB = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("screenValueSetee", false);
        boolean screenValueSetFetch = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("screenValueSeteee", false);
        // After one full pass the flag is stored as true, so later insets dispatches skip the
        // whole block.
        if (!screenValueSetFetch) {
            android.view.DisplayCutout displayCutout = null;

            // getDefaultDisplay is tried first. The DisplayManager default display is the fallback
            // when it returns null.
            android.view.Display display = ((android.view.WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (display == null) {
                display = ((android.hardware.display.DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
            }

            if (display != null) {
                // Any Throwable from getCutout, including a missing method on older platform
                // releases, falls back to the cutout from the root window insets.
                // getRootWindowInsets returns null until the decor view is attached, so this
                // fallback can still leave the cutout null.
                try {
                    displayCutout = display.getCutout();
                } catch (Throwable e) {
                    if (getWindow() != null && getWindow().getDecorView() != null && getWindow().getDecorView().getRootWindowInsets() != null) {
                        displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                    }
                }
            }
            // Second fallback, for when getCutout returned null without throwing.
            if (displayCutout == null) {
                if (getWindow() != null && getWindow().getDecorView() != null && getWindow().getDecorView().getRootWindowInsets() != null) {
                    displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                }
            }
            // A null cutout stores isnotch false. A non-null cutout with a null or empty rect list
            // writes no notch keys at all, yet the pass is still marked done below.
            if (displayCutout != null) {
                final List<android.graphics.Rect> rects = displayCutout.getBoundingRects();
                if (rects != null && !rects.isEmpty()) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("isnotch", true).apply();
                    // Screen width in pixels for the current orientation, used as the reference
                    // for classifying where each cutout sits.
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    // Every rect writes the same keys, so on a device with several cutouts the
                    // last rect in the list decides all stored values.
                    for (android.graphics.Rect rect : rects) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        editor.putInt("notchTop", rect.top);
                        editor.putInt("notchLeft", rect.left);
                        editor.putInt("notchBottom", rect.bottom);
                        editor.putInt("notchwidth", rect.width());
                        editor.putInt("notchhight", rect.height());
                        // The dp copies divide by display density through pxToDp; for example, 84
                        // px at density 2.625 is stored as 32.0.
                        editor.putFloat("notchTop_dp",pxToDp(rect.top));
                        editor.putFloat("notchLeft_dp", pxToDp(rect.left));
                        editor.putFloat("notchBottom_dp", pxToDp(rect.bottom));
                        editor.putFloat("notchwidth_dp", pxToDp(rect.width()));
                        editor.putFloat("notchhight_dp", pxToDp(rect.height()));

                        int notchLeft = rect.left;
                        // Position is classified by the left edge. On a 1080 px wide screen the
                        // thresholds are 540 + 180 = 720 and 270. A left edge of 800 gives 1, 100
                        // gives -1, and 480 falls in the centre band and gives 0.
                        if (notchLeft > screenWidth / 2 + screenWidth / 6) {
                            editor.putInt("notch_position", 1);
                        } else if (notchLeft < screenWidth / 4) {
                            editor.putInt("notch_position", -1);
                        } else {
                            // Only a centred cutout sets size to 1. It sets placing to 5 only when
                            // neither of the two earlier flags is true, so a placing choice
                            // recorded earlier is not overwritten.
                            editor.putInt("notch_position", 0);
                            if (!screenValueSet && !screenValueSetB) {
                                editor.putInt("placing", 5);
                            }
                            editor.putInt("size", 1);
                        }

                        editor.apply();
                    }
                }
            } else {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("isnotch", false).apply();
            }
            // The settingsPrefLaun timestamp is written on every completed pass, whether or not a
            // notch was found.
            getSharedPreferences("settingsPrefLaun", Context.MODE_PRIVATE).edit().putLong("settingschanged", System.currentTimeMillis()).apply();
            // The flag is stored before loadPreferences runs, so the once-only guard holds even if
            // the reload throws.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("screenValueSeteee", true).apply();
            // Reloads so that hasNotch, the warning and the virtual notch controls reflect the
            // isnotch value just stored.
            loadPreferences();
        }
    }

    /**
     * Copies stored options into fields, then calls loadSettingsUi to push them into the controls.
     * Every flag defaults to false except hasDrawerFunctions, which defaults to true. The method
     * needs the controls found in onCreate and notchWarningView assigned by
     * applyManufacturerWarning before it runs.
     */
    public final void loadPreferences() {
        activitiesMode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("activities_how", 0);
        sizing = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("sizing", 0);
        hasNotch = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isnotch", false);
        haptic = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isHaptic", false);
        unlockedOnly = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("unlockedOnly", false);
        virtualNotch = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isvertualnotch", false);
        noLandscape = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isnolandscape", false);
        useIconPack = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("useIconPack", false);
        drawerFunctions = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("hasDrawerFunctions", true);      
        // With no recorded notch the warning shows. loadSettingsUi applies the same rule to the
        // virtual notch option.
        if (!hasNotch) {
            notchWarningView.setVisibility(View.VISIBLE);
        } else {
            notchWarningView.setVisibility(View.GONE);
        }        
        // premium is reread from storage here, so a value written by a billing callback or by
        // onActivityResult reaches the field on the next load.
        premium = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premium", false);
        welcomeSeen = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isseen", false);
        userRated = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("user_rated", false);
        introSeen = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("intro_seen", false);
        loadSettingsUi();
    }

    /**
     * Only request code 11 with RESULT_OK sets premium, in memory and in storage. Every other code
     * or result is left to the superclass.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                premium = true;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("premium", true).apply();
            }
        }
    }
    /**
     * Shared handler for every checkbox, radio button and the switch. It does nothing while
     * uiReady is false, which lets loadSettingsUi set controls without writing them back. Checked
     * and unchecked states take separate paths. Radio buttons and the phone-state box act only
     * when checked; unchecking them saves nothing.
     */
    @Override
    public void onCheckedChanged(final CompoundButton checkBox, final boolean isChecked) {
        if (isChecked && uiReady) {
            // Turning the box on checks whether the app's service is already listed as enabled. If
            // it is not, the call with false opens the explanation dialog.
            if (checkBox == accessibilityBox) {
                boolean enabled = isAccessibilityServiceEnabled(true);
                if (!enabled) {
                    isAccessibilityServiceEnabled(false);
                }
            } else if (checkBox == hapticBox) {
                savePreference("isHaptic", true);
            } else if (checkBox == unlockedOnlyBox) {
                savePreference("unlockedOnly", true);
            } else if (checkBox == useIconPackBox) {
                savePreference("useIconPack", true);
            } else if (checkBox == virtualNotchBox) {
                savePreference("isvertualnotch", true);
            } else if (checkBox == noLandscapeBox) {
                savePreference("isnolandscape", true);
            } else if (checkBox == activitiesRadio0) {
                activitiesMode = 0;
                savePreference("activities_how", 0);
            } else if (checkBox == activitiesRadio2) {
                activitiesMode = 2;
                savePreference("activities_how", 2);
            } else if (checkBox == activitiesRadio1) {
                activitiesMode = 1;
                savePreference("activities_how",1);
            } else if (checkBox == sizingRadio0) {
                sizing = 0;
                savePreference("sizing", 0);
            } else if (checkBox == sizingRadio1) {
                sizing = 1;
                savePreference("sizing", 1);
            } else if (checkBox == sizingRadio2) {
                sizing = 2;
                savePreference("sizing", 2);
            } else if (checkBox == drawerSwitch) {
                drawerFunctions = true;
                savePreference("hasDrawerFunctions", true);
                titleView.setTextColor(getColor(drawerFunctions ? R.color.gautred : R.color.black));
            } else if (checkBox == phoneStateBox) {
                if (PermissionHelper.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityHelper.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 34341);
                }
                savePreference("fake", true);
            }
        } else if (!isChecked && uiReady) {
            // Unchecking the accessibility box does not change the service directly; it only opens
            // the system accessibility settings. The two flags then suppress
            // showAccessibilityDialog until focus returns. If no settings activity exists, the
            // flags stay unset.
            if (checkBox == accessibilityBox) {
                try {
                    Intent settingsIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivity(settingsIntent);
                    accessibilityPending = true;
                    accessibilityDialogShown = true;
                } catch (ActivityNotFoundException ignored) {
                }
            } else if (checkBox == hapticBox) {
                savePreference("isHaptic", false);
            } else if (checkBox == drawerSwitch) {
                drawerFunctions = false;
                savePreference("hasDrawerFunctions", false);
                titleView.setTextColor(getColor(drawerFunctions ? R.color.gautred : R.color.black));
            } else if (checkBox == unlockedOnlyBox) {
                savePreference("unlockedOnly", false);
            } else if (checkBox == virtualNotchBox) {
                savePreference("isvertualnotch", false);
            } else if (checkBox == noLandscapeBox) {
                savePreference("isnolandscape", false);
            } else if (checkBox == useIconPackBox) {
                savePreference("useIconPack", false);
            }
        }
    }

    /**
     * Handles the three buttons registered in onCreate by view id. Each check is separate, but a
     * view has one id, so a click matches at most one. Both Ac launches pass an empty suffix plus
     * one boolean extra.
     */
    @Override
    public void onClick(android.view.View view){
        if(view.getId() == R.id.premium_button){
            Intent i = new Intent(Sa.this, Pur.class);
            startActivityForResult(i, 0);
        }
        if(view.getId() == R.id.submit_to_select) {
            Intent intent = new Intent(Sa.this, Ac.class);
            intent.putExtra("suffix", "");
            intent.putExtra("select_app_multi", true);
            startActivity(intent);
        }
        if(view.getId() == R.id.iconpacks_store) {
             Intent intent = new Intent(Sa.this, Ac.class);
            intent.putExtra("suffix", "");
            intent.putExtra("iconpacks", true);
            startActivity(intent);
        }
    }

    /**
     * Sets up edge-to-edge layout and the insets listener before setContentView. It then finds
     * every control and registers this activity as its listener. uiReady is still false, and the
     * controls get their values later in onResume via loadPreferences. Any failure while building
     * or connecting the billing client is swallowed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowHelper.setDecorFitsSystemWindows(getWindow(), false);
        boolean screenValueSetFetch = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("screenValueSeteee", false);
        // The insets listener is installed only while the notch has not yet been recorded.
        if (!screenValueSetFetch) {
            ViewHelper.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> handleWindowInsets(v, insets));
        }
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        setContentView(R.layout.layouts_about);
        
        // Failures of reportFullyDrawn are ignored; the call only feeds startup timing.
        try {
            this.reportFullyDrawn();
        } catch (Exception e) {
        }
        
        setupFullscreen();
        
        premium = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premium", false);  
        appTitle = getString(R.string.app_name_live_settings);	     
        titleView = findViewById(R.id.text_title);
        if (titleView != null) {
            this.titleView.setText(this.appTitle);
            }
        offerLayout = findViewById(R.id.premium_get_layout);
        purchaseButton = findViewById(R.id.premium_button);
        selectAppsButton = findViewById(R.id.submit_to_select);
        iconPacksButton = findViewById(R.id.iconpacks_store);
        ratingLayout = findViewById(R.id.rate_layout);
        premiumLayout = findViewById(R.id.premium_layout);
        accessibilityBox = findViewById(R.id.cpmwrenrnb);
        unlockedOnlyBox = findViewById(R.id.wkvwkfnbb);
        useIconPackBox = findViewById(R.id.wkvwksdbksss);
        virtualNotchBox = findViewById(R.id.sdfnwlkskewnr);
        noLandscapeBox = findViewById(R.id.wkvwkwlkskewnb);
        phoneStateBox = findViewById(R.id.kdnfkldfdgthdnb);
        hapticBox = findViewById(R.id.sdcorennn);
        activitiesRadio0 = findViewById(R.id.asd_activities_how_zero);
        activitiesRadio2 = findViewById(R.id.asd_activities_how_two);
        activitiesRadio1 = findViewById(R.id.asd_activities_how_one);
        sizingRadio0 = findViewById(R.id.asd_sizing_zero);
        sizingRadio1 = findViewById(R.id.asd_sizing_one);
        sizingRadio2 = findViewById(R.id.asd_sizing_two);
        drawerSwitch = findViewById(R.id.dspuncsms);
      	purchaseButton.setOnClickListener(this);
        selectAppsButton.setOnClickListener(this);
        iconPacksButton.setOnClickListener(this);
        accessibilityBox.setOnCheckedChangeListener(this);
        activitiesRadio0.setOnCheckedChangeListener(this);
        activitiesRadio2.setOnCheckedChangeListener(this);
        activitiesRadio1.setOnCheckedChangeListener(this);
        sizingRadio0.setOnCheckedChangeListener(this);
        sizingRadio1.setOnCheckedChangeListener(this);
        sizingRadio2.setOnCheckedChangeListener(this);
        hapticBox.setOnCheckedChangeListener(this);
        unlockedOnlyBox.setOnCheckedChangeListener(this);
        useIconPackBox.setOnCheckedChangeListener(this);
        noLandscapeBox.setOnCheckedChangeListener(this);
        phoneStateBox.setOnCheckedChangeListener(this);
        virtualNotchBox.setOnCheckedChangeListener(this);
        drawerSwitch.setOnCheckedChangeListener(this);
        
        // Reset before the billing client connects; h sets it once a purchase list comes back.
        purchasesRestored = false;
        try {
            // The built client reports purchase updates to purchaseListener, and this activity is
            // passed to billingClient.i as its callback.
            billingClient = BillingClient.newBuilder(this)
                    .setListener(purchaseListener)
                    .b()
                    .a();
            billingClient.i(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        if (billingClient.d()) {
            billingClient.b();
        }
        super.onDestroy();
    }

    /**
     * Runs on every return to the screen, in a fixed order. It seeds the drawer set, may start
     * Intro or Pur, looks up the warning views, reloads settings, then handles the rating card,
     * the offer and purchases. applyManufacturerWarning must come before loadPreferences, because
     * loadPreferences uses notchWarningView.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Copied into a new HashSet because a set returned by getStringSet must not be modified in
        // place.
        Set<String> appsInDrawer = new java.util.HashSet<>(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getStringSet("appsDrawer", new java.util.HashSet<>()));
        // Seeds the set only while the stored set is empty. The default dialer gets priority 2 and
        // the default SMS app priority 1. Each is skipped when its lookup returns null or throws.
        if (appsInDrawer.isEmpty()) {
            try {
                TelecomManager tm = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                String defaultDialer = tm.getDefaultDialerPackage();
                if (defaultDialer != null) {
                    appsInDrawer.add(defaultDialer);
                    // Priority keys are the package name plus _priority; for example, a dialer
                    // com.example.dialer stores com.example.dialer_priority = 2.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(defaultDialer + "_priority", 2).apply();
                }
            } catch (Exception ignored) {}
            try {
                String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(this);
                if (defaultSmsApp != null) {
                    appsInDrawer.add(defaultSmsApp);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(defaultSmsApp + "_priority", 1).apply();
                }
            } catch (Exception ignored) {}
            // The set is written even when both lookups failed. It is then still empty, so the
            // next resume tries again.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putStringSet("appsDrawer", appsInDrawer).apply();
            getSharedPreferences("settingsPrefLaun", Context.MODE_PRIVATE).edit().putLong("settingschanged", System.currentTimeMillis()).apply();
        }         
        // Premium users are treated as having seen the intro.
        introSeen = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("intro_seen", false) || premium;
        // The intro takes precedence. The Pur activity is started at most once per instance, and
        // only for non-premium users with welcomeSeen set. welcomeSeen here still holds the value
        // from the previous loadPreferences, so on the first resume after creation it is false.
        if (!introSeen) {
             introStarted = true;
             startActivity(new Intent(Sa.this, Intro.class));
        } else if (!purchaseScreenShown && !premium && welcomeSeen) {
            purchaseScreenShown = true;
            startActivity(new Intent(Sa.this, Pur.class));
        }
        applyManufacturerWarning();
        loadPreferences();
        // welcomeSeen and userRated were just refreshed by loadPreferences, so the card appears as
        // soon as the stored flags allow it.
        if (welcomeSeen && !userRated) {
            showRatingCard();
        } else {
            ratingLayout.setVisibility(View.GONE);
        }
        updateOfferVisibility();
        // queryPurchases runs here only when billingClient.c() returns 2; r also calls it when its
        // result code is 0. OutOfMemoryError is caught separately because catching Exception does
        // not cover Errors.
        try {
            // 2 is the connected state of the billing client
            if (billingClient != null && billingClient.c() == 2) {
                try {
                    queryPurchases();
                } catch (OutOfMemoryError ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * On regaining focus, for example after returning from the system accessibility settings, both
     * accessibility flags end up cleared. showAccessibilityDialog can then show again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (accessibilityPending) {
                accessibilityPending = false;
                accessibilityDialogShown = false;
            }

            if (accessibilityDialogShown) {
                accessibilityPending = false;
                accessibilityDialogShown = false;
            }
        }
    }
    
    /**
     * Looks up the notch warning and dontKillText views. For manufacturers other than the three
     * listed strings, it shows a text in which the site name is an underlined link to that
     * manufacturer's page. For the listed manufacturers, dontKillText keeps its layout visibility.
     */
    public final void applyManufacturerWarning() {
        boolean isSpecialDevice = false;
        String manufacturer = Build.MANUFACTURER;
        // The comparisons ignore case, so any letter case of the listed strings matches.
        if (manufacturer.equalsIgnoreCase("samsung")) isSpecialDevice = true;
        if (manufacturer.equalsIgnoreCase("pixel") || manufacturer.equalsIgnoreCase("google")) isSpecialDevice = true;
        
        notchWarningView = findViewById(R.id.you_dont_have_a_notch);
        dontKillText = findViewById(R.id.text_dontkillmyapp);
        
        if (!isSpecialDevice) {
            // read_more is formatted with the site name, so the link target normally appears in
            // the text.
            String fullText = "-" + getString(R.string.morefind) + " \n" + getString(R.string.read_more, "dontkillmyapp.com");
            String target = "dontkillmyapp.com";
            // The target is compiled as a regex, where the dot matches any character. Any literal
            // occurrence is also a regex match, so the else branch runs only when the target is
            // absent. Then start is -1 and end is 15, and setSpan throws into the catch below.
            java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(target).matcher(fullText);
            int start, end;
            if (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
            } else {
                start = fullText.indexOf(target);
                end = start + 16;
            }
            
            dontKillText.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString(fullText);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The page path is the manufacturer string in lower case, plus a query
                    // parameter naming the app. Any failure to start the viewer is ignored.
                    String url = "https://dontkillmyapp.com/" + Build.MANUFACTURER.toLowerCase() + "?app=Notcha Launcher";
                    
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
                
                @Override
                public void updateDrawState(TextPaint ds) {
                    // Forces an underline on top of the default link drawing.
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            };
            try {
                spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                dontKillText.setText(spannableString);
            } catch (IndexOutOfBoundsException ignored) {
                // The fallback span runs from 0 to one before the end, so the whole text except
                // its last character becomes the link.
                spannableString.setSpan(clickableSpan, 0, fullText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                dontKillText.setText(spannableString);
            }
            // LinkMovementMethod is what delivers taps to the ClickableSpan. The transparent
            // highlight removes the colored flash on tap.
            dontKillText.setMovementMethod(LinkMovementMethod.getInstance());
            dontKillText.setHighlightColor(Color.TRANSPARENT);
            dontKillText.setLinkTextColor(getColor(R.color.mad_gau));
        }
    }
    
    /**
     * Runs queryPurchases when the result code b() is 0; any other code leaves purchases
     * unqueried.
     */
    @Override
    public void r(BillingResult billingResult) {
        if (billingResult.b() == 0) {
            queryPurchases();
        }
    }
    
    /**
     * Searches the secure ENABLED_ACCESSIBILITY_SERVICES setting for this package's tas component
     * by substring; a null setting counts as disabled. With getVal false it also opens the
     * explanation dialog with an empty status, which selects the live_lock_text_one paragraph. It
     * returns the same state either way.
     */
    public boolean isAccessibilityServiceEnabled(boolean getVal) {
        String enabledServices = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting is a colon-separated list of package/class names, so contains finds the
        // component even among other services.
        boolean enabled = enabledServices != null && enabledServices.contains(getPackageName() + "/com.valtavio.launcher.lock.tas");
        if (!getVal) {
            showAccessibilityDialog("");
        }
        return enabled;
    }
    
    /**
     * Sends the store listing address as plain text through ACTION_SEND, letting the system pick a
     * receiving app.
     */
    public void share(View v) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.valtavio.launcher");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }
    
    /**
     * Reuses the com.android.vending launch intent, retargeted to ACTION_VIEW on the developer
     * page. If that package has no launch intent, nothing happens.
     */
    public void showOtherApps(View v) {
        try {
            Intent marketIntent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
            if (marketIntent != null) {
                marketIntent.setAction(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                startActivity(marketIntent);
            }
        } catch (android.content.ActivityNotFoundException ignored) {
        }
    }
    
    /**
     * Same Pur launch with request code 0 as openPurchaseScreen and the premium_button click.
     */
    public void showPremiumOptionsDialog(View view) {
         Intent i = new Intent(Sa.this, Pur.class);
         startActivityForResult(i, 0);     
    }
    
    /**
     * Builds a full-screen explanation dialog unless accessibilityDialogShown is set. The buttons
     * are wired in onShow, after the content view is in place. The done button rereads the service
     * state into the checkbox and closes the dialog. The settings button opens the system
     * accessibility settings and sets both flags.
     */
    public final void showAccessibilityDialog(final String status) {
        if (accessibilityDialogShown) return;
        
        final View dialogView = getLayoutInflater().inflate(R.layout.support_intro_cards, null);
        
        TextView title = dialogView.findViewById(R.id.text_headline);
        TextView desc = dialogView.findViewById(R.id.text_sub);
        
        title.setText(getString(R.string.live_lock_headline));
        
        // Only the exact string status selects the live_lock_text_two_b paragraph; the caller here
        // passes the empty string, which gets live_lock_text_one.
        if (status.equals("status")) {
            desc.setText(getString(R.string.live_lock_text)
                    + "\n\n" + getString(R.string.live_lock_text_two_b)
                    + "\n\n" + getString(R.string.ok_enable));
        } else {
            desc.setText(getString(R.string.live_lock_text)
                    + "\n\n" + getString(R.string.live_lock_text_one)
                    + "\n\n" + getString(R.string.ok_enable));
        }
        
        TextView rateHeadlineThen = dialogView.findViewById(R.id.text_headline_then);
        TextView rateTextThen = dialogView.findViewById(R.id.text_sub_then);
        rateHeadlineThen.setVisibility(View.VISIBLE);
        rateTextThen.setVisibility(View.VISIBLE);
        rateTextThen.setText(getString(R.string.got_it));
        
        final Dialog alertDialog = new Dialog(new ThemedContextWrapper(this, R.style.ChooseAppsDialog));
        // A MATCH_PARENT window with a transparent background lets the inflated card layout draw
        // the whole screen itself.
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        alertDialog.getWindow().setBackgroundDrawable(PermissionHelper.getDrawable(this, R.drawable.transparent));
        alertDialog.setContentView(dialogView);
        alertDialog.setCancelable(true);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button doneButton = dialogView.findViewById(R.id.accessibility_done);
                doneButton.setVisibility(View.VISIBLE);
                doneButton.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        // uiReady is lowered around setChecked so onCheckedChanged ignores the
                        // change. Otherwise a still-disabled service would uncheck the box and
                        // open the accessibility settings again.
                        uiReady = false;
                        boolean checked = isAccessibilityServiceEnabled(true);
                        getAccessibilityBox(Sa.this).setChecked(checked);
                        uiReady = true;
                        accessibilityDialogShown = false;
                        accessibilityPending = false;
                        try {
                            dialogInterface.dismiss();
                        } catch(Exception ignored) {
                        }
                    }
                });      
                Button settingsButton = dialogView.findViewById(R.id.yes_rate);
                settingsButton.setText(getString(R.string.add_easy));
                settingsButton.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        try {
                            Intent settingsIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            startActivity(settingsIntent);
                            // These flags keep the dialog from showing again until focus returns
                            // and onWindowFocusChanged clears them.
                            accessibilityPending = true;
                            accessibilityDialogShown = true;
                        } catch (ActivityNotFoundException ignored) {
                        }
                        try {
                            dialogInterface.dismiss();
                        } catch(Exception ignored) {
                        }
                    }
                });
             }
        });
        // Showing a dialog on a finishing activity can fail for lack of a valid window, so it is
        // skipped then.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Expands or collapses a card by tag naming inside ydkakkajdnskaks. For example, a clicked
     * view tagged general_head maps to a card tagged general_card and a heading tagged general.
     * Expanding adds a leading middle dot and the up arrow. Collapsing removes every middle dot
     * and restores the down arrow, and the start drawable is kept both ways.
     */
    public void toggleCard(View v) {
        // Views without a tag are ignored.
        if (v.getTag() == null) {
            return;
        }
        final String tag = v.getTag().toString().replace("_head", "");
        final LinearLayout card = findViewById(R.id.ydkakkajdnskaks).findViewWithTag(tag + "_card");
        final TextView heading = findViewById(R.id.ydkakkajdnskaks).findViewWithTag(tag);

        if (card.getVisibility() == View.VISIBLE) {
            card.setVisibility(View.GONE);
            heading.setCompoundDrawablesRelativeWithIntrinsicBounds(heading.getCompoundDrawablesRelative()[0], null, PermissionHelper.getDrawable(this, R.drawable.arrow_down_grey), null);
            if (heading.getText().toString().startsWith("·")) {
                heading.setText(heading.getText().toString().replace("·", ""));
            }
        } else {
            card.setVisibility(View.VISIBLE);
            heading.setCompoundDrawablesRelativeWithIntrinsicBounds(heading.getCompoundDrawablesRelative()[0], null, PermissionHelper.getDrawable(this, R.drawable.arrowup), null);
            heading.setText("·" + heading.getText().toString());
        }
    }

    /**
     * Starts two asynchronous queries, with type strings inapp and subs, each passing this
     * activity as the listener. A single call can therefore produce two responses.
     */
    public void queryPurchases() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.a()
                .b("inapp")
                .a(), this);
        billingClient.queryPurchasesAsync(QueryPurchasesParams.a()
                .b("subs")
                .a(), this);
    }

    /**
     * Acts only when purchase.b() is 1. It sets premium in memory and storage, and when
     * purchase.e() is false it calls acknowledgePurchase built from purchase.c(). It then hides
     * premium_get and the premium layout. Purchases in any other state change nothing, and premium
     * is never cleared here.
     */
    public final void handlePurchase(final com.android.billingclient.api.Purchase purchase) {
        // 1 is the purchased state
        if (purchase.b() == 1) {
            premium = true;
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .edit()
                    .putBoolean("premium", true)
                    .apply();
                    
            if (!purchase.e()) {
                final AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.b()
                        .b(purchase.c())
                        .a();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
            }
            
            // runOnUiThread puts the view changes on the main thread, whichever thread delivered
            // the purchase.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Sa.this.findViewById(R.id.premium_get).setVisibility(View.GONE);
                    getPremiumLayout(Sa.this).setVisibility(View.GONE);
                }
        });
        }
    }
    
    /**
     * Does nothing once the activity is destroyed. It tries the market scheme first and falls back
     * to the web address when no app handles it. The flags open the page in its own task, and
     * NO_HISTORY drops that page once the user leaves it.
     */
    public final void openPlayStore() {
        if (!isDestroyed()) {
            final Uri uri = Uri.parse("market://details?id=com.valtavio.launcher");
            final Intent playstoreIntent = new Intent(Intent.ACTION_VIEW, uri);
            playstoreIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                this.startActivity(playstoreIntent);
            } catch (android.content.ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.valtavio.launcher")));
            }
        }
    }

    /**
     * Dispatches on the runtime type of value; autoboxed ints arrive as Integer. String, Integer,
     * Float and Boolean are written, while any other type or null writes nothing. The
     * settingschanged timestamp is updated in every case, even when nothing was stored.
     */
    public final void savePreference(String key, Object value) {
        if (value instanceof String) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString(key, (String) value).apply();
        } else if (value instanceof Integer) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(key, (Integer) value).apply();
        } else if (value instanceof Float) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putFloat(key, (Float) value).apply();
        } else if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(key, (Boolean) value).apply();
        }
        getSharedPreferences("settingsPrefLaun", Context.MODE_PRIVATE).edit().putLong("settingschanged", System.currentTimeMillis()).apply();
    }

    /**
     * On API 30 and above it uses WindowInsetsController: dark icons on both bars, and a hidden
     * status bar that swiping shows for a moment. Older releases use the legacy flags instead. It
     * then adds the lock-screen and keep-on window flags, allows layout into short-edge cutouts,
     * and turns off window animations.
     */
    public final void setupFullscreen() {
        final Window window = getWindow();
        if (window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false);
                final WindowInsetsController insetsController = window.getInsetsController();
                if (insetsController != null) {
                    int types = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                    insetsController.controlWindowInsetsAnimation(types, 0, new LinearInterpolator(), null, new WindowInsetsAnimationControlListener() {
                        @Override
                        public void onReady(WindowInsetsAnimationController controller, int types) {
                        }

                        @Override
                        public void onFinished(WindowInsetsAnimationController controller) {
                        }

                        @Override
                        public void onCancelled(WindowInsetsAnimationController controller) {
                        }
                    });
                    insetsController.setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    );
                    insetsController.setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                    );
                    insetsController.hide(WindowInsets.Type.statusBars());
                    insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } else {
                applyLegacyFullscreen(window);
            }

            // SHOW_WHEN_LOCKED and TURN_SCREEN_ON let the window appear over the lock screen and
            // wake the device, and KEEP_SCREEN_ON holds the screen on while it is visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }

            final WindowManager.LayoutParams params = window.getAttributes();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            // Short-edge mode lets the content extend into a cutout on the short screen edges, so
            // the notch area is drawn over.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            params.windowAnimations = 0;
            window.setAttributes(params);
        }
    }

    /**
     * Pushes field values into the controls with uiReady lowered, so these setChecked calls are
     * ignored by onCheckedChanged. The accessibility and phone-state boxes reflect live system
     * state, not stored preferences. Each radio is set from a comparison, so one per group ends up
     * checked for a value of 0 to 2, and none for any other value.
     */
    public final void loadSettingsUi() { 
        uiReady = false;
        boolean activ = isAccessibilityServiceEnabled(true);
        int phoneStatePerm = PermissionHelper.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        phoneStateBox.setChecked(phoneStatePerm == PackageManager.PERMISSION_GRANTED);
        hapticBox.setChecked(haptic);
        unlockedOnlyBox.setChecked(unlockedOnly);
        useIconPackBox.setChecked(useIconPack);
        virtualNotchBox.setChecked(virtualNotch);
        noLandscapeBox.setChecked(noLandscape);
        accessibilityBox.setChecked(activ);
        activitiesRadio0.setChecked(activitiesMode == 0);
        activitiesRadio2.setChecked(activitiesMode == 2);
        activitiesRadio1.setChecked(activitiesMode == 1);
        sizingRadio0.setChecked(sizing == 0);
        sizingRadio1.setChecked(sizing == 1);
        sizingRadio2.setChecked(sizing == 2);
        drawerSwitch.setChecked(drawerFunctions);
        if (drawerFunctions) {
            titleView.setTextColor(getColor(R.color.gautred));
        } else {
            titleView.setTextColor(getColor(R.color.black));
        }
        // The result of this permission check is not used.
        PermissionHelper.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);      
        // The cmsiejnnd view and the virtual notch option show only when no notch was recorded.
        findViewById(R.id.cmsiejnnd).setVisibility(hasNotch ? View.GONE : View.VISIBLE);
        virtualNotchBox.setVisibility(hasNotch ? View.GONE : View.VISIBLE);
        // Restored last. If any call above throws, uiReady stays false and user changes are
        // ignored until the next successful load.
        uiReady = true;
    }

    /**
     * Pre-API 30 path. Sticky immersive mode hides the status and navigation bars, and they
     * reappear briefly on swipe. The layout flags keep the content laid out as if both bars were
     * hidden.
     */
    public void applyLegacyFullscreen(Window window) {
        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
    }

    // Static accessors used from the inner classes.
    public static boolean setUiReady(Sa sa, boolean value) {
        sa.uiReady = value;
        return value;
    }

    public static CheckBox getAccessibilityBox(Sa sa) {
        return sa.accessibilityBox;
    }

    public static boolean setPremium(Sa sa, boolean value) {
        sa.premium = value;
        return value;
    }

    public static LinearLayout getPremiumLayout(Sa sa) {
        return sa.premiumLayout;
    }

    public static boolean setAccessibilityDialogShown(Sa sa, boolean value) {
        sa.accessibilityDialogShown = value;
        return value;
    }

    public static boolean setAccessibilityPending(Sa sa, boolean value) {
        sa.accessibilityPending = value;
        return value;
    }

    public static int getRating(Sa sa) {
        return sa.rating;
    }

    public static int setRating(Sa sa, int value) {
        sa.rating = value;
        return value;
    }

    public static boolean setRatingPending(Sa sa, boolean value) {
        sa.ratingPending = value;
        return value;
    }
    
	public static boolean setUserRated(Sa sa, boolean value) {
        sa.userRated = value;
        return value;
    }
    
    /**
     * Delegates to openPlayStore, which does nothing once the activity is destroyed.
     */
    public static void rateApp(Sa sa) {
        sa.openPlayStore();
    }
    
    public static LinearLayout getRatingLayout(Sa sa) {
        return sa.ratingLayout;
    }

    /**
     * Entry point used by purchaseListener; passes the purchase to handlePurchase unchanged.
     */
    public static void processPurchase(Sa sa, Purchase purchase) {
        sa.handlePurchase(purchase);
    }

    /**
     * Maps every listed state spec, including the empty catch-all, to the same color.
     * ColorStateList takes the first matching spec and the empty spec matches any state, so the
     * tint is constant.
     */
    public ColorStateList createTintList(int color) {
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled},
                new int[]{android.R.attr.state_focused, android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        };
        final int[] colors = new int[]{
                color,
                color,
                color,
                color,
                color
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Divides by display density, with px promoted to float so fractions are kept; for example, 90
     * px at density 3.0 gives 30.0.
     */
    public final float pxToDp(int px) {
        return px / (getResources().getDisplayMetrics().density);
    }
    
    /**
     * onStart, onBackPressed, onPause and onStop only call the superclass; all state refresh
     * happens in onResume.
     */
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
         super.onStop();
    }
}
