package com.valsario.arabic.dictionary.Activities.Dictionary.level_3;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.Wait;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper for the dictionary screens. */
final class DictionaryScreens {
    private DictionaryScreens() {
    }

    /** Like Wait.until, also letting delayed tasks (retries, 200 ms posts) come due. */
    static void until(BooleanSupplier condition) {
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The word detail page as a search result opens it, once its reply has arrived. */
    static WordDetailActivity openDetail(String word) {
        WordDetailActivity detail = Robolectric.buildActivity(WordDetailActivity.class,
                new Intent().putExtra("request_word", word)).setup().get();
        until(() -> !detail.sweetAlertDialog.isShowing());
        return detail;
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Lays the list out and clicks its row at position. */
    static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
