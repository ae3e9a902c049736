/*
 * Robolectric tests for shared UI pieces: the header bar, the watermark view, the voice recording
 * screen, language switching in the base activity, the popup window, the activity helpers and the
 * loading dialog. Each test drives real views by clicking them, then checks the visible result or
 * the calls recorded in events. Posted work is run by idling the main looper. The recorder and the
 * loading dialog are reached through their shared instances.
 */
package cn.com.britevel.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.com.britevel.commonlib.ui.BaseActivity;
import cn.com.britevel.commonlib.ui.BasePopupWindow;
import cn.com.britevel.commonlib.utils.ActivityUtils;
import cn.com.britevel.commonlib.utils.Utils;
import cn.com.britevel.commonlib.view.CustomWaterMarkView;
import cn.com.britevel.commonlib.view.HeaderBar;
import cn.com.britevel.rabimagebaselib.customview.LoadingDialog;
import cn.com.britevel.record.RABRecord;
import cn.com.britevel.record.RABRecordProxy;
import cn.com.britevel.record.RecordActivity;

@RunWith(RobolectricTestRunner.class)
public class CommonUiTest {
    /**
     * Listeners append a label here. JUnit makes a new test instance per method, so the list
     * starts empty in each test.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Utils is initialised with the test application before any test touches the helpers.
        Utils.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a screen whose root is a vertical LinearLayout holding the inflated header and a 600
     * px tall body, so header views can be found by id.
     */
    private Activity screenWithHeader() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(activity).inflate(R.layout.header_layout, root, true);
        TextView body = new TextView(activity);
        body.setText("正文");
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        activity.setContentView(root);
        return activity;
    }

    @Test
    public void theHeaderBarShowsTitleAndButtonsAndGoesBack() {
        Activity activity = screenWithHeader();
        // The drawable id doubles as the id of the extra header button, which is how
        // getOtherViewById finds it below.
        HeaderBar bar = new HeaderBar(activity, "巡检", R.drawable.header_back);
        assertEquals("巡检", bar.getTitleView().getText().toString());
        bar.addHeaderTitleListener(v -> events.add("title"));
        bar.addHeaderOtherListener(v -> events.add("other " + v.getId()));
        bar.getTitleView().performClick();
        bar.getOtherViewById(R.drawable.header_back).performClick();
        // The other listener receives the clicked view, whose id is that drawable id.
        assertEquals(List.of("title", "other " + R.drawable.header_back), events);
        // With no back listener set, the back view finishes the activity.
        activity.findViewById(R.id.header_back_view).performClick();
        assertTrue(activity.isFinishing());

        Activity second = screenWithHeader();
        HeaderBar listened = new HeaderBar(second, "记录");
        listened.addHeaderBackListener(v -> events.add("back"));
        // Once a back listener is set, it takes the place of finishing: the activity stays open
        // and the listener runs.
        second.findViewById(R.id.header_back_view).performClick();
        assertFalse(second.isFinishing());
        assertEquals("back", events.get(events.size() - 1));
    }

    @Test
    public void theWatermarkBecomesTheBackgroundOrAnOverlay() {
        Activity background = screenWithHeader();
        // The screen's root LinearLayout, which is the first child of the content frame.
        View root = ((ViewGroup) background.findViewById(android.R.id.content)).getChildAt(0);
        new CustomWaterMarkView(background, new String[]{"内部资料"}, R.id.header_bg_view);
        // Idled so that work posted by the watermark runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(root.getBackground() instanceof BitmapDrawable);
        // The watermark bitmap is as wide as the root it decorates.
        assertEquals(root.getWidth(), ((BitmapDrawable) root.getBackground()).getBitmap().getWidth());

        Activity foreground = screenWithHeader();
        ViewGroup content = foreground.findViewById(android.R.id.content);
        // This form adds its own overlay instead of setting a background: content ends up with two
        // children, the overlay second, and the header remains.
        new CustomWaterMarkView(foreground, 0, new String[]{"内部资料", "张三"});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(1).getBackground() instanceof BitmapDrawable);
        assertTrue(foreground.findViewById(R.id.header_title_view) != null);
    }

    @Test
    public void aRecordingIsStoredListedAndPicked() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice");
        // openRecord starts RecordActivity through the application, and the test builds that
        // screen from the recorded intent.
        RABRecord.getInstance().openRecord(RuntimeEnvironment.getApplication(), dir.getPath(), "patrol", path -> events.add(path));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        View record = screen.findViewById(R.id.record_start);

        record.performClick();
        // The recording path is read from the proxy's private field because the screen does not
        // expose it.
        String clip = ReflectionHelpers.getField(RABRecordProxy.getInstance(), "outputPath");
        assertTrue(clip.startsWith(dir.getPath()) && clip.endsWith(".amr"));
        // The file is given content so it counts as a stored clip. The second clip below stays
        // empty and is not listed.
        Files.write(new File(clip).toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1}); // what the microphone gave
        assertEquals("录音中.", ((TextView) screen.findViewById(R.id.recording_status_text)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the one-minute limit stops it
        // After the idle the status text is back to the prompt, showing that recording stopped on
        // its own.
        assertEquals(screen.getString(R.string.record_prompt), ((TextView) screen.findViewById(R.id.recording_status_text)).getText().toString());

        record.performClick(); // starts again after the automatic stop
        String second = ReflectionHelpers.getField(RABRecordProxy.getInstance(), "outputPath");
        // Each start produces a new path.
        assertNotSame(clip, second);
        screen.findViewById(R.id.record_list).performClick(); // stops (empty clip, not stored) and lists
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView names = list.getListView();
        // Only the first clip is listed, by file name.
        assertEquals(1, names.getAdapter().getCount());
        assertEquals(new File(clip).getName(), names.getAdapter().getItem(0));

        RecyclerView recordings = screen.findViewById(R.id.recyclerView);
        // The list is measured and laid out by hand so its rows exist and can be clicked.
        recordings.measure(0, 0);
        recordings.layout(0, 0, 480, 400);
        recordings.getChildAt(0).performClick();
        // Picking a row passes the clip's full path to the callback and closes the screen.
        assertEquals(List.of(clip), events);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingWhileRecordingStopsTheRecording() {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice");
        RABRecord.getInstance().openRecord(RuntimeEnvironment.getApplication(), dir.getPath(), "patrol", path -> events.add(path));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<RecordActivity> screen = Robolectric.buildActivity(RecordActivity.class, intent).setup();
        screen.get().findViewById(R.id.record_start).performClick();
        // The screen is torn down mid-recording, so idling past the time limit afterwards must
        // deliver no path.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(events.isEmpty());
    }

    /** Stores the language tag that LanguageUtil reads. */
    private static void chooseLanguage(String tag) {
        // commit writes synchronously, so the value is stored before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("britevel_language", Context.MODE_PRIVATE).edit().putString("language", tag).commit();
    }

    @Test
    public void theBaseActivityAppliesTheChosenLanguageAndRebuildsOnChange() {
        chooseLanguage("en");
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity first = controller.get();
        // The locale comes from the stored tag when the activity is created.
        assertEquals("en", first.getResources().getConfiguration().getLocales().get(0).getLanguage());
        chooseLanguage("zh-CN");
        // The language-change broadcast makes the activity rebuild with the newly stored tag.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("britevel.com.cn.change_language"));
        shadowOf(Looper.getMainLooper()).idle();
        // The controller now holds a different, recreated instance.
        assertNotSame(first, controller.get());
        assertEquals("zh", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void popupActivityUtilsAndLoadingDialogServeTheirCallers() {
        Activity activity = screenWithHeader();
        // An empty anonymous subclass is enough to build the popup with the header layout.
        BasePopupWindow popup = new BasePopupWindow(activity, R.layout.header_layout) {
        };
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        assertTrue(popup.isShowing());
        // The popup spans the full width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, popup.getWidth());
        // Clicking its content dismisses it.
        popup.getContentView().performClick();
        assertFalse(popup.isShowing());

        Bundle data = new Bundle();
        data.putString("id", "42");
        // When an activity is given, the extras bundle travels on the intent it starts.
        ActivityUtils.startActivity(activity, RecordActivity.class, data);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("42", started.getStringExtra("id"));
        // Without an activity the start goes through the application, so the intent has to carry
        // FLAG_ACTIVITY_NEW_TASK.
        ActivityUtils.startActivity(RecordActivity.class, data);
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("42", started.getStringExtra("id"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The most recent activity is reported as the top one, and finishAllActivities finishes
        // it.
        assertSame(activity, ActivityUtils.getTopActivity());
        ActivityUtils.finishAllActivities();
        assertTrue(activity.isFinishing());

        Activity host = Robolectric.setupActivity(Activity.class);
        LoadingDialog.getInstance().showDialog(host);
        ProgressDialog first = LoadingDialog.getInstance().getDialog();
        // Showing again with a message dismisses the earlier dialog and replaces it.
        LoadingDialog.getInstance().showDialog(host, "图片处理中，请稍后...");
        assertFalse(first.isShowing());
        assertTrue(LoadingDialog.getInstance().getDialog().isShowing());
        LoadingDialog.getInstance().dismiss();
        // dismiss also drops the dialog reference.
        assertEquals(null, LoadingDialog.getInstance().getDialog());
    }
}
