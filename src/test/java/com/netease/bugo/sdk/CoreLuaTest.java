/*
 * Robolectric tests for Core's script runtime. Each test writes Lua files into the app's bundle
 * folder, builds a fresh Core through TestSupport and sends it Lua text. The tests then check the
 * returned values, the lines logged under the lua tag, crash reports on disk and the events the
 * handler recorded. Because the driver echoes every message with id 0 first, the events list holds
 * '0:' plus each message text in order.
 */
package com.netease.bugo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.netease.bugo.sdk.open.BugoConfig;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Core runs the SDK's scripts: each event's text is run as a chunk by the driver main in the bundle dir. */
@RunWith(RobolectricTestRunner.class)
public class CoreLuaTest {

    /**
     * First forwards the raw event text to the handler as id 0, then compiles it. Text that fails
     * to compile returns nothing, and a compiled chunk receives the remaining arguments.
     */
    private static final String DRIVER = "local e = ... Game.sendEvent(0, e)\n"
            + "local f = load(e) if f then return f(select(2, ...)) end";

    private final List<String> events = new ArrayList<>();
    /**
     * Cleared before each test so that a script left by another test cannot change which main is
     * found.
     */
    private final File bundle = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bundle");
    private final File reports = new File(System.getProperty("java.io.tmpdir"), "crashhunter");

    private List<String> seen;

    @Before
    public void setUp() {
        delete(bundle);
        // A snapshot of the report names already present, so report can skip them; a missing
        // folder lists as null and counts as no reports.
        String[] names = reports.list();
        seen = names == null ? new ArrayList<>() : Arrays.asList(names);
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        // Children are deleted first because File.delete fails on a non-empty folder. listFiles
        // returns null for a plain file or a missing path, which ends the recursion.
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    @After
    public void tearDown() {
        // Drops any scheduler handler a test installed, so later tests use the real computation
        // scheduler again.
        RxJavaPlugins.reset();
    }

    private Core init() {
        return TestSupport.initCore((id, param) -> events.add(id + ":" + param));
    }

    private void script(String path, String code) throws IOException {
        File file = new File(bundle, path + ".lua");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(code.getBytes("UTF-8"));
        }
    }

    /** The new report (other test runs share the folder) with this suffix that holds the marker. */
    private String report(String suffix, String marker) throws IOException {
        for (File f : reports.listFiles()) {
            String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
            if (!seen.contains(f.getName()) && f.getName().endsWith(suffix) && text.contains(marker)) {
                return text;
            }
        }
        throw new AssertionError("no " + suffix + " report of " + marker);
    }

    @Test
    public void bundleScriptWinsOverAssetAndRequireFindsDottedName() throws IOException {
        init();
        // With no bundle main, the first recorded event has id 10, which the driver never sends.
        // After main is written, the second Core's next event is '0:init', showing the bundle
        // driver ran instead.
        assertTrue(events.toString(), events.get(0).startsWith("10:"));
        script("main", DRIVER);
        script("x/y", "return 'from y'");
        script("x/bad", "return +");
        Object[] r = init().sendMsg("return require('x.y'), pcall(require, 'x.bad')", null);
        assertEquals("0:init", events.get(1));
        assertEquals("from y", r[0]);
        assertEquals(false, r[1]);
        assertTrue((String) r[2], ((String) r[2]).contains("\"x.bad\"]:1:"));
    }

    @Test
    public void printJoinsMixedValues() throws IOException {
        script("main", DRIVER);
        Core core = init();
        ShadowLog.clear();
        // Each value is printed with a two-space comma separator after it, including the last. nil
        // is kept, a Lua table prints as just 'table', and the Java StringBuilder argument prints
        // as its text.
        core.sendMsg("print('s', 2, 1.5, false, nil, {}, ...)", new Object[]{new StringBuilder("ud")});
        assertTrue(ShadowLog.getLogsForTag("lua").stream()
                .anyMatch(i -> i.msg.equals("s  ,  2  ,  1.5  ,  false  ,  nil  ,  table  ,  ud  ,  ")));
    }

    @Test
    public void moduleResultsKeepNil() throws IOException {
        script("main", DRIVER);
        Object[] r = init().sendMsg("return select('#', Common.getPushToken()), Common.getPushToken()", null);
        // select('#') counts three results, the 0 status plus two nils, so trailing nil results
        // are not dropped. Lua numbers reach Java as Double.
        assertArrayEquals(new Object[]{3.0, 0.0, null, null}, r);
    }

    @Test
    public void luaCallbackComesBackWithReceiverFirst() throws IOException {
        // Trampoline runs the zero delay inline, but the Lua callback still waits for the main
        // looper, so got stays nil until idle.
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        script("main", DRIVER);
        Core core = init();
        core.sendMsg("t = {} Common.delayAsync(function(r, ...) got = {r == t, select('#', ...)} end, t, 0)", null);
        assertArrayEquals(new Object[]{null}, core.sendMsg("return got", null));
        TestSupport.idle();
        // The callback gets the table t as its first argument and nothing after it.
        assertArrayEquals(new Object[]{true, 0.0}, core.sendMsg("return got[1], got[2]", null));
    }

    @Test
    public void scriptErrorIsReportedWithTraceback() throws IOException {
        script("main", DRIVER);
        Core core = init();
        String[][] cases = {{"local function boom() error('boom!') end boom()", "boom!"},
                {"return require('no.such')", "Cannot load module no.such"}};
        for (String[] c : cases) {
            // A failing chunk makes sendMsg return null rather than throw. The error text and a
            // traceback go to a new .script report.
            assertNull(core.sendMsg(c[0], null));
            String log = report(".script", c[1]);
            assertTrue(log, log.contains("stack traceback:"));
        }
    }

    @Test
    public void sdkLoginBeforeInitWaitsForInit() throws IOException {
        script("main", DRIVER);
        // A Core that was never initialised has no Lua state. Messages sent to it return null
        // without a report, and only sdk_login is delivered once init runs, right after the init
        // event.
        Core core = TestSupport.newCore();
        assertNull(core.sendMsg("sdk_login", new Object[]{true}));
        assertNull(core.sendMsg("update_progress", new Object[]{50}));
        assertThrows("no Lua state yet is no error", AssertionError.class, () -> report(".other", "sdkLoginBeforeInitWaitsForInit"));
        core.init(new BugoConfig(RuntimeEnvironment.getApplication()), (id, p) -> events.add(id + ":" + p));
        assertEquals(Arrays.asList("0:init", "0:sdk_login"), events);
    }

    @Test
    public void brokenMainMakesInitThrow() throws IOException {
        script("main", "return +");
        RuntimeException e = assertThrows(RuntimeException.class, this::init);
        // A compile error in main makes init throw a RuntimeException. Its message starts with a
        // fixed prefix that names main and the load status.
        assertTrue(e.getMessage(), e.getMessage().startsWith("脚本main载入出错[3] : "));
    }

    @Test
    public void refIsTakenOnce() {
        Core core = TestSupport.newCore();
        Object a = new Object();
        // Every store returns a new id, even for the same object. takeRef removes the entry, so a
        // second take of the same id gives null.
        String id = core.storeRef(a);
        assertNotEquals(id, core.storeRef(a));
        assertSame(a, core.takeRef(id));
        assertNull(core.takeRef(id));
    }
}
