/*
 * Full-screen capture screen built on the legacy Camera API: it saves one JPEG to the path given
 * in the "pictureImageFilePath" extra and returns the cornerPoints array as its result. The camera
 * is opened in onCreate, surfaceCreated attaches the preview display, and surfaceChanged chooses
 * preview size, picture size, focus mode and rotation before starting the preview. focusMode,
 * tapFocusPending and capturePending are shared with onAutoFocus, which either restores continuous
 * focus after a tap or takes the picture after a capture focus. onPictureTaken writes the file,
 * scales the corner points and finishes with RESULT_OK.
 */
package com.sellarel.libEdgeDetection;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class PreviewCameraActivity extends Activity implements
        Camera.ShutterCallback, Camera.PictureCallback, Camera.PreviewCallback,
        SurfaceHolder.Callback, Camera.AutoFocusCallback {

    private SurfaceView surfaceView;

    private ImageButton cancelButton;
    private ImageButton snapButton;

    private DrawLineAdapter drawSurface;
    private ImageView snapTips2;
    TextView snapTips;

    private String picturePath;
    /**
     * Scaled by scaleCornerPoints from preview to picture pixels and returned under
     * "cornerPoints"; when non-null and non-empty it must hold at least eight values, since the
     * loop indexes 0 to 7.
     */
    private int[] cornerPoints;
    private Camera camera;
    private boolean lightOn = false;
    private int pendingRotation = 0;
    private boolean focusLocked = false;
    /**
     * Mode recorded by setContinuousFocus; it stays null until surfaceChanged runs, and then
     * takePhoto captures without focusing first.
     */
    private String focusMode;
    /**
     * Set by focusOnTouch so that the next onAutoFocus restores continuous focus instead of
     * capturing.
     */
    private boolean tapFocusPending = false;
    /**
     * Set by takePhoto so that onAutoFocus takes the picture once focusing succeeds.
     */
    private boolean capturePending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_camera);
        surfaceView = (SurfaceView) findViewById(R.id.cameraSurfaceView);
        drawSurface = (DrawLineAdapter) findViewById(R.id.drawSurfaceView);
        cancelButton = (ImageButton) findViewById(R.id.cancelButton);
        snapButton = (ImageButton) findViewById(R.id.snapButton);
        snapTips = (TextView) findViewById(R.id.snapTips);
        snapTips2 = (ImageView) findViewById(R.id.snapTips2);
        snapTips.setVisibility(View.VISIBLE);
        snapTips2.setVisibility(View.GONE);
        Timer timer = new Timer();
        // HideHintTask runs once after 3000 ms on the Timer's background thread.
        timer.schedule(new HideHintTask(this), 3000);
        snapButton.setClickable(true);
        cancelButton.setOnClickListener(new CancelClickListener(this));
        snapButton.setOnClickListener(new SnapClickListener(this));
        Intent intent = getIntent();
        picturePath = intent.getStringExtra("pictureImageFilePath");
        // check defaults to true, which hides both hint views; only an explicit false keeps them.
        boolean check = intent.getBooleanExtra("check", true);
        if (check) {
            findViewById(R.id.ll_hint).setVisibility(View.GONE);
            findViewById(R.id.id_mirrv).setVisibility(View.GONE);
        }
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Each surface callback checks isCameraReady, so registering before the camera opens is
        // harmless if opening fails; push buffers are needed for camera preview only on
        // pre-Honeycomb devices and are ignored later.
        surfaceView.getHolder().addCallback(this);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // A throw finishes the screen; camera is then null, as it also is when Camera.open finds
        // no back-facing camera, and isCameraReady guards later calls.
        try {
            camera = Camera.open();
        } catch (Exception e) {
            finish();
        }
    }

    private boolean isCameraReady() {
        return camera != null;
    }


    public void startLight(View view) {
        ImageView flashImageView = (ImageView) view;

        if (camera != null) {
            Camera.Parameters cameraParameters = camera.getParameters();
            // Counts supported modes other than off and the blank string; fewer than two gives the
            // no-flash toast and leaves the mode unchanged.
            List<String> flashModes = cameraParameters.getSupportedFlashModes();
            if (flashModes == null || flashModes.isEmpty()) {
                Toast.makeText(this, "不支持闪光灯", Toast.LENGTH_SHORT).show();
                return;
            }

            int counter = 0;
            for (String mode : flashModes) {
                if (TextUtils.equals(mode, "") || TextUtils.equals(mode, Camera.Parameters.FLASH_MODE_OFF)) {
                    continue;
                }
                counter++;
            }

            if (counter < 2) {
                Toast.makeText(this, "不支持闪光灯", Toast.LENGTH_SHORT).show();
                return;
            }

            // A current mode equal to the blank string is switched to off with the off icon; any
            // other mode is set to the blank string with the on icon.
            if (TextUtils.equals(cameraParameters.getFlashMode(), "")) {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);
                flashImageView.setImageResource(R.drawable.ic_flash_off);
            } else {
                cameraParameters.setFlashMode("");
                camera.setParameters(cameraParameters);
                flashImageView.setImageResource(R.drawable.ic_flash_on);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timer timer = new Timer();
        // The camera is handed to ReleaseCameraTask on a Timer thread 1000 ms after pausing.
        timer.schedule(new ReleaseCameraTask(this), 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isCameraReady()) {
            camera.release();
        }
        Log.d("", "Camera is released!");
    }

    public void exitCamera() {
        // Only the preview stops here; the camera is released in onDestroy.
        if (isCameraReady()) {
            camera.stopPreview();
        }
        finish();
    }



    public void takePhoto() {
        Log.d("", "onSnapClick");
        if (!isCameraReady()) {
            return;
        }
        // For the three modes setContinuousFocus can choose, focus is forced to auto and an
        // autoFocus run starts; onAutoFocus then captures because capturePending is set, and the
        // snap button stays disabled until that run ends. Any other mode captures at once.
        if (TextUtils.equals(focusMode, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) ||
                TextUtils.equals(focusMode, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ||
                TextUtils.equals(focusMode, Camera.Parameters.FOCUS_MODE_AUTO)) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);
            camera.autoFocus(this);
            capturePending = true;
            snapButton.setClickable(false);
        } else {
            camera.takePicture(this, null, null, this);
        }
    }

    @Override
    public void onPictureTaken(byte[] paramArrayOfByte, Camera paramCamera) {
        try {
            saveJpeg(paramArrayOfByte, picturePath);
        } catch (IOException e) {
            Log.d("", "");
            e.printStackTrace();
            finish();
            return;
        }

        scaleCornerPoints();
        Intent data = new Intent();
        data.putExtra("cornerPoints", cornerPoints);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onShutter() {
        Log.d("", "onShutter!");

    }

    @Override
    public void onPreviewFrame(byte[] paramArrayOfByte, Camera paramCamera) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (!isCameraReady()) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : previewSizes) {
            Log.d("", "preview size :" + size.width + " " + size.height);
        }
        // The screen size arrives with width and height swapped to match the 90-degree display
        // orientation set below.
        Camera.Size selectedPreviewSize = CameraSizeSelector.selectPreviewSize(previewSizes,
                getScreenSize(), camera);

        parameters.setPreviewSize(selectedPreviewSize.width, selectedPreviewSize.height);
        Log.d("", "select previewSize width*height:" + selectedPreviewSize.width + " " + selectedPreviewSize.height);
        List<String> mSupportedFocus = parameters.getSupportedFocusModes();
        for (String s : mSupportedFocus) {
            Log.d("", "FocusMode :" + focusMode);
        }
        parameters = setContinuousFocus(parameters);
        // Set up parameters
        parameters.setRotation(90);
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        for (Camera.Size size : sizes) {
            Log.d("", "cameraSize:" + size.width + "*" + size.height);
        }
        double ratio = selectedPreviewSize.width * 1.0 / selectedPreviewSize.height;
        String widthHeight;
        // Example: a 1280x720 preview gives a ratio of 1.78, nearer 16:9 (1.78) than 4:3 (1.33),
        // so the first branch runs; both branches assign the same string.
        if (Math.abs(ratio - 1920.0 / 1080.0) < Math.abs(ratio - 4.0 / 3)) {
            widthHeight = "";
        } else {
            widthHeight = "";
        }
        Camera.Size selectedSize = CameraSizeSelector.selectPictureSize(sizes, widthHeight);
        // A null result leaves the camera's default picture size in place.
        if (selectedSize != null) {
            Log.d("", "selected picture size: " + selectedSize.width + " " + selectedSize.height);
            parameters.setPictureSize(selectedSize.width, selectedSize.height);
        }
        // A rejected parameter set is logged and the preview still starts with the camera's
        // previous parameters.
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The preview starts only after the chosen parameters have been applied.
        camera.setDisplayOrientation(90);
        camera.startPreview();
        camera.setPreviewCallback(this);
    }

    /**
     * Takes the first supported mode in the order continuous video, continuous picture, auto, sets
     * it on the given parameters and records it in focusMode; if none is supported both stay
     * unchanged. The caller still has to call setParameters.
     */
    private Camera.Parameters setContinuousFocus(Camera.Parameters parameters) {
        List<String> mSupportedFocus = parameters.getSupportedFocusModes();
        for (String s : mSupportedFocus) {
            Log.d("", "FocusMode :" + focusMode);
        }
        if (containsMode(mSupportedFocus, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        } else if (containsMode(mSupportedFocus, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        } else if (containsMode(mSupportedFocus, Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        }

        return parameters;
    }

    /**
     * Linear search with TextUtils.equals, so a null entry or a null mode compares without
     * throwing.
     */
    private boolean containsMode(List<String> supportedModes, String mode) {
        boolean result = false;
        for (String supportedMode : supportedModes) {
            if (TextUtils.equals(supportedMode, mode)) {
                result = true;
                break;
            }
        }
        return result;
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!isCameraReady()) {
            return;
        }

        try {
            // Only the display is attached here; startPreview runs later in surfaceChanged, once
            // sizes are chosen.
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Cancels any autoFocus in progress, then stops the preview without releasing the
            // camera.
            camera.cancelAutoFocus();
            camera.stopPreview();
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Tap focus wins: if both flags are set, the tap branch restores continuous focus and
        // capturePending stays set until the next callback.
        if (tapFocusPending) {
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                parameters = setContinuousFocus(parameters);
                this.camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tapFocusPending = false;
        } else if (capturePending) {
            // Only a successful focus captures; a failure shows a toast and re-enables the snap
            // button so the user can try again.
            if (success) {
                drawSurface.stopDrawing();
                Log.d("", "focus success! take photo begin!");
                this.camera.takePicture(this, null, null, this);
            } else {
                Toast.makeText(this, "", Toast.LENGTH_SHORT)
                        .show();
                snapButton.setClickable(true);
            }
            capturePending = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isCameraReady()) {
            return super.onTouchEvent(event);
        }
        try {
            final Camera.Parameters params = camera.getParameters();
            // Tap-to-focus needs the "auto" mode and API 14 for focus and metering areas; camera
            // exceptions are logged and the touch still reaches the default handler.
            if (supportsAutoFocus(params) && Build.VERSION.SDK_INT >= 14) {
                focusOnTouch(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onTouchEvent(event);
    }


    /**
     * Turns the tap into a 200-unit focus square and a 300-unit metering square, switches to auto
     * focus, applies whichever area kinds the device supports, then starts autoFocus with
     * tapFocusPending set so onAutoFocus restores continuous focus afterwards.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void focusOnTouch(MotionEvent event) {
        //屏幕点击的位置转换到焦点区域
        Rect focusRect = calculateTapArea(event.getRawX(), event.getRawY(), 1f);
        //屏幕点击的位置转换到测光区域
        Rect meteringRect = calculateTapArea(event.getRawX(), event.getRawY(), 1.5f);

        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        if (parameters.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            // 1000 is the highest weight allowed in Camera.Area's 1 to 1000 range.
            focusAreas.add(new Camera.Area(focusRect, 1000));
            //设置焦点区域
            parameters.setFocusAreas(focusAreas);
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
            meteringAreas.add(new Camera.Area(meteringRect, 1000));
            //设置测光区域
            parameters.setMeteringAreas(meteringAreas);
        }
        camera.setParameters(parameters);

        tapFocusPending = true;
        camera.autoFocus(this);
    }

    /**
     * Maps raw screen coordinates into the camera's -1000 to 1000 area space, dividing x by the
     * preview height and y by the preview width because the preview is turned 90 degrees.
     */
    private Rect calculateTapArea(float x, float y, float coefficient) {
        float tapAreaSize = 200;

        int areaSize = Float.valueOf(tapAreaSize * coefficient).intValue();
        Log.i("calculateTapArea", "areaSize--->" + areaSize);
        Log.i("calculateTapArea", "" + x + "" + y);

        // Map screen coordinates to the camera's -1000..1000 area space
        int centerX = (int) ((x / getPreviewSize2().height) * 2000 - 1000);
        int centerY = (int) ((y / getPreviewSize2().width) * 2000 - 1000);
        Log.i("calculateTapArea", "getResolution().width--->" + getPreviewSize2().width + ",,,," + "getResolution().height--->" + getPreviewSize2().height);

        // Example: with a 1920x1080 preview, a tap at (540, 960) gives centre (0, 0); with
        // coefficient 1 the size is 200, so left and top are -100 and the rect is (-100, -100,
        // 100, 100).
        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);

        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        Log.i("calculateTapArea", "left--->" + left + ",,,top--->" + top + ",,,right--->" + (left + areaSize) + ",,,bottom--->" + (top + areaSize));
        Log.i("calculateTapArea", "centerX--->" + centerX + ",,,centerY--->" + centerY);

        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    private Camera.Size getPreviewSize2() {
        // Reads the size from the camera on every call; calculateTapArea calls it several times
        // per tap.
        return camera.getParameters().getPreviewSize();
    }

    private boolean supportsAutoFocus(Camera.Parameters params) {
        // True only when "auto" is among the supported modes; continuous modes alone do not enable
        // tap-to-focus.
        for (String focusMode : params.getSupportedFocusModes()) {
            if (TextUtils.equals(focusMode, "auto")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the parent folder and the file if needed, then writes the bytes; the path must
     * contain File.separator, since the parent is cut at its last occurrence and substring throws
     * otherwise. Write errors reach onPictureTaken, while close errors are only logged.
     */
    public void saveJpeg(byte[] data, String pictureImageFilePath)
            throws IOException {
        BufferedOutputStream bos = null;
        try {
            File image = new File(pictureImageFilePath);
            String jpgPicFolderPath = pictureImageFilePath.substring(0, pictureImageFilePath.lastIndexOf(File.separator));
            File jpgPicFolder = new File(jpgPicFolderPath);
            if (!jpgPicFolder.exists()) {
                jpgPicFolder.mkdirs();
            }
            image.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(image));
            bos.write(data);
        } finally {
            if (bos != null)
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    private void scaleCornerPoints() {
        Camera.Parameters parameters = camera.getParameters();
        // Uses the width ratio only; example: a 1280-wide preview and a 2560-wide picture give
        // 2.0, so a value of 100 becomes 200.
        double ratio = parameters.getPictureSize().width * 1.0 / parameters.getPreviewSize().width;
        if (cornerPoints != null && cornerPoints.length != 0) {
            for (int i = 0; i < 8; i++) {
                cornerPoints[i] = (int) (cornerPoints[i] * ratio);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back goes through exitCamera so the preview stops before the screen closes.
        exitCamera();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private Camera.Size getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Swaps width and height so a portrait screen lines up with landscape camera sizes; the
        // inner-class constructor needs the camera instance, so camera must not be null here.
        return camera.new Size(screenHeight, screenWidth);
    }
}
