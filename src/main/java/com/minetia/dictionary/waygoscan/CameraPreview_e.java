package com.minetia.dictionary.waygoscan;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.activity.activity.SearchResultActivity;
import com.minetia.wcc.dictionary.R;
import com.belvirel.core.api.LanguageCode;
import com.belvirel.core.api.ProcessingModeEnum;
import com.belvirel.core.api.TranslationListener;
import com.belvirel.core.api.Belvirel;
import com.belvirel.core.api.BelvirelTranslation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Like CameraPreview, except that Belvirel is created synchronously in the constructor and
 * singleLineView is shared through a static field.
 */
public class CameraPreview_e extends SurfaceView implements SurfaceHolder.Callback,TranslationListener{

    /**
     * Uses CameraPreview's name, so both classes log under the same tag.
     */
    private static final String TAG = CameraPreview.class.getName();
    /** The shared Belvirel instance, created once and reused by later previews.  */
    public static Belvirel g_belvirel = null;
    /** An instance of native {@link Camera}, this varies by platform.  */
    private Camera camera;
    /**
     * A stopwatch shared by the timing logs. Each step logs endTime minus startTime, then resets
     * startTime for the next step.
     */
    long startTime=0;
    long endTime=0;

    private String recognizedText;

    /** The listener handed to Belvirel; it forwards translations to the current view listener. */
    private static TranslationListener g_tranListener = null;
    /** The preview currently showing translations, or null once its surface is destroyed. */
    private static TranslationListener g_ViewtranListener = null;

    /** Hands a new list of translations to the single line view and redraws it. */
    @Override
    public void newTranslations(List<BelvirelTranslation> translations) {
        singleLineView.setTranslations(translations);
        // postInvalidate works from any thread, so the redraw does not depend on which thread
        // Belvirel delivers translations on.
        singleLineView.postInvalidate();


    }
    private MultilineView multiLineView;
    /**
     * This field is static, so each new instance replaces the view that every instance draws
     * translations into and reads recognized text from.
     */
    public static SingleLineView singleLineView;
    private TextView tvRecognized;
    private TextView tvPinyin;
    private TextView tvTranslation;
    private TextView btnfinish;
    private PreferencesWrapper pref;

    private Button lookUpButton;

    /** A reference to a list of translations. */
    private List<BelvirelTranslation> translations;

    private Handler transHandler;

    /** True when the translate button is in the paused state. */
    private boolean switchPause;
    private int screenWidth;
    private int screenHeight;

