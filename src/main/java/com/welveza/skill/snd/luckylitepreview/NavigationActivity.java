/*
 * Hosts the app's main screen: a navigation drawer plus a single content container whose fragment
 * is swapped on menu taps, back presses and returned activity results. The drawer header shows the
 * registered user's photo, name and mobile number from the shared UserProfileModel singleton. It
 * is refreshed on resume, after a successful login has reloaded the profile, and after each drawer
 * navigation. A static field remembers which drawer item is checked so the highlight can be moved
 * or cleared as fragments change. On start it may offer an app update dialog, and it asks the user
 * to pick an account email if none is stored in default preferences.
 */
package com.welveza.skill.snd.luckylitepreview;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Fragment.HomeFragment;
import com.welveza.skill.snd.Fragment.ResultFragment;
import com.welveza.skill.snd.Fragment.ResultWebViewFragment;
import com.welveza.skill.snd.Fragment.VolleyJwtWebViewFragment;
import com.welveza.skill.snd.Fragment.WnrLayoutFragment;
import com.welveza.skill.snd.util.GetUserProfileListener;
import com.welveza.skill.snd.util.UpdateService;
import com.welveza.skill.snd.util.UserProfileHelper;
import com.welveza.skill.snd.util.UserProfileModel;

import java.util.HashMap;
import java.util.List;

public class NavigationActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, GetUserProfileListener {

    /**
     * Tags passed to UserProfileHelper and handed back in refreshScreenOnProfileGet, so the
     * profile callback can tell which login flow triggered the reload.
     */
    private static final String CALLING_ACTION_PROFILE_ON_INTENT_LOGIN = "GET_PROFILE_ON_INTENT_LOGIN";
    private static final String CALLING_ACTION_PROFILE_ON_INTENT_WALLET = "GET_PROFILE_ON_INTENT_WALLET";
    private static final String CALLING_ACTION_PROFILE_ON_INTENT_SETTINGS = "GET_PROFILE_ON_INTENT_SETTINGS";
    private static final String CALLING_ACTION_PROFILE_ON_INTENT_TICKETS = "GET_PROFILE_ON_INTENT_TICKETS";
    private static final String CALLING_ACTION_PROFILE_ON_INTENT_RECHARGE = "GET_PROFILE_ON_INTENT_RECHARGE";
    private static final String CALLING_ACTION_PROFILE_ON_INTENT_HELP = "GET_PROFILE_ON_INTENT_HELP";
    private static final String CALLING_ACTION_PROFILE_ON_INTENT_REFER = "GET_PROFILE_ON_INTENT_REFER";
    private static final String CALLING_ACTION_PROFILE_ON_INTENT_CHAT = "GET_PROFILE_ON_INTENT_CHAT";
    private static final String CALLING_ACTION_PROFILE_ON_INTENT_OFFER_DISCOUNT = "GET_PROFILE_ON_INTENT_OFFER_DISCOUNT";
    private static final String CALLING_ACTION_PROFILE_ON_INTENT_PROFILE = "GET_PROFILE_ON_INTENT_PROFILE";

    /**
     * Preference key and commonParameters key for the chosen account email; the same string is
     * used for both stores.
     */
    public static final String KEY_EMAIL = "userEmail";

    /**
     * Request codes for OtpRegistrationActivity launches; onActivityResult pairs each one with a
     * profile-reload tag, and REQUEST_CODE_EMAIL below continues the numbering so all codes stay
     * distinct.
     */
    public static final int INTENT_LOGIN_FOR_PROFILE =1000;
    public static final int INTENT_LOGIN_FOR_WALLET = 1001;
    public static final int INTENT_LOGIN_REGISTER = 1002;
    public static final int INTENT_LOGIN_FOR_SETTINGS = 1003;
    public static final int INTENT_LOGIN_FOR_TICKETS = 1004;
    public static final int INTENT_LOGIN_FOR_OTHER_RECHARGE_OPTIONS = 1005;
    public static final int INTENT_LOGIN_FOR_REFER = 1006;
    public static final int INTENT_LOGIN_FOR_HELP = 1007;
    public static final int INTENT_LOGIN_FOR_CHAT = 1008;
    public static final int INTENT_MY_TICKETS = 1009;
    public static final int INTENT_LOGIN_FOR_OFFER_DISCOUNT = 1010;

