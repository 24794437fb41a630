package com.valsario.arabic.dictionary.Activities.Mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valsario.arabic.dictionary.Activities.MainActivity;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.Screens;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: the main screen on its Mine tab, its rows, and the screens they open. */
final class MineScreens {
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity main = controller.get();

    MineScreens() {
        main.findViewById(R.id.tab_mine).performClick();
    }

    ListView rows() {
        return main.findViewById(R.id.mine_fragment_list_view);
    }

    void tapRow(int position) {
        ListView rows = rows();
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return main.findViewById(id).isShown();
    }

    /** The screen the tab started last, checked by class, opened with the intent it used. */
    <T extends Activity> T next(Class<T> type) {
        return open(main, type);
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the view showing the text in the dialog. */
    static void tapInDialog(Dialog dialog, String text) {
        Screens.find(dialog.getWindow().getDecorView(), text).performClick();
    }
}
