/*
 * Runs the scan flow under Robolectric with native graphics: the history screen, the scan and crop
 * screens, the result screen with its editing, copying and translation, history deletion, and the
 * daily free counts. Rows are put into the scan history table through the shared DAO before a
 * screen is built, and read back after the screen pauses, which is when edits and translations are
 * expected to be stored. Steps between screens go through next, which checks the started class and
 * builds the following screen from that intent; history returns only once the free count text is
 * filled. Photos are PNGs drawn on a canvas and written to the cache directory.
 */
package com.valsario.arabic.dictionary.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.mireno.android.utils.DateUtils;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.PayDetailPageActivity;
import com.valsario.arabic.dictionary.Activities.scan.CropPhotoActivity;
import com.valsario.arabic.dictionary.Activities.scan.ScanActivity;
import com.valsario.arabic.dictionary.Activities.scan.ScanHistoryListActivity;
import com.valsario.arabic.dictionary.Activities.scan.ScanResponseActivity;
import com.valsario.arabic.dictionary.App.MyApp;
import com.valsario.arabic.dictionary.Beans.ScanHistoryBean;
import com.valsario.arabic.dictionary.Beans.ScanHistoryBeanDao;
import com.valsario.arabic.dictionary.LocalServerRule;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.Wait;

import localserver.ScanApi;
import me.pqpo.smartcropperlib.view.CropImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Text recognition from the scan button's screen (the scan history), through the local OCR service
 * (tesseract) and translator. Photos are drawn by the tests, so bitmaps need real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    @Rule
    public LocalServerRule local = new LocalServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The DAO comes from the application's shared instance; tests insert and read history rows
     * through it directly, beside the screens.
     */
    private final ScanHistoryBeanDao dao = MyApp.getDaoInstant().getScanHistoryBeanDao();

    /** FileProvider keeps the folders of the first test that used it, and each test has its own. */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        // The field is private, so reflection opens it; it is static, hence get(null) to reach the
        // map before clearing it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The scan history as DictionaryFragment's scan button opens it, once the free count is in. */
    private ScanHistoryListActivity history() {
        // Built with an explicit intent naming the history screen, as a real start would pass it.
        ScanHistoryListActivity history = Robolectric.buildActivity(ScanHistoryListActivity.class,
                new Intent(app, ScanHistoryListActivity.class)).setup().get();
        // tvTimes is filled only once the free count is known; callers that read it or start a
        // scan go on only after this.
        Wait.until(() -> history.tvTimes.getText().length() > 0);
        return history;
    }

    /** The screen from started next, brought up with the intent it was started with. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Takes the next started intent off the queue, so a second call for the same start finds
        // none and fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A photo of text on white, turned by degrees (counter-clockwise when negative). */
    private File photo(String text, int size, float degrees) throws IOException {
        // A size-by-size white square with text one tenth of the side high, centred: size 600
        // gives 60-pixel text drawn about (300, 300).
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size / 10f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The canvas turns around the centre before drawing, so -90 leaves the text a quarter turn
        // counter-clockwise.
        canvas.rotate(degrees, size / 2f, size / 2f);
        canvas.drawText(text, size / 2f, size / 2f, paint);
        // The same file name on every call, so a second photo in one test overwrites the first.
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect on the pixels written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** From the history's add button to the crop screen, with photo picked in the gallery. */
    private CropPhotoActivity crop(File photo) {
        ScanHistoryListActivity history = history();
        // The history's menu button opens the scan screen, checked by class in next.
        history.findViewById(R.id.iv_menu).performClick();
        ScanActivity scan = next(history, ScanActivity.class).get();
        scan.findViewById(R.id.iv_choose).performClick();
        // Choosing from the gallery starts a pick for result; the test answers it with the photo's
        // file URI as the data.
        ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Registered before the crop screen is set up on the next line.
        ShadowEnvironment.addExternalDir("sdcard");
        return next(scan, CropPhotoActivity.class).get();
    }

    private ScanHistoryBean saved(String result, String code, String yiWen) {
        // The fourth argument is the translation, the fifth and sixth the result text, the seventh
        // the language code; the id is read back from the bean after insert.
        ScanHistoryBean bean = new ScanHistoryBean(null, null, null, yiWen, result, result, code);
        dao.insert(bean);
        return bean;
    }

    /** The history's grid item at position, laid out. */
    private static View item(ScanHistoryListActivity history, int position) {
        // Idling the main looper lets the grid lay out its children; getChildAt counts visible
        // children, so position and index agree only while the first item is at the top.
        ShadowLooper.idleMainLooper();
        return ((GridView) history.findViewById(R.id.gv)).getChildAt(position);
    }

    /** The result screen of the history's item at position, opened by tapping it. */
    private static ActivityController<ScanResponseActivity> reopen(ScanHistoryListActivity history, int position) {
        ((GridView) history.findViewById(R.id.gv)).performItemClick(item(history, position), position, 0);
        // Tapping the item must start the result screen, checked by class.
        return next(history, ScanResponseActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void recognisesTheTextOfAPickedPhotoOnceTurnedUpright() throws Exception {
        // The photo holds the text turned a quarter counter-clockwise; the crop buttons below must
        // leave it readable, since the recognised text has to match what was drawn.
        CropPhotoActivity crop = crop(photo("كتاب جديد", 600, -90));
        crop.findViewById(R.id.iv_ver).performClick();
        crop.findViewById(R.id.iv_reset).performClick();
        crop.findViewById(R.id.iv_rotate).performClick();
        crop.findViewById(R.id.iv_hor).performClick();
        crop.findViewById(R.id.iv_ver).performClick();
        crop.findViewById(R.id.tv_ok).performClick();
        // The test goes on only once the crop screen is finishing, which happens after recognition
        // comes back.
        Wait.until(crop::isFinishing);

        ScanResponseActivity result = next(crop, ScanResponseActivity.class).get();
        assertEquals("كتاب جديد", text(result, R.id.et_result).trim());
        // One history row with the Arabic code and a non-empty saved image, and one recognition
        // taken off the free count.
        List<ScanHistoryBean> rows = dao.loadAll();
        assertEquals(1, rows.size());
        assertEquals("ar", rows.get(0).getCode());
        assertTrue(new File(rows.get(0).getPath()).length() > 0);
        assertEquals(ScanApi.FREE_COUNT - 1, UserSettings.getShibieTimes(app));
    }

    @Test
    public void editsAndCopiesTheText() {
        // Saved with a translation, so the copy below joins both texts.
        ScanHistoryBean bean = saved("كتاب", "ar", "书");
        ActivityController<ScanResponseActivity> controller = reopen(history(), 0);
        ScanResponseActivity result = controller.get();
        EditText et = result.findViewById(R.id.et_result);
        // The result text starts read-only; the edit button must make it focusable and give it
        // focus.
        assertFalse(et.isFocusable());
        result.findViewById(R.id.tv_edit).performClick();
        assertTrue(et.hasFocus());
        et.setText("كتاب جديد");
        // Copy puts the result and the translation on the clipboard, joined by a newline, and
        // shows a toast.
        result.findViewById(R.id.iv_copy).performClick();

        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("كتاب جديد\n书", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("文字已复制到剪切板上", ShadowToast.getTextOfLatestToast());
        // Pausing the controller is when the edited text must be in the row, as both the result
        // and the language field.
        controller.pause();
        ScanHistoryBean row = dao.load(bean.getId());
        assertEquals("كتاب جديد", row.getResult());
        assertEquals("كتاب جديد", row.getLanguage());
    }

    @Test
    public void translatesTheTextToChinese() {
        // Saved with an empty translation, so the translation panel starts hidden.
        ScanHistoryBean bean = saved("كتاب جديد", "ar", "");
        ActivityController<ScanResponseActivity> controller = reopen(history(), 0);
        ScanResponseActivity result = controller.get();
        assertFalse(result.llYiwen.isShown());
        result.findViewById(R.id.iv_fanyi).performClick();
        // The language dialog's Chinese choice starts the translation; the test waits until the
        // panel text is filled.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_zh).performClick();
        Wait.until(() -> result.tvYiwen.getText().length() > 0);

        // The translation takes one of the free counts and reaches the row once the screen pauses.
        assertEquals("书新的", result.tvYiwen.getText().toString());
        assertTrue(result.llYiwen.isShown());
        assertEquals(ScanApi.FREE_COUNT - 1, UserSettings.getFanyiTimes(app));
        controller.pause();
        assertEquals("书新的", dao.load(bean.getId()).getYiWen());
    }

    @Test
    public void reopensTheNewestScanFromHistory() {
        // Two rows; the one saved last must come first in the grid and open at position 0.
        saved("قلم", "ar", "笔");
        saved("كتاب جديد", "ar", "书新的");
        ScanHistoryListActivity history = history();
        GridView grid = history.findViewById(R.id.gv);
        assertEquals(2, grid.getAdapter().getCount());

        ScanResponseActivity result = reopen(history, 0).get();
        assertEquals("كتاب جديد", text(result, R.id.et_result));
        assertEquals("书新的", text(result, R.id.tv_yiwen));
        assertTrue(result.llYiwen.isShown());
    }

    @Test
    public void startsANewScanWithTheCameraFromAResult() throws Exception {
        saved("كتاب", "ar", "");
        ScanResponseActivity result = reopen(history(), 0).get();
        // With camera permission granted, the add button's dialog offers taking a photo, which
        // starts a capture for result with an output URI.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        result.findViewById(R.id.iv_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtTakePhone).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(result).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera by writing a 300-pixel PNG to that URI through the content
        // resolver.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(photo("قلم", 300, 0).toPath()));
        }
        // RESULT_OK with no data: the result screen finishes and the crop screen shows the bitmap
        // from the output file, 300 pixels wide.
        shadowOf(result).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertTrue(result.isFinishing());
        CropPhotoActivity crop = next(result, CropPhotoActivity.class).get();
        Bitmap shown = ((CropImageView) crop.findViewById(R.id.iv_crop)).getBitmap();
        assertEquals(300, shown.getWidth());
    }

    @Test
    public void aCameraPhotoReachesTheCropScreenAfterTheScanScreenIsRecreated() {
        ScanHistoryListActivity history = history();
        history.findViewById(R.id.iv_menu).performClick();
        ActivityController<ScanActivity> scan = next(history, ScanActivity.class);
        // Called with empty arrays before any grant; the camera button must still work afterwards.
        scan.get().onRequestPermissionsResult(1, new String[0], new int[0]); // an interrupted request
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        scan.get().findViewById(R.id.iv_scan).performClick();
        // The output URI handed to the camera, kept to compare after recreation.
        Uri output = shadowOf(scan.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // recreate destroys and rebuilds the screen, and request code 1001 is answered on the new
        // instance; the crop intent's "photo" path must end in the URI's last segment, so the
        // photo's location survives the rebuild.
        scan.recreate();
        scan.get().onActivityResult(1001, Activity.RESULT_OK, null);
        Intent crop = shadowOf(scan.get()).getNextStartedActivity();
        assertEquals(output.getLastPathSegment(), new File(crop.getStringExtra("photo")).getName());
    }

    @Test
    public void aCameraPhotoReachesTheCropScreenAfterTheResultScreenIsRecreated() {
        saved("كتاب", "ar", "");
        ActivityController<ScanResponseActivity> result = reopen(history(), 0);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        result.get().findViewById(R.id.iv_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtTakePhone).performClick();
        Uri output = shadowOf(result.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // Same check as for the scan screen, here on the result screen's camera start.
        result.recreate();
        result.get().onActivityResult(1001, Activity.RESULT_OK, null);
        Intent crop = shadowOf(result.get()).getNextStartedActivity();
        assertEquals(output.getLastPathSegment(), new File(crop.getStringExtra("photo")).getName());
    }

    @Test
    public void aLongPressEntersEditModeWithoutOpeningTheScan() {
        saved("كتاب", "ar", "");
        ScanHistoryListActivity history = history();
        View item = item(history, 0);
        // The centre of the first item in grid coordinates, where the touch goes.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        GridView grid = history.findViewById(R.id.gv);
        // Down, then the looper runs past the tap and long-press timeouts with 100 ms to spare,
        // then up at the same point: the long press fires first, and the up must not count as a
        // tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        // The menu text changes to the edit-mode label and no screen is started.
        assertEquals("完成", text(history, R.id.tv_menu));
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    @Test
    public void deletesAScanFromHistoryInEditMode() {
        ScanHistoryBean older = saved("قلم", "ar", "");
        saved("كتاب", "ar", "");
        ScanHistoryListActivity history = history();
        GridView grid = history.findViewById(R.id.gv);
        // The long-click listener is called directly at position 0, the newest row.
        grid.getOnItemLongClickListener().onItemLongClick(grid, item(history, 0), 0, 0);
        assertEquals("完成", text(history, R.id.tv_menu));
        // Delete asks for confirmation; the positive button removes the row, and the looper idles
        // so the grid refreshes.
        item(history, 0).findViewById(R.id.tv_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否要删除", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Only the older row remains, in both the table and the adapter.
        List<ScanHistoryBean> rows = dao.loadAll();
        assertEquals(1, rows.size());
        assertEquals(older.getId(), rows.get(0).getId());
        assertEquals(1, grid.getAdapter().getCount());
        // Pressing the menu again leaves edit mode and hides the delete buttons.
        history.findViewById(R.id.tv_menu).performClick();
        assertFalse(item(history, 0).findViewById(R.id.tv_delete).isShown());
    }

    @Test
    public void freeCountsUsedUpStopAGuestForTheDayButNotAVip() {
        saved("كتاب", "ar", "");
        // Today's date as the stored day with both counts at 0 means the day's free uses are
        // spent.
        UserSettings.saveSystemTime(app, DateUtils.formatTime(System.currentTimeMillis(), DateUtils.DAY_PATTERN));
        UserSettings.saveShibieTimes(app, 0);
        UserSettings.saveFanyiTimes(app, 0);
        ScanHistoryListActivity history = history();
        // The count is shown padded to two digits before its suffix: 0 becomes "00".
        assertEquals("00次", history.tvTimes.getText().toString());
        assertTrue(history.findViewById(R.id.scan_buy_view).isShown());
        // A scan attempt shows the used-up alert, and its positive button starts the pay screen.
        history.findViewById(R.id.iv_menu).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("今日免费识别次数已用完"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PayDetailPageActivity.class.getName(),
                shadowOf(history).getNextStartedActivity().getComponent().getClassName());

        // The translate button on a reopened result shows the matching alert for translation.
        reopen(history, 0).get().findViewById(R.id.iv_fanyi).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("今日免费翻译次数已用完"));

        // A stored day other than today resets the shown count: the expected text is a zero, then
        // FREE_COUNT, then the suffix.
        UserSettings.saveSystemTime(app, "2000-01-01");
        assertEquals("0" + ScanApi.FREE_COUNT + "次", history().tvTimes.getText().toString());

        // A user id with pay state 2 lets the menu open the scan screen even with the count at 0.
        UserSettings.saveShibieTimes(app, 0);
        UserSettings.saveUserId(app, "10001");
        UserSettings.savePayState(app, 2);
        history = history();
        history.findViewById(R.id.iv_menu).performClick();
        assertEquals(ScanActivity.class.getName(),
                shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedRecognitionIsReportedAndKeepsNoHistory() throws Exception {
        // A 30-pixel photo with one letter: recognition fails, its toast carries the error, the
        // crop screen stays, no row is saved, yet one recognition is still counted.
        CropPhotoActivity crop = crop(photo("x", 30, 0));
        crop.findViewById(R.id.tv_ok).performClick();
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("识别失败 onError400", ShadowToast.getTextOfLatestToast());
        assertFalse(crop.isFinishing());
        assertEquals(0, dao.loadAll().size());
        assertEquals(ScanApi.FREE_COUNT - 1, UserSettings.getShibieTimes(app));
    }
}
