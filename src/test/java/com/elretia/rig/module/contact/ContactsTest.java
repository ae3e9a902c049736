/*
 * UI tests for the contacts screens, each run against the AppServer stub after logging in as
 * zhangsan with all permissions granted. They cover the contacts tab in MainActivity, the
 * drill-down organisation browser with its breadcrumb row, the search screen, and the contact
 * details screen. Rows are found by their visible text and clicked through tapRow, which polls
 * with TestSupport.waitFor until the list has laid out that text. The pick-mode tests register a
 * listener through the static getContact method. They then build the activity themselves from the
 * intent it started and recreate it, checking that the chosen person still reaches the listener.
 */
package com.elretia.rig.module.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elretia.commonlib.Listener;
import com.elretia.rig.R;
import com.elretia.rig.TestSupport;
import com.elretia.rig.bean.network.OrganizeTreeEmployee;
import com.elretia.rig.module.main.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * A new stub server is started for each test and stopped in tearDown through TestSupport.stop.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login("zhangsan");
        TestSupport.grantAll();
    }

    @After
    public void tearDown() throws InterruptedException {
        TestSupport.stop(server);
    }

    /** A pick listener that stores the chosen person in picked[0]. */
    private static Listener<OrganizeTreeEmployee, String> pickInto(OrganizeTreeEmployee[] picked) {
        // Failures are ignored. If nothing is picked, picked[0] stays null and the later
        // getUserCode call fails the test with a NullPointerException.
        return new Listener<OrganizeTreeEmployee, String>() {
            @Override public void onSuccess(OrganizeTreeEmployee value) { picked[0] = value; }
            @Override public void onFail(String str) { }
        };
    }

    /**
     * A RecyclerView binds its rows only during layout, so each poll lays the activity out before
     * searching for the text. The click then goes to the row's item view, not to the text view
     * inside it.
     */
    private static void tapRow(Activity activity, View list, String text) {
        TestSupport.waitFor(() -> { TestSupport.layout(activity); return TestSupport.findText(list, text) != null; });
        View row = TestSupport.findText(list, text);
        // Climbs from the text view to the direct child of the RecyclerView. The text must sit
        // inside a row for this loop to end on a view.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The condition is already true, so this returns as soon as waitFor first checks it, right
        // after the click.
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void theTabShowsMyDepartmentAndOpensItsPath() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // The department name comes from the stub server, so the test polls until 运维部 has been
        // filled in.
        TestSupport.waitFor(() -> main.findViewById(R.id.tv_department_name) != null
                && "运维部".contentEquals(((TextView) main.findViewById(R.id.tv_department_name)).getText()));
        main.findViewById(R.id.vg_my_organize).performClick();
        // A one-element array is used because the lambda can only capture effectively final
        // locals.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> {
            // Drains every started activity, because MainActivity may start others during setup.
            // The last intent aimed at OrganizeListActivity is kept.
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && OrganizeListActivity.class.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        });
        assertEquals("show_contact", next[0].getAction());
        // The extra is a JSON path from the top unit down to the user's department. The unit codes
        // nest: U01 is followed by U0101.
        assertEquals("[{\"name\":\"北京分公司\",\"unitCode\":\"U01\"},{\"name\":\"运维部\",\"unitCode\":\"U0101\"}]", next[0].getStringExtra("key_organize_list"));
    }

    @Test
    public void theBrowserWalksDownTwoLevelsAndBackAndOpensAContact() {
        // The show_contact action opens the browser to view people, unlike the getContact pick
        // mode tested below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrganizeListActivity.class).setAction("show_contact");
        OrganizeListActivity activity = Robolectric.buildActivity(OrganizeListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_organize_list);
        RecyclerView crumbs = activity.findViewById(R.id.rv_navigation);
        // Walks from the top level into 北京分公司 and then 运维部, whose members include 张三. The
        // breadcrumb row must then show 运维部.
        tapRow(activity, list, "北京分公司");
        tapRow(activity, list, "运维部");
        TestSupport.waitFor(() -> { TestSupport.layout(activity); return TestSupport.findText(list, "张三") != null; });
        assertNotNull(TestSupport.findText(crumbs, "运维部"));
        // Tapping the top crumb, 燃气总部, returns to the first level and must drop the deeper crumbs
        // from the breadcrumb.
        tapRow(activity, crumbs, "燃气总部");
        TestSupport.waitFor(() -> { TestSupport.layout(activity); return TestSupport.findText(list, "上海分公司") != null; });
        assertNull(TestSupport.findText(crumbs, "运维部"));
        // A second branch is walked down to 王五. Tapping a person starts ContactDetailsActivity
        // with the employee as the serializable contact_info extra.
        tapRow(activity, list, "上海分公司");
        tapRow(activity, list, "安检部");
        tapRow(activity, list, "王五");
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("wangwu", ((OrganizeTreeEmployee) details.getSerializableExtra("contact_info")).getUserCode());
    }

    @Test
    public void searchFindsByNameAndAccountAndReportsNoMatch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchContactListActivity.class)
                .setAction(SearchContactListActivity.ACTION_SHOW_CONTACT);
        SearchContactListActivity activity = Robolectric.buildActivity(SearchContactListActivity.class, intent).setup().get();
        EditText search = activity.findViewById(R.id.et_search);
        RecyclerView list = activity.findViewById(R.id.rv_contact_list);
        // lisi is an account rather than a display name. A row reading 李四 shows that search
        // matches accounts as well as names.
        search.setText("lisi");
        // The first search is started by the keyboard's search action and the second by the
        // tv_search button, so both entry points are covered.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tapRow(activity, list, "李四");
        assertEquals("lisi", ((OrganizeTreeEmployee) shadowOf(activity).getNextStartedActivity().getSerializableExtra("contact_info")).getUserCode());
        search.setText("不存在");
        activity.findViewById(R.id.tv_search).performClick();
        // A query that matches no one must leave the list empty.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void searchInPickModeHandsThePersonBack() {
        OrganizeTreeEmployee[] picked = new OrganizeTreeEmployee[1];
        // getContact starts the screen from the application context with the listener. The test
        // reads that started intent to build the activity itself.
        SearchContactListActivity.getContact(RuntimeEnvironment.getApplication(), pickInto(picked));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SearchContactListActivity> controller =
                Robolectric.buildActivity(SearchContactListActivity.class, intent).setup();
        // Recreating the activity simulates a configuration change. The pick must still reach the
        // listener registered before it.
        controller.recreate();
        EditText search = controller.get().findViewById(R.id.et_search);
        search.setText("王");
        controller.get().findViewById(R.id.tv_search).performClick();
        tapRow(controller.get(), controller.get().findViewById(R.id.rv_contact_list), "王五");
        // The assertion runs after the activity is torn down, so the pick must already have been
        // delivered by then.
        controller.pause().stop().destroy();
        assertEquals("wangwu", picked[0].getUserCode());
    }

    @Test
    public void theBrowserInPickModeHandsThePersonBackAfterARotation() {
        OrganizeTreeEmployee[] picked = new OrganizeTreeEmployee[1];
        OrganizeListActivity.getContact(RuntimeEnvironment.getApplication(), pickInto(picked));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Requests made during setup and recreate stay queued on the test scheduler. Their results
        // therefore arrive only after the rotation, once triggerActions runs them.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        ActivityController<OrganizeListActivity> controller =
                Robolectric.buildActivity(OrganizeListActivity.class, intent).setup();
        controller.recreate();
        // The handler is cleared before the queued work runs, so later requests use the normal IO
        // scheduler.
        RxJavaPlugins.setIoSchedulerHandler(null);
        io.triggerActions();
        RecyclerView list = controller.get().findViewById(R.id.rv_organize_list);
        tapRow(controller.get(), list, "北京分公司");
        tapRow(controller.get(), list, "运维部");
        TestSupport.waitFor(() -> { TestSupport.layout(controller.get()); return TestSupport.findText(list, "张三") != null; });
        tapRow(controller.get(), list, "张三");
        controller.pause().stop().destroy();
        assertEquals("zhangsan", picked[0].getUserCode());
    }

    @Test
    public void detailsShowThePersonAndOfferSmsCallAndMail() {
        OrganizeTreeEmployee employee = new OrganizeTreeEmployee();
        employee.setName("李四");
        employee.setUnitName("北京分公司");
        employee.setDeptName("客服部");
        employee.setMobil("13900005678");
        employee.setEmail("lisi@example.com");
        Intent intent = new Intent().putExtra("contact_info", employee);
        ContactDetailsActivity activity = Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
        assertEquals("李四", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("lisi@example.com", ((TextView) activity.findViewById(R.id.tv_email)).getText().toString());
        activity.findViewById(R.id.iv_mobile).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // The data string is passed as the failure message, so a wrong dial intent shows what it
        // held.
        assertTrue(dial.getDataString(), dial.getDataString().contains("13900005678"));
        activity.findViewById(R.id.vg_email).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // The address may travel in the mailto data or in EXTRA_EMAIL, and either is accepted.
        assertTrue(String.valueOf(mail.getDataString()) + mail.getExtras(), String.valueOf(mail.getDataString()).contains("lisi@example.com")
                || Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)).contains("lisi@example.com"));
        activity.findViewById(R.id.iv_sms).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // With checkActivities(true), Robolectric resolves started intents against the package
        // manager, and none resolves for mail. The second email tap must therefore fall back to
        // the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.vg_email).performClick();
        assertEquals("未找到邮件应用", ShadowToast.getTextOfLatestToast());
    }
}