    /**
     * Set by the first back press on the home screen and cleared by a delayed runnable 2000 ms
     * later; a second press inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private Activity activity;
    private Toast toast;
    private TextView tvUserName, tvMobile;
    private ImageView imgProfilePic;
    private RelativeLayout navHeader;
    /**
     * Static, so it is shared by every instance and outlives a recreated activity in the same
     * process; 0 means no drawer item is tracked as checked.
     */
    private static int selectedNavigationMenuItemID;
    public CharSequence mTitle;

    private static final String TAG = "NAV_ACTIVITY";
    private FragmentManager fragmentManager;
    private final int REQUEST_CODE_EMAIL = 1011;

    /**
     * Order matters: views are bound before anything reads navHeader, and fragmentManager is
     * assigned before openHomeFragment uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        activity = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initializeViews();
        updateAppFromFTP();
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        String app_ver = "";
        // With appFlag "LOC" and appVersionName "2.3" the label reads "Version Local-2.3"; any
        // other flag gives "Version 2.3".
        if (CommanVar.appFlag.equalsIgnoreCase("LOC")) {
            app_ver = "Local-";
        }
        tvVersion.setText("Version " + app_ver + CommanVar.appVersionName);

        fragmentManager = getSupportFragmentManager();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_hamburger);

        openHomeFragment();

        navHeader.setOnClickListener(this);

        setTitle("");

        // With no stored email the account picker is launched, and its result is saved in the
        // REQUEST_CODE_EMAIL branch of onActivityResult, so later launches skip the picker.
        String emailId = getEmailID();
        if (emailId.isEmpty()) {
            getRegisteredEmail();
        } else {
            CommanVar.commonParameters.put(KEY_EMAIL, emailId);
        }
    }

    /**
     * Back handling is tiered: an open drawer only closes, any non-home fragment returns to home,
     * and on home two presses within 2 seconds are needed to leave.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_main);
                if (fragment != null && !(fragment instanceof HomeFragment))
                    openHomeFragment();
                else {
                    if (doubleBackToExitPressedOnce) {
                        super.onBackPressed();
                        return;
                    }

                    this.doubleBackToExitPressedOnce = true;
                    toast = CommanFunctions.showToast(activity, toast, "Press again to exit", Toast.LENGTH_SHORT, Gravity.CENTER);


                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                }
        }
    }


    /**
     * Successful login results start an async profile reload tagged with the matching action and
     * return early. Result-screen codes open ResultWebViewFragment. The email branch falls
     * through, so it and every unmatched result are forwarded to the fragment in the content
     * container.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_LOGIN_REGISTER && resultCode == OtpRegistrationActivity.INTENT_SUCCESS_RESULT_CODE) {
            new UserProfileHelper().getUserProfileDetails(activity, this, CALLING_ACTION_PROFILE_ON_INTENT_LOGIN);
            return;
        } else if (requestCode == INTENT_LOGIN_FOR_WALLET && resultCode == OtpRegistrationActivity.INTENT_SUCCESS_RESULT_CODE) {
            new UserProfileHelper().getUserProfileDetails(activity, this, CALLING_ACTION_PROFILE_ON_INTENT_WALLET);
            return;
        } else if (requestCode == INTENT_LOGIN_FOR_SETTINGS && resultCode == OtpRegistrationActivity.INTENT_SUCCESS_RESULT_CODE) {
            new UserProfileHelper().getUserProfileDetails(activity, this, CALLING_ACTION_PROFILE_ON_INTENT_SETTINGS);
            return;
        } else if (requestCode == INTENT_LOGIN_FOR_TICKETS && resultCode == OtpRegistrationActivity.INTENT_SUCCESS_RESULT_CODE) {
            new UserProfileHelper().getUserProfileDetails(activity, this, CALLING_ACTION_PROFILE_ON_INTENT_TICKETS);
            return;
        } else if (requestCode == INTENT_LOGIN_FOR_OTHER_RECHARGE_OPTIONS && resultCode == OtpRegistrationActivity.INTENT_SUCCESS_RESULT_CODE) {
            new UserProfileHelper().getUserProfileDetails(activity, this, CALLING_ACTION_PROFILE_ON_INTENT_RECHARGE);
            return;
        } else if (requestCode == INTENT_LOGIN_FOR_HELP && resultCode == OtpRegistrationActivity.INTENT_SUCCESS_RESULT_CODE) {
            new UserProfileHelper().getUserProfileDetails(activity, this, CALLING_ACTION_PROFILE_ON_INTENT_HELP);
            return;
        } else if (requestCode == INTENT_LOGIN_FOR_REFER && resultCode == OtpRegistrationActivity.INTENT_SUCCESS_RESULT_CODE) {
            new UserProfileHelper().getUserProfileDetails(activity, this, CALLING_ACTION_PROFILE_ON_INTENT_REFER);
            return;
        } else if (requestCode == INTENT_LOGIN_FOR_CHAT && resultCode == OtpRegistrationActivity.INTENT_SUCCESS_RESULT_CODE) {
            new UserProfileHelper().getUserProfileDetails(activity, this, CALLING_ACTION_PROFILE_ON_INTENT_CHAT);
            return;
        } else if (requestCode == INTENT_LOGIN_FOR_OFFER_DISCOUNT && resultCode == OtpRegistrationActivity.INTENT_SUCCESS_RESULT_CODE) {
            new UserProfileHelper().getUserProfileDetails(activity, this, CALLING_ACTION_PROFILE_ON_INTENT_OFFER_DISCOUNT);
            return;
        }  else if (requestCode == ResultFragment.REQUEST_CODE_LUCKY_FOUR && resultCode == ResultsActivity.VIEW_RESULT_SUCCESS_CODE) {
            // A missing intent or missing extras yields game code 0, which is also the default
            // when the "gamecode" extra is absent.
            int gameCode = 0;
            if (data == null || data.getExtras() == null) {
                gameCode = 0;
            } else {
                gameCode = data.getExtras().getInt("gamecode", 0);
            }
            Bundle bundle = new Bundle();
            bundle.putString("title", "All Results");
            bundle.putInt("gamecode", gameCode);
            bundle.putInt("viewType", ResultsActivity.VIEW_RESULT_SUCCESS_CODE);
            openResultsFragment(bundle);
            return;

        } else if (requestCode == ResultFragment.REQUEST_CODE_LUCKY_FOUR && resultCode == ResultsActivity.VIEW_CHART_SUCCESS_CODE) {
            int gameCode = 0;
            if (data == null || data.getExtras() == null) {
                gameCode = 0;
            } else {
                gameCode = data.getExtras().getInt("gamecode", 0);
            }
            Bundle bundle = new Bundle();
            bundle.putString("title", "View Chart");
            bundle.putInt("gamecode", gameCode);
            bundle.putInt("viewType", ResultsActivity.VIEW_CHART_SUCCESS_CODE);
            openResultsFragment(bundle);
            return;

        } else if (requestCode == REQUEST_CODE_EMAIL && resultCode == RESULT_OK) {
            String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString(KEY_EMAIL, email);
            editor.apply();
            CommanVar.commonParameters.put(KEY_EMAIL, email);
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_main);
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    private void initializeViews() {
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvMobile = (TextView) findViewById(R.id.tvMobile);
        imgProfilePic = (ImageView) findViewById(R.id.imgProfilePic);
        navHeader = (RelativeLayout) findViewById(R.id.navHeader);
    }


    /**
     * Registered users get the round photo, mobile number and "first last" name shown; otherwise
     * all three views are hidden so only the tappable header remains.
     */
    private void setUserInfoView() {
        if (UserProfileModel.getUserProfileModelObj().isUserRegistered()) {
            showRoundProfileImage();
            tvMobile.setText(UserProfileModel.getUserProfileModelObj().getMobileNumber());
            String strUserName = UserProfileModel.getUserProfileModelObj().getFirstName() + " " + UserProfileModel.getUserProfileModelObj().getLastName();
            tvUserName.setText(strUserName);
            imgProfilePic.setVisibility(View.VISIBLE);
            tvMobile.setVisibility(View.VISIBLE);
            tvUserName.setVisibility(View.VISIBLE);
        } else {
            imgProfilePic.setVisibility(View.GONE);
            tvMobile.setVisibility(View.GONE);
            tvUserName.setVisibility(View.GONE);
        }
    }