    private Button lightButton;
    /** Creates an instance of {@link CameraPreview_e}.
     *
     * @param context             the context used to create Belvirel, open the search screen and
     *                            send broadcasts.
     * @param cameravView         the layout holding the overlay views and buttons.
     */
    public CameraPreview_e(Context context, View cameravView){
        super(context);
        startTime=System.currentTimeMillis();
        Log.v("ScanAcitvity","NativeCameraFragment:"+System.currentTimeMillis());
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        multiLineView = (MultilineView) cameravView.findViewById(R.id.multiOverlay);
        singleLineView = (SingleLineView) cameravView.findViewById(R.id.targetBox);

        tvRecognized  = (TextView)cameravView.findViewById(R.id.tvRecognized);
        tvPinyin = (TextView)cameravView.findViewById(R.id.tvPinyin);
        tvTranslation = (TextView)cameravView.findViewById(R.id.tvTranslation);

        btnfinish = (TextView)cameravView.findViewById(R.id.btnBack);
        pref = PreferencesWrapper.getInstanse(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        lookUpButton = (Button)cameravView.findViewById(R.id.lookUpBtn);
        lookUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRecognizedText may return null when nothing is recognized. In that case no
                // search screen opens.
                recognizedText =
                        singleLineView.getRecognizedText();


                if (recognizedText != null) {
                    Log.v("cameraPreview", recognizedText);

                    Intent search = new Intent(context,
                            SearchResultActivity.class);
                    search.putExtra("searchText", recognizedText);
                    context.startActivity(search);
                }
            }
        });

        btnfinish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent("com.minetia.dictionary.finish.scan");
                // This view only announces that scanning should end. Closing is left to whatever
                // receiver listens for this action.
                context.sendBroadcast(intent);

            }
        });

        final Button modeButton = (Button)cameravView.findViewById(R.id.toggleModeBtn);
        modeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is not checked here, so the pause state flips on every click.
                switchMode(modeButton);

                switchPause = !switchPause;

                if(switchPause){
                    if (camera != null) {
                        camera.stopPreview();
                    }

                    modeButton.setText(getResources().getString(R.string.tranlation));

                }else {

                    boolean hasCamera = camera == null ? false : true;

                    if (hasCamera) {
                        try {
                            Camera.Parameters previewParams = camera.getParameters();
                            List<String> supportedFocusModes = previewParams.getSupportedFocusModes();
                            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                previewParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                            }
                            // The preview size goes into the same parameter set before
                            // setParameters, so focus mode and size are written in one call.
                            g_belvirel.configurePreviewSize(getWidth(), getHeight(), previewParams);
                            camera.setParameters(previewParams);
                            camera.startPreview();

                        } catch (Exception err) {
                            Log.e(TAG, "", err);
                        }
                    } else {
                        Log.e(TAG, "Camera failed to open");
                    }
                    modeButton.setText(getResources().getString(R.string.pause));
                }



            }
        });

        lightButton = (Button)cameravView.findViewById(R.id.lightBtn);
        lightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLight();
            }
        });
        endTime=System.currentTimeMillis();
        Log.e("ScanAcitvity","CameraPreview:"+(endTime-startTime)+"ms");
        startTime=System.currentTimeMillis();

        try {
            // Belvirel is built on this thread, so the constructor blocks until it exists. If
            // creation throws, the lines below are skipped: g_belvirel stays null and this view is
            // not registered for translations.
            if (g_belvirel == null)
                initBelvirel(context);
            // This view receives the translations forwarded by the shared listener.
            g_ViewtranListener = this;
            // Reached only with g_belvirel set, either just created or kept from an earlier preview.
            singleLineView.setMinimumBoxHeight(g_belvirel.getSingleLineHeight());
            singleLineView.setTextView(tvPinyin,tvTranslation,tvRecognized);
            g_belvirel.setTargetBox(singleLineView.getBox());
            endTime=System.currentTimeMillis();
            Log.e("ScanAcitvity","belvirel:"+(endTime-startTime)+"ms");
            startTime=System.currentTimeMillis();
        } catch(IOException e) {
            Log.e(TAG,"License files weren't found.  Make sure they're in src/main/assets with the correct names.");
        }
    }

    /**
     * Static, so it touches only static fields. The camera is attached later, in surfaceCreated.
     */
    public static void initBelvirel(Context context) throws IOException {

        // Belvirel keeps this listener for its whole life while previews come and go. Forwarding
        // through the static g_ViewtranListener reaches the newest preview, and drops translations
        // while no surface exists.
        g_tranListener  = new TranslationListener() {

            @Override
            public void newTranslations(final List<BelvirelTranslation> translations) {
                if(g_ViewtranListener != null) {
                    g_ViewtranListener.newTranslations(translations);
                }
                Log.i("ScanAcitvity","ScanAcitvity");
            }
        };


        g_belvirel = new Belvirel(context, LanguageCode.CHtoEN, g_tranListener);


    }


    /**
     * Does nothing when no camera is open or the device lists no torch mode.
     * getSupportedFlashModes returns null on a camera without a flash.
     */
    private void toggleLight(){
        if (camera != null) {

            if (camera.getParameters().getSupportedFlashModes() != null) {
                List<String> flashModes = camera.getParameters()
                        .getSupportedFlashModes();

                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    Camera.Parameters params = camera.getParameters();
                    // The button label is set to the action the next click will perform.
                    if (isTorchOn()) {
                        //turn it off
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        lightButton.setText(R.string.turn_light_on_btn_text);

                    } else {

                        //turn it on
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        lightButton.setText(R.string.turn_light_off_btn_text);
                    }
                    camera.setParameters(params);

                }
            }

        }

    }
    /**
     * Any flash mode other than torch counts as off, including a missing one.
     */
    private boolean isTorchOn(){
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (params != null) {
                if (params.getFlashMode() != null) {
                    if (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Both branches set the same target box and visibility, so the processing mode does not change
     * the outcome.
     */
    private void switchMode(Button modeButton){
        if (g_belvirel == null) {
            return;
        }
        if (g_belvirel.getProcessingMode() == ProcessingModeEnum.SINGLE_LINE) {
            g_belvirel.setTargetBox(singleLineView.getBox());
            singleLineView.setVisibility(View.VISIBLE);


        } else {
            g_belvirel.setTargetBox(singleLineView.getBox());
            singleLineView.setVisibility(View.VISIBLE);

        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        /* When a Surface is created, it makes a callback to this method, then we do the following stuff. */
        // First, do some routine stuff first to make sure we don't have multiple cameras open.
        startTime=System.currentTimeMillis();
        // Releasing first covers a surface that is created again while this view still holds a
        // camera.
        releaseCameraAndPreview();
        endTime=System.currentTimeMillis();
        Log.e("ScanAcitvity","releaseCameraAndPreview:"+(endTime-startTime));
        startTime=System.currentTimeMillis();
        // Next, grab the application's camera instance from the camera service.
        if(camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                Log.e(TAG, "", e);
            }
        }
        endTime=System.currentTimeMillis();
        Log.e("ScanAcitvity","Camera.open():"+(endTime-startTime));
        startTime=System.currentTimeMillis();

        // A fresh surface starts with the preview running, so the next mode click pauses it.
        switchPause = false;
        // This view receives the translations forwarded by the shared listener again.
        g_ViewtranListener = this;
        // The new camera is handed to the shared Belvirel before the parameters below are written.
        if (g_belvirel != null) {
            g_belvirel.setCamera(camera);
        }

        boolean hasCamera = camera == null ? false : true;
        endTime=System.currentTimeMillis();
        Log.e("ScanAcitvity","g_belvirel.setCamera:"+(endTime-startTime));
        startTime=System.currentTimeMillis();
        /* If we have opened the camera, do some configuration with it. */
        if(hasCamera) {

            try {


                Camera.Parameters params = camera.getParameters();
                // Belvirel writes its preview size into params. The setParameters call below then
                // applies it to the camera.
                g_belvirel.configurePreviewSize(this.getWidth(), this.getHeight(), params);
                endTime=System.currentTimeMillis();
                Log.e("ScanAcitvity","Camera.configurePreviewSize():"+(endTime-startTime));
                startTime=System.currentTimeMillis();
                // The last step is to write all of these settings to the camera we have reference to.
                camera.setParameters(params);
                endTime=System.currentTimeMillis();
                Log.e("ScanAcitvity","Camera.setParameters():"+(endTime-startTime));
                startTime=System.currentTimeMillis();
                // Now the camera and the local holder are hooked up, attach the camera to the holder.
                camera.setPreviewDisplay(holder);
                endTime=System.currentTimeMillis();
                Log.e("ScanAcitvity","Camera.setPreviewDisplay():"+(endTime-startTime));
                startTime=System.currentTimeMillis();
                // Lastly, tell the camera to start sending frames to the holder.
                camera.startPreview();
                endTime=System.currentTimeMillis();
                Log.e("ScanAcitvity","Camera.startPreview():"+(endTime-startTime));
                startTime=System.currentTimeMillis();
            } catch (Exception err) {
                Log.e(TAG, "", err);
            }
        } else {
            Log.e(TAG, "Camera failed to open");
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared before the camera goes, so translations still arriving from the shared Belvirel are
        // dropped instead of reaching a view without a surface.
        g_ViewtranListener = null;

        releaseCameraAndPreview();
    }

    /** Releases the camera from the current instance, or if the surface is destroyed.
     *
     */
    public void releaseCameraAndPreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // A released Camera must not be used again. Nulling the field lets every null check
            // here see that, and lets surfaceCreated open a new one.
            camera = null;
        }
        this.destroyDrawingCache();



    }


    /**
     * PNG is lossless, so the quality value 100 is ignored. The whole encoded image is held in
     * memory.
     */
    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }


    /**
     * openRawResource fills value with the density of the folder the resource came from. Using
     * that density as the target stops BitmapFactory from scaling to the screen. For example, a
     * 100-pixel-wide image from a 240 dpi folder on a 480 dpi screen stays 100 pixels wide instead
     * of becoming 200.
     */
    private Bitmap decodeResource(Resources resources, int id)
    {
        TypedValue value = new TypedValue();
        resources.openRawResource(id, value);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, id,opts);
        return bitmap;
    }


    /** Pauses or resumes the camera preview.
     *
     * @param batch if true, the preview is stopped; otherwise it is started again.
     */
    public void stopcamera(boolean batch) {
        // stopPreview keeps the camera open along with its parameters, so a later call with false
        // resumes with the same settings.
        if(batch) {
            // Pause: stop the preview if there is a camera.
            if (camera!=null) {
                camera.stopPreview();
            }
        } else {
            // Resume: start the preview again.
            boolean hasCamera = camera == null ? false : true;
            // If the camera was already released, resuming only logs and the preview stays off.
            if(hasCamera) {
                try {
                    // Tell the camera we are going to start previewing again.
                    camera.startPreview();
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            } else {
                Log.e(TAG, "Camera failed to open");
            }
        }
    }

}
