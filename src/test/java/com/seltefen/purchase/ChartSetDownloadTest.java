/*
 * Drives ServerClient against a local file service that serves one generated chart file,
 * alpha.dkw2. setUp prepares chart storage, writes the chart into a temporary folder and keeps its
 * bytes, starts the server for the test product, module and code, and points AppSettings at it.
 * The handler records every reply except code 99, and awaitReply hands them out oldest first. The
 * test asks for the file list and checks it, downloads the chart whole, then cuts the partial file
 * to 1000 bytes and resumes from that offset.
 */
package com.seltefen.purchase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.seltefen.chart.ChartTestSupport;
import com.seltefen.chart.Dkw2TestFiles;
import com.seltefen.settings.AppSettings;
import com.seltefen.stubs.FileServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ChartSetDownloadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context ctx;
	private File chartDir;
	private FileServiceStandIn server;
	/**
	 * Exact bytes served for the chart; each download must reproduce them.
	 */
	private byte[] served;
	private final List<Message> replies = new ArrayList<Message>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		ChartTestSupport.resetSingletons();
		ctx = RuntimeEnvironment.getApplication();
		chartDir = ChartTestSupport.initStorage(ctx);
		File folder = tmp.newFolder("served");
		served = Files.readAllBytes(Dkw2TestFiles.write(folder, "alpha.dkw2", new Dkw2TestFiles.Chart()).toPath());
		server = new FileServiceStandIn(folder, ChartTestSupport.PID, ChartTestSupport.MODULE, "CODE1");
		server.start();
		AppSettings.getInstance().initialize(ctx);
		AppSettings.getInstance().setServerBaseUrl(server.getBaseUrl());
		handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Messages with code 99 are dropped, so they never count as a reply.
				if (msg.what != 99) {
					// Copied because the looper recycles the original after handling.
					replies.add(Message.obtain(msg));
				}
				return true;
			}
		});
	}

	@After
	public void tearDown() {
		AppSettings.getInstance().setServerBaseUrl(null);
		server.stop();
	}

	private Message awaitReply() throws Exception {
		ChartTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until at least one reply has arrived.
				return !replies.isEmpty();
			}
		});
		// Removing from the head keeps replies in arrival order for the next call.
		return replies.remove(0);
	}

	/** The file list names the set's chart; the chart is downloaded, and a broken-off download resumes. */
	@Test
	public void chartSetDownloadsFromTheFileService() throws Exception {
		ServerClient client = new ServerClient(ctx, handler);
		// The call returns 0 at once; the result comes later as a handler message.
		assertEquals(0, client.requestFileAccess("user@example.com", "secret", ChartTestSupport.PID, ChartTestSupport.MODULE, "CODE1"));
		Message list = awaitReply();
		assertEquals(0, list.what);
		// The file list comes back as newline-separated text under the CheckData key.
		String[] lines = list.getData().getString("CheckData").split("\n");
		assertEquals(Arrays.asList("1", String.valueOf(ChartTestSupport.PID), String.valueOf(ChartTestSupport.MODULE), "CODE1", "1",
				"alpha.dkw2", String.valueOf(served.length)), Arrays.asList(lines).subList(1, 8));

		ActivationManager accounts = ActivationManager.getInstance();
		// The download is written to the chart name with a .tmp suffix in the chart directory.
		File tmpFile = new File(chartDir, "alpha.dkw2.tmp");
		// The last argument is the byte offset to start from; 0 asks for the whole file.
		assertEquals(0, client.requestFileDownload(accounts, ChartTestSupport.PID, ChartTestSupport.MODULE, "CODE1", "alpha.dkw2", 0));
		assertEquals(0, awaitReply().what);
		assertArrayEquals(served, Files.readAllBytes(tmpFile.toPath()));

		// Opening without append truncates the file, leaving only the first 1000 bytes.
		try (FileOutputStream out = new FileOutputStream(tmpFile)) {
			out.write(served, 0, 1000);
		}
		// Resuming at offset 1000, which equals the file's length, must append the rest; a final
		// file equal to the served bytes shows nothing was repeated or skipped.
		assertEquals(0, client.requestFileDownload(accounts, ChartTestSupport.PID, ChartTestSupport.MODULE, "CODE1", "alpha.dkw2", 1000));
		assertEquals(0, awaitReply().what);
		assertArrayEquals(served, Files.readAllBytes(tmpFile.toPath()));
	}
}
