package com.minetia.dictionary.waygoscan;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.activity.SearchResultActivity;
import com.minetia.dictionary.util.ThreadWrap;
import com.minetia.wcc.dictionary.R;
import com.belvirel.core.api.LanguageCode;
import com.belvirel.core.api.ProcessingModeEnum;
import com.belvirel.core.api.TranslationListener;
import com.belvirel.core.api.Belvirel;
import com.belvirel.core.api.BelvirelTranslation;

import java.io.IOException;
import java.util.List;

/** A {@link SurfaceView} that shows the {@link Camera} preview, hands the camera to Belvirel and
 * shows the recognized text and its translation in the overlay views.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback,TranslationListener{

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
    // postInvalidate works from any thread, so the redraw does not depend on which thread Belvirel
    // delivers translations on.
    singleLineView.postInvalidate();


}
private MultilineView multiLineView;
private SingleLineView singleLineView;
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

    /** Creates an instance of {@link CameraPreview}.
     *
     * @param context             the context used to open the search screen and send broadcasts.
     * @param cameravView         the layout holding the overlay views and buttons.
     */
    public CameraPreview(Context context, View cameravView){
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

        // This view only announces that scanning should end. Closing is left to whatever receiver
        // listens for this action.
        Intent intent = new Intent("com.minetia.dictionary.finish.scan");
        context.sendBroadcast(intent);

    }
});


