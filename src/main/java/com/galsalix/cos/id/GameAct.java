/*
 * Hosts the game's full-screen render view and lays native Android panels over it: a text input
 * box, a chat box with emoticon buttons, a web dialog, location settings and avatar capture. Game
 * code posts UI_* message codes to mHandler, and MainHandler runs each request on the UI thread.
 * For in-app purchases a request (9 or 17) queries the inventory, consumes any leftover purchases,
 * launches the purchase on UI_KORGGPAY and then consumes the new purchase; bIsQueryCompleted,
 * bIsQueryConsuming and isResend link these steps. onCreate also fills static device fields
 * (location, IMEI, IMSI, UA, screen, UUID) for other classes to read, and starts billing setup and
 * install tracking.
 */
package com.galsalix.cos.id;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.gamexx.AvatarGen.AvatarDoneListener;
import cn.gamexx.AvatarGen.AvatarGenLibActivity;

import com.galsalix.cos.id.util.IabHelper;
import com.galsalix.cos.id.util.IabResult;
import com.galsalix.cos.id.util.Inventory;
import com.galsalix.cos.id.util.Purchase;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.kingsoftplay.kotacahaya.R;
import com.mobileapptracker.MobileAppTracker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also serves as the MediaPlayer listener for onCompletion, onError and onPrepared, and as the
 * avatar generator's completion listener through onCompletion(int).
 */
