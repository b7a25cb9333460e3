/*
 * Opens the default camera when the screen is created and starts its preview only once the
 * layout's surface exists. A button tap asks for a picture, and the JPEG bytes arrive in
 * onPictureTaken, which writes them to a new file under the app's external files directory, sets
 * the result and finishes. onDestroy then releases the camera. All the callbacks share the camera
 * field, which stays null only on the early exit taken when no camera is reported.
 */
package com.brimeza.tupaco;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera screen of the expense form: previews the camera on the surface and the button takes the
 * picture. The JPEG is written to a file whose path goes back in the extra "absolutePath" ("" when
 * it could not be written). Without a camera it shows UnsupportedCamera and cancels.
 */
public class TakePictureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PictureCallback {

	private Camera camera = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_surface);
		// The return is needed: without it the code would open a camera and register listeners on
		// a screen that is already finishing.
		if (Camera.getNumberOfCameras() == 0) {
			Toast.makeText(this, getString(R.string.UnsupportedCamera), Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		camera = Camera.open();
		SurfaceView surface = (SurfaceView) findViewById(R.id.surface_camera);
		// setPreviewDisplay needs a ready surface, so the preview is started from surfaceCreated
		// rather than here.
		surface.getHolder().addCallback(this);
		Button btCamera = (Button) findViewById(R.id.btCamera);
		btCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The shutter and raw callbacks are null, so only the JPEG callback (the third
				// argument) runs, and that is this activity's onPictureTaken.
				camera.takePicture(null, null, TakePictureActivity.this);
			}
		});
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			// On failure the preview just stays blank; the error is logged and the button still
			// works.
			Log.e("TakePictureActivity", e.getMessage(), e);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		camera.stopPreview();
	}

	public void onPictureTaken(byte[] data, Camera camera) {
		Intent intent = new Intent();
		// The millisecond timestamp gives each capture a distinct name, such as photo_ followed by
		// the current time in milliseconds and .jpg.
		File file = new File(getExternalFilesDir(null), "photo_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data);
			fos.close();
			TextView lblPhoto = (TextView) findViewById(R.id.lblPhoto);
			lblPhoto.setText(getString(R.string.TakePhotoOK));
			// The path is added only after the stream has been written and closed, so a returned
			// path always points at a complete file.
			intent.putExtra("absolutePath", file.getAbsolutePath());
		} catch (IOException e) {
			Log.e("TakePictureActivity", e.getMessage(), e);
			// A failed write still returns RESULT_OK below, so callers must treat an empty path as
			// failure.
			intent.putExtra("absolutePath", "");
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check is needed because the no-camera path finishes with camera still null, and
		// onDestroy runs in that case too.
		if (camera != null) {
			camera.release();
		}
	}
}
