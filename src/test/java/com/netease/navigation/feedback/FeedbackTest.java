/*
 * Walks the feedback screens step by step and checks both the screens and what reached the server.
 * Robolectric only records startActivity, so each step reads the next started intent and builds
 * that activity itself. The usual route is settings, the feedback list (which finishes and opens
 * the create screen when it has no rows), the create screen, and then the list again. Desk replies
 * are injected by calling stubserver.FeedbackRoutes.answer reflectively, and a fresh MainActivity
 * then fetches them. The last test counts analytics events sent while the improvement-plan consent
 * is on and off.
 */
package com.netease.navigation.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.Stub;
import com.netease.navigation.module.feedback.CreateNewFeedBackActivity;
import com.netease.navigation.module.feedback.FeedBackDetailListActivity;
import com.netease.navigation.module.feedback.FeedBackListActivity;
import com.netease.navigation.module.feedback.FeedBackListUris;
import com.netease.navigation.module.main.MainActivity;
import com.netease.navigation.module.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Feedback (settings → list → new / conversation / reply, replies from the desk) and the analytics agent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private Context app;

    @Before
    public void setUp() {
        Stub.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void newFeedbackFromSettingsIsSentAndListed() {
        // sendFeedback always ends on a freshly built list, so the counts reflect what that list
        // loads.
        FeedBackListActivity list = sendFeedback("界面很好用，希望增加夜间模式", "me@portal.example");
        Map<String, String> sent = last("/feedback/new");
        assertEquals("界面很好用，希望增加夜间模式", sent.get("content"));
        assertEquals("me@portal.example", sent.get("contact"));
        assertEquals(1, list.getListAdapter().getCount());
        assertEquals("界面很好用，希望增加夜间模式", text(row(list, 0), R.id.feedback_content));
        // The reply column shows the no_feedback text while the desk has not answered.
        assertEquals(app.getString(R.string.no_feedback), text(row(list, 0), R.id.feedback_reply));
    }

    @Test
    public void conversationShowsAndAReplyIsSent() {
        FeedBackListActivity list = sendFeedback("下载总是中断", "me@portal.example");
        // The fid comes from column 1 of the row's cursor and must match the one the reply request
        // carries.
        String fid = fidAt(list, 0);
        FeedBackDetailListActivity detail = open(list, 0);
        // The conversation starts with only the original message.
        assertEquals(1, detail.getListAdapter().getCount());
        replyEdit(detail).setText("换了网络也一样");
        detail.findViewById(R.id.do_feedback_button).performClick();
        assertTrue(Stub.idleUntil(() -> detail.getListAdapter().getCount() == 2, 10000));
        Map<String, String> reply = last("/feedback/reply");
        assertEquals(fid, reply.get("fid"));
        assertEquals("换了网络也一样", reply.get("content"));
        assertEquals(app.getString(R.string.feedback_finish_tips), ShadowToast.getTextOfLatestToast());
        // After sending, the success toast shows and the reply box is empty again.
        assertEquals("", replyEdit(detail).getText().toString());
    }

    @Test
    public void deskReplyArrivesUnreadWithNotificationAndReadingMarksRead() throws Exception {
        String fid = fidAt(sendFeedback("搜索结果不准", "me@portal.example"), 0);
        // The routes class is loaded from the system class loader, not the test's own. Its static
        // answer(fid, text) is invoked by reflection to post a desk reply to this thread.
        Class.forName("stubserver.FeedbackRoutes", true, ClassLoader.getSystemClassLoader())
                .getMethod("answer", String.class, String.class).invoke(null, fid, "已修复，请更新");
        // The next start of the app fetches the replies.
        Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 appears once MainActivity's start has fetched the reply.
        assertTrue(Stub.idleUntil(() -> shadowOf(nm).getNotification(0) != null, 10000));
        // The notification is kept now because opening the list removes it.
        Notification n = shadowOf(nm).getNotification(0);

        FeedBackListActivity list = openList();
        assertEquals("已修复，请更新", text(row(list, 0), R.id.feedback_reply));
        ImageView mark = (ImageView) row(list, 0).findViewById(R.id.feedback_img);
        // The row's image was created from feedback_no_read, and opening the list has cleared
        // notification 0.
        assertEquals(R.drawable.feedback_no_read, shadowOf(mark.getDrawable()).getCreatedFromResId());
        assertEquals(null, shadowOf(nm).getNotification(0));

        // The notification's saved intent carries the fid. The conversation it opens has two
        // items, after which the row's read column becomes "1".
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(fid, tap.getStringExtra("fid"));
        FeedBackDetailListActivity detail = Robolectric.buildActivity(FeedBackDetailListActivity.class, tap).setup().get();
        assertEquals(2, detail.getListAdapter().getCount());
        assertTrue(Stub.idleUntil(() -> "1".equals(column(fid, "read")), 10000));
    }

    @Test
    public void deleteRemovesTheLongPressedThread() {
        sendFeedback("第一条", "me@portal.example");
        FeedBackListActivity list = sendFeedback("第二条", "me@portal.example");
        assertEquals(2, list.getListAdapter().getCount());
        ListView lv = list.getListView();
        // The older thread, below the newer one (a long press opens the context menu for its row).
        lv.showContextMenuForChild(lv.getChildAt(1));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Stub.idleUntil(() -> list.getListAdapter().getCount() == 1, 5000));
        // Only 第二条 remains, now at row 0.
        assertEquals("第二条", text(row(list, 0), R.id.feedback_content));
    }

    @Test
    public void emptyOrOfflineFeedbackIsRefused() {
        CreateNewFeedBackActivity create = openCreate();
        // Sending with nothing typed shows feedback_fillin_tips.
        clickSend(create);
        assertEquals(app.getString(R.string.feedback_fillin_tips), ShadowToast.getTextOfLatestToast());

        ((TextView) create.findViewById(R.id.edit_feedbackmessage)).setText("离线时写的");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next send fails with feedback_failed_tips.
        shadowOf(cm).setActiveNetworkInfo(null);
        clickSend(create);
        assertEquals(app.getString(R.string.feedback_failed_tips), ShadowToast.getTextOfLatestToast());
        // Neither the offline text nor an empty text ever reached /feedback/new.
        assertTrue(Stub.received("/feedback/new").stream().noneMatch(r -> "离线时写的".equals(r.get("content"))));
        assertTrue(Stub.received("/feedback/new").stream().noneMatch(r -> "".equals(r.get("content"))));
    }

    @Test
    public void eventsReachTheServerOnlyWhileOptedIn() {
        // Counts are taken first, so the checks compare increments rather than totals of
        // everything recorded.
        int wifi = countEvents("download_with_wifi");
        int recommend = countEvents("recommend_show");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Toggling without_wifi_download while opted in sends one download_with_wifi event.
        clickPreference(settings, "without_wifi_download");
        assertTrue(Stub.idleUntil(() -> countEvents("download_with_wifi") == wifi + 1, 10000));

        // The toggle made while opted out must send nothing; show_recommend is clicked only after
        // opting back in.
        setAgreed(settings, false);
        clickPreference(settings, "without_wifi_download");
        setAgreed(settings, true);
        clickPreference(settings, "show_recommend");
        // Events are sent in order, so once the later one arrived the opted-out one would have too.
        assertTrue(Stub.idleUntil(() -> countEvents("recommend_show") == recommend + 1, 10000));
        // The count must still be exactly one more than at the start.
        assertEquals(wifi + 1, countEvents("download_with_wifi"));
    }

    // --- helpers: the user's way through the screens ---

    /** Settings → feedback → (list, or "new" when it is empty) → write and send → the list again. */
    private FeedBackListActivity sendFeedback(String content, String contact) {
        FeedBackListActivity list = openList();
        // An empty list finishes itself and has already started the create screen; otherwise the
        // action-bar "new" icon is tapped. Either way, next(list) returns the create intent.
        if (!list.isFinishing()) {
            clickSend(list);
        }
        CreateNewFeedBackActivity create = Robolectric.buildActivity(CreateNewFeedBackActivity.class, next(list)).setup().get();
        ((TextView) create.findViewById(R.id.edit_feedbackmessage)).setText(content);
        ((TextView) create.findViewById(R.id.feedback_email)).setText(contact);
        clickSend(create);
        // The create screen finishes after sending and then starts the list again, which is
        // checked next.
        assertTrue(Stub.idleUntil(create::isFinishing, 10000));
        Intent back = next(create);
        assertEquals(FeedBackListActivity.class.getName(), back.getComponent().getClassName());
        return Robolectric.buildActivity(FeedBackListActivity.class, back).setup().get();
    }

    private FeedBackListActivity openList() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        clickPreference(settings, "feedback");
        Intent intent = next(settings);
        assertEquals(FeedBackListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FeedBackListActivity.class, intent).setup().get();
    }

    private CreateNewFeedBackActivity openCreate() {
        FeedBackListActivity list = openList();
        assertTrue(list.isFinishing());
        return Robolectric.buildActivity(CreateNewFeedBackActivity.class, next(list)).setup().get();
    }

    private FeedBackDetailListActivity open(FeedBackListActivity list, int position) {
        ListView lv = list.getListView();
        // performItemClick passes the row's adapter id, so the list opens that thread's
        // conversation.
        lv.performItemClick(lv.getChildAt(position), position, lv.getItemIdAtPosition(position));
        return Robolectric.buildActivity(FeedBackDetailListActivity.class, next(list)).setup().get();
    }

    /** The action-bar icon (action 0): "send" on the new-feedback screen, "new" on the list. */
    private static void clickSend(Activity activity) {
        // findViewWithTag(0) matches a view whose tag equals Integer 0.
        activity.findViewById(R.id.base_action_bar).findViewWithTag(0).performClick();
    }

    private static void clickPreference(PreferenceActivity activity, String key) {
        ListView lv = activity.getListView();
        ListAdapter adapter = lv.getAdapter();
        // Scans the adapter for a Preference with the key and clicks a freshly created row view
        // for it. Throws AssertionError when no preference has that key.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                lv.performItemClick(adapter.getView(i, null, lv), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** The "product improvement plan" dialog of the settings screen. */
    private static void setAgreed(SettingActivity settings, boolean agreed) {
        clickPreference(settings, "product_improve_plan");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.agree_check)).setChecked(agreed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's click handling finish before the next
        // preference click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails the test when the activity started nothing.
        assertFalse("nothing started", intent == null);
        return intent;
    }

    private static String fidAt(FeedBackListActivity list, int position) {
        // Column 1 of the list's cursor holds the fid.
        return ((Cursor) list.getListView().getItemAtPosition(position)).getString(1);
    }

    /** The reply box under the conversation (list rows use the same id for their text). */
    private static TextView replyEdit(FeedBackDetailListActivity detail) {
        return ((View) detail.findViewById(R.id.do_feedback_button).getParent()).findViewById(R.id.feedback_content);
    }

    private static View row(FeedBackListActivity list, int position) {
        return list.getListView().getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String column(String fid, String name) {
        try (Cursor c = app.getContentResolver().query(FeedBackListUris.CONTENT_URI, new String[]{name},
                "fid=?", new String[]{fid}, null)) {
            // Returns null when no row has the fid; the cursor is closed by try-with-resources.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> found = Stub.received(path);
        // Fails with the path named when nothing was sent.
        assertFalse("nothing sent to " + path, found.isEmpty());
        return found.get(found.size() - 1);
    }

    private static int countEvents(String event) {
        int n = 0;
        for (Map<String, String> r : Stub.received("/events")) {
            // Each /events request's "events" value is searched as text for "event":"<name>".
            // Requests are counted, not events, so a batch holding the event twice counts once.
            if (r.get("events").contains("\"event\":\"" + event + "\"")) {
                n++;
            }
        }
        return n;
    }
}
