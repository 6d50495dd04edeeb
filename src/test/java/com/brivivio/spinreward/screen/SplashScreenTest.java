/*
 * Each test writes a JSON database with database() and link(), points the "database.json" property
 * at it, builds Splash_Screen from the app's launcher intent and idles the main looper so that the
 * posted snapshot reaches HomeFragment. The tests then read the RecyclerView rows, the
 * DetailActivity fragment, the claim bottom sheet, toasts and the intents the app starts. Every
 * click that posts work needs an idle call before its effects can be checked. Preferences survives
 * between tests, so setUp reattaches its editor to the current application's preferences, and
 * values a test stores stay visible to that test's app.
 */
package com.brivivio.spinreward.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivivio.spinreward.BuildConfig;
import com.brivivio.spinreward.MyApplication;
import com.brivivio.spinreward.R;
import com.brivivio.spinreward.tools.Preferences;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The app started from its launcher intent, on a database file that each test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    /**
     * A package the tests register as installed, with a launcher activity, so that claiming sees
     * the game as present.
     */
    private static final String GAME = "com.moonactive.coinmaster";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Preferences keeps the editor of the first test's application in a static field.
        Field editor = Preferences.class.getDeclaredField("editor");
        editor.setAccessible(true);
        // Without this, Preferences would write through an earlier test's editor, and values read
        // from the current preferences would miss those writes.
        editor.set(null, MyApplication.sharedPreferences.edit());
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    private static String link(String key, String title, String link) {
        // Builds one child of Link whose id is its key; the key also sets views and the day of
        // created_at, so key "10" gives views "100" and a created_at ending in "-10".
        return String.format("\"%s\": {\"id\": \"%s\", \"title\": \"%s\", \"created_at\": \"2026-12-%s\", \"detail\": \"%s detail\", "
                + "\"views\": \"%s0\", \"image\": \"\", \"link\": \"%s\"}", key, key, title, key, title, key, link);
    }

    private static String database(String live, String applive, String... links) {
        // AdmobBanner is the string "false" and AdmobInter the boolean true, and both are asserted
        // as booleans. With no links, Link is an empty object, which the database reader turns
        // into no data.
        return "{\"live\": \"" + live + "\", \"applive\": \"" + applive + "\", \"AdmobBanner\": \"false\", \"AdmobInter\": true,"
                + " \"infotext\": \"Get the new app\", \"newurl\": \"com.example.next\", \"Link\": {" + String.join(",", links) + "}}";
    }

    private ActivityController<Splash_Screen> launch(String json) throws Exception {
        // newFile gives each call a uniquely named file.
        File file = folder.newFile();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // FirebaseDatabase reads this property when a reference is made, so it must be set before
        // the activity is built; the property stays set, and each launch overwrites it.
        System.setProperty("database.json", file.getPath());
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // Confirms that the manifest's launcher activity is Splash_Screen.
        assertEquals(Splash_Screen.class.getName(), intent.getComponent().getClassName());
        // buildActivity only constructs the controller; callers drive the lifecycle themselves.
        return Robolectric.buildActivity(Splash_Screen.class, intent);
    }

    private Splash_Screen start(String json) throws Exception {
        // setup runs create through resume and visible, but the snapshot is posted to the main
        // looper, so it arrives only on the idle that follows.
        Splash_Screen activity = launch(json).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Splash_Screen activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static int rowColour(Splash_Screen activity, int row) {
        // Assumes each row's layoutData background is a ColorDrawable; the cast fails otherwise.
        return ((ColorDrawable) list(activity).getChildAt(row).findViewById(R.id.layoutData).getBackground()).getColor();
    }

    private Splash_Screen openFirstLink(String live, String link) throws Exception {
        // applive "true" shows the main list, while the live argument is what the detail's claim
        // button follows.
        Splash_Screen activity = start(database(live, "true", link("1", "Spins", link)));
        // getChildAt needs laid-out rows, which setup's visible step and the idle provide.
        list(activity).getChildAt(0).performClick();
        idle();
        return activity;
    }

    @Test
    public void startShowsProgressUntilTheFirstSnapshotThenTheLinks() throws Exception {
        ActivityController<Splash_Screen> controller = launch(database("true", "true", link("1", "Spins", "https://r.example/1")));
        // Stops before resume, so the snapshot is not yet delivered and the progress layout still
        // shows.
        Splash_Screen activity = controller.create().start().get();
        // MyApplication has already stored the "coinPreference" preferences and the application
        // context and initialised Firebase by the time start returns.
        assertSame(application.getSharedPreferences("coinPreference", 0), MyApplication.sharedPreferences);
        assertEquals(application, MyApplication.context);
        assertFalse(FirebaseApp.getApps(application).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutConnection).getVisibility());

        // Resuming and idling delivers the snapshot, which hides the progress layout and fills the
        // list.
        controller.resume().visible();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.layoutConnection).getVisibility());
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("Spins", text(list(activity).getChildAt(0), R.id.txt_title));
    }

    @Test
    public void aRecreatedListLeavesItsOldViewAlone() throws Exception {
        ActivityController<Splash_Screen> controller = launch(database("true", "true", link("1", "Spins", "https://r.example/1")));
        // Holds the first instance's progress view from before the snapshot arrives.
        View old = controller.create().start().get().findViewById(R.id.layoutConnection);

        controller.recreate();
        idle();
        // The snapshot delivered after recreation must not reach the destroyed instance's view;
        // only the new instance hides its progress.
        assertEquals(View.VISIBLE, old.getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.layoutConnection).getVisibility());
    }

    @Test
    public void linksShowInKeyOrderWithStoredIdsViewedAndTheAdSettingsStored() throws Exception {
        // The stored ids are a comma-prefixed list; marking id 10 as viewed beforehand makes the
        // Coins row white.
        Preferences.setStoreArray(",10");
        // Keys "10" and "2" come back in integer order, 2 before 10, so Spins is row 0 even though
        // "10" sorts first as a string.
        Splash_Screen activity = start(database("true", "true", link("10", "Coins", "https://r.example/10"), link("2", "Spins", "https://r.example/2")));

        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals("Spins", text(list(activity).getChildAt(0), R.id.txt_title));
        assertEquals("Coins", text(list(activity).getChildAt(1), R.id.txt_title));
        assertEquals("Coins detail", text(list(activity).getChildAt(1), R.id.txt_description));
        assertEquals("100", text(list(activity).getChildAt(1), R.id.txt_view_count));
        assertEquals("2026-12-10", text(list(activity).getChildAt(1), R.id.txt_posted_on));
        // The unviewed row is green and the stored id's row is white.
        assertEquals(ContextCompat.getColor(activity, R.color.green), rowColour(activity, 0));
        assertEquals(Color.WHITE, rowColour(activity, 1));
        assertFalse(Preferences.get_AdmobFbBanner());
        assertTrue(Preferences.get_AdmobFbInter());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_no_data).getVisibility());
        // applive "true" keeps the download panel hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.li_download).getVisibility());
    }

    @Test
    public void noLinksShowTheNoDataText() throws Exception {
        // An empty Link branch is no data, so the no-data text replaces the list.
        Splash_Screen activity = start(database("true", "true"));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_data).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void appSwitchedOffShowsTheDownloadPanelThatOpensTheStore() throws Exception {
        // applive "false" swaps the main layout for the download panel, which shows infotext and
        // uses newurl as the store id.
        Splash_Screen activity = start(database("true", "false", link("1", "Spins", "https://r.example/1")));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.li_download).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.li_main).getVisibility());
        assertEquals("Get the new app", text(activity.getWindow().getDecorView(), R.id.txt_text));
        activity.findViewById(R.id.btn_download).performClick();
        // Without checkActivities, Robolectric records a started intent whether or not anything
        // resolves it.
        assertEquals(Uri.parse("market://details?id=com.example.next"), shadowOf(application).getNextStartedActivity().getData());

        // without an app for market: links, the store's web address opens instead
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.next"));
        // With checkActivities on, an intent no activity resolves throws
        // ActivityNotFoundException; only the web URL gets a resolver, so the market link fails
        // and the web address is opened instead.
        shadowOf(application).checkActivities(true);
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        activity.findViewById(R.id.btn_download).performClick();
        assertEquals(web.getData(), shadowOf(application).getNextStartedActivity().getData());
    }

    @Test
    public void offlineFetchesNothing() throws Exception {
        // A null active network makes isConnectingToInternet false, so nothing is fetched and both
        // the progress and the no-data text stay hidden.
        shadowOf(application.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Splash_Screen activity = start(database("true", "true", link("1", "Spins", "https://r.example/1")));

        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutConnection).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_no_data).getVisibility());
    }

    @Test
    public void aTappedLinkIsMarkedViewedAndOpensItsDetailUntilBack() throws Exception {
        // live "false" opens a detail whose claim button is hidden.
        Splash_Screen activity = openFirstLink("false", "https://r.example/1");

        // Tapping appends the id to the stored list, giving ",1" from empty.
        assertEquals(",1", Preferences.getStoreArray());
        View detail = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).requireView();
        assertEquals("Spins", text(detail, R.id.txt_title));
        assertEquals("2026-12-1", text(detail, R.id.txt_posted_on));
        assertEquals("Spins detail", text(detail, R.id.txt_description));
        // Key "1" followed by "0" gives the views "10".
        assertEquals("10", text(detail, R.id.txt_view_count));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_claim).getVisibility());

        // The back arrow pops the back stack to HomeFragment, where row 0 is now white because id
        // 1 is stored.
        detail.findViewById(R.id.img_back).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof HomeFragment);
        assertEquals(Color.WHITE, rowColour(activity, 0));
    }

    private void installGame() {
        // With a MAIN and LAUNCHER filter, the package manager can find a launch intent for the
        // game.
        ComponentName main = new ComponentName(GAME, GAME + ".Main");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void claimAsksOnceThenOpensTheLinkWhenTheGameIsInstalled() throws Exception {
        installGame();
        Splash_Screen activity = openFirstLink("true", "https://r.example/1");

        activity.findViewById(R.id.btn_claim).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        // Checking "don't show" before Open saves the choice to skip the sheet.
        sheet.<TextView>findViewById(R.id.chk_dont_show).performClick();
        sheet.findViewById(R.id.btn_open).performClick();
        idle();
        assertFalse(sheet.isShowing());
        assertTrue(Preferences.getCheckBottomDialogue());
        // Open with the game installed dismisses the sheet, shows the success toast and starts
        // ACTION_VIEW on the link.
        assertEquals(activity.getString(R.string.reward_claim_success), ShadowToast.getTextOfLatestToast());
        Intent view = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://r.example/1"), view.getData());

        // the saved choice skips the sheet
        activity.findViewById(R.id.btn_claim).performClick();
        // No new dialog appears, so the saved choice opens the link directly.
        assertSame(sheet, ShadowDialog.getLatestDialog());
        assertEquals(Uri.parse("https://r.example/1"), shadowOf(application).getNextStartedActivity().getData());
    }

    @Test
    public void claimWithoutTheGameAsksForItAndCancelSavesNothing() throws Exception {
        // The game is not installed here.
        Splash_Screen activity = openFirstLink("true", "https://r.example/1");

        activity.findViewById(R.id.btn_claim).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.<TextView>findViewById(R.id.chk_dont_show).performClick();
        // Cancel dismisses the sheet without saving the checkbox or showing a toast.
        sheet.findViewById(R.id.btn_cancel).performClick();
        assertFalse(sheet.isShowing());
        assertFalse(Preferences.getCheckBottomDialogue());
        assertNull(ShadowToast.getLatestToast());

        activity.findViewById(R.id.btn_claim).performClick();
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_open).performClick();
        idle();
        // Open without the game only shows the download toast and starts nothing.
        assertEquals(activity.getString(R.string.download_coin_master_app), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void claimOfALinkWithoutAHostDoesNothing() throws Exception {
        installGame();
        // The saved choice skips the sheet, so the click goes straight to the link check.
        Preferences.setCheckBottomDialogue(true);
        // "abc" parses to a URI without a host, so claiming shows no toast and starts nothing.
        Splash_Screen activity = openFirstLink("true", "abc");

        activity.findViewById(R.id.btn_claim).performClick();
        idle();
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(application).getNextStartedActivity());
    }
}
