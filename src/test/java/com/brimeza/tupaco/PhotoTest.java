/*
 * Checks the photo path between the add form and TakePictureActivity: the camera screen hands back
 * a file path, which the form shows. In free mode the form then deletes the file, while plus mode
 * keeps it and passes its path on with the entry. ShadowCamera registers or clears a camera before
 * each start; with none, the camera screen finishes at once and the form reports the photo as
 * cancelled.
 */
package com.brimeza.tupaco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;

import com.brimeza.tupaco.utils.Repo;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

public class PhotoTest extends AppHost {

	@Test
	public void photoIsHandedBackShownAndRemovedInFreeMode() {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		CurrentMonthActivity month = startCurrentMonth();
		click(month, R.id.bt_add_expense);
		AddExpenseActivity add = next(month);
		click(add, R.id.btTakePhoto);
		TakePictureActivity camera = next(add);
		click(camera, R.id.btCamera);
		assertTrue(camera.isFinishing());
		String path = shadowOf(camera).getResultIntent().getStringExtra("absolutePath");
		assertTrue(new File(path).exists());
		result(add, camera);
		// After the result, the form shows the bitmap made from that path; in free mode the file
		// is then deleted and the plus-only toast appears.
		ImageView picture = (ImageView) add.findViewById(R.id.pictureCamera);
		assertEquals(path, shadowOf(((BitmapDrawable) picture.getDrawable()).getBitmap()).getCreatedFromPath());
		assertFalse(new File(path).exists());
		assertEquals(add.getString(R.string.OnlyTupacoPlus), toast());

		click(add, R.id.pictureCamera);
		camera = next(add);
		// Backing out of the camera hands back a result that the form reports as a cancelled
		// photo.
		camera.onBackPressed();
		result(add, camera);
		assertEquals(add.getString(R.string.TakePhotoCancel), toast());
	}

	@Test
	public void photoPathIsKeptWhenPaid() {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Repo.TUPACOPLUS = true;
		AddExpenseActivity add = openAdd(startCurrentMonth(), "9", "Pizza");
		click(add, R.id.btTakePhoto);
		TakePictureActivity camera = next(add);
		click(camera, R.id.btCamera);
		String path = shadowOf(camera).getResultIntent().getStringExtra("absolutePath");
		result(add, camera);
		assertTrue(new File(path).exists());
		click(add, R.id.btExpOk);
		// In plus mode the file survives, and the saved entry carries its path as the photo extra.
		assertEquals(path, shadowOf(add).getResultIntent().getStringExtra("photo"));
	}

	@Test
	public void withoutCameraTheScreenCancels() {
		ShadowCamera.clearCameraInfo();
		CurrentMonthActivity month = startCurrentMonth();
		click(month, R.id.bt_add_expense);
		AddExpenseActivity add = next(month);
		click(add, R.id.btTakePhoto);
		Activity camera = next(add);
		assertTrue(camera.isFinishing());
		assertEquals(camera.getString(R.string.UnsupportedCamera), toast());
		result(add, camera);
		assertEquals(add.getString(R.string.TakePhotoCancel), toast());
	}
}