public class GameAct extends Activity implements
        android.media.MediaPlayer.OnCompletionListener,
        android.media.MediaPlayer.OnErrorListener,
        android.media.MediaPlayer.OnPreparedListener, AvatarDoneListener {
    /**
     * API level 9 is the first level that supports the sensor-landscape orientation that onCreate
     * requests; older devices keep the manifest orientation.
     */
    public static final int ANDROID_BUILD_GINGERBREAD = 9;
    public static final String DEBUG_TAG = "cos";
    /**
     * Message codes for mHandler's msg.what. MainHandler's switch handles 1, 3 to 9, 11, 17, 18
     * and 19. Codes 9 and 17 start a new purchase, 11 and 18 re-query the inventory, and 19
     * launches the Play purchase flow.
     */
    public static final int UI_SHOW_INPUT = 1;
    public static final int UI_SHOW_CHAT = 3;
    public static final int UI_LOCATION_SETTING = 4;
    public static final int UI_CAMERA = 5;
    public static final int UI_UPDATE_USERHEAD = 6;
    public static final int UI_DOWNLOAD = 7;
    public static final int UI_WEBBROWSER = 8;
    public static final int UI_RUSGGPAY1 = 9;
    public static final int UI_RUSGGPAY = 10;
    public static final int UI_RUSGGRESEND = 11;

    public static final int UI_MASSIVEIMPACT_REGISTER = 12;
    public static final int UI_MASSIVEIMPACT_PURCHASE = 13;

    public static final int UI_THAGO2PAY = 14;
    public static final int UI_IDGO2PAY = 15;

    public static final int UI_KAOLAPAY = 16;
    public static final int UI_KORTSPAY = 17;
    public static final int UI_KORGGRESEND = 18;
    public static final int UI_KORGGPAY = 19;
    /**
     * Same value as ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, which allows both landscape
     * directions depending on the sensor.
     */
    public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
    // The helper object
    IabHelper mHelper;
    /**
     * Bright-screen wake lock. onCreate and onResume acquire it, and onPause and onDestroy release
     * it. Because it is not reference counted, one release() undoes any number of acquire() calls.
     */
    private PowerManager.WakeLock mWL = null;
    private GameView mGV = null;
    private String Ggurl;
    /**
     * Set to false by a new purchase request (9 or 17) and back to true once UI_KORGGPAY launches
     * the purchase flow. While it is false, resend requests are ignored, and UI_KORGGPAY only acts
     * while it is false, so one request launches at most one purchase flow.
     */
    private boolean isResend = true;

    /**
     * Passed as the extra-data argument of launchPurchaseFlow together with produceID, which is
     * the SKU being bought. Callers must set both before posting UI_KORGGPAY.
     */
    private String orderID;

    private String produceID;

    RelativeLayout adLayout;

    /**
     * Assigned in onCreate before the layouts are built. Static code, listeners and the timer task
     * all reach the activity through this field.
     */
    public static GameAct instance = null;

    public static boolean IS_CHINESE = false;

    /**
     * True when no billing operation is in flight. It is cleared when an inventory query starts,
     * and set again when a consume finishes, a purchase fails, or any activity result comes back.
     * While it is false, new purchase requests only show a "please wait" toast.
     */
    public static boolean bIsQueryCompleted = true;
    /**
     * True only while the leftover purchases found by an inventory query are being consumed. The
     * consume listeners then post UI_KORGGPAY so the requested purchase is launched. Consuming a
     * freshly bought item leaves it false, so no second launch follows.
     */
    public static boolean bIsQueryConsuming = false;
    public static Handler handler = null;
    /**
     * When this equals "leaveMessage", the chat box's OK button passes the text to
     * GameRenderer.setEditResult instead of sending it as a chat message.
     */
    public static String defaultInput = "";
    public static String chatTitle = "";
    public static boolean isShowInput = false;
    public static boolean isShowChat = false;
    /**
     * Fourteen emoticon images for the chat grid. Index i is inserted into the text as the tag
     * [GIF i+1].
     */
    private static int emoButton[] = { R.drawable.emo1, R.drawable.emo2,
            R.drawable.emo3, R.drawable.emo4, R.drawable.emo5, R.drawable.emo6,
            R.drawable.emo7, R.drawable.emo8, R.drawable.emo9, R.drawable.emo10,
            R.drawable.emo11, R.drawable.emo12, R.drawable.emo13,
            R.drawable.emo14 };
    /**
     * Set by updateWithNewLocation: true with a two-decimal latitude and longitude when a fix
     * exists, otherwise false with "0.00" for both.
     */
    public static boolean isEnableLocation = false;
    public static String Latitude = "";
    public static String Longitude = "";
    /**
     * IMEI, IMSI and COUNTRYISO are filled by getUUID; UA, RSCREEN and RDENSITY are filled by
     * setRusBuf, which getUUID calls.
     */
    public static String IMEI = "";
    public static String IMSI = "";
    public static String UA = "";
    public static String RSCREEN = "";
    public static String RDENSITY = "";
    public static String COUNTRYISO = "";
    public static String updateUrl;
    public static String webviewUrl;
    public static String channel;
    public static String subchannel;
    public static String UUID;
    static CosViewGroup cvg;

    /**
     * Tests the locale's country, not its language, so zh_CN sets the flag while zh_TW or en_CN
     * gives zh_TW false and en_CN true.
     */
    public static void initLanguage(final Resources res) {
        IS_CHINESE = false;
        Locale locale = res.getConfiguration().locale;
        if (locale.getCountry().equals("CN")) {
            IS_CHINESE = true;
        }
    }

    /**
     * Copies the bundled font asset into a directory on external storage on every start,
     * overwriting any earlier copy, in 10 KB chunks. If the copy loop throws, both streams are
     * closed and the partial file is deleted so no truncated font is left behind. Exceptions
     * thrown while opening the streams propagate to onCreate, which only logs them.
     */
    public void initAssets() throws IOException {
        // Copy the font from assets
        String FONT_PATH = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/gamexx_cos_id/res_data/";
        String FONT_NAME = "simhei.ttf";
        String ASSETS_NAME = "simhei.ttf";
        String outFileName = FONT_PATH + FONT_NAME;
        File tmpFile = new File(FONT_PATH);
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }
        OutputStream myOutput = new FileOutputStream(outFileName);
        InputStream myInput = getAssets().open(ASSETS_NAME);
        try {
            byte[] buffer = new byte[10240];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myInput.close();
            myOutput.close();
        } catch (Exception e) {
            myInput.close();
            myOutput.close();
            File deleteFile = new File(outFileName);
            deleteFile.delete();
        }
    }

    /**
     * Back asks for confirmation. Confirming finishes the activity and then ends the whole process
     * with System.exit, so no state survives for a later restart.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(GameAct.instance)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.ui_quit_conment))
                .setPositiveButton(getString(R.string.ui_quit_ok),
                        new android.content.DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                    int which) {
                                GameAct.instance.finish();
                                System.exit(0);
                            }

                        })
                .setNegativeButton(getString(R.string.ui_quit_cancel),
                        new android.content.DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                    int which) {

                            }
                        });
        dialog.show();
    }

    /**
     * Quit confirmation built on the game's own CDialog instead of AlertDialog. Close and cancel
     * only dismiss it; OK finishes and exits the process the same way onBackPressed does.
     */
    public void GameExit() {
        final CDialog dialog = new CDialog(this);
        dialog.setTextSize(32);
        dialog.setTextColor(0xffFFFFFF);
        dialog.btn_ok.setTextSize(24);
        dialog.btn_cancel.setTextSize(24);
        dialog.setMargins(dialog.btn_close, 0, 35, 48, 10);
        dialog.setMargins(dialog.text_content, 15, 0, 0, 0);
        dialog.setMargins(dialog.btn_ok, 0, 0, 20, 0);
        dialog.setMargins(dialog.btn_cancel, 20, 0, 0, 0);

        dialog.btn_ok.setText(R.string.ui_quit_ok);
        dialog.btn_ok.setTextColor(0xffFFFFFF);
        dialog.btn_cancel.setText(R.string.ui_quit_cancel);
        dialog.btn_cancel.setTextColor(0xffFFFFFF);
        dialog.setContent(R.string.ui_quit_conment);
        dialog.btn_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.closeDialog();
            }
        });
        dialog.btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.closeDialog();
            }
        });
        dialog.btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GameAct.this.finish();
                System.exit(0);
            }
        });
        dialog.showDialog();
    }

    public String getProduceID() {
        return produceID;
    }

    public void setProduceID(String produceID) {
        this.produceID = produceID;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getGgurl() {
        return Ggurl;
    }

    public void setGgurl(String ggurl) {
        Ggurl = ggurl;
    }

    private String kaolaorder;

    public String getKaolaOrderID() {
        return kaolaorder;
    }

    public void setKaolaOrderID(String orderID) {
        this.kaolaorder = orderID;
    }

    private String kaolaproduceID;

    public String getKaolaproduceID() {
        return kaolaproduceID;
    }

    public void setKaolaproduceID(String kaolaproduceID) {
        this.kaolaproduceID = kaolaproduceID;
    }

    private String KaolapayPrice;

    public String getKaolapayPrice() {
        return KaolapayPrice;
    }

    public void setKaolapayPrice(String kaolapayPrice) {
        this.KaolapayPrice = kaolapayPrice;
    }

    private String KaolapayType;

    public String getKaolapayType() {
        return KaolapayType;
    }

    public void setKaolapayType(String kaolapayType) {
        this.KaolapayType = kaolapayType;
    }

    /**
     * Request code given to launchPurchaseFlow. onActivityResult passes every result to mHelper,
     * which matches this code to finish the purchase.
     */
    static final int RC_REQUEST = 10001;
    public String payPriceMI;
    public String payTypeMI;

    public String getPayPriceMI() {
        return payPriceMI;
    }

    public void setPayPriceMI(String payPriceMI) {
        this.payPriceMI = payPriceMI;
    }

    public String getPayTypeMI() {
        return payTypeMI;
    }

    public void setPayTypeMI(String payTypeMI) {
        this.payTypeMI = payTypeMI;
    }

    public MobileAppTracker mobileAppTracker = null;
    public static String kaolaopenid;
    public static String kaolaopenid1;
    public static String kaolatoken;
    public static String kaolatoken1;

    /**
     * Returns false on the very first call on this install and records the "exist" flag in the
     * private "user" preferences, so every later call returns true. onCreate passes the result to
     * the tracking SDK as the existing-user state.
     */
    public boolean CheckExistUser() {
        SharedPreferences dataCount = instance.getSharedPreferences("user",
                MODE_PRIVATE);
        boolean ret = dataCount.getBoolean("exist", false);

        if (!ret) {
            SharedPreferences.Editor editor = dataCount.edit();
            editor.putBoolean("exist", true);
            editor.commit();
        }
        return ret;
    }

    /**
     * Returns true only when kaolaopenid is exactly the empty string; a null value returns false.
     */
    public boolean onExist() {
        if ("".equals(kaolaopenid)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The game is released and the wake lock dropped before System.exit ends the process, so a new
     * launch always starts from a fresh process.
     */
    @Override
    protected void onDestroy() {
        Log.d(DEBUG_TAG, "onDestory");
        super.onDestroy();
        if (mGV != null) {
            mGV.mGR.releaseGame();
        }
        if (mWL != null) {
            mWL.release();
        }
        System.exit(0);
    }

    private Location location;
    private LocationManager locationManager;
    private String provider;

    /**
     * Pauses the renderer and drops the wake lock so the screen may turn off. It also removes
     * location updates, which onResume registers again.
     */
    @Override
    protected void onPause() {
        Log.d(DEBUG_TAG, "onPause");
        if (mGV != null) {
            mGV.mGR.onPause();
        }
        if (mWL != null) {
            mWL.release();
        }
        super.onPause();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    protected void onRestart() {
        Log.d(DEBUG_TAG, "onRestart");
        super.onRestart();
    }

    /**
     * Undoes the work of onPause. A new provider is looked up, so location updates resume only if
     * an enabled provider exists now. mobileAppTracker is assigned in onCreate, which always runs
     * before the first onResume.
     */
    @Override
    protected void onResume() {
        Log.d(DEBUG_TAG, "onResume");
        super.onResume();
        if (mGV != null) {
            mGV.mGR.onResume();
        }
        if (mWL != null) {
            mWL.acquire();
        }
        if (getProvider()) {
            locationManager.requestLocationUpdates(provider, 2000, 10,
                    locationListener);
        }

        mobileAppTracker.measureSession();
        com.facebook.Settings.publishInstallAsync(getApplicationContext(),
                "YOUR_FACEBOOK_APP_ID");
    }

    @Override
    protected void onStart() {
        Log.d(DEBUG_TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d(DEBUG_TAG, "onStop");
        if (mGV != null) {
            mGV.mGR.onStop();
        }
        super.onStop();
    }

    /**
     * The order of setup matters. Language and font come first. instance must be set before
     * getLocation, the layout builders and CheckExistUser, because they use it.
     * requestWindowFeature must be called before setContentView. Billing setup runs
     * asynchronously, so purchase messages sent before it finishes may reach an unready helper.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {
            setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // Logs a Base64 SHA digest of each signing certificate of the named package. If that
        // package is not installed, or SHA is unavailable, the exception is swallowed and startup
        // continues.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.galsalix.cos.th", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("Your Tag",
                        Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        initLanguage(getResources());
        try {
            initAssets();
        } catch (IOException e) {
            e.printStackTrace();
        }

        instance = this;
        // Reads the last known location right away and registers for updates, so Latitude and
        // Longitude hold values before the game view exists.
        getLocation(instance);
        handler = new Handler();
        channel = getString(R.string.channel);
        subchannel = getString(R.string.subchannel);
        // Keep screen on
        mWL = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, DEBUG_TAG);
        // Not reference counted, so the acquire in onResume that follows does not stack on top of
        // this one.
        mWL.setReferenceCounted(false);
        mWL.acquire();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mGV = new GameView(getApplication(), this);

        setContentView(mGV);
        mGV.requestFocus();
        mGV.setFocusable(true);
        // Both overlay layouts are built now but only attached to the window the first time
        // MainHandler shows them.
        initInputLayout();
        initChatLayout();

        // Must run after instance is set. It also fills IMEI, IMSI, COUNTRYISO and the UA and
        // screen strings as side effects.
        UUID = getUUID();
        String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";

        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);

        // Setup completes asynchronously. A failure only shows an alert; purchase messages are not
        // blocked by it.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(final IabResult result) {
                Log.d("GameAct", "Setup finished.");
                if (!result.isSuccess()) {
                    complain("Graphics initialization error:" + result);
                } else {
                    Log.d("", "Setup successful. Querying inventory.");
                }
            }
        });

        MobileAppTracker.init(getApplicationContext(), "YOUR_ADVERTISER_ID",
                "YOUR_CONVERSION_KEY");

        mobileAppTracker = MobileAppTracker.getInstance();

        mobileAppTracker.setReferralSources(this);

        boolean isExistingUser = instance.CheckExistUser();
        mobileAppTracker.setExistingUser(isExistingUser);

        // The advertising ID is read on a separate thread because getAdvertisingIdInfo blocks and
        // may not run on the main thread. Any failure is ignored, and the tracker then has no
        // advertising ID.
        new Thread(new Runnable() {
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient
                            .getAdvertisingIdInfo(getApplicationContext());
                    mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(),
                            adInfo.isLimitAdTrackingEnabled());
                } catch (IOException e) {

                } catch (GooglePlayServicesNotAvailableException e) {

                } catch (GooglePlayServicesRepairableException e) {

                }
            }
        }).start();

        adLayout = new RelativeLayout(this);
    }

    /**
     * Copies the current static openid into kaolaopenid1 and returns it; settoken below does the
     * same for the token.
     */
    public String setopenid() {
        kaolaopenid1 = kaolaopenid;
        return kaolaopenid1;
    }

    public String settoken() {
        kaolatoken1 = kaolatoken;
        return kaolatoken1;
    }

    /**
     * When media playback ends, the game view and both overlay layouts are built again in the same
     * steps as onCreate, and the UUID is recomputed.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.stop();
        mGV = new GameView(getApplication(), this);

        setContentView(mGV);
        mGV.requestFocus();
        mGV.setFocusable(true);
        initInputLayout();
        initChatLayout();

        UUID = getUUID();

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setLooping(false);
        mp.start();
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion
     * and the view is not rebuilt after an error.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return true;
    }

    boolean verifyDeveloperPayload(Purchase p) {
        boolean ret = true;
        return ret;
    }

    /**
     * Runs after consuming all leftover purchases in one batch. The batch counts as a success only
     * if every result succeeded; the first failure stops the scan and shows an alert with all
     * results. On success after an inventory-driven consume, UI_KORGGPAY is posted after 100 ms to
     * launch the requested purchase. bIsQueryCompleted is set again in every case.
     */
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        public void onConsumeMultiFinished(List<Purchase> purchases,
                List<IabResult> results) {
            Iterator<IabResult> itResult = results.iterator();
            boolean isAllSuccess = true;
            while (itResult.hasNext()) {
                IabResult result = itResult.next();
                if (result.isFailure()) {
                    isAllSuccess = false;
                    break;
                }
            }
            if (isAllSuccess) {
                if (bIsQueryConsuming) {
                    instance.mHandler.sendEmptyMessageDelayed(UI_KORGGPAY, 100);
                    bIsQueryConsuming = false;
                }
            } else {
                complain("Item use error:" + results);
            }
            bIsQueryCompleted = true;
        }
    };

    /**
     * Runs after the single consume that follows a successful purchase. bIsQueryConsuming is
     * normally false at that point, so only bIsQueryCompleted is set again and no new purchase is
     * launched.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(final Purchase purchase,
                final IabResult result) {
            if (result.isSuccess()) {
                if (bIsQueryConsuming) {
                    instance.mHandler.sendEmptyMessageDelayed(UI_KORGGPAY, 100);
                    bIsQueryConsuming = false;
                }
            } else {
                complain("Item use error:" + result);
            }
            bIsQueryCompleted = true;
        }

    };

    /**
     * The billing helper gets the first chance at every result. bIsQueryCompleted is set to true
     * for any request code, including the location-settings return (request code 0), which ends a
     * pending purchase wait.
     */
    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        Log.d("GameAct", "onActivityResult(" + requestCode + "," + resultCode
                + "," + data);
        // GOOGLE Call mHelper.handleActivityResult.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("GameAct", "onActivityResult handled by IABUtil.");
        }

        bIsQueryCompleted = true;
    }

    /**
     * Entry point of a purchase after the inventory query. With no owned purchases, UI_KORGGPAY is
     * posted after 100 ms. Otherwise every owned purchase is consumed first, and
     * mConsumeMultiFinishedListener posts UI_KORGGPAY afterwards. A failed query only alerts and
     * leaves bIsQueryCompleted false.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(final IabResult result,
                final Inventory inventory) {
            // is failure. react
            if (result.isFailure()) {
                complain("Item lookup error: " + result);
            } else {
                List<Purchase> list = inventory.getAllPurchases();
                if (list.equals(null) || list.isEmpty()) {
                    instance.mHandler
                            .sendEmptyMessageDelayed(UI_KORGGPAY, 100);
                } else {
                    bIsQueryConsuming = true;
                    mHelper.consumeAsync(list, mConsumeMultiFinishedListener);
                }
            }

        }
    };

    /**
     * Logs the error and also shows it to the player in a dialog with a single OK button.
     */
    void complain(final String message) {
        Log.e("GameAct", "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    void alert(final String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d("GameAct", "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Relies on the chat layout's child order from initChatLayout: child 0 is the title label and
     * child 1 is the edit box. The guard skips the update if fewer than two children exist.
     */
    public void setChatDefault(final String title, final String defaultInput) {
        if (chatlayout.getChildCount() > 1) {
            TextView tmpTitle = (TextView) chatlayout.getChildAt(0);
            tmpTitle.setText(title);
            TextView tmpInput = (TextView) chatlayout.getChildAt(1);
            tmpInput.setText(defaultInput);
        }
    }

    private LinearLayout inputlayout;
    private LinearLayout chatlayout;
    private boolean hasAddedInputLayout = false;
    private boolean hasAddedChatLayout = false;

    /**
     * Builds the one-line text overlay: a label, an edit box, and a row with Cancel on the left
     * and OK on the right. OK passes the text to the renderer through the static
     * GameRenderer.inputText and isInputText fields. Both buttons hide the overlay, clear
     * isShowInput and empty the box, so the next show starts blank.
     */
    private void initInputLayout() {
        inputlayout = new LinearLayout(instance);
        inputlayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        // ARGB colour: alpha 0xE5 is 229 of 255, about 90 percent opaque black, so the game stays
        // faintly visible behind the overlay.
        inputlayout.setBackgroundColor(0xE5000000);
        inputlayout.setOrientation(LinearLayout.VERTICAL);
        final TextView label = new TextView(instance);
        label.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        label.setText(R.string.ui_input_label);
        label.setTextSize(30);
        inputlayout.addView(label);
        final EditText edittext = new EditText(instance);
        edittext.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        edittext.setSingleLine(true);
        edittext.setText("");
        inputlayout.addView(edittext);
        final RelativeLayout inputlayout2 = new RelativeLayout(instance);
        inputlayout2.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        Button btnCancel = new Button(instance);
        btnCancel.setText(R.string.ui_input_btncancel);
        btnCancel.setWidth(200);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                inputlayout.setVisibility(LinearLayout.GONE);
                isShowInput = false;
                edittext.setText("");
            }
        });
        inputlayout2.addView(btnCancel, lp1);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        Button btnOK = new Button(instance);
        btnOK.setText(R.string.ui_input_btnok);
        btnOK.setWidth(200);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                GameRenderer.inputText = edittext.getText().toString();
                GameRenderer.isInputText = true;
                inputlayout.setVisibility(LinearLayout.GONE);
                isShowInput = false;
                edittext.setText("");
            }
        });
        inputlayout2.addView(btnOK, lp2);
        inputlayout.addView(inputlayout2);

    }

    /**
     * Builds the chat overlay. Its children are, in order, the title label, the edit box, a button
     * row (Cancel, Clear, OK) and a horizontally scrolling grid of emoticon buttons. Cancel keeps
     * the typed text, while OK sends the text and then clears it. setChatDefault depends on the
     * first two positions.
     */
    private void initChatLayout() {
        chatlayout = new LinearLayout(instance);
        chatlayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        chatlayout.setBackgroundColor(0xE5000000);
        chatlayout.setOrientation(LinearLayout.VERTICAL);
        final TextView label = new TextView(instance);
        label.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        label.setText(R.string.ui_input_label);
        label.setTextSize(30);
        chatlayout.addView(label);
        final EditText edittext = new EditText(instance);
        edittext.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        edittext.setSingleLine(true);
        edittext.setText("");
        chatlayout.addView(edittext);
        final RelativeLayout inputlayout2 = new RelativeLayout(instance);
        inputlayout2.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        Button btnCancel = new Button(instance);
        btnCancel.setText(R.string.ui_input_btncancel);
        btnCancel.setWidth(200);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                chatlayout.setVisibility(LinearLayout.GONE);
                isShowChat = false;
            }
        });
        inputlayout2.addView(btnCancel, lp1);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        Button btnClear = new Button(instance);
        btnClear.setText("hapus");
        btnClear.setWidth(200);
        btnClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                edittext.setText("");
            }
        });
        inputlayout2.addView(btnClear, lp3);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        Button btnOK = new Button(instance);
        btnOK.setText(R.string.ui_input_btnok);
        btnOK.setWidth(200);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if ("leaveMessage".equals(defaultInput)) {
                    GameRenderer.instance
                            .setEditResult(edittext.getText().toString());
                } else {
                    GameRenderer.instance.sendChatMsg(edittext.getText()
                            .toString());
                }
                chatlayout.setVisibility(LinearLayout.GONE);
                isShowChat = false;
                edittext.setText("");
            }
        });
        inputlayout2.addView(btnOK, lp2);
        chatlayout.addView(inputlayout2);
        RelativeLayout inputlayout3 = new RelativeLayout(instance);
        inputlayout3.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        HorizontalScrollView sv = new HorizontalScrollView(instance);
        TableLayout tl = new TableLayout(instance);
        // Two rows of seven give fourteen slots, which matches emoButton. curid = y*7 + x, so the
        // last slot is y=1, x=6, giving 13. The guard above 13 keeps the index inside the array if
        // the loop bounds grow.
        for (int y = 0; y < 2; y++) {
            TableRow tr = new TableRow(instance);
            for (int x = 0; x < 7; x++) {
                final int curid = y * 7 + x;
                if (curid > 13) {
                    break;
                }
                ImageButton ibtn = new ImageButton(instance);
                ibtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        // curid is final per iteration, so each button appends its own tag. For
                        // example, the first button (curid 0) appends "[GIF1]".
                        edittext.append("[GIF" + (curid + 1) + "]");
                    }
                });
                ibtn.setImageResource(emoButton[curid]);
                ibtn.setBackgroundColor(0);
                tr.addView(ibtn);
            }
            tl.addView(tr);
        }
        sv.addView(tl, lp3);
        inputlayout3.addView(sv, lp4);
        chatlayout.addView(inputlayout3);
    }

    /**
     * Created as an instance field while the activity is constructed on the main thread, so it is
     * bound to the main looper. Messages from the renderer or from timer threads therefore run
     * their UI work on the UI thread.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case UI_SHOW_INPUT:
                if (!isShowInput) {
                    // addContentView is done only once per layout. Later shows only change
                    // visibility, because adding the same view a second time would throw.
                    if (!hasAddedInputLayout) {
                        instance.addContentView(inputlayout,
                                new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.FILL_PARENT,
                                        ViewGroup.LayoutParams.FILL_PARENT));
                        hasAddedInputLayout = true;
                    }
                    // Toggle visibility to force the layout to redraw
                    inputlayout.bringToFront();
                    inputlayout.setVisibility(LinearLayout.VISIBLE);
                    inputlayout.setVisibility(LinearLayout.GONE);
                    inputlayout.bringToFront();
                    inputlayout.setVisibility(LinearLayout.VISIBLE);
                    isShowInput = true;
                }
                break;
            case UI_SHOW_CHAT:
                if (!isShowChat) {
                    if (!hasAddedChatLayout) {
                        instance.addContentView(chatlayout,
                                new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.FILL_PARENT,
                                        ViewGroup.LayoutParams.FILL_PARENT));
                        hasAddedChatLayout = true;
                    }
                    // Toggle visibility to force the layout to redraw
                    chatlayout.bringToFront();
                    chatlayout.setVisibility(LinearLayout.VISIBLE);
                    chatlayout.setVisibility(LinearLayout.GONE);
                    chatlayout.bringToFront();
                    chatlayout.setVisibility(LinearLayout.VISIBLE);
                    isShowChat = true;
                }
                break;
            // Opens the system location settings with request code 0. The result comes back
            // through onActivityResult, which sets bIsQueryCompleted to true.
            case UI_LOCATION_SETTING:
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                GameAct.this.startActivityForResult(intent, 0);
                break;
            case UI_CAMERA:

                // The listener is registered right after the avatar activity starts. The avatar
                // library later calls onCompletion(int) with its result code.
                startActivity(new Intent(instance, AvatarGenLibActivity.class));
                AvatarGenLibActivity.setAvatarDoneListener(instance);
                break;
            case UI_UPDATE_USERHEAD:
                GameRenderer.changeUserHead = true;
                break;
            // Tries the stock browser first. If that activity does not exist, the explicit
            // component is cleared so any app that handles ACTION_VIEW can open updateUrl. The
            // game then finishes.
            case UI_DOWNLOAD:
                Intent it = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(GameAct.updateUrl));
                it.setClassName("com.android.browser",
                        "com.android.browser.BrowserActivity");
                try {
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    it.setComponent(null);
                    startActivity(it);
                }
                instance.finish();
                break;
            case UI_WEBBROWSER:
                WebBrowser dialog = new WebBrowser(instance, webviewUrl);
                dialog.setWebViewClient(new CosWebViewClient(dialog));
                dialog.show();
                break;
            // A new purchase request. isResend is set to false so that the UI_KORGGPAY posted
            // after the inventory step will launch the purchase. If a query is already pending,
            // only a toast is shown and this request is dropped.
            case UI_RUSGGPAY1:
            case UI_KORTSPAY:
                isResend = false;
                if (bIsQueryCompleted) {
                    try {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                        bIsQueryCompleted = false;
                    } catch (Exception e) {
                        bIsQueryCompleted = true;
                        Toast.makeText(instance,
                                "Item inquiry error: " + e.getMessage(), 1000)
                                .show();
                    }
                } else
                    Toast.makeText(instance,
                            "Inquiring, Please wait...", 1000).show();
                break;
            // Re-queries the inventory, which consumes leftover purchases, but only when no new
            // purchase is waiting to launch (isResend true). Because bIsQueryConsuming stays false
            // in the usual case, no purchase flow follows.
            case UI_RUSGGRESEND:
            case UI_KORGGRESEND:
                if (isResend) {
                    if (bIsQueryCompleted) {
                        try {
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                            bIsQueryCompleted = false;
                        } catch (Exception e) {
                            bIsQueryCompleted = true;
                            Toast.makeText(instance,
                                    "Item inquiry error:" + e.getMessage(), 1000)
                                    .show();
                        }
                    } else
                        Toast.makeText(instance,
                                "Inquiring, Please wait",1000).show();
                }
                break;
            // Launch happens only after a new request set isResend to false. For example, code 9
            // sets it false, the inventory is empty, UI_KORGGPAY launches the flow and sets it
            // true, so a stray later UI_KORGGPAY does nothing.
            case UI_KORGGPAY:
                if (!isResend) {
                    mHelper.launchPurchaseFlow(GameAct.this, getProduceID(),
                            RC_REQUEST, mPurchaseFinishedListener, getOrderID());
                    isResend = true;
                }
                break;
            }
        }
    }

    /**
     * A failure or a rejected payload alerts and sets bIsQueryCompleted. A success consumes the
     * bought item right away so the same SKU can be bought again; mConsumeFinishedListener then
     * sets bIsQueryCompleted.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("GameAct", "Purchase finished: " + result + ", purchase: "
                    + purchase);
            if (result.isFailure()) {
                complain("Purchase failed:" + result);
                bIsQueryCompleted = true;
                return;
            }

            if (!verifyDeveloperPayload(purchase)) {
                complain("Purchase failed due to an identification error");
                bIsQueryCompleted = true;
                return;
            }

            Log.d("GameAct", "Purchase successful.");
            Log.d("GameAct", "Purchase SKU is: " + purchase.getSku());

            mHelper.consumeAsync(purchase, mConsumeFinishedListener);

        }

    };

    public Handler mHandler = new MainHandler();

    /**
     * Picks the best enabled provider. The last known fix is read only if GPS appears in the
     * allowed-providers setting; otherwise location stays null and the static fields show "0.00".
     * If no provider is enabled, nothing is registered and the previous location value is
     * returned.
     */
    public Location getLocation(final Context context) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (getProvider()) {
            openGPS();
            if (isGPSOpen()) {
                this.location = locationManager.getLastKnownLocation(provider);
            } else {
                this.location = null;
            }
            updateWithNewLocation(this.location);
            // 设置监听器，自动更新的最小时间为2秒或最小位移变化超过10米
            locationManager.requestLocationUpdates(provider, 2000, 10,
                    locationListener);
        }
        return this.location;
    }

    /**
     * LOCATION_PROVIDERS_ALLOWED is a comma-separated list of provider names. For example,
     * "network,gps" contains "gps", so this returns true. An IllegalArgumentException from the
     * lookup is treated as GPS off.
     */
    private boolean isGPSOpen() {
        try {
            String str = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (str.toLowerCase().contains("gps")) {
                return true;
            }
        } catch (IllegalArgumentException e) {
            return false;
        }

        return false;
    }

    private void openGPS() {
        if (locationManager != null) {
            if (!locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                }
            }
        }

    }

    /**
     * Stores the chosen provider name in the provider field as a side effect; getLocation and
     * onResume then use that field. locationManager must already be set, which getLocation does in
     * onCreate.
     */
    private boolean getProvider() {
        // 构建位置查询条件
        Criteria criteria = new Criteria();
        // 查询精度：高
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 是否查询海拨：否
        criteria.setAltitudeRequired(false);
        // 是否查询方位角 : 否
        criteria.setBearingRequired(false);
        // 是否允许付费：是
        criteria.setCostAllowed(true);
        // 电量要求：低
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // 返回最合适的符合条件的provider，第2个参数为true表示只返回已启用的provider
        provider = locationManager.getBestProvider(criteria, true);
        if (provider != null) {
            return true;
        }
        return false;
    }

    /**
     * Rounds to two decimals with the default locale. For example, a latitude of -6.2088 becomes
     * "-6.21". A null fix resets both fields to "0.00" and clears isEnableLocation.
     */
    private void updateWithNewLocation(final Location location) {
        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            isEnableLocation = true;
            Latitude = String.format("%.2f", lat);
            Longitude = String.format("%.2f", lng);
        } else {
            isEnableLocation = false;
            Latitude = "0.00";
            Longitude = "0.00";
        }
    }

    /**
     * 在实际使用中，我们还需要关闭监听，以免耗电。可以在onPause()中销毁locationListener。
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            updateWithNewLocation(location);
        }

        @Override
        public void onProviderDisabled(final String provider) {
            updateWithNewLocation(null);
        }

        @Override
        public void onProviderEnabled(final String provider) {
        }

        @Override
        public void onStatusChanged(final String provider, final int status,
                final Bundle extras) {

        }
    };

    /**
     * Avatar generator callback. Result code 1 schedules a head refresh two seconds later on a
     * Timer thread; other codes are ignored.
     */
    @Override
    public void onCompletion(int arg) {
        switch (arg) {
        case 1:
            Timer timer = new Timer();
            timer.schedule(new UserHead(timer), 2000);
            break;
        default:
            break;
        }
    }

    /**
     * Runs on the timer's thread, so it only posts UI_UPDATE_USERHEAD to the main-thread handler.
     * Cancelling the timer afterwards ends its background thread, since the task is one-shot.
     */
    class UserHead extends TimerTask {
        private final Timer timer;

        UserHead(Timer timer) {
            this.timer = timer;
        }

        public void run() {
            instance.mHandler.sendEmptyMessageDelayed(UI_UPDATE_USERHEAD, 0);
            timer.cancel();
        }
    }

    /**
     * Returns the ID stored in uuid.dat on external storage if the file can be read. Otherwise it
     * writes and returns a UUID built from the hash codes of the Android ID (high 64 bits) and of
     * the device ID and SIM serial (low 64 bits). A null identifier is concatenated as the text
     * "null" and still hashes. The country, IMSI, IMEI and UA fields are filled before the file
     * check, so they are always refreshed.
     */
    private String getUUID() {
        final String uuidpath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/.gamexx/data/";
        final String uuidname = "uuid.dat";
        File tmpFile = new File(uuidpath);
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }
        File ufile = new File(uuidpath + uuidname);
        final TelephonyManager tm = (TelephonyManager) getBaseContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = ""
                + android.provider.Settings.Secure.getString(
                        getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);

        java.util.UUID deviceUuid = new java.util.UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();

        // Uses the SIM country when one is present and falls back to the network country
        // otherwise.
        if (tm.getSimCountryIso().equals("") || tm.getSimCountryIso() == "") {
            COUNTRYISO = tm.getNetworkCountryIso();
        } else {
            COUNTRYISO = tm.getSimCountryIso();
        }

        if (tm.getSubscriberId() != null) {
            IMSI = tm.getSubscriberId();
        } else {
            IMSI = "";
        }

        if (tm.getDeviceId() != null) {
            IMEI = tm.getDeviceId();
        } else {
            IMEI = "";
        }

        setRusBuf();

        if (ufile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(ufile);
                DataInputStream dis = new DataInputStream(fis);
                try {
                    // If reading fails, the exception is only logged and execution falls through
                    // to the write below, which replaces the file with the freshly computed ID.
                    return dis.readUTF();
                } finally {
                    dis.close();
                    fis.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                ufile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            FileOutputStream fos = new FileOutputStream(ufile);
            DataOutputStream dos = new DataOutputStream(fos);
            dos.writeUTF(uniqueId);
            dos.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uniqueId;
    }

    /**
     * Builds UA as "android" followed by ";KEY/value" pairs, for example
     * "android;VERSION/4.4;MANUFACTURER/...;PRODUCT/...". RSCREEN is width x height in pixels for
     * the current orientation, for example "1280x720", and RDENSITY is the dpi bucket, for example
     * "320".
     */
    public void setRusBuf() {
        String ua = "android";
        ua += ";VERSION/" + android.os.Build.VERSION.RELEASE;
        ua += ";MANUFACTURER/" + android.os.Build.MANUFACTURER;
        ua += ";MODEL/" + android.os.Build.MODEL;
        ua += ";BOARD/" + android.os.Build.BOARD;
        ua += ";BRAND/" + android.os.Build.BRAND;
        ua += ";DEVICE/" + android.os.Build.DEVICE;
        ua += ";HARDWARE/" + android.os.Build.HARDWARE;
        ua += ";PRODUCT/" + android.os.Build.PRODUCT;
        UA = ua;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        RSCREEN = "" + width + "x" + height;
        RDENSITY = "" + metrics.densityDpi;
    }

    public String getUsername() {
        AccountManager am = AccountManager.get(this);
        Account[] accounts = am.getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<String>();

        for (Account account : accounts) {
            // TODO: Check possibleEmail against an email regex or treat
            // account.name as an email address only for certain account.type
            // values.
            possibleEmails.add(account.name);
        }

        String emailStr;
        if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
            String[] parts = possibleEmails.get(0).split("@");
            if (parts.length > 0 && parts[0] != null)
                emailStr = parts[0];
            else
                emailStr = "";
        } else
            emailStr = "";

        return emailStr;
    }
}
