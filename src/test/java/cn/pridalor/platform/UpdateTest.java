/*
 * Runs ActivityCheckNew's launch-time update check end to end under Robolectric. Each test fills
 * the files map with a version list and, when needed, a zip. It then starts an HttpServer that
 * answers from that map and launches the activity. Results are read from dialogs, started services
 * and activities, and the files under filesDir/ClientRes. download confirms the dialog and builds
 * each requested downloader service by hand, because Robolectric only records started services and
 * does not run them. readVersion reads the recorded version file so tests can see whether it
 * advanced.
 */
package cn.pridalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import cn.pridalor.platform.ui.ActivityCheckNew;
import cn.pridalor.tool.MD5;
import cn.pridalor.tool.Msg.IMsgCallback;
import cn.pridalor.tool.Msg.MsgTool;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;
import com.yy1758.aibei.zhul.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The update check at launch, against a file server on the port that localVersion.xml names. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Response bodies keyed by request path, read by the server's handler thread for every
     * request, so it is a concurrent map. A path that is not in the map gets a 404 with no body.
     */
    private final ConcurrentHashMap<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /**
     * Stays null in tests that never call serve(), so tearDown has nothing to stop.
     */
    private HttpServer fileServer;
    private File filesDir;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // Every ClientRes path the tests write or check is resolved under this application files
        // directory.
        filesDir = RuntimeEnvironment.getApplication().getFilesDir();
    }

    @After
    public void tearDown() {
        if (fileServer != null) {
            // stop(0) closes without waiting for open exchanges, which frees the fixed port so the
            // next test's serve() can bind it again.
            fileServer.stop(0);
        }
    }

    private void serve() throws Exception {
        // Binds the loopback interface on a fixed port; a backlog of 0 lets HttpServer choose its
        // default.
        fileServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        fileServer.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer there is no body, so an unknown path answers 404
            // empty. A known one declares its exact byte count, e.g. 200 with zip.length bytes for
            // update.zip.
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange ends the response; without it the client would keep waiting for
            // more bytes.
            exchange.close();
        });
        fileServer.start();
    }

    private void offer(String list) {
        // Wraps the given entries in a JSON object's datas array, e.g. two entries joined by a
        // comma give a two-element list.
        files.put("/ANDROID/code_update/latest_version.txt", ("{\"datas\":[" + list + "]}").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Every entry names update.zip, so all of them point at the same served path; type is passed
     * through as given (tests use 1 and 2).
     */
    private static String entry(String version, int size, String md5, int type) {
        return "{\"version\":\"" + version + "\",\"size\":" + size + ",\"md5\":\"" + md5
                + "\",\"fileName\":\"update.zip\",\"type\":" + type + "}";
    }

    /**
     * Builds in memory a zip with a Data/ folder entry and Data/Game.bin holding a known text,
     * which the first test later finds under ClientRes.
     */
    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("Data/"));
        zip.putNextEntry(new ZipEntry("Data/Game.bin"));
        zip.write("new game code".getBytes(StandardCharsets.UTF_8));
        // close writes the zip's central directory; bytes read before it would not form a readable
        // archive.
        zip.close();
        return bytes.toByteArray();
    }

    private ActivityController<ActivityCheckNew> launch() {
        // setup() takes the activity through create and resume, so the check has started by the
        // time this returns.
        return Robolectric.buildActivity(ActivityCheckNew.class).setup();
    }

    private AlertDialog updateDialog() {
        // The dialog only appears after a network round trip, so this polls until the latest
        // dialog is an AlertDialog before casting.
        TestHost.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Confirms the download and plays Android's part: the downloader's service is created when asked for. */
    private void download(AlertDialog dialog) {
        // After the click, the loop creates each requested downloader service by hand. It keeps
        // polling until the version record exists and some activity has been started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor("download finished", () -> {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                // Passes no flags and start id 1, handing the queued intent to the freshly created
                // service.
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
            }
            // Peeking leaves the started intent queued, so the test's own startedActivity check
            // can still find it.
            return new File(filesDir, "ClientRes/dllLocalVersion.dat").exists()
                    && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
    }

    /** Serves version 1.0.5 as a good update.zip. */
    private byte[] offerUpdate() throws Exception {
        byte[] zip = zip();
        // MD5.getFile needs a file, so the same bytes go to a temp file to compute the upper-cased
        // digest the list advertises.
        File made = File.createTempFile("update", ".zip");
        Files.write(made.toPath(), zip);
        files.put("/ANDROID/code_update/update.zip", zip);
        // size is the exact zip length, which the dialog message quotes back.
        offer(entry("1.0.5", zip.length, MD5.getFile(made).toUpperCase(), 1));
        serve();
        return zip;
    }

    @Test
    public void newerVersionIsDownloadedUnpackedAndRecorded() throws Exception {
        byte[] zip = offerUpdate();

        launch();
        AlertDialog dialog = updateDialog();
        // The size is formatted as a float with one decimal, e.g. a 300-byte zip shows as 300.0.
        assertEquals(String.format("检测到最新版本 1.0.5, 当前版本1.0.0,总共需要下载%.1fByte,是否更新？", (float) zip.length), message(dialog));

        download(dialog);
        TestHost.startedActivity(CustomUnityPlayerActivity.class);
        // The record may be written after the game activity starts, so it is polled rather than
        // read once.
        TestHost.waitFor("version saved", () -> readVersion().contains("1.0.5"));
        // The zip's Data/Game.bin ends up at ClientRes/Data/Game.bin, so entries unpack relative
        // to ClientRes.
        assertEquals("new game code", new String(Files.readAllBytes(new File(filesDir, "ClientRes/Data/Game.bin").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void failedUnpackStillStartsTheGame() throws Exception {
        offerUpdate();
        // a file stands where the update unpacks its Data folder
        new File(filesDir, "ClientRes").mkdirs();
        // A plain file named Data keeps the zip's Data/ folder from being created, so unpacking
        // fails. The record must still read 1.0.0.
        new FileOutputStream(new File(filesDir, "ClientRes/Data")).close();

        launch();
        download(updateDialog());
        TestHost.startedActivity(CustomUnityPlayerActivity.class);
        assertTrue(readVersion().contains("1.0.0"));
    }

    @Test
    public void wrongMd5UnpacksNothingAndStillStartsTheGame() throws Exception {
        byte[] zip = zip();
        files.put("/ANDROID/code_update/update.zip", zip);
        // The listed digest was not computed from the zip, so the download is rejected before
        // anything is unpacked.
        offer(entry("1.0.5", zip.length, "00000000000000000000000000000000", 1));
        serve();

        launch();
        download(updateDialog());
        TestHost.startedActivity(CustomUnityPlayerActivity.class);
        assertFalse(new File(filesDir, "ClientRes/Data").exists());
        assertTrue(readVersion().contains("1.0.0"));
    }

    @Test
    public void noServerStartsTheGameWithTheNetworkText() {
        // No serve() call, so the fetch fails. The game still starts and the loading text turns
        // into the network-failure message.
        ActivityCheckNew check = launch().get();
        TestHost.startedActivity(CustomUnityPlayerActivity.class);
        TestHost.waitFor("text", () -> "检查更新失败，请检查网络!".equals(
                ((TextView) check.findViewById(R.id.tv_checkNew_loading)).getText().toString()));
    }

    @Test
    public void noNewerVersionGoesStraightToTheGame() throws Exception {
        // The only entry equals the current version, so no dialog is shown; size and md5 are never
        // examined.
        offer(entry("1.0.0", 10, "x", 1));
        serve();
        launch();
        TestHost.startedActivity(CustomUnityPlayerActivity.class);
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void newestTypeOneWinsAndTypeTwoOnlyForTestClients() throws Exception {
        // Entries arrive out of order: among the type 1 entries 1.0.5 is newest, and 1.0.9 is the
        // only type 2.
        offer(entry("1.0.3", 10, "x", 1) + "," + entry("1.0.9", 10, "x", 2) + "," + entry("1.0.5", 10, "x", 1));
        serve();
        launch();
        assertTrue(message(updateDialog()).startsWith("检测到最新版本 1.0.5,"));

        // Clears the first launch's dialog so updateDialog waits for the one from the second
        // launch.
        ShadowDialog.reset();
        // An empty testVersion.txt in the external cache dir is enough for the second launch to
        // offer the type 2 entry 1.0.9.
        new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "testVersion.txt").createNewFile();
        launch();
        assertTrue(message(updateDialog()).startsWith("检测到最新版本 1.0.9,"));
    }

    @Test
    public void apkNewerThanLocalVersionDeletesOldGameCode() throws Exception {
        File clientRes = new File(filesDir, "ClientRes");
        clientRes.mkdirs();
        // The recorded version 0.9.0 is older than 1.0.0 and nothing newer is offered. The stale
        // Game.bin is expected to be gone once the game starts.
        Files.write(new File(clientRes, "dllLocalVersion.dat").toPath(), "{\"version\":\"0.9.0\"}".getBytes(StandardCharsets.UTF_8));
        File game = new File(clientRes, "Game.bin");
        new FileOutputStream(game).close();
        offer(entry("1.0.0", 10, "x", 1));
        serve();

        launch();
        TestHost.startedActivity(CustomUnityPlayerActivity.class);
        assertFalse(game.exists());
    }

    @Test
    public void unityActivityShowsLogoAndLoadingTextUntilRemoved() throws Exception {
        launch();
        Intent main = TestHost.startedActivity(CustomUnityPlayerActivity.class);
        // Built from the intent the check started, so the game activity gets the same extras.
        CustomUnityPlayerActivity unity = Robolectric.buildActivity(CustomUnityPlayerActivity.class, main).setup().get();
        TextView loading = unity.findViewById(R.id.tv_start_loading);
        assertTrue(loading.isShown());

        // The loading text changes only after a delay, hence the wait instead of a direct read.
        TestHost.waitFor("delayed loading text", () -> "解压资源中，不消耗流量···".equals(loading.getText().toString()));

        PlatformTool.getInstance().RemoveLogoView();
        TestHost.waitFor("logo removed", () -> !loading.isShown());
    }

    @Test
    public void handlerThatUnregistersItselfLetsTheNextOneRun() {
        final List<String> calls = new ArrayList<String>();
        // This handler unregisters itself during dispatch. The second handler must still run on
        // that same send, and on the next send it runs alone.
        MsgTool.RegHandler("UPDATE_START_LOADING_TXT", new IMsgCallback() {
            @Override
            public void callback(Object msgBody) {
                calls.add("once " + msgBody);
                MsgTool.UnRegMsg("UPDATE_START_LOADING_TXT", this);
            }
        });
        MsgTool.RegHandler("UPDATE_START_LOADING_TXT", msgBody -> calls.add("every " + msgBody));
        MsgTool.SendMsg("UPDATE_START_LOADING_TXT", 1);
        MsgTool.SendMsg("UPDATE_START_LOADING_TXT", 2);
        assertEquals(Arrays.asList("once 1", "every 1", "every 2"), calls);
    }

    private String readVersion() {
        try {
            return new String(Files.readAllBytes(new File(filesDir, "ClientRes/dllLocalVersion.dat").toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A missing or unreadable file reads as empty, so contains checks fail and waitFor
            // keeps polling.
            return "";
        }
    }
}
