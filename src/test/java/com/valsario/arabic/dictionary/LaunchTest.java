/*
 * Starts the splash screen with a launcher intent, lets its delayed handoff run, and builds the
 * main screen from the intent the splash started. A first start shows a consent dialog, which must
 * be agreed to before the dictionary tab is checked as selected with its search area showing. The
 * two printouts list the dialog's texts and the landing screen for reading in the test log.
 */
package com.valsario.arabic.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.valsario.arabic.dictionary.Activities.MainActivity;
import com.valsario.arabic.dictionary.Activities.Splash.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The app as the launcher starts it: the splash screen, then the main screen on its home tab. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public LocalServerRule local = new LocalServerRule();

    @Test
    public void splashMovesOnToMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // idleFor moves the main looper's clock forward one second, running work the splash posted
        // with a delay up to then; a plain idle would run only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building from the splash's own intent keeps whatever extras it passed along.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idling runs posted work, so the consent dialog is already showing when it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // a first start asks for consent to the agreements; the person agrees
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        System.out.println("First start asks: " + Screens.texts(consent.getWindow().getDecorView()));
        consent.findViewById(R.id.btn_agree).performClick();
        assertFalse(consent.isShowing());

        View tab = main.findViewById(R.id.tab_dictionary);
        assertTrue(tab.isSelected());
        assertTrue(main.findViewById(R.id.word_search_label_container).isShown());
        System.out.println("Landed on: " + Screens.describe(main));
    }
}
