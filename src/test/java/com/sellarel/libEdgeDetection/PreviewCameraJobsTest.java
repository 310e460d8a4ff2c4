package com.sellarel.libEdgeDetection;

import android.app.Activity;
import android.content.Intent;

import com.sellarel.stub.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screen of the edge-detection library (no route leads there): the snap button
 * takes the picture into the file asked for and returns to the caller; a picture it cannot
 * write is not returned as taken.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewCameraJobsTest {

	@Test
	public void theSnapButtonSavesThePictureAndReturns() throws IOException {
		Host.start();
		File picture = new File(Host.app().getFilesDir(), "snap/check.jpg");
		Activity camera = Host.launch(new Intent(Host.app(), PreviewCameraActivity.class).putExtra("pictureImageFilePath", picture.getPath()));
		Host.click("snapButton");
		// Robolectric's camera takes no picture: the JPEG comes to the screen as the camera would hand it
		byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
		((PreviewCameraActivity) camera).onPictureTaken(jpeg, null);
		assertTrue(Host.until(camera::isFinishing, 15000));
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertArrayEquals(jpeg, Files.readAllBytes(picture.toPath()));
	}

	@Test
	public void aPictureThatCannotBeWrittenIsNotReturnedAsSaved() throws IOException {
		Host.start();
		File folder = new File(Host.app().getFilesDir(), "snap");
		Files.write(folder.toPath(), new byte[0]);
		Activity camera = Host.launch(new Intent(Host.app(), PreviewCameraActivity.class).putExtra("pictureImageFilePath", new File(folder, "check.jpg").getPath()));
		((PreviewCameraActivity) camera).onPictureTaken(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}, null);
		assertTrue(Host.until(camera::isFinishing, 15000));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
	}
}