final Button modeButton = (Button)cameravView.findViewById(R.id.toggleModeBtn);
modeButton.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {

        // switchMode returns false while g_belvirel is still being built on the background thread.
        // The pause state is then left unchanged and a toast is shown instead.
        if(switchMode(modeButton)) {


            // This flips only after switchMode succeeds, so the label and the preview state follow
            // only the clicks that took effect.
            switchPause = !switchPause;

            if (switchPause) {
                if (camera != null) {
                    camera.stopPreview();
                }

                modeButton.setText(getResources().getString(R.string.tranlation));

            } else {

                boolean hasCamera = camera == null ? false : true;

                if (hasCamera) {
                    try {
                        Camera.Parameters previewParams = camera.getParameters();
                        List<String> supportedFocusModes = previewParams.getSupportedFocusModes();
                        // Continuous-picture focus is set only where the device lists it.
                        // Otherwise the focus mode is left as the camera reports it.
                        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            previewParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        }
                        // The preview size goes into the same parameter set before setParameters,
                        // so focus mode and size are written in one call.
                        g_belvirel.configurePreviewSize(getWidth(), getHeight(), previewParams);
                        camera.setParameters(previewParams);
                        camera.startPreview();

                    } catch (Exception err) {
                        Log.e(TAG, "", err);
                    }
                } else {
                    Log.e(TAG, "Camera failed to open");
                }
                // This runs even when no camera is open, so the label shows the running state
                // either way.
                modeButton.setText(getResources().getString(R.string.pause));
            }
        }else
        {
            ((BaseActivity)getContext()).showToast("Scan are preparing");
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

        // Belvirel is created only once, on a background thread.
        if (g_belvirel==null)

        new ThreadWrap(new Runnable() {
            @Override
            public void run() {
                try {
                    // This runs off the constructor's thread, so the constructor returns before
                    // Belvirel exists. The mode button stays inert until then.
                    initBelvirel(context);
                    // Reached only after initBelvirel has returned, so g_belvirel is set here. These
                    // calls run on the background thread.
                    singleLineView.setMinimumBoxHeight(g_belvirel.getSingleLineHeight());
                    g_belvirel.setTargetBox(singleLineView.getBox());
                } catch (IOException e) {

                    // If Belvirel could not be created, g_belvirel stays null. The next preview then
                    // retries the creation, and switchMode keeps returning false.
                    e.printStackTrace();
                }
            }
        }).start();
        else {
            // Belvirel already exists from an earlier preview, so it is only pointed at this
            // preview's target box.
            singleLineView.setMinimumBoxHeight(g_belvirel.getSingleLineHeight());
            g_belvirel.setTargetBox(singleLineView.getBox());
        }
        // This runs after both branches. On the reuse path it replaces the height just taken from
        // Belvirel; on the first path the background thread may set it again afterwards.
        singleLineView.setMinimumBoxHeight(151);
        singleLineView.setTextView(tvPinyin,tvTranslation,tvRecognized);


        // This view receives the translations forwarded by the shared listener.
        g_ViewtranListener = this;
        singleLineView.setTextView(tvPinyin,tvTranslation,tvRecognized);

        endTime=System.currentTimeMillis();
        Log.e("ScanAcitvity","belvirel:"+(endTime-startTime)+"ms");
       startTime=System.currentTimeMillis();
    }

    /**
     * Builds the static listener and the shared Belvirel. It must run on a thread with no Looper yet,
     * because Looper.prepare throws on a thread that already has one, the main thread included.
     */
    public void initBelvirel(Context context) throws IOException {



		// Belvirel keeps this listener for its whole life while previews come and go. Forwarding
		// through the static g_ViewtranListener lets the newest preview receive translations, and
		// drops them while no surface exists.
		g_tranListener  = new TranslationListener() {
			
			@Override
			public void newTranslations(final List<BelvirelTranslation> translations) {
				if(g_ViewtranListener != null) {
					g_ViewtranListener.newTranslations(translations);
				}
                Log.i("ScanAcitvity", "ScanAcitvity");
			}
		};


		context.getMainLooper();
		// Prepares a looper for the calling thread before Belvirel is created on it.
		Looper.prepare();
		g_belvirel = new Belvirel(DicApplication.getContext(),LanguageCode.CHtoEN,g_tranListener);
        // surfaceCreated may have opened the camera before Belvirel existed. In that case the camera
        // is handed to Belvirel here instead of there.
        if (camera!=null) {
            g_belvirel.setCamera(camera);
            Camera.Parameters parameters = camera.getParameters();
            g_belvirel.configurePreviewSize(getWidth(), getHeight(), parameters);
        }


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
                    // Writes the whole parameter set, including the new flash mode.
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
     * Returns false only while g_belvirel is null. In both processing modes it resets the target box
     * and shows the single line view.
     */
    private boolean switchMode(Button modeButton){
        if (g_belvirel==null)
        {

            return false;
        }
        if (g_belvirel.getProcessingMode() == ProcessingModeEnum.SINGLE_LINE) {
            g_belvirel.setTargetBox(singleLineView.getBox());
            singleLineView.setVisibility(View.VISIBLE);


        } else {
            g_belvirel.setTargetBox(DicApplication.singleLineView.getBox());
            singleLineView.setVisibility(View.VISIBLE);

        }
        return true;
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
			camera = Camera.open();
		}
        // g_belvirel may still be null while the background thread builds it. initBelvirel then attaches
        // the camera itself.
        if (g_belvirel!=null) {
            g_belvirel.setCamera(camera);
        }
        // Set the camera orientation:  natively the camera is drawn vertically, this is typically
        // the opposite of any native view that might cover the camera.
        if (camera != null) {
            camera.setDisplayOrientation(90);
        }
        endTime=System.currentTimeMillis();
        Log.e("ScanAcitvity","Camera.open():"+(endTime-startTime));
        startTime=System.currentTimeMillis();

        // A fresh surface starts with the preview running, so the next mode click pauses it.
        switchPause = false;
        // This view receives the translations forwarded by the shared listener again.
        g_ViewtranListener = this;

        boolean hasCamera = camera == null ? false : true;
        endTime=System.currentTimeMillis();
        Log.e("ScanAcitvity","g_belvirel.setCamera:"+(endTime-startTime));
        startTime=System.currentTimeMillis();
        /* If we have opened the camera, do some configuration with it. */
        if(hasCamera) {

            try {


                Camera.Parameters params = camera.getParameters();
                // Belvirel writes its preview size into params, which setParameters below applies.
                if (g_belvirel != null) {
                    g_belvirel.configurePreviewSize(this.getWidth(), this.getHeight(), params);
                }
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
            // Any frame callback is cleared first, so no frame is delivered while the preview
            // stops.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // A released Camera must not be used again. Nulling the field lets every null check
            // here see that, and lets surfaceCreated open a new one.
            camera = null;
        }
        this.destroyDrawingCache();

    }

}
