package io.networkd.presentation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Location;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.networkd.Backend;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.interactors.BluetoothServiceInteractor;
import io.networkd.domain.interactors.CreateNewsInteractor;
import io.networkd.domain.models.User;
import io.networkd.presentation.activities.TabsActivity;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Screen helpers for the tab and profile tests: start a screen, tap, type, pick from lists and dialogs. */
final class Ui {

    private Ui() {
    }

    /** Makes an existing account the signed-in user again. */
    static void become(User user) {
        // The storage calls run in order: clear the stored users, then store this one. No callback
        // is passed because only these calls are used.
        BaseInteractor<Object> storage = new BaseInteractor<>(null);
        storage.clearUsers();
        storage.setUser(user);
    }

    /** The user's device reports the proximity id of a (registered) device nearby. */
    static void see(User user, String proximityId) {
        Backend.Recorder<BluetoothServiceInteractor.Callback> seen = new Backend.Recorder<>(BluetoothServiceInteractor.Callback.class);
        // The location has only a provider name. The call blocks until the backend answers through
        // onReceivePerson.
        new BluetoothServiceInteractor(seen.callback).reportBrivovanId(proximityId, user.getToken(), new Location("test"));
        seen.await("onReceivePerson");
    }

    static void selectTab(TabLayout tabs, int position) {
        // The tab's custom view sits inside the tab's own view, and that parent handles the click.
        // Tabs without a custom view would throw here.
        tap((View) tabs.getTabAt(position).getCustomView().getParent());
    }

    static TabsActivity tabs() {
        // setup() takes the activity through create, start, resume and visible. settle() then runs
        // the work those steps posted.
        TabsActivity activity = Robolectric.buildActivity(TabsActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper for a moment, so layout passes and posted work run. */
    static void settle() {
        // Advances the looper clock by 100 ms. Work posted with a longer delay stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, int id) {
        // The cast is unchecked, so a wrong T fails only where the caller assigns the result. An
        // id missing from this tree fails the assert.
        T view = (T) root.findViewById(id);
        assertNotNull(view);
        return view;
    }

    static <T extends View> T find(Activity activity, int id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    /** A finger's tap: an edit field that is not focused only takes the focus, anything else is clicked. */
    static void tap(View view) {
        // A focusable field needs two taps: the first only focuses it and the second clicks it, as
        // on a touch screen.
        if (view.isFocusableInTouchMode() && !view.isFocused()) view.requestFocus();
        else view.performClick();
        settle();
    }

    /** Posts a news item as the stored user. */
    static void post(String header) {
        Backend.Recorder<CreateNewsInteractor.Callback> saved = new Backend.Recorder<>(CreateNewsInteractor.Callback.class);
        new CreateNewsInteractor(saved.callback).saveNews(header, "About " + header);
        saved.await("onSavedNews");
    }

    /** Taps the action bar's search item and returns the search view it opens. */
    static SearchView search(Activity activity, int item) {
        tap(find(activity, item));
        // Returns the first SearchView in the window, or null if none is open.
        return first(activity.getWindow().getDecorView(), SearchView.class);
    }

    /**
     * Depth-first search that checks the root itself before its children. Returns null when no
     * view of the type exists.
     */
    static <T> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger pulling the view down by 200 dp. */
    static void pull(View view) {
        // At density 2, y runs from 20 to 420 px. Every density gives the same 200 dp pull: 210 -
        // 10.
        float dp = view.getResources().getDisplayMetrics().density;
        float[] ys = {10 * dp, 30 * dp, 120 * dp, 210 * dp};
        for (int i = 0; i < ys.length; i++) {
            // The first event is DOWN, the last is UP and the two between are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share down time 0 and are 50 ms apart (0, 50, 100, 150), at a fixed x of
            // 50 dp. The last argument is the meta state.
            MotionEvent e = MotionEvent.obtain(0, i * 50, action, 50 * dp, ys[i], 0);
            view.dispatchTouchEvent(e);
            // Each event is dispatched before it is recycled and is not used after.
            e.recycle();
        }
    }

    static void type(EditText field, String text) {
        // setText fires the field's text watchers. settle() then runs any work they posted.
        field.setText(text);
        settle();
    }

    static String toast() {
        // Text of the latest toast, or null if none was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the list shows at least that many rows (footer not counted). */
    static void rows(final ListView list, final int count) {
        // The adapter is checked first, because it is absent until the screen sets one.
        Backend.waitFor(() -> list.getAdapter() != null && rowCount(list) >= count);
    }

    static int rowCount(ListView list) {
        // The adapter's count includes header and footer rows. For example, 10 items with 1 header
        // and 1 footer give 8 rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    static void pick(ListView list, int position) {
        AdapterView.OnItemClickListener l = list.getOnItemClickListener();
        // The list position is shifted past the headers, and the data position is passed as the
        // id. The listener must not read the view, which is null.
        l.onItemClick(list, null, position + list.getHeaderViewsCount(), position);
        settle();
    }

    /**
     * The listener gets a null view and the position unshifted.
     */
    static void longPick(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        settle();
    }

    /** The dialog of a dialog fragment the activity shows under that tag. */
    static Dialog dialog(FragmentActivity activity, String tag) {
        // The cast fails if the tag names a fragment that is not a DialogFragment. The assert
        // message is the tag.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment.getDialog();
    }

    /** Types into the search dialog shown under the tag, waits for its result list and picks the first result. */
    static void searchAndPick(FragmentActivity activity, String tag, int field, int listId, String query) {
        Dialog dialog = dialog(activity, tag);
        type((EditText) dialog.findViewById(field), query);
        final ListView results = dialog.findViewById(listId);
        // The result list must have an adapter from the start, and its results must be both loaded
        // and visible before the pick.
        Backend.waitFor(() -> results.getAdapter().getCount() > 0 && results.getVisibility() == View.VISIBLE);
        pick(results, 0);
    }

    /** Chooses an item of the latest list dialog. */
    static void choose(int item) {
        // Clicks an entry of the latest AlertDialog's item list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        settle();
    }

    /** Presses the positive button of the latest alert dialog. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }
}
