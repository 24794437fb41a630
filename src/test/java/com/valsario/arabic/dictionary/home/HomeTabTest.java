/*
 * Checks the home tab of a freshly built main screen: where its buttons lead, how the scan
 * button's permission request and its answer are handled, and how a chosen skin goes from the skin
 * screen back to the home background. Skins are checked both by the stored value in UserSettings
 * and by the drawable the background was created from, read through Home.skinShown. A skin choice
 * reaches home as an activity result that the pick helper hands back by hand with receiveResult.
 * The skin at position 3 is refused with an upgrade offer until pay state 2 is stored.
 */
package com.valsario.arabic.dictionary.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.valsario.arabic.dictionary.Activities.Dictionary.level_2.AlterSkinActivity;
import com.valsario.arabic.dictionary.Activities.Dictionary.level_2.ArabicSearchActivity;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.PayDetailPageActivity;
import com.valsario.arabic.dictionary.Activities.ai.AiActivity;
import com.valsario.arabic.dictionary.Activities.reciting.RecitingWordActivity;
import com.valsario.arabic.dictionary.Activities.scan.ScanHistoryListActivity;
import com.valsario.arabic.dictionary.LocalServerRule;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The home tab as the main screen shows it at start: its buttons, the scan permissions, the skins. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    @Rule
    public LocalServerRule local = new LocalServerRule();

    /**
     * The Robolectric application, used as the context for UserSettings and for granting
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void buttonsOpenTheirScreens() {
        Home home = new Home();
        // The dictionary tab must be selected at start; the two search entries open the same
        // search screen and differ only by the "arabicSearch" extra, "word" for the label and
        // "root" for the search image.
        assertTrue(home.main.findViewById(R.id.tab_dictionary).isSelected());
        assertEquals("word", Home.click(home.main, R.id.word_search_label_container, ArabicSearchActivity.class)
                .getIntent().getStringExtra("arabicSearch"));
        assertEquals("root", Home.click(home.main, R.id.imgSearch, ArabicSearchActivity.class)
                .getIntent().getStringExtra("arabicSearch"));
        // These three buttons are checked only by the class of the screen they start.
        Home.click(home.main, R.id.imgAI, AiActivity.class);
        Home.click(home.main, R.id.imgReciting, RecitingWordActivity.class);
        Home.click(home.main, R.id.alter_skin_ib, AlterSkinActivity.class);
    }

    @Test
    public void scanAsksForCameraAndStorageAndTheAnswerReachesTheTab() {
        Home home = new Home();
        String[] needed = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The scan button first shows an alert; the permission request is made only after its
        // positive button is pressed and the main looper idles.
        home.main.findViewById(R.id.imgScan).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(home.main).getLastRequestedPermission();
        // Request code 1 carries all three permissions; the result calls below must pass the same
        // code to reach the tab.
        assertEquals(1, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);
        shadowOf(home.main).getNextStartedActivity(); // the system's permission dialog

        // the system dialog answers: refused
        int denied = PackageManager.PERMISSION_DENIED;
        // A 0 equals PERMISSION_GRANTED, so this is one grant and two refusals: no screen starts
        // and an alert with the manual-permission text is shown instead.
        home.main.onRequestPermissionsResult(1, needed, new int[]{0, denied, denied});
        assertNull(shadowOf(home.main).getNextStartedActivity());
        assertEquals(app.getString(R.string.manually_get_permission_content),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // asked again and granted
        shadowOf(app).grantPermissions(needed);
        // All three zeros are grants, so the history screen starts; the permissions are granted on
        // the application first, so the later click finds them already held.
        home.main.onRequestPermissionsResult(1, needed, new int[]{0, 0, 0});
        Home.started(home.main, ScanHistoryListActivity.class);
        // with the permissions held, the button opens the history at once
        Home.click(home.main, R.id.imgScan, ScanHistoryListActivity.class);
    }

    /** Opens the skin screen from home, taps a skin, presses Done and hands the result back. */
    private AlterSkinActivity pick(Home home, int position, boolean done) {
        // Each call builds a fresh skin screen from home's button.
        AlterSkinActivity skins = Home.click(home.main, R.id.alter_skin_ib, AlterSkinActivity.class);
        GridView grid = skins.findViewById(R.id.gridview);
        // performItemClick needs the item view, so one is made from the adapter for that position;
        // the position is also passed as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // With done, the skin screen must finish, and its result code reaches home through
        // receiveResult as on a real return; the data is null, so only the code is handed over.
        if (done) {
            skins.findViewById(R.id.dictionary_alter_skin_done_btn).performClick();
            assertTrue(skins.isFinishing());
            shadowOf(home.main).receiveResult(new Intent(home.main, AlterSkinActivity.class),
                    shadowOf(skins).getResultCode(), null);
        }
        return skins;
    }

    @Test
    public void freeSkinIsAppliedAndShown() {
        // Skin 4 is stored before the main screen is built, so the first background drawn is
        // skin_4.
        UserSettings.saveSkin(app, 4);
        Home home = new Home();
        assertEquals(R.drawable.skin_4, home.skinShown());

        // Picking position 0 with Done stores skin 0 and switches the background to skin_0 once
        // the result reaches home.
        pick(home, 0, true);
        assertEquals(0, UserSettings.getSkin(app));
        assertEquals(R.drawable.skin_0, home.skinShown());
    }

    @Test
    public void vipSkinIsRefusedWithTheUpgradeOfferUnlessPaid() {
        Home home = new Home();
        // Without pay state, position 3 brings up the upgrade offer, left open for the test since
        // done is false.
        AlterSkinActivity skins = pick(home, 3, false);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(offer.getWindow().getDecorView()).contains("开通VIP即可使用全部皮肤"));
        // Cancelling closes the offer, and Done afterwards must leave the stored skin at 0.
        Screens.find(offer.getWindow().getDecorView(), "取消").performClick();
        assertFalse(offer.isShowing());
        skins.findViewById(R.id.dictionary_alter_skin_done_btn).performClick();
        assertEquals(0, UserSettings.getSkin(app));

        skins = pick(home, 3, false);
        // Upgrading starts the pay screen and finishes the skin screen; neither the stored skin
        // nor the home background changes.
        Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即升级").performClick();
        Home.started(skins, PayDetailPageActivity.class);
        assertTrue(skins.isFinishing());
        assertEquals(0, UserSettings.getSkin(app));
        assertEquals(R.drawable.skin_0, home.skinShown());

        // test code only: the user has paid
        UserSettings.savePayState(app, 2);
        // With pay state 2 stored, the same position is accepted and the background becomes
        // skin_3.
        pick(home, 3, true);
        assertEquals(R.drawable.skin_3, home.skinShown());
    }
}
