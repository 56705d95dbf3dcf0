/*
 * Checks DownloadProgressItem reports along two paths. One is
 * HttpRemoteDataRepository.downloadFile fetching a file from the local backend with a listener.
 * The other is a DownloadProgressResponseBody read directly with a null listener, whose items are
 * posted on EventBus and collected by onProgress. The download completes asynchronously, so the
 * helper runs the main looper until onCompleted arrives.
 */
package com.cylatec.mv.modules.data.remote.http.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cylatec.mv.AppTestSupport;
import com.cylatec.mv.modules.data.DataRepository;
import com.cylatec.mv.modules.data.remote.http.CustomSubscriber;
import com.cylatec.mv.modules.data.remote.http.HttpRemoteDataRepository;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.VideoCloudStandIn;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;

/** Download progress, through a listener or posted on EventBus. */
@RunWith(RobolectricTestRunner.class)
public class DownloadProgressTest {

    private VideoCloudStandIn backend;
    /**
     * Filled by onProgress, which only receives items once a test registers this instance on
     * EventBus.
     */
    private final List<DownloadProgressItem> posted = new ArrayList<>();

    @Subscribe
    public void onProgress(DownloadProgressItem item) {
        posted.add(item);
    }

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.freshApp();
    }

    private List<DownloadProgressItem> download(String url, File file) throws Exception {
        // Listener reports, kept in the order they were made.
        final List<DownloadProgressItem> reported = new ArrayList<>();
        // A one-element array lets the anonymous subscriber set a flag that the runUntil lambda
        // reads.
        final boolean[] done = {false};
        HttpRemoteDataRepository repository = DataRepository.getInstance().getmRemoteDataRepository().getmHttpRemoteDataRepository();
        repository.downloadFile(null, new CustomSubscriber<ResponseBody>() {
            @Override
            public void onCustomNext(ResponseBody body) {
            }

            @Override
            public void onCompleted() {
                done[0] = true;
            }
        }, url, file, reported::add);
        // Fails the test if onCompleted does not arrive within runUntil's ten seconds.
        assertTrue(AppTestSupport.runUntil(() -> done[0]));
        return reported;
    }

    @Test
    public void theListenerHearsTheDownloadGrowToAHundredPercent() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video.mp4");
        List<DownloadProgressItem> reported = download(backend.baseUrl() + "files/videos/A101193b3n5.mp4", file);

        // The last report must cover all 262144 bytes at 100%, while the first is still below 100,
        // showing that progress was reported during the read and not only at the end.
        DownloadProgressItem last = reported.get(reported.size() - 1);
        assertEquals(256 * 1024, last.totalFileSize);
        assertEquals(256 * 1024, last.currentFileSize);
        assertEquals(100, last.progress);
        assertTrue(reported.get(0).progress < 100);
        assertEquals(256 * 1024, file.length());
    }

    @Test
    public void anUnknownLengthReportsZeroPercent() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "streamed.mp4");
        // The "?chunked" query yields a response whose total length is reported as -1, that is,
        // unknown.
        List<DownloadProgressItem> reported = download(backend.baseUrl() + "files/videos/A101193b3n5.mp4?chunked", file);

        // With a total of -1 no percentage can be worked out, so every report stays at 0 while the
        // file still arrives whole.
        assertEquals(-1, reported.get(0).totalFileSize);
        for (DownloadProgressItem item : reported) {
            assertEquals(0, item.progress);
        }
        assertEquals(256 * 1024, file.length());
    }

    @Test
    public void withoutAListenerEachReadIsPostedOnEventBus() throws Exception {
        EventBus.getDefault().register(this);
        // 20000 zero bytes in a body whose length is known.
        byte[] data = new byte[20000];
        ResponseBody body = new DownloadProgressResponseBody(
                ResponseBody.create(MediaType.parse("video/mp4"), data), null);
        // Reading the source to its end is what produces the reports; with no listener, each one
        // is posted on EventBus.
        body.source().readAll(new Buffer());

        DownloadProgressItem last = posted.get(posted.size() - 1);
        assertEquals(20000, last.currentFileSize);
        assertEquals(100, last.progress);

        posted.clear();
        // A content length of -1 over a buffered source gives an unknown length without needing a
        // server; the last post must then read 0%.
        ResponseBody unknown = new DownloadProgressResponseBody(ResponseBody.create(MediaType.parse("video/mp4"), -1,
                new Buffer().write(data)), null);
        unknown.source().readAll(new Buffer());
        assertEquals(0, posted.get(posted.size() - 1).progress);
    }
}