    public void openHomeFragment() {
        HomeFragment fragment = new HomeFragment();
        fragmentManager.beginTransaction().replace(R.id.content_main, fragment).commit();
    }

    /**
     * Each case swaps the content fragment except download, which only opens an external page. The
     * shared steps after the switch then close the drawer and sync the checked item and hamburger
     * icon.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        String url;
        HashMap<String, String> parameterValues;
        Bundle bundle;
        Fragment fragment = null;

        int selectedMenuID = item.getItemId();

        switch (selectedMenuID) {

            case R.id.nav_home:
                fragment = new HomeFragment();
                fragmentManager.beginTransaction().replace(R.id.content_main, fragment).commit();
                break;

            case R.id.nav_about_us:
                url = CommanVar.connectionIP + CommanVar.phpMainPath + "/AboutUs.php";
                // Copies the shared parameter map so the per-request action and gamecode entries
                // never leak into CommanVar.commonParameters.
                parameterValues = new HashMap<String, String>(CommanVar.commonParameters);
                parameterValues.put("action", "GET_ABOUT_US");
                parameterValues.put("gamecode", String.valueOf(CommanVar.activegame));
                bundle = new Bundle();
                bundle.putString("title", "About Us");
                bundle.putString("url", url);
                bundle.putSerializable("paramsMap", parameterValues);
                fragment = new VolleyJwtWebViewFragment();
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.content_main, fragment).commit();
                break;

            case R.id.nav_wnr:
                Fragment winnersFragment = new WnrLayoutFragment();
                bundle = new Bundle();
                bundle.putString("title", "All Winners");
                winnersFragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.content_main, winnersFragment).commit();
                break;

            case R.id.nav_download:
                // When the profile disallows download, a server page built from connectionIP and
                // mainFolder is opened; otherwise the configured download URL is opened if set,
                // and nothing happens when it is empty.
                if (!UserProfileModel.getUserProfileModelObj().getDownloadAllow()) {
                    String downloadPage = CommanVar.connectionIP+"/androidpos/"+CommanVar.mainFolder+"/apkdownload/LuckyKhelDownload.php";
                    openWebPage(downloadPage);
                }
                else if (!CommanVar.LUCKY_DOWNLOAD_FTP_URL.isEmpty())
                {
                    openWebPage(CommanVar.LUCKY_DOWNLOAD_FTP_URL);
                }
                break;

            case R.id.nav_faq:
                url = CommanVar.connectionIP + CommanVar.phpMainPath + "/Faq.php";
                parameterValues = new HashMap<String, String>(CommanVar.commonParameters);
                parameterValues.put("action", "GET_FAQ");
                parameterValues.put("gamecode", String.valueOf(CommanVar.activegame));
                bundle = new Bundle();
                bundle.putString("title", activity.getResources().getString(R.string.txt_faqs));
                bundle.putString("url", url);
                bundle.putSerializable("paramsMap", parameterValues);
                fragment = new VolleyJwtWebViewFragment();
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.content_main, fragment).commit();
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Commits are asynchronous; running them now makes the findFragmentById call in
        // setUpNavigationView see the newly chosen fragment instead of the previous one.
        fragmentManager.executePendingTransactions();
        setUpNavigationView(activity, selectedMenuID);

        return true;
    }

    /**
     * Does nothing when no app can view the URI. On API 23 and later, MATCH_ALL lists all handlers
     * rather than only default ones. If every handler is the excluded package, the intent is left
     * unrestricted and the chooser shows all of them.
     */
    public void openWebPage(String strUrl) {
        Uri uri = Uri.parse(strUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if(intent.resolveActivity(activity.getPackageManager()) != null) {
                List<ResolveInfo> resInfo;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    resInfo = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                }else {
                    resInfo = getPackageManager().queryIntentActivities(intent, 0);
                }

                // Prefer the first handler that is not Chrome
                String browserPackageName = "";

                for(int i = 0; i < resInfo.size(); i++){
                    if(resInfo.get(i).activityInfo != null){
                        if(!resInfo.get(i).activityInfo.packageName.equals("com.android.chrome")) {
                            browserPackageName = resInfo.get(i).activityInfo.packageName;
                            break;
                        }
                    }
                }

                // Restricting the intent to one package narrows which apps can resolve it inside
                // the chooser.
                if(!browserPackageName.isEmpty()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(browserPackageName);
                }
                startActivity(Intent.createChooser(intent, "Select browser for download"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Refreshing here makes the header reflect any profile change made while another activity was
     * in front.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setUserInfoView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Tapping the header starts login only for unregistered users; for registered users the tap
     * does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.navHeader && !UserProfileModel.getUserProfileModelObj().isUserRegistered())
            openLoginRegister(INTENT_LOGIN_REGISTER);
    }

    /**
     * An empty stored Base64 string falls back to the launcher icon. If decoding yields null, the
     * method returns and the image view keeps whatever it showed before. Otherwise the bitmap is
     * cropped to a circle and given a shadow whose blur is the 2dp dimension.
     */
    private void showRoundProfileImage() {

        Bitmap bitmapProfilePic;
        int blurRadius = (int) activity.getResources().getDimension(R.dimen.dimen2dp);
        int shadowColor = ContextCompat.getColor(activity, R.color.colorGreyDark);

        if (UserProfileModel.getUserProfileModelObj().getProfileImgBase64().isEmpty()) {
            bitmapProfilePic = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        } else {
            bitmapProfilePic = CommanFunctions.decodeBase64StringToBitmap(UserProfileModel.getUserProfileModelObj().getProfileImgBase64());
        }

        if (bitmapProfilePic == null) {
            return;
        }

        CircularBitmap circularBitmapPic = new CircularBitmap();
        bitmapProfilePic = circularBitmapPic.getCircularBitmap(bitmapProfilePic);
        bitmapProfilePic = circularBitmapPic.addShadowToCircularBitmap(bitmapProfilePic, blurRadius, shadowColor);
        imgProfilePic.setImageBitmap(bitmapProfilePic);
    }

    /**
     * Reads the fragment now in the container to pick the checked item and the icon. Home gets
     * nav_home checked and the plain hamburger; the winners, result and JWT web-view fragments get
     * the grey icon; any other fragment leaves the icon unchanged. A non-zero requestedMenuItemId
     * becomes the new tracked selection. With 0, only the home case updates it.
     */
    public void setUpNavigationView(Activity activity, int requestedMenuItemId) {

        Fragment fragment = ((NavigationActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_main);
        int selectedMenuID = 0;
        int resHomeIconHamberger = 0;

        if (fragment instanceof HomeFragment) {
            selectedMenuID = R.id.nav_home;
            resHomeIconHamberger = R.drawable.ic_hamburger;
        } else if (fragment instanceof WnrLayoutFragment) {
            // Clears the tracked id without unchecking the menu item, unlike the result-fragment
            // branch below, which unchecks it first.
            if (NavigationActivity.selectedNavigationMenuItemID != 0) {
                NavigationActivity.selectedNavigationMenuItemID = 0;
            }
            resHomeIconHamberger = R.drawable.ic_hamburger_grey;
        }
        else if (fragment instanceof ResultWebViewFragment) {
            if(NavigationActivity.selectedNavigationMenuItemID != 0) {
                Menu navMenu = ((NavigationView)((NavigationActivity)activity).findViewById(R.id.nav_view)).getMenu();
                navMenu.findItem(NavigationActivity.selectedNavigationMenuItemID).setChecked(false);
                NavigationActivity.selectedNavigationMenuItemID = 0;
            }
            resHomeIconHamberger = R.drawable.ic_hamburger_grey;
        }
        else if (fragment instanceof VolleyJwtWebViewFragment)
            resHomeIconHamberger = R.drawable.ic_hamburger_grey;

        if (resHomeIconHamberger != 0) {
            ((NavigationActivity) activity).getSupportActionBar().setHomeAsUpIndicator(resHomeIconHamberger);
        }

        Log.d(TAG, " selectedMenuID : " + selectedMenuID + " selectedNavigationMenuItemID : " + NavigationActivity.selectedNavigationMenuItemID);
        NavigationView navigationView = ((NavigationView) ((NavigationActivity) activity).findViewById(R.id.nav_view));
        if (selectedMenuID != 0) {
            navigationView.getMenu().findItem(selectedMenuID).setChecked(true);
            Log.d(TAG, " ID not equal value : " + (selectedMenuID != NavigationActivity.selectedNavigationMenuItemID));
            // Example: the tracked id is nav_faq and home is now shown, so home is checked and the
            // FAQ item is unchecked before the tracked id is replaced.
            if(NavigationActivity.selectedNavigationMenuItemID != 0 && selectedMenuID != NavigationActivity.selectedNavigationMenuItemID) {
                navigationView.getMenu().findItem(NavigationActivity.selectedNavigationMenuItemID).setChecked(false);
            }
            if (requestedMenuItemId == 0)
                NavigationActivity.selectedNavigationMenuItemID = selectedMenuID;
        }

        // A requested id wins over the derived one; for download, which swaps no fragment,
        // nav_download becomes the tracked id while the old item is unchecked.
        if (requestedMenuItemId != 0) {

            if(NavigationActivity.selectedNavigationMenuItemID != 0 && requestedMenuItemId != NavigationActivity.selectedNavigationMenuItemID) {
                navigationView.getMenu().findItem(NavigationActivity.selectedNavigationMenuItemID).setChecked(false);
            }
                NavigationActivity.selectedNavigationMenuItemID = requestedMenuItemId;
        }

        Log.d(TAG, " selectedMenuID : " + selectedMenuID + " selectedNavigationMenuItemID : " + NavigationActivity.selectedNavigationMenuItemID);

        setUserInfoView();
    }

    public void openResultsFragment(Bundle bundle) {
        Fragment resultfrag = new ResultWebViewFragment();
        resultfrag.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.content_main, resultfrag).commit();
    }

    /**
     * The request code chosen here decides which branch of onActivityResult handles the login
     * outcome.
     */
    public void openLoginRegister(int intentRequestCode) {
        Intent loginregIntent = new Intent(activity, OtpRegistrationActivity.class);
        startActivityForResult(loginregIntent, intentRequestCode);
    }

    /**
     * Every listed tag just refreshes the header from the reloaded profile; a tag not listed is
     * ignored.
     */
    @Override
    public void refreshScreenOnProfileGet(String callingAction) {
        switch (callingAction) {

            case CALLING_ACTION_PROFILE_ON_INTENT_LOGIN: {
                setUserInfoView();
                break;
            }

            case CALLING_ACTION_PROFILE_ON_INTENT_WALLET: {
                setUserInfoView();
                break;
            }

            case CALLING_ACTION_PROFILE_ON_INTENT_SETTINGS: {
                setUserInfoView();
                break;
            }
            case CALLING_ACTION_PROFILE_ON_INTENT_TICKETS: {
                setUserInfoView();
                break;
            }
            case CALLING_ACTION_PROFILE_ON_INTENT_RECHARGE: {
                setUserInfoView();
                break;
            }
            case CALLING_ACTION_PROFILE_ON_INTENT_HELP: {
                setUserInfoView();
                break;
            }
            case CALLING_ACTION_PROFILE_ON_INTENT_REFER: {
                setUserInfoView();
                break;
            }
            case CALLING_ACTION_PROFILE_ON_INTENT_CHAT: {
                setUserInfoView();
                break;
            }
            case CALLING_ACTION_PROFILE_ON_INTENT_OFFER_DISCOUNT: {
                setUserInfoView();
                break;
            }
        }
    }

    /**
     * Non-cancelable, so only the two buttons close it. The download button builds
     * DOWNLOAD_FTP_URL plus the new version code plus ".apk" (code 15 gives a URL ending "15.apk")
     * and hands it to UpdateService.
     */
    private void confirm(String message) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCancelable(false);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.app_download));
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        tvContent.setText(message);

        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        btnOk.setText(getResources().getString(R.string.txt_download));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                UpdateService.Builder.create(
                        UpdateService.DOWNLOAD_FTP_URL + String.valueOf(CommanVar.newAppVersionCode) + ".apk"
                ).build(activity);
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setText(getResources().getString(R.string.txt_later));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Prompts only when FTP download is enabled and the installed code is lower: installed "12"
     * with new code 15 shows the dialog, equal codes do not. A version string that fails to parse
     * lands in the catch and is only printed.
     */
    private void updateAppFromFTP() {

        try {
            if (CommanVar.downloadFileFromFTP) {
                if (Integer.parseInt(CommanVar.appVersionCode) < CommanVar.newAppVersionCode) {
                    Log.d("Navigation Activity", UpdateService.DOWNLOAD_FTP_URL + String.valueOf(CommanVar.newAppVersionCode) + ".apk");
                    confirm("A new version of application is available.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters the picker to the given account type, and passes false for always-prompt, so the
     * picker may skip the prompt when only one account is available.
     */
    private void getRegisteredEmail() {
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
        startActivityForResult(intent, REQUEST_CODE_EMAIL);
    }

    /**
     * Returns an empty string when nothing is stored, which onCreate treats as "ask the user".
     */
    public String getEmailID() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getString(KEY_EMAIL, "");
    }

}
