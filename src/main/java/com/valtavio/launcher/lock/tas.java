package com.valtavio.launcher.lock;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtavio.launcher.R;
import com.valtavio.launcher.ui.Pur;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import compatcontent.PermissionHelper;
import tools.FadeTransition;
import tools.IconPackLoader;
import tools.SwipeGestureListener;

/**
 * Accessibility service that draws an overlay over the notch and shows a drawer of quick-access app icons.
 * It uses {@link SwipeGestureListener} to turn gestures on the overlay into system actions or drawer toggles,
 * and keeps the overlay aligned across screen orientations and rotations.
 */
public class tas extends AccessibilityService implements View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    public RelativeLayout rootLayout;
    public int activationGesture;
    public int currentRotation;
    public int screenWidth;
    public int lastScreenHeight;
    public int screenHeight;
    public int statusBarSize;
    public int sizing;
    public int notchPosition;
    public int drawerHeight;
    public WindowManager.LayoutParams overlayParams;
    public GradientDrawable virtualNotchDrawable;
    public boolean isUpdatingLayout;
    public int notchWidth;
    public int notchHeight;
    public int notchLeft;
    public float notchWidthDp;
    public float notchHeightDp;
    public float notchLeftDp;
    public boolean hasDrawer;
    public boolean receiverRegistered;
    public boolean inCall;
    public PhoneStateReceiver phoneStateReceiver;
    public int freeUsesLimit;
    public int interactiveUses;
    public boolean hapticEnabled;
    public boolean premium;
    public boolean overlayAdded;
    public boolean drawerSeen;
    public boolean noLandscape;
    public boolean unlockedOnly;
    public boolean hasNotch;
    public boolean drawerVisible;
    public boolean virtualNotch;
    public LinearLayout iconsLayout;
    public HorizontalScrollView scrollView;

    /**
     * Accessibility events are not used.
     *
     * @param event The accessibility event being triggered.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Initializes the accessibility service and prepares the phone state receiver.
     */
    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        if (this.phoneStateReceiver == null) {
            this.phoneStateReceiver = new PhoneStateReceiver();
        }
        // loadSettings builds and attaches the overlay. Later reloads come through
        // onSharedPreferenceChanged.
        loadSettings();
    }

    /**
     * Triggered when the system configuration (like orientation) changes.
     * Updates the internal screen dimension trackers and refreshes window positioning if necessary.
     *
     * @param config The new configuration settings.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        int currentHeight = getResources().getDisplayMetrics().heightPixels;
        boolean shouldUpdateLayout = false;
        this.screenHeight = currentHeight;

        // Relayout happens when the metrics height changes, such as on rotation from 2400 to
        // 1080 px, or when the device turns from one landscape rotation to the other.
        if (this.screenHeight != this.lastScreenHeight) {
            this.lastScreenHeight = this.screenHeight;
            shouldUpdateLayout = true;
        }

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        // The rotation is stored on every call, even when relayout is skipped, so the gesture
        // checks use the current orientation.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            shouldUpdateLayout |= this.currentRotation != rotation;
            this.currentRotation = rotation;
        } else {
            this.currentRotation = 0;
        }

        if (shouldUpdateLayout) {
            this.statusBarSize = getStatusBarHeight(this);
            this.drawerHeight = this.statusBarSize;
            // This sizing rule matches the one in loadSettings, and both must stay in sync.
            if (this.sizing == 1) {
                this.drawerHeight += this.statusBarSize / 3;
            } else if (this.sizing == 2) {
                this.drawerHeight *= 2;
            }

            updateWindowLayout();

            // updateWindowLayout has just shrunk the window to the notch size. Closing the drawer
            // brings drawerVisible and the icon visibility in line with it.
            if (this.rootLayout != null && this.hasDrawer && this.iconsLayout != null && this.drawerVisible) {
                setDrawerVisible(false);
            }
        }
    }

    /**
     * Opens the notification shade.
     */
    public void openNotifications() {
        performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
    }

    /**
     * Registers a listener to monitor setting changes in real-time.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Context context = getApplicationContext();
        // The reload marker is watched in "settingsPrefLaun", while loadSettings reads the
        // settings from the default preferences. A writer must update the settings there and then
        // change "settingschanged" here.
        SharedPreferences preferences = context.getSharedPreferences("settingsPrefLaun", Context.MODE_PRIVATE);

        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Reloads the settings when the "settingschanged" marker changes.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Only the marker key triggers a reload. A notification fires only when the stored value
        // actually changes, so writing the same marker value again does nothing.
        if ("settingschanged".equals(key)) {
            loadSettings();
        }
    }

    /**
     * Unregisters the listeners and removes the overlay window from the screen.
     */
    @Override
    public void onDestroy() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("settingsPrefLaun",
                Context.MODE_PRIVATE);
        // The listener must be removed from the same file it was registered on in onCreate.
        prefs.unregisterOnSharedPreferenceChangeListener(this);

        try {
            unregisterPhoneReceiver();
        } catch (Exception ignore) {
        }

        try {
            // The view is removed only when attached, since removing a view that is not attached
            // throws.
            if (rootLayout != null && rootLayout.isAttachedToWindow()) {
                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                windowManager.removeView(rootLayout);
            }
        } catch (Exception ignore) {
        }

        super.onDestroy();
    }

    /**
     * Receiver used to detect phone state changes (e.g., incoming calls) 
     * to prevent the notch from interfering with active calls.
     */
    public class PhoneStateReceiver
            extends
                BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean phoneState;

            if ((intent == null) || (intent.getAction() == null))
                return;

            String action = intent.getAction();
            switch (action) {
                case TelephonyManager.ACTION_PHONE_STATE_CHANGED :
                    // OFFHOOK (call active) and RINGING both count as in a call, and any other
                    // state clears it. onNotchActivated refuses to open while inCall is true.
                    if (intent
                            .getStringExtra(TelephonyManager.EXTRA_STATE)
                            .equals(TelephonyManager.EXTRA_STATE_OFFHOOK) == true) {
                        phoneState = true;
                    } else if (intent
                            .getStringExtra(TelephonyManager.EXTRA_STATE)
                            .equals(TelephonyManager.EXTRA_STATE_RINGING) == true) {
                        phoneState = true;
                    } else {
                        phoneState = false;
                    }

                    inCall = phoneState;
                    break;
            }
        }
    }

    /**
     * Registers the phone state receiver; the phone state action is only added if the
     * READ_PHONE_STATE permission is granted.
     */
    public final void registerPhoneReceiver() {
        if (phoneStateReceiver == null) {
            phoneStateReceiver = new PhoneStateReceiver();
        }

        // Unregistering first keeps exactly one registration across repeated settings reloads.
        unregisterPhoneReceiver();

        IntentFilter phoneFilter = new IntentFilter();

        Context context = getApplicationContext();
        // Without the permission the filter has no actions, the receiver gets nothing, and
        // inCall stays at the false set by loadSettings.
        if (PermissionHelper.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            phoneFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        }

        try {
            registerReceiver(phoneStateReceiver, phoneFilter, Context.RECEIVER_EXPORTED);
            receiverRegistered = true;
        } catch (Exception e) {
            receiverRegistered = false;
        }
    }

    /**
     * Safely unregisters the phone state receiver.
     */
    public final void unregisterPhoneReceiver() {
        try {
            // unregisterReceiver throws if the receiver is not registered; the flag ends false
            // either way.
            unregisterReceiver(phoneStateReceiver);
            receiverRegistered = false;
        } catch (Exception e) {
            receiverRegistered = false;
        }
    }

    /**
     * Loads user-defined preferences including notch position, width, height, and gesture settings.
     * Initializes the virtual notch view and registers gesture listeners.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint({
            "RestrictedApi",
            "ClickableViewAccessibility",
            "ObsoleteSdkInt",
            "SwitchIntDef"
    })
    public void loadSettings() {
        // Call state is unknown after a reload and stays false until the next phone state
        // broadcast.
        inCall = false;
        drawerVisible = false;
        freeUsesLimit = 15;

        // Load booleans and integers from SharedPreferences
        unlockedOnly = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("unlockedOnly", false);
        noLandscape = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isnolandscape", false);
        virtualNotch = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isvertualnotch", false);
        hasNotch = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isnotch", false);
        hapticEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isHaptic", false);
        premium = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premium", false);
        interactiveUses = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("interactiveUsesTimes", 0);

        // 0 is single tap, 1 double tap and 2 long press, as matched in the gesture listener
        // below. Any other value leaves the notch with no activation gesture.
        activationGesture = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("activities_how", 0);
        drawerSeen = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isseen", false);

        // Load notch position, sizing, and dimensions from SharedPreferences
        notchPosition = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("notch_position", 0);
        sizing = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("sizing", 0);
        notchWidth = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("notchwidth", 75);
        notchHeight = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("notchhight", 75);
        notchLeft = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("notchLeft", 0);

        // Load notch dimensions in DP; 999713 marks a missing value
        notchWidthDp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getFloat("notchwidth_dp", 999713.0F);
        notchHeightDp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getFloat("notchhight_dp", 999713.0F);
        notchLeftDp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getFloat("notchLeft_dp", 999713.0F);

        // If DP values are missing, calculate them from pixel values
        if (notchWidthDp == 999713.0F) {
            // Old pixel values are converted to dp here and back to pixels below at the current
            // density; for example, 75 px at density 3 is 25 dp.
            notchWidthDp = pxToDp(notchWidth);
        }
        if (notchHeightDp == 999713.0F) {
            notchHeightDp = pxToDp(notchHeight);
        }
        if (notchLeftDp == 999713.0F) {
            notchLeftDp = pxToDp(notchLeft);
        }

        // Convert DP to pixels using the helper method
        notchWidth = dpToPx(notchWidthDp, this);
        notchHeight = dpToPx(notchHeightDp, this);
        notchLeft = dpToPx(notchLeftDp, this);

        if (notchPosition == 0) {
            // Center notch if position is "center"
            notchLeft = screenWidth / 2 - notchWidth / 2;
        }

        hasDrawer = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("hasDrawerFunctions", true);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        int rotation = display.getRotation();

        // Only the landscape rotations are tracked, anything else counts as ROTATION_0
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            currentRotation = rotation;
        } else {
            currentRotation = Surface.ROTATION_0;
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        lastScreenHeight = screenHeight = displayMetrics.heightPixels;

        statusBarSize = getStatusBarHeight(this);
        drawerHeight = statusBarSize;

        // Configure drawer height based on user size preference
        if (sizing == 0) {
            drawerHeight = statusBarSize; // Default size
        } else if (sizing == 1) {
            drawerHeight = statusBarSize + statusBarSize / 3; // Slightly larger size
        } else if (sizing == 2) {
            drawerHeight = statusBarSize * 2; // Large size
        }

        // Create a virtual notch shape if required
        if (virtualNotch && !hasNotch && virtualNotchDrawable == null) {
            virtualNotchDrawable = new GradientDrawable();
            virtualNotchDrawable.setShape(GradientDrawable.OVAL);
            // Corner radii apply only to rectangle shapes, so with OVAL this call does not change
            // the outline.
            virtualNotchDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
            virtualNotchDrawable.setColor(Color.parseColor("#212121"));
            virtualNotchDrawable.setStroke(mmToPxInt(1, this), Color.BLACK);
        }

        try {
            // Clear previous content of the drawer layout
            if (rootLayout != null && iconsLayout != null && iconsLayout.getParent() != null) {
                iconsLayout.removeAllViews();
            }

            // Main container for the custom notch UI
            if (rootLayout == null) {
                rootLayout = new RelativeLayout(this) {
                    // The open drawer's scroll view fills the window and takes every touch, so
                    // the swipes over it are watched here on their way to it.
                    final SwipeGestureListener drawerSwipes = new SwipeGestureListener(tas.this, drawerHeight, true) {
                        public void onSwipeDown() {
                            if (currentRotation == Surface.ROTATION_0) openNotifications();
                        }
                        public void onSwipeUp() {
                            setDrawerVisible(false);
                        }
                        public void onSingleTap() {}
                        public void onDoubleTap() {}
                        public void onLongPress() {}
                        public void onSwitchWindows() {}
                        public void onSwipeRightEdge() {}
                        public void onSwipeLeftEdge() {}
                    };

                    @Override
                    public boolean onInterceptTouchEvent(MotionEvent event) {
                        if (drawerVisible) drawerSwipes.onTouch(this, event);
                        return false;
                    }
                };
                rootLayout.setId(R.id.rl_main);

                // Transparent surface that forwards gestures to the launcher logic
                rootLayout.setOnTouchListener(new SwipeGestureListener(this, drawerHeight, hasDrawer) {

                    @Override
                    public void onSwipeDown() {
                        // Pulling down opens notifications only in portrait; in landscape the
                        // swipe does nothing.
                        if (currentRotation == Surface.ROTATION_0) {
                            tas.this.openNotifications();
                        }
                    }

                    @Override
                    public void onDoubleTap() {
                        if (activationGesture == 1) {
                            tas.this.onNotchActivated();
                        }
                    }

                    @Override
                    public void onLongPress() {
                        if (activationGesture == 2) {
                            tas.this.onNotchActivated();
                        }
                    }

                    @Override
                    public void onSwipeUp() {
                        if (drawerVisible) {
                            tas.this.setDrawerVisible(false);
                        }
                    }

                    @Override
                    public void onSingleTap() {
                        if (activationGesture == 0) {
                            tas.this.onNotchActivated();
                        }
                    }

                    @Override
                    public void onSwitchWindows() {
                    }

                    @Override
                    public void onSwipeRightEdge() {
                    }

                    @Override
                    public void onSwipeLeftEdge() {
                    }
                });

                rootLayout.setFitsSystemWindows(false);

                // Standard setups for the overlay
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
                if (virtualNotch && !hasNotch) {
                    rootLayout.setBackgroundDrawable(virtualNotchDrawable);
                } else {
                    rootLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                rootLayout.setVisibility(View.VISIBLE);
                rootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                rootLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            } else {
                // If RelativeLayout already exists, update background if needed
                if (virtualNotch && !hasNotch) {
                    rootLayout.setBackgroundDrawable(virtualNotchDrawable);
                } else {
                    rootLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception ignored) {
        }

        // Create HorizontalScrollView if needed
        if (hasDrawer) {
            FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            // The drawer views are built only once. Their margins use the notchPosition and
            // notchWidth of the first load that had a drawer, and later reloads keep them.
            if (rootLayout != null && iconsLayout == null) {
                int padding = dpToPxInt(4, this); // Use consistent padding

                scrollView = new HorizontalScrollView(this);
                scrollView.setBackgroundColor(Color.BLACK);
                scrollView.setId(R.id.hcsview);
                scrollView.setLayoutTransition(null);
                scrollView.setFillViewport(true);
                rootLayout.setLayoutTransition(null);

                iconsLayout = new LinearLayout(this);
                iconsLayout.setId(R.id.ll_icons);
                iconsLayout.setLayoutTransition(null);
                iconsLayout.setFitsSystemWindows(false);
                iconsLayout.setBackgroundColor(Color.BLACK);

                // This is a fixed 14 dp side margin (28 / 2 in integer math), independent of
                // statusBarSize.
                int sideMargin = dpToPxInt(28 / 2, this);

                // Example: position -1 with notchWidth 200 px and 14 dp = 42 px at density 3 gives
                // a 242 px left margin, so the icons start right of the notch.
                if (notchPosition == 0) {
                    // Center the drawer
                    iconsLayout.setGravity(Gravity.CENTER);
                    layoutParams.leftMargin = sideMargin;
                    layoutParams.rightMargin = sideMargin;

                } else if (notchPosition == -1) {
                    // Drawer to the right of the notch
                    iconsLayout.setGravity(Gravity.LEFT);
                    layoutParams.leftMargin = notchWidth + sideMargin;
                    layoutParams.rightMargin = sideMargin;
                } else if (notchPosition == 1) {
                    // Drawer to the left of the notch
                    iconsLayout.setGravity(Gravity.RIGHT);
                    layoutParams.leftMargin = sideMargin;
                    layoutParams.rightMargin = notchWidth + sideMargin; // Margin from the right edge
                }

                iconsLayout.setPadding(padding, padding, padding, padding); // Consistent padding for all sides
                iconsLayout.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.INVISIBLE);
                iconsLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                try {
                    // Ensure both views are attached correctly
                    if (scrollView.getParent() == null) {
                        rootLayout.addView(scrollView, scrollViewParams);
                    }
                    if (iconsLayout.getParent() == null) {
                        scrollView.addView(iconsLayout, layoutParams);
                    }
                } catch (Exception ignored) {
                }
            }
        }

        // Populate drawer icons if enabled
        if (hasDrawer) {
            // The drawer starts hidden after every reload, matching drawerVisible reset to false
            // above.
            iconsLayout.setVisibility(View.INVISIBLE); // Always hidden initially
            scrollView.setVisibility(View.INVISIBLE); // Always hidden initially
            // populateIcons runs before updateWindowLayout at the end of this method. So it sees
            // the notchPosition just read from preferences, not the centered value
            // updateWindowLayout forces when there is no notch.
            populateIcons();
        } else {
            if (drawerVisible == true) {
                setDrawerVisible(false);
            }
        }

        // Re-apply layout direction and visibility if needed
        rootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        rootLayout.setVisibility(View.VISIBLE);

        // Create a WindowManager.LayoutParams for the overlay
        overlayParams = new WindowManager.LayoutParams(
                10,  // Minimal initial width
                10,  // Minimal initial height
                0,   // Initial x
                0,   // Initial y
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
        );

        // TYPE_ACCESSIBILITY_OVERLAY lets an accessibility service add the window without the
        // overlay permission. FLAG_NOT_FOCUSABLE keeps key input with the app underneath.
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window through. FLAG_LAYOUT_NO_LIMITS
        // allows y = 0 over the status bar.
        overlayParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        overlayParams.windowAnimations = 0;

        // Allow the overlay to extend into the display cutout
        overlayParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        overlayParams.gravity = Gravity.TOP | Gravity.LEFT;
        // updateWindowLayout reads its params back from rootLayout, so they must be set here
        // before that call; otherwise no window is added.
        rootLayout.setLayoutParams(overlayParams);

        // Initial layout update
        isUpdatingLayout = false;
        // The guard flag is cleared just before this call so a flag left set cannot cause the
        // initial placement to be skipped.
        updateWindowLayout();

        // Register call state receiver
        receiverRegistered = false;
        registerPhoneReceiver();
    }

    /**
     * Checks if the device is currently locked to restrict drawer access if "unlocked only" is enabled.
     * @return true if locked, false otherwise.
     */
    public boolean isDeviceLocked() {
        KeyguardManager km =
                (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // This is true whenever the keyguard is showing.
        return km.isKeyguardLocked();
    }

    /**
     * Converts dp to pixels.
     */
    public final int dpToPx(float dp, Context context) {
        // The result is truncated: 14 dp at density 2.625 is 36.75, giving 36 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Converts dp to pixel value as an integer.
     */
    public final int dpToPxInt(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Converts millimeters to pixels.
     */
    public final int mmToPx(float mm, Context context) {
        // Millimeters are converted using the display's xdpi, so the result follows physical size
        // rather than density buckets.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, context.getResources().getDisplayMetrics());
    }

    /**
     * Converts millimeters to pixels as an integer.
     */
    public final int mmToPxInt(int mm, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, context.getResources().getDisplayMetrics());
    }

    /**
     * Triggers haptic vibration feedback if enabled in settings.
     */
    public void performHaptic() {
        if (hapticEnabled) {
            try {
                // API 33 and later vibrate through VibratorManager with VibrationAttributes, and
                // older versions use Vibrator with AudioAttributes. Both give a 50 ms pulse, and
                // NoSuchMethodError is caught for APIs the device lacks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    VibratorManager vm = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                    Vibrator vib = vm.getDefaultVibrator();
                    VibrationEffect effect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
                    VibrationAttributes vibAttrs = VibrationAttributes.createForUsage(VibrationAttributes.USAGE_MEDIA);
                    vib.vibrate(effect, vibAttrs);
                } else {
                    Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    AudioAttributes attrs = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build();
                    vib.vibrate(50, attrs);
                }
            } catch (NoSuchMethodError | Exception ignored) {
            }
        }
    }

    /**
     * Displays or hides the drawer overlay on the screen.
     * @param visible true to show the drawer, false to hide.
     */
    public void setDrawerVisible(boolean visible) {
        try {
            // The flag is set first so updateWindowLayout and the gesture callbacks see the new
            // state even if the layout step throws.
            drawerVisible = visible;
            // Hiding needs no size of its own, because updateWindowLayout shrinks the window back
            // to the notch rectangle.
            if (hasDrawer && !visible) {
                updateWindowLayout();
            } else {
                if (hasDrawer && visible) {
                    // Stretch the overlay across the full screen width
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) rootLayout.getLayoutParams();
                    Display display = wm.getDefaultDisplay();
                    Point screenSize = new Point();
                    display.getRealSize(screenSize);
                    int screenWidthPx = screenSize.x;
                    int rotation = display.getRotation();

                    // Showing stretches the window to the full real width at drawerHeight in the
                    // top-left corner, for example 1080 x 96 px. The window is added if it is not
                    // attached yet.
                    lp.width = screenWidthPx;
                    lp.height = drawerHeight;
                    lp.x = 0;
                    lp.y = 0;
                    if (rootLayout.isAttachedToWindow()) {
                        wm.updateViewLayout(rootLayout, lp);
                    } else {
                        overlayAdded = true;
                        wm.addView(rootLayout, lp);
                    }
                }
            }

            if (iconsLayout != null) {
                // Create and configure a fade transition
                Transition fade = new FadeTransition();
                // Showing fades in over 200 ms after a 100 ms delay, and hiding fades out over 100
                // ms after 200 ms. Only hcsview, the scroll view, is animated.
                fade.setDuration(visible ? 200 : 100);
                fade.setStartDelay(visible ? 100 : 200);
                fade.addTarget(R.id.hcsview);

                // This must come before the visibility changes so the transition captures the
                // starting state.
                TransitionManager.beginDelayedTransition(rootLayout, fade);

                // Update visibility
                scrollView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                iconsLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        } catch (Exception e) {
            // Fallback in case of an exception
            scrollView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            iconsLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setDrawerVisible(false); // Hide the drawer
        }
    };

    /**
     * Executes when the notch is activated by the configured gesture. Shows the drawer,
     * or the promotion screen once the free uses are spent.
     */
    public void onNotchActivated() {
        // Checks run in order: lock screen (when unlockedOnly), active call, landscape (when
        // noLandscape), then the free-use quota. Any failed check returns without haptic feedback.
        if (hasDrawer) {
            if (unlockedOnly) {
                if (isDeviceLocked())
                    return;
            }
            if (inCall == true)
                return;

            if (noLandscape == true) {
                if (currentRotation != Surface.ROTATION_0)
                    return;
            }

            freeUsesLimit = 15;

            // Both values are re-read on every activation so a purchase or counter change made
            // elsewhere applies without a settings reload.
            premium = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premium", false);
            interactiveUses = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("interactiveUsesTimes", 0);

            if (premium == false) {
                // The counter starts at 0, and the drawer opens and the counter grows for every
                // value from 0 to 15, giving 16 free openings. At 16 the offer screen opens
                // instead and the counter stops growing.
                if (interactiveUses > freeUsesLimit) {
                    Intent pur = new Intent(tas.this, Pur.class);
                    pur.putExtra("touch", true);
                    pur.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(pur);
                    } catch (Exception ignore) {
                    }

                    // The offer is marked as seen even when startActivity failed, because that
                    // exception is swallowed.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                            .putBoolean("offerSeen", true).apply();

                    return;
                }
            }

            setDrawerVisible(true);

            if (premium == false) {
                if (interactiveUses <= freeUsesLimit) {
                    interactiveUses = interactiveUses + 1;

                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                            .putInt("interactiveUsesTimes", interactiveUses).apply();
                }
            }

            // Provide feedback to the user with a haptic feedback
            performHaptic();

            if (drawerSeen == false) {
                drawerSeen = true;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putBoolean("isseen", true).apply();
            }
        }
    }

    /**
     * Collects the selected application packages and organizes them into the drawer ImageViews.
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "WrongConstant"})
    public void populateIcons() {
        // The children are rebuilt below, so an open drawer is closed first.
        if (drawerVisible) {
            setDrawerVisible(false);
        }

        iconsLayout.removeAllViews();

        int drawerPadding = dpToPxInt(4, this);
        int padding = dpToPxInt(3, this);
        Set<String> storedSet = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getStringSet("appsDrawer", new HashSet<String>());
        // The set from getStringSet must not be modified, so a copy is edited. Literal "null"
        // entries are dropped.
        Set<String> stringSet = new HashSet<>();
        stringSet.addAll(storedSet);
        stringSet.remove("null");

        List<String> packageNames = new ArrayList<String>();

        if (!stringSet.isEmpty()) {
            packageNames = new ArrayList<>(stringSet);
        }
        // Packages are ordered by ascending "<package>_priority".
        Collections.sort(packageNames, new Comparator<String>() {
            @Override
            public int compare(String p1, String p2) {
                int priority1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(p1 + "_priority", 1000); // Default is 1000
                int priority2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(p2 + "_priority", 1000); // Default is 1000
                return priority1 - priority2;
            }
        });
        Map<Integer, String> newmap = new LinkedHashMap<>();

        if (notchPosition == 0) {
            Map<Integer, String> oldmap = new LinkedHashMap<>();
            // "dismiss" sits at key 1 and apps start at key 2. Key 0 is never set, so the loop
            // below starts with a null value, which is skipped when views are built.
            oldmap.put(1, "dismiss");
            int key = 1;
            for (String packageName : packageNames) {
                key++;
                oldmap.put(key, packageName);
            }

            boolean evenNumOfIcons = oldmap.size() % 2 == 0;
            // Example: drawerHeight 96 and drawerPadding 11 give 107 px per slot. On a 1080 px
            // screen, 10 or more entries overflow, and iconsBeforeCenter becomes 540 / 107 - 1 = 4.
            boolean isOverflow = (oldmap.size() + 1) * (drawerHeight + drawerPadding) > screenWidth;

            // Blank placeholders are inserted at this index to leave room for the notch
            int iconsBeforeCenter = (isOverflow && iconsLayout != null)
                    ? screenWidth / 2 / (drawerHeight + drawerPadding) - 1
                    : oldmap.size() / 2;

            int t = 0;
            // Without overflow, 3 apps (4 entries, even) give dismiss, app1, placeholder, app2,
            // app3, and 2 apps (3 entries, odd) give dismiss, app1, placeholder, app2. With no
            // apps the result is dismiss plus two placeholders. With overflow, an even count gets
            // no placeholder.
            for (int i = 0; i <= oldmap.size(); i++) {
                String packageName = oldmap.get(i);

                if (!isOverflow && evenNumOfIcons && iconsBeforeCenter == t) {
                    newmap.put(t, packageName);
                    newmap.put(++t, "com.valtavio.launcher");
                } else if (!evenNumOfIcons && iconsBeforeCenter == t - 1) {
                    newmap.put(t, packageName);
                    newmap.put(++t, "com.valtavio.launcher");
                    if (oldmap.size() < 2) newmap.put(++t, "com.valtavio.launcher");
                } else {
                    newmap.put(t, packageName);
                }

                t++;
            }
        } else {

            int t = 0;
            for (String packageName : packageNames) {
                newmap.put(t, packageName);
                t++;
            }

        }

        // Creating the layout parameters for icons
        int sideLength = drawerHeight - drawerPadding * 2;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sideLength, sideLength);

        if (notchPosition == -1) {
            layoutParams.leftMargin = drawerPadding * 3;
            layoutParams.rightMargin = 0;
        } else if (notchPosition == 1) {
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = drawerPadding * 3;
        }

        layoutParams.topMargin = padding;
        layoutParams.bottomMargin = padding;

        PackageManager packageManager = getPackageManager();

        boolean isEvenGap = newmap.size() % 2 == 0;

        int iconIndex = 0;

        for (String packageName : newmap.values()) {
            if (packageName != null) {
                if (!packageName.equals("null")) {
                    // Placeholder slots show no image and are ignored on click, reserving the
                    // space in front of the notch.
                    boolean blank = packageName.equals("com.valtavio.launcher");
                    boolean isDismiss = packageName.equals("dismiss");
                    if (notchPosition == 0) {
                        layoutParams.leftMargin = 0;
                        layoutParams.rightMargin = drawerPadding * 3;

                        if (isEvenGap) {

                            if (iconIndex == (newmap.size() / 2 - 1)) {
                                layoutParams.leftMargin = (drawerPadding * 3);
                                layoutParams.rightMargin = (drawerPadding * 3);
                            } else if (iconIndex == (newmap.size() / 2 + 1)) {
                                layoutParams.leftMargin = 0;
                                layoutParams.rightMargin = drawerPadding * 3;
                            } else {
                                layoutParams.leftMargin = 0; // Add gap between icons
                                layoutParams.rightMargin = drawerPadding * 3;
                            }
                        } else if (iconIndex == (newmap.size() / 2 + 1)) {
                            layoutParams.leftMargin = (drawerPadding * 3);
                            layoutParams.rightMargin = (drawerPadding * 3);
                        } else if (iconIndex < (newmap.size() / 2 + 1)) {
                            layoutParams.leftMargin = (drawerPadding * 3);
                            layoutParams.rightMargin = 0; // Add gap between icons
                        } else {
                            layoutParams.leftMargin = 0; // Add gap between icons
                            layoutParams.rightMargin = drawerPadding * 3;
                        }

                        iconIndex++;
                    }

                    ImageView iconView = new ImageView(this);
                    iconView.setTag(packageName);
                    iconView.setAdjustViewBounds(true);
                    iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iconView.setBackgroundColor(Color.TRANSPARENT);
                    iconView.setOnClickListener(this);
                    // A failed icon load leaves the view empty but still added, so its slot stays
                    // in place.
                    try {
                        if (blank) {
                            iconView.setImageDrawable(null);
                        } else if (isDismiss) {
                            iconView.setImageResource(R.drawable.dismiss);
                        } else {
                            iconView.setImageDrawable(packageManager.getApplicationIcon(packageName));
                        }
                    } catch (Exception | OutOfMemoryError ignored) {
                    }

                    iconsLayout.addView(iconView, new LinearLayout.LayoutParams(layoutParams));
                }
            }
        }

        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean isUseIconPack = shared.getBoolean("useIconPack", false);

        // This second pass only replaces drawables of views found by tag; on failure the stock
        // icon stays.
        if (isUseIconPack) {
            IconPackLoader iconPackLoader = new IconPackLoader();
            iconPackLoader.load(this);
            Map<String, IconPackLoader.Entry> iconPacks = iconPackLoader.getAvailableIconPacks(false);
            for (Map.Entry<String, IconPackLoader.Entry> entry : iconPacks.entrySet()) {
                if (entry.getKey().equals(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("iconPackPkg", "none"))) {
                    IconPackLoader.Entry selectedIconPack = entry.getValue();
                    for (String packageName : newmap.values()) {
                        if (packageName != null) {
                            if (!packageName.equals("null") && !packageName.equals("com.valtavio.launcher") && !packageName.equals("dismiss")) {

                                ImageView iconView = iconsLayout.findViewWithTag(packageName);
                                if (iconView != null) {
                                    try {
                                        Drawable img = selectedIconPack.getIconForPackage(packageName, packageManager.getApplicationIcon(packageName));
                                        if (img != null) {
                                            iconView.setImageDrawable(img);
                                        }
                                    } catch (Exception | OutOfMemoryError ignored) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Launches the app associated with the clicked ImageView, or dismisses the drawer.
     * @param view The clicked ImageView.
     */
    @Override
    public void onClick(View view) {
        try {
            // A missing tag or a placeholder tag does nothing.
            if (view.getTag() == null) {
            } else if (view.getTag().toString().equals("dismiss")) {
                setDrawerVisible(false);
            } else if (view.getTag().toString().equals("com.valtavio.launcher") == true) {
            } else {
                setDrawerVisible(false);
                String packageName = view.getTag().toString();
                if (packageName != null) {
                    // getLaunchIntentForPackage returns null for a package with no launcher
                    // activity. The resulting exception is caught below after the drawer is
                    // already hidden, and no haptic feedback follows.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (Exception exc) {
                    }
                }
                performHaptic();
            }
        } catch (Exception exc) {
        }
    }

    /**
     * Updates the position and dimensions of the overlay window 
     * to align with the display cutout or the virtual notch.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint({
            "RestrictedApi",
            "ClickableViewAccessibility",
            "ObsoleteSdkInt",
            "SwitchIntDef"
    })
    public void updateWindowLayout() {
        // Re-entry guard. A call that arrives while an update is running is dropped, not queued.
        // The flag is cleared again on every exit path below.
        if (!isUpdatingLayout) { // Skip while an update is already running
            isUpdatingLayout = true;
            try {
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                // These params are the ones loadSettings set on rootLayout. If they are null,
                // everything is skipped, including adding the window.
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) rootLayout.getLayoutParams();

                if (lp != null) {
                    // Without a drawer the window keeps its current params; on first attach that
                    // is the 10 x 10 px window at 0,0 created in loadSettings.
                    if (hasDrawer) {
                        // Update screen metrics
                        Display display = wm.getDefaultDisplay();
                        Point screenSize = new Point();
                        display.getRealSize(screenSize);
                        // getRealSize includes the system bars and follows the current rotation,
                        // so these two fields swap when the device turns.
                        screenWidth = screenSize.x;
                        screenHeight = screenSize.y;
                        int rotation = display.getRotation();
                        if (rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_270) {
                            rotation = Surface.ROTATION_0;
                        }

                        // Calculate dimensions
                        int heightExtra = mmToPx(2.0F, this);
                        int widthExtra = mmToPx(4.0F, this);
                        int defaultSize = mmToPxInt(3, this);
                        if (!virtualNotch) {
                            defaultSize = mmToPxInt(6, this);
                        }
                        int edgeInset = mmToPxInt(1, this);

                        // Convert DP to PX
                        notchWidth = dpToPx(notchWidthDp, this);
                        notchHeight = dpToPx(notchHeightDp, this);
                        notchLeft = dpToPx(notchLeftDp, this);

                        // Handle notch vs no notch scenarios
                        if (!hasNotch) {
                            notchLeft = screenWidth / 2 - defaultSize / 2;
                            // This changes the notchPosition field itself, not a local copy. It
                            // stays 0 until loadSettings reads the stored value again.
                            notchPosition = 0; // No notch always center
                            notchWidth = defaultSize;
                            notchHeight = defaultSize;
                            lp.width = defaultSize;
                            lp.height = defaultSize;
                            lp.x = notchLeft;
                            lp.y = edgeInset;
                        }

                        if (notchPosition == 0) { // Center positioning
                            notchLeft = screenWidth / 2 - notchWidth / 2;
                        }

                        if (!hasNotch) {
                            notchWidth = defaultSize;
                            notchLeft = screenWidth / 2 - notchHeight / 2;
                        }

                        // The window is padded around the notch: widthExtra (4 mm) is added to the
                        // width and heightExtra (2 mm) to the height. Example: notchWidth 200 px,
                        // notchHeight 80 px, widthExtra 24 px and heightExtra 12 px give a
                        // 224 x 92 px window that starts 12 px left of notchLeft.
                        lp.width = notchWidth + widthExtra;
                        lp.height = notchHeight + heightExtra;
                        lp.x = notchLeft - (widthExtra / 2);
                        // Position 1 shifts the window left by the full widthExtra, while position
                        // -1 pins it to the left edge.
                        if (notchPosition == 1) {
                            lp.x = notchLeft - (widthExtra);
                        }
                        if (notchPosition == -1) {
                            lp.x = 0; // Move to the left edge
                        }
                        lp.y = 0; // Lock to top of screen

                        // In landscape the cutout lies along a side edge whose length is
                        // screenHeight from getRealSize. The center is taken along that length,
                        // and the window's width and height are swapped.
                        if (rotation != Surface.ROTATION_0) {
                            if (notchPosition == 0) {
                                notchLeft = screenHeight / 2 - notchWidth / 2;
                            }
                            lp.width = notchHeight + heightExtra;
                            lp.height = notchWidth + widthExtra;
                        }

                        // Adjust for rotation
                        if (rotation == Surface.ROTATION_270) {
                            // ROTATION_270 places the overlay against the right edge. ROTATION_90
                            // places it against the left edge, with y chosen by notchPosition.
                            lp.x = screenWidth - notchHeight - (heightExtra);
                            lp.y = notchLeft - (widthExtra / 2);
                            if (notchPosition == 1) {
                                lp.y = notchLeft - (widthExtra);
                            }
                            if (notchPosition == -1) {
                                lp.y = 0;
                            }
                        } else if (rotation == Surface.ROTATION_90) {
                            lp.x = 0;
                            if (notchPosition == 0) {
                                lp.y = notchLeft - (widthExtra / 2);
                            } else if (notchPosition == 1) {
                                lp.y = 0;
                            } else if (notchPosition == -1) {
                                // Position -1 is measured up from the bottom: screenHeight 1080,
                                // notchWidth 200 and widthExtra 24 give y = 856.
                                lp.y = screenHeight - notchWidth - widthExtra;
                            }
                        }

                        // For a device without a notch these are the values that reach the window.
                        // It is a defaultSize square (3 mm with the virtual notch, 6 mm without).
                        // In portrait it is centered along the top edge and pushed down by
                        // edgeInset (1 mm). In landscape it is centered along screenHeight,
                        // inset 1 mm from the right edge for ROTATION_270 or from the left edge
                        // for ROTATION_90.
                        if (!hasNotch) {
                            notchLeft = screenWidth / 2 - defaultSize / 2;
                            notchPosition = 0;
                            notchWidth = defaultSize;
                            notchHeight = defaultSize;
                            lp.width = defaultSize;
                            lp.height = defaultSize;
                            lp.x = notchLeft;
                            lp.y = edgeInset;
                            if (rotation != Surface.ROTATION_0) {
                                notchLeft = screenHeight / 2 - defaultSize / 2;
                                if (rotation == Surface.ROTATION_270) {
                                    lp.x = screenWidth - defaultSize - edgeInset;
                                    lp.y = notchLeft;
                                } else if (rotation == Surface.ROTATION_90) {
                                    lp.x = edgeInset;
                                    lp.y = notchLeft;
                                }
                            }
                        }
                    }

                    if (virtualNotch && !hasNotch) {
                        rootLayout.setBackgroundDrawable(virtualNotchDrawable);
                    } else {
                        // No virtual notch, keep the overlay transparent
                        rootLayout.setBackgroundColor(Color.TRANSPARENT);
                    }

                    rootLayout.setLayoutParams(lp);

                    // The first successful update adds the window, and later ones only move or
                    // resize it.
                    if (rootLayout.isAttachedToWindow()) {
                        wm.updateViewLayout(rootLayout, lp);
                    } else {
                        overlayAdded = true;
                        wm.addView(rootLayout, lp);
                    }
                }
                isUpdatingLayout = false;
            } catch (Exception e) {
                isUpdatingLayout = false;
            }
            isUpdatingLayout = false;
        }
    }

    /**
     * Calculates the height of the status bar.
     * @param context Application context.
     * @return height of status bar in pixels.
     */
    public final int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The fallback is 24 dp rounded up: density 2.75 gives 66 px and 2.625 gives 63 px.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            // Fallback to 24dp
            result = (int) Math.ceil(24 * context.getResources().getDisplayMetrics().density);
        }
        return result;
    }

    /**
     * Converts pixel value to dp units.
     */
    public final float pxToDp(int px) {
        // The result is not rounded: 75 px at density 2.75 is about 27.27 dp.
        return px / getResources().getDisplayMetrics().density;
    }
}
