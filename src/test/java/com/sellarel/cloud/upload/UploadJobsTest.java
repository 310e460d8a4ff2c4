/*
 * Runs an attachment upload through the stub host. A small JPEG is written and the network base is
 * pointed at the "/offline" path, so the upload is expected to stay queued. The test watches the
 * EventUpload states posted on the EventBus and the UploadCache contents to confirm that. It then
 * restores the base, restarts and launches the splash screen, and polls the stub until it serves
 * the same bytes as the file.
 */
package com.sellarel.cloud.upload;

import android.graphics.Bitmap;

import com.sellarel.cloud.login.SplashScreenActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientManagerProxy;
import com.sellarel.mcloud.upload.EventUpload;
import com.sellarel.mcloud.upload.UploadCache;
import com.sellarel.stub.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/**
 * The upload job: a picture put on the upload queue while the server cannot be reached
 * stays queued in the database and reaches the server once the app has restarted and logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {

	/**
	 * The test thread polls this list while the bus adds to it, hence the copy-on-write list.
	 */
	private final List<Integer> states = new CopyOnWriteArrayList<>();

	/**
	 * EventBus calls this by its name for each EventUpload, but only while this object is
	 * registered.
	 */
	public void onEvent(EventUpload event) {
		states.add(event.uploadState);
	}

	/**
	 * Returns null on any IOException, so the polling loop keeps waiting until the file has been
	 * served.
	 */
	private static byte[] served(String base) {
		try (InputStream in = new URL(base + "/upload/check.jpg").openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	@Test
	public void aPictureQueuedOfflineReachesTheServerAfterARestart() throws Exception {
		String base = Host.start();
		Account account = Host.login("13900000192", "secret1");
		File picture = new File(Host.app().getFilesDir(), "check.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		EventBus.getDefault().register(this);
		NetworkClientManagerProxy.setBaseUri(base + "/offline");
		assertTrue(UploadClient.getInstance().putAttachment(account, "check.jpg", picture.getPath()));
		// The test waits for upload state 3 and for exactly one cached attachment before it treats
		// the picture as queued.
		assertTrue(Host.until(() -> states.contains(3) && UploadCache.retrieveAttachment(account, -1).size() == 1, 10000));
		// Unregistering before the restart keeps this object out of the restarted app's events.
		EventBus.getDefault().unregister(this);
		NetworkClientManagerProxy.setBaseUri(base);
		Host.restart();
		Host.launch(SplashScreenActivity.class);
		assertTrue(Host.until(() -> served(base) != null, 15000));
		// The comparison is byte for byte, so any re-encoding of the picture on the way would fail
		// it.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), served(base));
	}
}
