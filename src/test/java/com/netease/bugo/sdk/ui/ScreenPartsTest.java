/*
 * Robolectric tests for the SDK's smaller UI pieces: the transparent host activity, the permission
 * screen, several dialogs, local and bridged snackbars, toasts, the medal banner and the scroll
 * view listener. Each test first builds a resumed host activity so the piece has a window to
 * attach to. It then drives the piece with clicks, messages or the shared test clock from
 * ScreenTestBase. Each test checks the screen state, the `heard` list of listener events, and what
 * the Lua callback `fn` recorded, drained through log(). Pieces created with an id must be
 * findable in the UI registry while open and gone after closing.
 */
package com.netease.bugo.sdk.ui;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.bugo.sdk.AdService;
import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.IAIDLBugoCallback;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.TestSupport;
import com.netease.bugo.sdk.lua.common.Common;
import com.netease.bugo.sdk.ui.dialog.ConfirmDialog;
import com.netease.bugo.sdk.ui.dialog.ResumeOrderDialog;
import com.netease.bugo.sdk.ui.dialog2.LuaSnackbar;
import com.netease.bugo.sdk.ui.dialog2.MedalToast;
import com.netease.bugo.sdk.ui.dialog2.RemoteWebView;
import com.netease.bugo.sdk.ui.dialog2.Toast2;
import com.netease.bugo.sdk.ui.dialog2.TopToast;
import com.netease.bugo.sdk.ui.view.QuestionView;
import com.netease.bugo.sdk.ui.view.ScrollViewEx;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreenPartsTest extends ScreenTestBase {
    /**
     * Order matters: the result arrays passed to onRequestPermissionsResult are matched to these
     * two entries by index.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    /**
     * Listener events in arrival order; JUnit makes a new instance for every test method, so each
     * test starts with an empty list.
     */
    private final List<Object> heard = new ArrayList<>();

    private static UI ui() {
        return Core.getInstance().getUi();
    }

    private static Activity host() {
        // Often called only for its side effect: a fully set-up, resumed activity that the code
        // under test can attach dialogs and views to.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String message(Dialog dialog) {
        // Needs a dialog that has the platform message view; without it the cast or getText fails
        // rather than returning an empty string.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void transparentActivityIsHandedOverOnceAndClosesWhenItsIdGoes() {
        // The listener is `heard::add`, so the activity handed over on creation lands in `heard`.
        TransparentActivity.start(heard::add, "t1");
        Intent intent = shadowOf(app).getNextStartedActivity();
        TransparentActivity a = Robolectric.buildActivity(TransparentActivity.class, intent).setup().get();
        // The listener got exactly this one activity.
        assertEquals(Arrays.asList(a), heard);
        a.onBackPressed();
        // Back is ignored; only closing the id ends this screen.
        assertFalse(a.isFinishing());
        // A different object with the same id "t1" closes it, so the id is what ties the close to
        // the activity.
        new RemoteWebView("t1").close();
        assertTrue(a.isFinishing());
        // Relaunching the old intent after its id was closed finishes at once, and the unchanged
        // size of `heard` shows the listener was not called again.
        assertTrue(Robolectric.buildActivity(TransparentActivity.class, intent).setup().get().isFinishing());
        assertEquals(1, heard.size());
    }

    @Test
    public void permissionScreenAnswersCommonsRequest() {
        // The permission flow needs a resumed activity to start its screen from.
        host();
        Common common = Core.getInstance().getCommon();
        // The last argument is false in the first round and true in the second; the second round
        // also denies the second permission.
        for (int i = 0; i < 2; i++) {
            assertEquals(0, common.requestPermissionAsync(fn, "cb", "tip", 2, i == 1)[0]);
            TransRequestPermissionsActivity a = open(TransRequestPermissionsActivity.class);
            assertArrayEquals(STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions);
            // Results are {0, 0} then {0, -1}, so the callback gets 0 when both are granted and -1
            // once one is denied.
            a.onRequestPermissionsResult(1, STORAGE, new int[]{0, -i});
            assertTrue(a.isFinishing());
            assertEquals(i == 0 ? "cb,0" : "cb,-1", log());
        }
        // essential ones, asked before: the dialog sends the user to the settings, the answer comes on return
        common.requestPermissionAsync(fn, "cb", "tip", 2, true);
        ActivityController<TransRequestPermissionsActivity> c = start(TransRequestPermissionsActivity.class);
        // No system request is made this time; a dialog is shown instead.
        assertNull(shadowOf(c.get()).getLastRequestedPermission());
        press(BUTTON_POSITIVE);
        // The positive button opens the app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Pausing and resuming mimics the user coming back from settings; the screen checks again
        // on resume and reports the grant.
        c.pause();
        shadowOf(app).grantPermissions(STORAGE);
        c.resume();
        assertTrue(c.get().isFinishing());
        assertEquals("cb,0", log());
        shadowOf(app).clearNextStartedActivities();
        // Once both are held, no screen is started at all, yet the answer still arrives
        // asynchronously, hence the idle before the log check.
        common.requestPermissionAsync(fn, "cb", "tip", 2, true);
        assertNull(shadowOf(app).getNextStartedActivity());
        TestSupport.idle();
        assertEquals("cb,0", log());
    }

    @Test
    public void permissionSumRule() {
        // Expected per case: {0,0} gives cb,0; {0,-1} and {-1,-1} give cb,-1; an empty array, as
        // on a cancelled request, also gives cb,-1 because the length check fails first.
        int[][] results = {{0, 0}, {0, -1}, {-1, -1}, {}};
        for (int[] result : results) {
            TransRequestPermissionsActivity.start(app, new Core.LuaCallback("cb", fn), STORAGE, "t", "b", false);
            open(TransRequestPermissionsActivity.class).onRequestPermissionsResult(1, STORAGE, result);
            assertEquals(Arrays.toString(result), result.length > 0 && result[1] == 0 ? "cb,0" : "cb,-1", log());
        }
        // Only one of the two permissions is granted here.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        // With the last flag true and one permission still missing, the system request must still
        // be made, not skipped.
        TransRequestPermissionsActivity.start(app, new Core.LuaCallback("cb", fn), STORAGE, "t", "b", true);
        assertNotNull("one of two granted is not granted",
                shadowOf(open(TransRequestPermissionsActivity.class)).getLastRequestedPermission());
    }

    @Test
    public void resumeOrderDialogReportsCloseOrResume() {
        Activity host = host();
        // The left button is expected to report 1 (close) and the right one 0 (resume).
        int[] buttons = {R.id.dialog_left_btn, R.id.dialog_right_btn};
        for (int i = 0; i < 2; i++) {
            ResumeOrderDialog d = ResumeOrderDialog.newInstance(fn, "cb", "r1", "会员", "月卡", "微信", "6.00");
            d.show(host.getFragmentManager(), "r");
            // Idling lets the fragment transaction commit, so the dialog exists and is registered
            // under "r1".
            TestSupport.idle();
            assertSame(d, ui().getView("r1"));
            for (int id : new int[]{R.id.dialog_title, R.id.product_name, R.id.pay_price}) {
                // Records the title, product name and price shown in the current round.
                heard.add(((TextView) d.getDialog().findViewById(id)).getText());
            }
            // buttons[i] presses the left button in the first round and the right one in the
            // second.
            d.getDialog().findViewById(buttons[i]).performClick();
            TestSupport.idle();
            assertNull(ui().getView("r1"));
            assertEquals(i == 0 ? "cb,1" : "cb,0", log());
        }
        // Only the first round is checked: the title is fixed text rather than any argument, while
        // product name and price come from the arguments.
        assertEquals("[你有一个进行中的订单, 月卡, 6.00]", heard.subList(0, 3).toString());
    }

    @Test
    public void questionViewOpensItsDialogOnTheFirstUpdateAndUpdatesIt() {
        host();
        // The constructor registers the id at once, but no dialog is shown until the first update.
        QuestionView q = new QuestionView("ctx", "q1", "Title");
        assertSame(q, ui().getView("q1"));
        q.sendEvent("updateDisplay", "A");
        // The first updateDisplay opens the dialog through the main looper, so an idle is needed
        // before it can be found.
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A", message(dialog));
        // Later updates change the open dialog right away; the shown-dialog count proves no second
        // dialog was made.
        q.sendEvent("updateDisplay", "B");
        assertEquals("B", message(dialog));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Closing dismisses the dialog through the looper and removes the id.
        q.close();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        assertNull(ui().getView("q1"));
    }

    @Test
    public void snackbarLocalAndRemoteAndRemoteWebView() throws Exception {
        Activity host = host();
        // A local snackbar (last flag false) is added to the host's decor view as its last child.
        new LuaSnackbar(fn, "cb", "s1", "T", "C", 0, false);
        ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
        ViewGroup bar = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        // The bar's second child holds the content text.
        assertEquals("C", ((TextView) bar.getChildAt(1)).getText().toString());
        // Tapping the bar calls back with only the name "cb", then removes its id.
        bar.performClick();
        assertEquals("cb", log());
        assertNull(ui().getView("s1"));

        new LuaSnackbar(fn, "cb", "s0", "T", "C", 0, true);
        // The remote variant needs an AdService bridge; with none set it registers nothing.
        assertNull("no bridge, nothing shown", ui().getView("s0"));

        List<Object[]> calls = new ArrayList<>();
        // A dynamic proxy stands in for the bridge: every call records its method name into
        // `heard` and its arguments into `calls`, then returns null.
        AdService bridge = (AdService) Proxy.newProxyInstance(AdService.class.getClassLoader(), new Class[]{AdService.class},
                (proxy, method, args) -> {
                    heard.add(method.getName());
                    calls.add(args);
                    return null;
                });
        Core.getInstance().setBridges(bridge, null);
        // A remote snackbar hands its work to the bridge; argument 0 is the callback, and
        // arguments 1 to 4 are id, title, content and duration.
        new LuaSnackbar(fn, "cb", "s2", "T", "C", 3000, true);
        assertEquals("[s2, T, C, 3000]", Arrays.asList(calls.get(0)).subList(1, 5).toString());
        // Only "click" reaches Lua and "other" is ignored; "dismiss" is what unregisters "s2".
        for (String msg : new String[]{"click", "other", "dismiss"}) {
            ((IAIDLBugoCallback) calls.get(0)[0]).onGetMessage(msg);
        }
        assertEquals("cb", log());
        assertNull(ui().getView("s2"));

        // `calls` is cleared but `heard` is kept, so the next assertion lists the snackbar call
        // followed by the web view calls.
        calls.clear();
        RemoteWebView view = new RemoteWebView("w1");
        view.sendEvent("updateDisplay", "{}");
        // An event other than updateDisplay is not forwarded, so it is missing from the recorded
        // method names.
        view.sendEvent("other", "x");
        view.close();
        assertEquals("[showSnackbar, updateDisplay, closeView]", heard.toString());
        // After the clear, the first recorded call is updateDisplay, and its first argument is the
        // raw payload.
        assertEquals("{}", calls.get(0)[0]);
        assertNull(ui().getView("w1"));
    }

    @Test
    public void toastsMedalConfirmAndScrollView() throws Exception {
        Activity host = host();
        // The toast is shown from a worker thread; join, then idle, lets the work it posts to the
        // main thread run before the checks.
        Thread worker = new Thread(() -> Toast2.makeText(host, "t2", Toast.LENGTH_LONG).show(1));
        worker.start();
        worker.join();
        TestSupport.idle();
        assertEquals("t2", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        // This toast uses its own layout, and its text sits in R.id.textView.
        TopToast.makeText(host, "top", Toast.LENGTH_SHORT).show();
        Toast top = ShadowToast.getLatestToast();
        assertEquals(Gravity.TOP, top.getGravity());
        assertEquals("top", ((TextView) top.getView().findViewById(R.id.textView)).getText().toString());

        MedalToast.Listener medal = new MedalToast.Listener() {
            @Override
            public void onTap() {
                heard.add("tap");
            }

            @Override
            public void onDismiss(MedalToast toast) {
                heard.add("dismiss");
            }
        };
        // The medal banner is added into the host's own view tree.
        new MedalToast(host, "medal", 1000, medal);
        assertEquals("medal", ((TextView) host.findViewById(R.id.ddl_content)).getText().toString());
        // A tap reports "tap" and "dismiss" and removes the wrapper view.
        host.getWindow().getDecorView().findViewById(R.id.ddl_wrapper).performClick();
        assertNull(host.getWindow().getDecorView().findViewById(R.id.ddl_wrapper));
        new MedalToast(host, "medal", 1000, medal);
        // The second banner is not tapped; 1000 ms on the test clock dismisses it, which adds the
        // second "dismiss".
        tick(1000);
        assertEquals("[tap, dismiss, dismiss]", heard.toString());

        heard.clear();
        ConfirmDialog.ConfirmListener confirm = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onButtonClick(int buttonIndex) {
                heard.add(buttonIndex);
            }

            @Override
            public void onInput(String input) {
                heard.add(input);
            }
        };
        ConfirmDialog.newInstance(confirm, "k", "t", "c", true, "L", "R", true).show(host.getFragmentManager(), "k");
        TestSupport.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("c", message(dialog));
        ((EditText) shadowOf(dialog).getView()).setText("typed");
        // The negative button reports index 0, after the typed input.
        press(BUTTON_NEGATIVE);
        assertEquals("[typed, 0]", heard.toString());

        ScrollViewEx scroll = new ScrollViewEx(host, null);
        View content = new View(host);
        // Content 1000 px tall inside a 100 px viewport allows at most 900 px of scroll.
        content.setMinimumHeight(1000);
        scroll.addView(content);
        scroll.setScrollViewListener((x, y, oldx, oldy) -> heard.add(y + "/" + oldy));
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 100);
        // Asking for 2000 is clamped to 900, so the listener sees y 900 and old y 0; it is entry 2
        // because "typed" and 0 are already in `heard`.
        scroll.scrollTo(0, 2000);
        assertEquals("900/0", heard.get(2));
    }
}
