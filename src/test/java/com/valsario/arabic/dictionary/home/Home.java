package com.valsario.arabic.dictionary.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valsario.arabic.dictionary.Activities.MainActivity;
import com.valsario.arabic.dictionary.R;

import org.robolectric.Robolectric;

/** Test helper: the main screen as it starts, on its home tab, and the screens its buttons open. */
final class Home {
    final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** Clicks the view and returns the screen it started, checked by class, opened with its intent. */
    static <T extends Activity> T click(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        return open(from, type);
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The skin drawable the home screen shows. */
    int skinShown() {
        return shadowOf(main.findViewById(R.id.dictionary_main_bg).getBackground()).getCreatedFromResId();
    }
}
