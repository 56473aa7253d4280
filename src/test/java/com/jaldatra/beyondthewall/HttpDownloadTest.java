/*
 * Tests Game's HTTP download bridge calls against a local HttpServer on a free loopback port.
 * Progress and a true or false result reach Unity, and a partial file resumes with a Range
 * request. The Spg variant takes a thread priority and can be stopped without sending a result,
 * and the speed-limited Spg variant takes noticeably longer. Each test writes under the game's
 * "dl" external files directory. The ranges list records every Range header the server received,
 * so a test can tell resumed requests from whole ones.
 */
package com.jaldatra.beyondthewall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class HttpDownloadTest extends GameHarness {
    /**
     * 64 KiB of content, filled by startHttp with a position-dependent pattern, so a misplaced
     * byte fails the array comparisons.
     */
    private final byte[] body = new byte[64 * 1024];
    /**
     * Written from server executor threads and read on the test thread, which is why the list is
     * thread-safe.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private String base;
    private File dir;

    @Before
    public void startHttp() throws Exception {
        for (int i = 0; i < body.length; i++) {
            // For example, i=256 gives (byte) 7937, which is 1.
            body[i] = (byte) (i * 31 + i / 256);
        }
        // Port 0 lets the system pick a free port, which is read back below to build base.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets the slow handler run alongside other requests instead of queueing
        // them.
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/f", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // Strips every non-digit character, so "bytes=1000-" gives 1000; only open-ended
            // ranges of this form are understood.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (range != null) {
                ranges.add(range);
            }
            // Sends 206 with the remaining length for a Range request and 200 with the full length
            // otherwise; for example, a request from 1000 sends 64536 bytes.
            ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, from, body.length - from);
            } catch (Exception ignored) {
            }
        });
        // Ignores Range and always sends the full body with 200, so the resume test can check that
        // a partial file still ends up equal to the body.
        http.createContext("/whole", ex -> {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        http.createContext("/slow", ex -> {
            // Sends 25 chunks of 2048 bytes, 20 ms apart, so the transfer lasts about half a
            // second and can be stopped while it is running.
            ex.sendResponseHeaders(200, 25 * 2048);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = 0; i < 25; i++) {
                    out.write(body, 0, 2048);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (Exception ignored) {
            }
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        // game comes from the harness, whose @Before method JUnit runs before this subclass's
        // @Before method.
        dir = game.getExternalFilesDir("dl");
    }

    @After
    public void stopHttp() {
        http.stop(0);
    }

    @Test
    public void downloadReportsProgressAndCompletionOrFailure() throws Exception {
        File file = new File(dir, "a/f.bin");
        // The test never creates the a/ subdirectory, so the download has to create it.
        game.HttpDownload("Obj", "OnProg", "OnDone", file.getPath(), base + "/f");
        assertEquals("true", awaitUnity("OnDone"));
        List<String> progress = unity("OnProg");
        // There must be more than one progress report, and the last one must be the full length,
        // 65536.
        assertTrue(progress.size() > 1);
        assertEquals(String.valueOf(body.length), progress.get(progress.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));

        game.HttpDownload("Obj", "OnProg", "OnDone", new File(dir, "m.bin").getPath(), base + "/missing");
        // An unregistered context answers 404, and the download ends with "false".
        assertEquals("false", awaitUnity("OnDone"));
    }

    @Test
    public void partialFileResumesWithRange() throws Exception {
        File file = new File(dir, "r.bin");
        // With a 1000-byte prefix on disk, the download asks for bytes=1000-, and the first
        // progress value then exceeds 1000.
        Files.write(file.toPath(), Arrays.copyOf(body, 1000));
        game.HttpDownload("Obj", "OnProg", "OnDone", file.getPath(), base + "/f");
        assertEquals("true", awaitUnity("OnDone"));
        assertEquals(List.of("bytes=1000-"), ranges);
        assertTrue(Long.parseLong(unity("OnProg").get(0)) > 1000);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));

        // The file is now complete, so this second download finishes without a new Range request,
        // and ranges keeps one entry.
        game.HttpDownload("Obj", "OnProg", "OnDone", file.getPath(), base + "/f");
        assertEquals("true", awaitUnity("OnDone"));
        assertEquals(1, ranges.size());

        File whole = new File(dir, "w.bin");
        Files.write(whole.toPath(), Arrays.copyOf(body, 1000));
        game.HttpDownload("Obj", "OnProg", "OnDone", whole.getPath(), base + "/whole");
        assertEquals("true", awaitUnity("OnDone"));
        assertArrayEquals(body, Files.readAllBytes(whole.toPath()));
    }

    @Test
    public void spgDownloadGetsPriorityAndStopsSilently() {
        // The priority is set before the download starts and is then checked on the
        // spgDownloadThread field.
        game.SetSpgDownloadThreadPriority(Thread.MIN_PRIORITY);
        game.HttpDownloadForSpg("Obj", "OnProg", "OnDone", new File(dir, "s.bin").getPath(), base + "/slow");
        assertEquals(Thread.MIN_PRIORITY, game.spgDownloadThread.getPriority());
        awaitUnity("OnProg");
        // Stopping clears the thread field, and no OnDone arrives within 1.5 s, so a stopped
        // download reports nothing.
        game.StopSpgDownload();
        assertNull(game.spgDownloadThread);
        idleFor(1500);
        assertEquals(List.of(), unity("OnDone"));
    }

    @Test
    public void spgSpeedLimitSlowsDownload() throws Exception {
        File file = new File(dir, "l.bin");
        long start = System.currentTimeMillis();
        // With a limit argument of 32, the 64 KiB download must take more than a second and still
        // arrive intact.
        game.HttpDownloadForSpgLimitSpeed("Obj", "OnProg", "OnDone", file.getPath(), base + "/f", 32);
        assertEquals("true", awaitUnity("OnDone"));
        assertTrue(System.currentTimeMillis() - start > 1000);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }
}
