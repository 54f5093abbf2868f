package com.belvirel.core.api;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.WindowManager;

import com.google.common.collect.Lists;
import com.belvirel.core.api.actions.ActionListener;
import com.belvirel.core.api.actions.MultilineUIAction;
import com.belvirel.core.api.actions.SinglelineRecognizedTextAction;
import com.belvirel.core.api.actions.SinglelineResultAction;
import com.belvirel.core.api.actions.SinglelineTranslatedTextAction;
import com.belvirel.core.api.actions.SinglelineUIAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * This is the primary class for directly accessing the Belvirel API.  After creating an instance of
 * this class, you may pass camera image data to the process() method to obtain a list of translated
 * text as a result.
 *
 */
public class Belvirel {
    /** The minimum height of the target in dp ("device-independent pixels") */
    public static final int TARGET_BOX_MIN_HEIGHT_DP = 75;

    private static final String LOG_TAG = Belvirel.class.getCanonicalName();
    private static final String KEY_HAS_LOGGED_ACTIVATION = "hasLoggedActivation";
    private static final String PREFS_NAME = "BelvirelSDKPrefs";
    private static final String PRODUCTION_PACKAGE = "com.waygoapp.belvirel";
    private static final String DEBUG_PACKAGE="com.waygoapp.belvirel.debug";

    private static final int MAX_FEATURE_MARKERS = 12;

    // Endpoint that records SDK activations.
    private static final String ACTIVATION_URL_FORMAT = "http://www.sdk-activation" +
            ".example/sdkActivation.php?platform=android&MAC=%s&company=%s";

    // Allowed difference between the aspect ratios of a preview size and the surface.
    private static final double MAX_ASPECT_RATIO_DELTA = 0.1;

    // Number of buffers to use for camera previews
    private static final int PREVIEW_BUFFER_COUNT = 8;

    private static final SparseIntArray ROTATION_DEGREES = new SparseIntArray();
    static {
        // Each value is (90 - display rotation in degrees) mod 360. For example, index 1 (a 90
        // degree display rotation) gives 0.
        ROTATION_DEGREES.append(0, 90); // portrait
        ROTATION_DEGREES.append(1, 0);
        ROTATION_DEGREES.append(2, 270);
        ROTATION_DEGREES.append(3, 180);
    }

    private String resourceFolderPath;
    private static final String TRANSLATION_DIR_NAME = "Translation/";

    private static final String LICENSE_FILE_NAME = "Belvirel.license";
    private static final String SIGNATURE_FILE_NAME = "sign.bin";
    private static final String PUBLIC_KEY_FILE_NAME = "public.pem";

    // Canvas dimensions of what is displayed in the camera preview view
    private int cameraCanvasWidth;
    private int cameraCanvasHeight;
    /**
     * Starts at 90, the value for display rotation 0.
     */
    private int cameraRotation = ROTATION_DEGREES.get(0);

    private Context context;
    private ProcessingModeEnum processingMode;
    private LanguageCode language;
    private float displayDensity;
    private float screenWidth;
    private float screenHeight;
    private Camera camera;
    private Camera.Size previewSize;
    private Rect targetBox;
    private Camera.PreviewCallback previewCallback;
    private Handler mainHandler;
    private boolean initialized = false;

    private TranslationListener translationListener;
    private ActionListener actionListener;
    private Logger logger;
    private ProcessImageTask processImageTask = null;
    private byte[] lastFrameData = null;
    private float scaleX, scaleY;

    private Runnable orangeBoxRunnable;
    private FeatureMarkerTask featureMarkerRunnable;

    private boolean continuousFocusSupported = false;
    private boolean autoFocusSupported = false;
    private boolean macroFocusSupported = false;
    private boolean focusing = false;

    private boolean verticalMode = false;

    /**
     * Indicates if verticalMode is active. In verticalMode, multiline processing mode is disabled regardless of
     * how big the target box is.
     * @return true if multiline processing mode is disabled.
     */
    public boolean isVerticalMode() {
        return verticalMode;
    }

    /**
     * Set verticalMode.  When verticalMode is on, multiline processing mode is always disabled.
     * Before turning verticalMode off, make sure that setTargetBox is called so that mode can be
     * chosen correctly.
     * @param verticalMode
     */
    public void setVerticalMode(boolean verticalMode) {
        // For mode selection this takes effect at the next setTargetBox. Native code receives it
        // at the next process() call.
        this.verticalMode = verticalMode;
    }

    /**
     * Retrieve the multiline UI action reported by the native engine.
     */
    public static MultilineUIAction getMultilineUIAction() {
        return MultilineUIAction.fromInt(getMultilineActionForUI());
    }

    /**
     * If in single-line mode, this indicates the UI action that should be done.
     */
    public static SinglelineUIAction getSinglelineUIAction() {
        return SinglelineUIAction.fromInt(getSinglelineActionForUI());
    }

    /**
     * If in single-line mode, this indicates how to display the translated text.
     */
    public static SinglelineTranslatedTextAction getSinglelineTranslatedTextAction() {
        return SinglelineTranslatedTextAction.fromInt(getSinglelineActionForLowerText());
    }

    /**
     * If in single-line mode, this indicates how to display the recognized text.
     */
    public static SinglelineRecognizedTextAction getSinglelineRecognizedTextAction() {
        return SinglelineRecognizedTextAction.fromInt(getSinglelineActionForUpperText());
    }

    /**
     * If in single-line mode, this indicates how to display the result to the user.
     */
    public static SinglelineResultAction getSinglelineResultAction() {
        return SinglelineResultAction.fromInt(getSinglelineActionForResult());
    }

    /**
     * Main constructor.  Copies the needed resources, loads the native libraries, checks the
     * license and initializes the native engine.
     *
     * @param context The context to which this API instance applies
     * @param language The language which the source text is in
     * @param translationListener The translation listener that will receive results
     * @param actionListener The action listener that will receive actions based on images passed
     *                       to the processImage* methods.
     * @param enableLogging Whether finer-level logging is enabled
     */
    public Belvirel(Context context, LanguageCode language, TranslationListener translationListener, ActionListener actionListener, boolean enableLogging) throws IOException {
        this.context = context;
        this.language = language;
        // setProcessingMode ignores a mode equal to the current one. This initial SINGLE_LINE is
        // therefore not sent to native code until the mode changes or resume() is called.
        processingMode = ProcessingModeEnum.SINGLE_LINE;

        resourceFolderPath = context.getFilesDir().getPath();

        this.translationListener = translationListener;
        this.actionListener = actionListener;

        this.logger = new Logger();
        logger.setEnabled(enableLogging);

        // Create the handler on the main thread.
        Handler mainLooperHandler = new Handler(Looper.getMainLooper());
        // mainHandler is assigned only when the main looper runs this post. Until then it is null,
        // so turnBoxOrange and showFeatureMarkers must not be reached earlier.
        mainLooperHandler.post(new Runnable() {
            @Override
            public void run() {
                mainHandler = new Handler();
            }
        });

        // This captures the constructor's actionListener parameter, not the field. A later
        // setActionListener call does not change who receives SHOW_ORANGE_BOX.
        orangeBoxRunnable = new Runnable() {

            @Override
            public void run() {
                if (actionListener != null) {
                    actionListener.multilineUIAction(MultilineUIAction.SHOW_ORANGE_BOX);
                }
            }

        };

        featureMarkerRunnable = new FeatureMarkerTask();

        // The Translation directory must exist before copyAssetFile writes into it.
        File directory = new File(resourceFolderPath+File.separator+TRANSLATION_DIR_NAME);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // License files are only needed by apps other than Belvirel's own.
        if (!context.getPackageName().equals(PRODUCTION_PACKAGE)&&!context.getPackageName().equals(DEBUG_PACKAGE)) {
            // copyAssetFile always writes into the Translation directory, so the license files
            // land there as well.
            copyAssetFile("", LICENSE_FILE_NAME);
            copyAssetFile("", SIGNATURE_FILE_NAME);
            copyAssetFile("", PUBLIC_KEY_FILE_NAME);
        }


        // Native libraries and resource files must be in place before completeSetup makes its
        // native calls.
        initNativeResources();

        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // displayDensity and the screen size must be read before completeSetup, because
        // setTargetBox and getSingleLineHeight depend on them.
        displayDensity = context.getResources().getDisplayMetrics().density;

        completeSetup();
    }

    /**
     * @see #Belvirel(android.content.Context, com.belvirel.core.api.LanguageCode,
     * com.belvirel.core.api.TranslationListener, com.belvirel.core.api.actions.ActionListener)
     */
    public Belvirel(Context context, LanguageCode language) throws IOException {
        this(context, language, null, null);
    }

    /**
     * @see #Belvirel(android.content.Context, com.belvirel.core.api.LanguageCode,
     * com.belvirel.core.api.TranslationListener, com.belvirel.core.api.actions.ActionListener)
     */
    public Belvirel(Context context, LanguageCode language, TranslationListener translationListener) throws IOException {
        this(context, language, translationListener, null);
    }

    /**
     * Constructor with logging disabled.
     * @see Belvirel#Belvirel(android.content.Context, com.belvirel.core.api.LanguageCode,
     * com.belvirel.core.api.TranslationListener, com.belvirel.core.api.actions.ActionListener, boolean)
     */
    public Belvirel(Context context, LanguageCode language, TranslationListener translationListener,
                 ActionListener actionListener) throws IOException {
        this(context, language, translationListener, actionListener, false);
    }

    /**
     * Turn finer-level logging on or off.
     * @param enable
     */
    public void enableLogging(boolean enable) {
        logger.setEnabled(enable);
    }

    /**
     * Check if logging is enabled.
     * @return
     */
    public boolean isLoggingEnabled() {
        return logger.isEnabled();
    }

    /**
     * Set the listener to receive actions generated from processing in images.
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Set or update the listener that will receive translation results.
     */
    public void setTranslationListener(TranslationListener listener) {
        this.translationListener = listener;
    }

    /**
     * The switches elsewhere expect 0, 90, 180 or 270. The value is also sent to native code.
     */
    public void setCameraRotation(int cameraRotation) {
        this.cameraRotation = cameraRotation;
        setUIDisplayRotation(cameraRotation);
    }

    /**
     * This method must be called with a non-null value before starting preview in the camera.
     * @param camera object for the device's main/rear camera.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setCamera(final Camera camera) {
        this.camera = camera;

        // This recomputes the rotation from the display and overrides any value given to
        // setCameraRotation.
        cameraRotation = getCameraRotation();
        setUIDisplayRotation(cameraRotation);
        camera.setDisplayOrientation(cameraRotation);

        Camera.Parameters params = camera.getParameters();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // FOCUS_MODE_CONTINUOUS_PICTURE exists only from API 14, so on older devices it stays
            // unsupported.
            continuousFocusSupported = params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        autoFocusSupported = params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO);
        macroFocusSupported = params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO);

        applyFocusMode();
    }

    /**
     * Get the current device's camera rotation angle in degrees.
     */
    public int getCameraRotation() {
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayRotation = display.getRotation();

        // Find the rotation in degrees based on phone rotation
        int atRotationDegrees = ROTATION_DEGREES.get(displayRotation);

        // Detect if we are rotating on the emulator
        return (Build.FINGERPRINT.startsWith("generic")) ? 0 : atRotationDegrees;
    }

    /**
     * Notify the sdk of target box rectangle information.<br><br>
     *
     * The minimum height and default height is 75dp, where
     * dp is "device-independent pixels."  The developer can
     * call getSingleLineHeight to get a suggested height.  It is also possible to use
     * convertDpToPixel to provide values.<br><br>
     *
     * If the box height is below the minimum, it will automatically be extended to the minimum.<br><br>
     *
     * This method will automatically call updateTargetBoxCoords for the caller.
     * @param rectPixels The target box coordinates and dimensions in pixels.
     */
    public void setTargetBox(Rect rectPixels) {
        float heightDp = convertPixelToDp(rectPixels.height());

        if (heightDp < TARGET_BOX_MIN_HEIGHT_DP) {
            float originalHeightDp = heightDp;
            float minHeightPixels = displayDensity * TARGET_BOX_MIN_HEIGHT_DP + 0.5f;
            int originalHeightPixels = rectPixels.height();
            // This value is the new bottom edge, not a height. At density 2.0, minHeightPixels is
            // 75 * 2 + 0.5 = 150.5, so a box with top 100 gets bottom 250.
            int newHeightPixels = (int)((float)rectPixels.top + minHeightPixels);
            rectPixels = new Rect(rectPixels.left, rectPixels.top, rectPixels.right, newHeightPixels);

            Log.w(LOG_TAG, "The target box height of " + originalHeightPixels + " pixels (" + originalHeightDp + "dp)" +
                    " is too small.  Defaulting the height to the minimum value of " + minHeightPixels + " (" + TARGET_BOX_MIN_HEIGHT_DP + "dp for this device)");
        }

        targetBox = rectPixels;

        // heightDp comes from the height passed in, before any extension. A box that was extended
        // to the minimum therefore still selects SINGLE_LINE. MULTI_LINE needs more than 76dp, and
        // only when verticalMode is off.
        if (heightDp > (TARGET_BOX_MIN_HEIGHT_DP+1) && !verticalMode) {
            setProcessingMode(ProcessingModeEnum.MULTI_LINE);
        } else {
            setProcessingMode(ProcessingModeEnum.SINGLE_LINE);
        }

        updateTargetBoxCoords(targetBox);
    }

    /**
     * Returns the target box that the SDK is using.
     */
    public Rect getTargetBox() {
        return targetBox;
    }

    /**
     * Convenience method to get a suggested height to use when calling:<br><br>
     * setTargetBox(targetBoxRect)
     * @return the height in pixels
     */
    public int getSingleLineHeight() {
        // At density 2.0 this returns ceil(75 * 2 + 0.5) = 151 pixels, which converts back to
        // 75.25dp. That is at the minimum and not above 76dp, so single-line mode is chosen.
        return (int)Math.ceil(convertDpToPixel(TARGET_BOX_MIN_HEIGHT_DP));
    }

    /**
     * Convenience method to convert pixels to density-independent pixels.
     */
    public float convertPixelToDp(int pixels) {
        // Inverse of convertDpToPixel. At density 2.0, 151 pixels gives (151 - 0.5) / 2 = 75.25dp.
        return (((float)pixels - 0.5f) / displayDensity);
    }

    /**
     * Convenience method to convert density-independent pixels to pixels.
     */
    public float convertDpToPixel(int dp) {
        return (dp * displayDensity + 0.5f);
    }

    /**
     * @return the language for which all processing requests are currently.
     */
    public LanguageCode getLanguage() {
        return language;
    }

    /**
     * Set the current language for translation.
     * The language must match that which the license of this SDK supports.
     * @param language
     * @return failure if the desired source language is invalid or is incompatible with this build
     * of the SDK.
     */
    public boolean setLanguage(LanguageCode language) {
        if (language == null) {
            return false;
        }

        // Debuggable third-party apps are checked against the languages of the license.
        if(isDebuggable()&&!context.getPackageName().equals(PRODUCTION_PACKAGE)&&!context.getPackageName().equals(DEBUG_PACKAGE)) {
            // Debuggable builds of other apps accept only languages, matched by toString(), listed
            // by getValidLanguages(). A null list rejects every language, and a rejected language
            // leaves the current one unchanged.
            String[] validLanguages = getValidLanguages();
            if (validLanguages != null) {
                for (String lang : validLanguages) {
                    if (lang.equals(language.toString())) {
                        abcdef(language.toString());
                        this.language = language;
                        return true;
                    }
                }
            }
            return false;
        }
        else{
            // In all other cases any non-null language is accepted.
            abcdef(language.toString());
            this.language = language;
            return true;
        }
    }

    /**
     * See the ProcessingModeEnum class for a description of the two processing modes
     * supported by the SDK.
     * @return
     */
    public ProcessingModeEnum getProcessingMode() {
        return processingMode;
    }

    /**
     * Releases the native resources.
     */
    public void shutdown() {
        release();
    }

    /**
     * Determine if API initialization is complete.
     * @return true if initialization has completed successfully.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Process a still camera image.
     * @param data The image data array.
     * @param width The width of the image in pixels
     * @param height The height of the image in pixels
     * @return a list of detected, recognized and translated text.
     */
    public List<BelvirelTranslation> processStillImage(byte[] data, int width, int height) {
        List<BelvirelTranslation> translations = new ArrayList<BelvirelTranslation>();

        try {
            float translationTime = processImage(data, width, height);

            return buildTranslations(0, 0, 1f, 1f);
        } catch (UnsatisfiedLinkError ex) {
            // Until the native library is usable, an empty list is returned.
            logger.log(LOG_TAG,"native processImage not ready yet");
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.w(LOG_TAG, "Unexpected result from translation engine");
        }

        return translations;
    }

    /**
     * Process a camera preview frame.<br><br>
     *
     * This method is synchronous and runs on the same thread this method is called from.<br><br>
     *
     * Each result holds:<br>
     * <b>OCR</b>: The recognized text.<br>
     * <b>Translation</b>: The translation of the recognized text.<br>
     * <b>Romanization</b>: The pronunciation of the source text in roman letters.
     *
     * @return a list of detected, recognized and translated text, or an empty list while the
     * camera is focusing.
     */
    public List<BelvirelTranslation> process(byte[] data, int width, int height) {
        List<BelvirelTranslation> translations = new ArrayList<BelvirelTranslation>();

        // Frames are skipped while doFocus is waiting on the autofocus callback.
        if (focusing) {
            return translations;
        }

        // Vertical mode and rotation are pushed to native code on every frame, so setter changes
        // take effect here.
        setVerticalModeSL(verticalMode);
        setUIDisplayRotation(cameraRotation);

        try {
            long startTime = System.nanoTime();

            processPreviewFrame(data, width, height);

            // Provide some basic timing info in the logs.
            long timeMs = (System.nanoTime() - startTime) / (1000 * 1000);
            // Only a new maximum is logged. maxProcessTimeMs is never reset.
            if (timeMs > maxProcessTimeMs) {
                maxProcessTimeMs = timeMs;
                logger.log(LOG_TAG,"max time = " + maxProcessTimeMs + "ms");
            }

            // Text locations are offset by the target box and scaled to the canvas.
            return buildTranslations(targetBox.left, targetBox.top, scaleX, scaleY);
        } catch (UnsatisfiedLinkError ex) {
            logger.log(LOG_TAG,"native processPreviewFrame not ready yet");
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.w(LOG_TAG, "Unexpected result from translation engine");
        }

        return translations;
    }

    private List<BelvirelTranslation> buildTranslations(int targetLeft, int targetTop,
                                                     float scaleFactorX, float scaleFactorY) {
        List<BelvirelTranslation> translations = new ArrayList<BelvirelTranslation>();

        String[] recognizedText = Belvirel.getOCRResult();
        String[] translatedText = Belvirel.getTranslationResult();
        String[] romanizedText = Belvirel.getRomanizationResult();
        int[][] translationScores = Belvirel.getTranslationScores();
        int[][] textLocations = Belvirel.getTextLocations();
        int[][] textBackgroundColors = Belvirel.getTextColors();
        int[][] characterLocations = Belvirel.getCharLocations();

        // The native results describe the last processed image. If any of the four text arrays is
        // missing, an empty list is returned.
        boolean ready = (recognizedText != null) && (translatedText != null) &&
                (romanizedText != null) && (translationScores != null);

        if (!ready) {
            return translations;
        }

        // In STORE_ONLY single-line state, feature markers are still shown but no translations are
        // returned.
        if (this.getProcessingMode() == ProcessingModeEnum.SINGLE_LINE &&
                Belvirel.getSinglelineResultAction() == SinglelineResultAction.STORE_ONLY) {
            // Results are only stored in this state, so none are returned.
            showFeatureMarkers(characterLocations);

            return translations;
        }

        showFeatureMarkers(characterLocations);

        // Every other array is indexed by translatedText's index. A shorter array throws
        // ArrayIndexOutOfBoundsException, which the callers turn into an empty list.
        for (int i = 0; i < translatedText.length; i++) {
            BelvirelTranslation t = new BelvirelTranslation();
            translations.add(t);

            t.setRecognizedText(recognizedText[i]);
            t.setTranslation(translatedText[i]);
            t.setRomanization(romanizedText[i]);
            t.setTranslationScore(translationScores[i][0]);
            // Any nonzero second score marks the translation as good.
            t.setGoodTranslation((translationScores[i][1] == 0) ? false : true);

            // Six values are expected: text RGB followed by background RGB.
            if (textBackgroundColors != null && textBackgroundColors.length > 0 &&
                    textBackgroundColors[i] != null && textBackgroundColors[i].length == 6) {
                int textColor = Color.rgb(textBackgroundColors[i][0],textBackgroundColors[i][1],textBackgroundColors[i][2]);
                int textBackgroundColor = Color.rgb(textBackgroundColors[i][3],textBackgroundColors[i][4],textBackgroundColors[i][5]);
                t.setTextColor(textColor);
                t.setTextBackgroundColor(textBackgroundColor);
            }

            // At least 10 values are required. Entries 5 to 8 are x, y, width and height relative
            // to the target box. Example: x 10, width 40, scale 2 and box left 30 give left 50 and
            // right 130.
            if (textLocations != null && textLocations.length > 0 &&
                    textLocations[i] != null && textLocations[i].length > 9) {
                float x = (float) textLocations[i][5] * scaleFactorX;
                float y = (float) textLocations[i][6] * scaleFactorY;
                float x2 = (float) (textLocations[i][5] + textLocations[i][7]) * scaleFactorX;
                float y2 = (float) (textLocations[i][6] + textLocations[i][8]) * scaleFactorY;

                Rect textRect = new Rect((int)(targetLeft + x), (int)(targetTop + y), (int)(targetLeft + x2), (int)(targetTop + y2));
                t.setTextLocation(textRect);
            }
        }

        return translations;
    }

    /**
     * Signals to the api that it is a good time to pause
     * processing.  This method will wait for any current processing to complete before returning.
     */
    public void pause() {
        // This blocks the caller until the running task finishes. cancel(false) does not interrupt
        // it.
        if (processImageTask != null) {
            waitForProcessing();
            processImageTask.cancel(false);
        }
    }

    /**
     * Resume processing, that was previously paused by calling pause.
     */
    public void resume() {
        resumeProcessing();
    }

    /**
     * Retrieve the bitmap of the camera preview frame that was last handed to processing.  This
     * requires that at least one preview frame has been received.<br><br>
     *
     * The bitmap will be rotated by the camera rotation and scaled to the camera view.
     * @return a Bitmap of the last camera preview frame.
     */
    public Bitmap getLastCameraFrameBitmap() {
        // Requires that a preview size has been applied and that at least one frame has reached
        // processing. Otherwise previewSize or lastFrameData is null.
        YuvImage image = new YuvImage(lastFrameData, ImageFormat.NV21, previewSize.width,
                previewSize.height, null);
        Rect imageBounds = new Rect(0, 0, previewSize.width, previewSize.height);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compressToJpeg(imageBounds, 90, stream);
        byte[] imageBytes = stream.toByteArray();

        Bitmap previewBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

        Matrix matrix = new Matrix();
        // The frame is rotated first, then scaled by the canvas scale factors.
        matrix.postRotate(cameraRotation);
        matrix.postScale(scaleX, scaleY);

        Bitmap croppedPreviewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(),
                previewBitmap.getHeight(), matrix, true);

        return croppedPreviewBitmap;
    }

    private void applyPreviewSize(final Camera.Size size, Camera.Parameters params) {
        previewSize = size;

        params.setPreviewSize(size.width, size.height);
        camera.setParameters(params);

        // Define the logic that should happen when a frame is ready to be processed.
        previewCallback = new Camera.PreviewCallback() {

            @Override
            public void onPreviewFrame(byte[] imageData, Camera cam) {
                if (imageData == null) {
                    return;
                }

                if (language == null) {
                    return;
                }

                if (cam == null) {
                    Log.w(LOG_TAG, "Camera is null");
                    return;
                }

                // If there has been a previous processing async task for this class that hasn't
                // finished yet, return the buffer to the pool so that it can be used again later.
                if (processImageTask != null &&
                        processImageTask.getStatus() != AsyncTask.Status.FINISHED) {
                    cam.addCallbackBuffer(imageData);
                    return;
                }

                // The frame buffer goes to the task rather than back to the camera. lastFrameData
                // keeps it available to getLastCameraFrameBitmap.
                lastFrameData = imageData;
                // The listener fields are read at every frame, so setter changes apply from the
                // next frame. The width and height come from the size applied here, not from the
                // previewSize field.
                processImageTask = (ProcessImageTask)new ProcessImageTask(
                        cam, Belvirel.this, size.width, size.height, translationListener, actionListener).execute(imageData);
            }
        };

        // This must follow setParameters so that the buffers are sized for the new preview size.
        setupPreviewBuffers();
    }

    /**
     * Convenience method to set the size of the camera view and the camera preview.  Scale factors
     * are also updated, based on the ratio between the preview size and the camera canvas size.
     * This will update the targetBox.
     *
     * @param cameraCanvasWidth The width of available space in the camera canvas (such as camera
     *                          view in the UI) in pixels
     * @param cameraCanvasHeight The height of the available space in the camera canvas in pixels
     * @param previewWidth The width of the visual layout for the preview frames in pixels
     * @param previewHeight The height of the visual layout for the preview frames in pixels
     */
    public void setScreenAndPreviewSize(int cameraCanvasWidth, int cameraCanvasHeight, int previewWidth, int previewHeight) {
        // Scale from the perspective of the camera preview frames to the current rotation of the UI
        switch (cameraRotation) {
            // Rotations 0 and 180 keep the canvas as given.
            case 0:
                this.cameraCanvasWidth = cameraCanvasWidth;
                this.cameraCanvasHeight = cameraCanvasHeight;
                scaleX = (float)(this.cameraCanvasWidth)/previewWidth;
                scaleY = (float)(this.cameraCanvasHeight)/previewHeight;

                break;

            case 180:
                this.cameraCanvasWidth = cameraCanvasWidth;
                this.cameraCanvasHeight = cameraCanvasHeight;
                scaleX = (float)(this.cameraCanvasWidth)/previewWidth;
                scaleY = (float)(this.cameraCanvasHeight)/previewHeight;
                break;

            // Rotations 90 and 270 swap the canvas sides, and each scale pairs with the opposite
            // preview side. Example: a 1080 x 1920 canvas with a 1280 x 720 preview gives canvas
            // 1920 x 1080, scaleY 1920 / 1280 = 1.5, and scaleX 1080 / 720 = 1.5.
            default:
                this.cameraCanvasWidth = cameraCanvasHeight;
                this.cameraCanvasHeight = cameraCanvasWidth;
                scaleY = (float)(this.cameraCanvasWidth)/previewWidth;
                scaleX = (float)(this.cameraCanvasHeight)/previewHeight;
        }

        // Target box coordinates cannot be set until the canvas dimensions are set.
        if (targetBox != null) {
            updateTargetBoxCoords(targetBox);
        }
    }

    /**
     * Convenience method for determining and applying the optimal preview size.
     * @param surfaceWidth The width of the surface in pixels
     * @param surfaceHeight The height of the surface in pixels
     * @param params Camera parameters
     */
    public void configurePreviewSize(int surfaceWidth, int surfaceHeight, Camera.Parameters params) {
        // setCamera must have been called first, because the supported sizes come from the camera
        // itself.
        Camera.Size optimalSize = getOptimalPreviewSize(surfaceWidth, surfaceHeight, camera.getParameters().getSupportedPreviewSizes());

        setScreenAndPreviewSize(surfaceWidth, surfaceHeight, optimalSize.width, optimalSize.height);


        logger.log(LOG_TAG,"cameraRotation: " + cameraRotation);
        logger.log(LOG_TAG,"surface size: " + surfaceWidth + ", " + surfaceHeight);
        logger.log(LOG_TAG,"cameraCanvas: " + cameraCanvasWidth + ", " + cameraCanvasHeight);
        logger.log(LOG_TAG,"setting preview size to " + optimalSize.width + ", " + optimalSize.height);
        logger.log(LOG_TAG,"display ratio " + scaleX + ", " + scaleY);

        // With null params, only the scale factors and target box are updated. The preview size,
        // callback and buffers are left unchanged.
        if (params != null) {
            applyPreviewSize(optimalSize, params);
        }
    }

    /**
     * Sends the SHOW_ORANGE_BOX multiline UI action to the ActionListener given to the
     * constructor, on the main thread.
     */
    public void turnBoxOrange() {
        // This posts onto mainHandler, which exists only after the main looper has run the
        // constructor's post.
        mainHandler.post(orangeBoxRunnable);
    }

    /**
     * Sends a sample of the character locations, converted to screen coordinates, to the
     * ActionListener on the main thread.  This is called by the SDK itself.
     *
     * @param characterLocationsRelativeToTargetBox The locations of the recognized characters,
     *        relative to the target box, as [number of characters][x/y].
     */
    public void showFeatureMarkers(int[][] characterLocationsRelativeToTargetBox) {
        // An empty array posts nothing. The array itself must not be null.
        if (characterLocationsRelativeToTargetBox.length > 0) {
            featureMarkerRunnable.setLocations(characterLocationsRelativeToTargetBox);
            mainHandler.post(featureMarkerRunnable);
        }
    }

    long maxProcessTimeMs = 0;

    /**
     * Writes the frame as a JPEG to waygotest/test_jpg.jpg on external storage, replacing the
     * previous file. This requires previewSize to be set.
     */
    private void saveDebugFrame(byte[] data) {
        YuvImage image = new YuvImage(data, ImageFormat.NV21, previewSize.width,
                previewSize.height, null);
        Rect imageBounds = new Rect(0, 0, previewSize.width, previewSize.height);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compressToJpeg(imageBounds, 90, stream);

        try {
            File location = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/waygotest");
            location.mkdirs();
            File file = new File(location, "test_jpg.jpg");
            logger.log(LOG_TAG,"Saving file " + file.getAbsolutePath());

            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write(stream.toByteArray());
            outStream.flush();
            outStream.close();
        } catch (IOException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * The preview size is often not the same as the size of the surface.  Picks the preview size
     * of a matching aspect ratio whose height is closest to the surface (at most 700 pixels), or
     * else the size whose height is closest regardless of aspect ratio.
     *
     * @param w width in pixels
     * @param h height in pixels
     * @param sizes The available preview sizes
     */
    public Camera.Size getOptimalPreviewSize(int w, int h, List<Camera.Size> sizes)
    {
        double targetRatio;
        int targetHeight;

        // Rotations 90 and 270 flip the ratio. A 1080 x 1920 surface gives target ratio 1920 /
        // 1080 = 1.78 and target height 1080.
        if (cameraRotation == 0 || cameraRotation == 180) {
            targetRatio = (double) w / h;
            targetHeight = h;
        } else {
            // Width and Height are flipped
            targetRatio = (double) h / w;
            targetHeight = w;
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        for (Camera.Size size : sizes) {
            logger.log(LOG_TAG,"potential size = " + size.width + ", " + size.height);
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > MAX_ASPECT_RATIO_DELTA)
                continue;

            // Heights above 700 are skipped in this pass. Because the comparison is strict, the
            // first of two equally close sizes is kept. Example: for target height 1080, a 1280 x
            // 720 size is skipped and 960 x 540 can be chosen.
            if (Math.abs(size.height - targetHeight) < minDiff && size.height <= 700) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, which is a relaxed version of the algorithm above
        // This algorithm allows use to not account for aspect ratio
        if (optimalSize == null) {
            // This pass ignores both the aspect ratio and the 700-pixel cap.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        // sizes must be non-empty, because optimalSize is dereferenced here.
        logger.log(LOG_TAG,"optimal size = " + optimalSize.width + ", " + optimalSize.height);
        return optimalSize;
    }

    private void logActivation() {
        // This runs on its own thread because Android does not allow network calls on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String macAddress = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                        .getConnectionInfo().getMacAddress();
                // If either value is missing, the method returns without setting the flag, so a
                // later construction tries again.
                if (macAddress == null || macAddress.isEmpty()) {
                    logger.log(LOG_TAG, "Unable to log activation.  Couldn't get mac address.");
                    return;
                }

                String companyName = getCompanyNameFromLicense(resourceFolderPath);
                if (companyName == null || companyName.isEmpty()) {
                    logger.log(LOG_TAG, "Unable to log activation.  Couldn't get company name from license.");
                    return;
                }

                String activationUrl = String.format(ACTIVATION_URL_FORMAT, macAddress,
                        URLEncoder.encode(companyName));
                logger.log(LOG_TAG, "Logging activation.  Company: " + companyName + ", mac: " + macAddress);
                logger.log(LOG_TAG, "Activation URL " + activationUrl);

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(activationUrl);
                try {
                    HttpResponse response = client.execute(post);
                    int statusCode = response.getStatusLine().getStatusCode();
                    String responseBody = EntityUtils.toString(response.getEntity());
                    if (statusCode == 200) {
                        context.getSharedPreferences(PREFS_NAME, 0).edit()
                                .putBoolean(KEY_HAS_LOGGED_ACTIVATION, true).apply();
                        logger.log(LOG_TAG, "Successfully logged activation. " + responseBody);
                    } else {
                        logger.log(LOG_TAG, "Unable to log activation " + responseBody);
                    }
                } catch (IOException e) {
                    Log.w(LOG_TAG, "Unable to log SDK activation", e);
                }
            }
        }).start();
    }

    private void initNativeResources() throws IOException {
        // All native libraries must be loaded before any native method of this class is called.
        SQLiteDatabase.loadLibs(context);
        System.loadLibrary("crypto_1_0_0");
        System.loadLibrary("ssl_1_0_0");
        System.loadLibrary("opencv_java3");
        System.loadLibrary("stlport_shared");
        System.loadLibrary("sqlcipher_android");
        System.loadLibrary("database_sqlcipher");
        System.loadLibrary("waygocore");

        String translationDir = resourceFolderPath + File.separator + TRANSLATION_DIR_NAME;

        // Copy the database and training files that are not there yet.
        for (String dbFile : ResourceLoader.DB_ARRAY) {
            // Files that already exist are never overwritten, so newer assets do not replace
            // earlier copies.
            if (!new File(translationDir + dbFile).exists()) {
                copyAssetFile(TRANSLATION_DIR_NAME, dbFile);
            }
        }
        for (String trainingFile : ResourceLoader.TRAINING_ARRAY) {
            if (!new File(translationDir + trainingFile).exists()) {
                copyAssetFile(TRANSLATION_DIR_NAME, trainingFile);
            }
        }
    }

    private boolean isDebuggable() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private void completeSetup() {
        String licenseType = getLicenseType(resourceFolderPath);

        // License checks only apply to apps other than Belvirel's own.
        if (!context.getPackageName().equals(PRODUCTION_PACKAGE)&&!context.getPackageName().equals(DEBUG_PACKAGE)) {
            // Debuggable builds of other apps must pass native license validation, or construction
            // throws.
            if (isDebuggable()) {
                int validationResult = validateLicense(resourceFolderPath);

                LicenseValidationResultEnum result = LicenseValidationResultEnum.fromInt(validationResult);
                String msg = LicenseValidationResultEnum.getMessageFromInt(validationResult);

                if (result != LicenseValidationResultEnum.SUCCESS) {
                    Log.e(LOG_TAG, "Belvirel License Verification Failed!");
                    throw (new InvalidParameterException(msg));
                } else {
                    Log.i(LOG_TAG, msg);
                }
            } else {
                // Release builds of other apps reject a license whose type is "Trial".
                if (licenseType.equals("Trial")) {
                    // Trial licenses are not authorized to be run in release mode.
                    throw new RuntimeException("Belvirel cannot run in release mode with a trial license.");
                }

                // Release mode logs the activation once.
                if (!context.getSharedPreferences(PREFS_NAME, 0).getBoolean(
                        KEY_HAS_LOGGED_ACTIVATION, false)) {
                    // The flag is stored only after an HTTP 200 response, so any failure is
                    // retried on the next construction.
                    logActivation();
                }
            }
        }

        logger.log(LOG_TAG,"Setting up API.  width, height: " + screenWidth + ", " + screenHeight);
        logger.log(LOG_TAG,"Resource folder path: " + resourceFolderPath);
        // init must run before setLanguage, which calls into the native engine.
        init(resourceFolderPath + File.separator + TRANSLATION_DIR_NAME);
        // The constructor fails if the chosen language is rejected by setLanguage.
        if ( !setLanguage(language) ) {
            throw new InvalidParameterException(
                    "Your license is not valid for " + language);
        }

        // Set the initial target box to the full screen width
        setTargetBox(new Rect(0, 0, (int)screenWidth, getSingleLineHeight()));

        // cameraCanvasWidth is still 0 here, so both this call and the one inside setTargetBox
        // return early. The box reaches native code once setScreenAndPreviewSize runs.
        updateTargetBoxCoords(targetBox);

        setUIDisplayRotation(cameraRotation);

        initLanguage();
        initialized = true;

        logger.log(LOG_TAG,"Belvirel API setup complete");
    }

    private void copyAssetFile(String path, String fileName) throws IOException {
        AssetManager assetManager = context.getAssets();
        // The path argument selects only the asset location. The output always goes into the
        // Translation directory and replaces any file of the same name.
        String destinationPath = resourceFolderPath + File.separator + TRANSLATION_DIR_NAME;

        InputStream in;
        OutputStream out;
        try {
            in = assetManager.open(path + fileName);

            File outFile = new File(destinationPath, fileName);
            out = new FileOutputStream(outFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Failed to load file: " + fileName, e);
            // The exception is rethrown, so a missing asset aborts construction.
            throw e;
        }
    }

    private void setupPreviewBuffers() {
        Camera.Parameters params = camera.getParameters();
        Camera.Size previewSize = params.getPreviewSize();
        int imageFormat = params.getPreviewFormat();
        // NV21 uses 12 bits per pixel, so a 640 x 480 preview needs 640 * 480 * 1.5 = 460800 bytes
        // per buffer.
        int bufferSize = (int) (previewSize.height * previewSize.width *
                (ImageFormat.getBitsPerPixel(imageFormat) / 8.0));

        logger.log(LOG_TAG,"Buffer preview width, height: " +
                previewSize.width + ", " + previewSize.height);

        for (int i = 0; i < PREVIEW_BUFFER_COUNT; i++) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);
            camera.addCallbackBuffer(new byte[buffer.capacity()]);
        }

        // The buffers are queued before the callback is installed, so the first frames have
        // somewhere to go.
        camera.setPreviewCallbackWithBuffer(previewCallback);
    }

    private void waitForProcessing() {
        if (processImageTask == null) {
            return;
        }

        // A cancelled task would make get() throw, so it is not waited on.
        if (processImageTask.isCancelled()) {
            return;
        }

        try {
            // This blocks the calling thread until the task completes.
            processImageTask.get();
        } catch (InterruptedException e) {
            logger.log(LOG_TAG,"Error waiting for translation processing to complete.");
        } catch (ExecutionException e) {
            logger.log(LOG_TAG,"Error waiting for translation processing to complete.");
        } catch (CancellationException e) {
            // Task was cancelled while waiting to process.  Ignore.
            logger.log(LOG_TAG,"Error waiting for translation processing to complete.");
        }
    }

    private void resumeProcessing() {
        // No processing mode chosen yet
        if (processingMode == null) {
            return;
        }

        if (processImageTask != null) {
            waitForProcessing();
            processImageTask.cancel(false);
        }

        // Unlike setProcessingMode, this always sends the mode to native code.
        setNativeProcessingMode(processingMode.getValue());
    }

    private void setProcessingMode(ProcessingModeEnum processingMode) {
        if (this.processingMode == processingMode) {
            return;
        }

        // The running frame is allowed to finish before the native mode changes.
        if (processImageTask != null) {
            waitForProcessing();
            processImageTask.cancel(false);
        }

        logger.log(LOG_TAG,"Switching mode to " + processingMode);
        setNativeProcessingMode(processingMode.getValue());
        // The field is updated only after native code has accepted the new mode.
        this.processingMode = processingMode;
    }

    /**
     * Will trigger the camera to auto-focus at a selected point on the screen.
     * This will set the camera to macro mode if it is supported.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void doFocus(float x, float y) {
        // Touch focus requires a camera that supports auto mode.
        if (camera == null || !autoFocusSupported) return;

        // The focus square spans 100 canvas pixels on each side of the touch point. For example, a
        // touch at (500, 500) covers 400..600 before mapping to camera coordinates.
        try {
            // Must cancel auto-focus so that focus areas are reset.
            camera.cancelAutoFocus();

            // Focus area around the touched point, in camera coordinates.
            Rect targetFocusRect = toCameraCoordinates(new Rect(
                    (int) (x - 100),
                    (int) (y - 100),
                    (int) (x + 100),
                    (int) (y + 100)));

            Camera.Parameters params = camera.getParameters();

            // Prefer macro focus.
            if (macroFocusSupported) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            } else if (autoFocusSupported) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (params.getMaxNumFocusAreas() > 0) {
                    // 1000 is the highest weight Camera.Area accepts.
                    params.setFocusAreas(Lists.newArrayList(new Camera.Area(targetFocusRect, 1000)));
                }

                if (params.getMaxNumMeteringAreas() > 0) {
                    params.setMeteringAreas(Lists.newArrayList(new Camera.Area(targetFocusRect, 1000)));
                }
            }

            camera.setParameters(params);

            // Tell logic loop to skip processing while focus is in progress.
            focusing = true;

            // focusing is cleared whether or not focus succeeded, after the steady focus mode has
            // been restored.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    applyFocusMode();
                    focusing = false;
                }
            });
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error focusing.", e);
            // focusing is cleared here too, so a failed attempt does not stop processing.
            focusing = false;
        }
    }

    /**
     * Focus-mode priority is continuous-picture, then macro, then auto. Errors are logged and
     * otherwise ignored.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void applyFocusMode() {
        if (camera == null) return;

        try {
            Camera.Parameters params = camera.getParameters();
            // If the current mode cannot be read, the parameters are left unchanged.
            if (params.getFocusMode() == null) {
                logger.log(LOG_TAG, "Unabled to get camera parameters");
                return;
            }

            if (continuousFocusSupported) {
                // Continuous-picture will adjust focus automatically as needed
                if (!params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
            } else if (macroFocusSupported) {
                if (!params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                }
            } else if (autoFocusSupported) {
                // Default to auto mode
                if (!params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }

            camera.setParameters(params);
        } catch (Exception e) {
            logger.log(LOG_TAG, "Exception setting focus mode");
        }
    }

    private void updateTargetBoxCoords(Rect newTargetBox) {
        if (newTargetBox == null) {
            logger.log(LOG_TAG, "Setting target box location but rect is null");
            return;
        }

        // While the canvas size is unknown, the box is not sent and is not retried here.
        // setScreenAndPreviewSize sends it again once the canvas size is set.
        if (cameraCanvasWidth == 0 || cameraCanvasHeight == 0) {
            logger.log(LOG_TAG, "Setting target box canvas width or height is 0");
            return;
        }

        Rect cameraCoordBox = toCameraCoordinates(newTargetBox);

        try {
            // The native call receives top, left, bottom, right, in that order.
            setTargetBoxCoords(cameraCoordBox.top, cameraCoordBox.left,
                    cameraCoordBox.bottom, cameraCoordBox.right);
        } catch (UnsatisfiedLinkError ex) {
            logger.log(LOG_TAG,"native setTargetBoxCoords not ready yet");
        }
    }

    // Maps a rectangle on the camera canvas to the camera's -1000..1000 coordinate space.
    private Rect toCameraCoordinates(Rect r) {
        // This maps into the camera's -1000..1000 space, and the int casts truncate toward zero.
        // For rotation 90, cameraCanvasWidth and cameraCanvasHeight were already swapped by
        // setScreenAndPreviewSize.
        int left;
        int right;
        int top;
        int bottom;

        switch (cameraRotation) {
            // Example with canvas width 1000: r.left 250 gives 2000 * 0.25 - 1000 = -500.
            case 0:
                left = (int)(2000f * (float)r.left / (float)cameraCanvasWidth - 1000f);
                right = (int)(2000f * (float)r.right / (float)cameraCanvasWidth - 1000f);
                bottom = (int)(2000f * (float)r.bottom / (float)cameraCanvasHeight - 1000f);
                top = (int)(2000f * (float)r.top / (float)cameraCanvasHeight - 1000f);
                break;

            // Example with the swapped canvas 1920 x 1080 and rect (0, 0, 1080, 150): left -1000,
            // right 2000 * 150 / 1920 - 1000 = -843, top -1000, bottom 1000.
            case 90:
                left = (int)(2000f * (float)r.top / (float)cameraCanvasWidth - 1000f);
                right = (int)(2000f * (float)r.bottom / (float)cameraCanvasWidth - 1000f);
                bottom = (int)(2000f * (float)(cameraCanvasHeight - r.left) / (float)cameraCanvasHeight - 1000f);
                top = (int)(2000f * (float)(cameraCanvasHeight - r.right) / (float)cameraCanvasHeight - 1000f);
                break;

            case 180:
                // Swap left/right and top/bottom
                left = (int)(2000f * (float)(cameraCanvasWidth - r.right) / (float)cameraCanvasWidth - 1000f);
                right = (int)(2000f * (float)(cameraCanvasWidth - r.left) / (float)cameraCanvasWidth - 1000f);
                bottom = (int)(2000f * (float)(cameraCanvasHeight - r.top) / (float)cameraCanvasHeight - 1000f);
                top = (int)(2000f * (float)(cameraCanvasHeight - r.bottom) / (float)cameraCanvasHeight - 1000f);
                break;

            default:
                left = (int)(2000f * (float)r.left / (float)cameraCanvasWidth - 1000f);
                right = (int)(2000f * (float)r.right / (float)cameraCanvasWidth - 1000f);
                bottom = (int)(2000f * (float)r.bottom / (float)cameraCanvasHeight - 1000f);
                top = (int)(2000f * (float)r.top / (float)cameraCanvasHeight - 1000f);
        }

        logger.log(LOG_TAG, String.format("calculate target box: cameraRotation = %d, camera width = %d, camera height = %d", cameraRotation, cameraCanvasWidth, cameraCanvasHeight));
        logger.log(LOG_TAG, String.format("calculate target box before: left = %d, right = %d, top= %d, bottom = %d", r.left, r.right, r.top, r.bottom));
        logger.log(LOG_TAG, String.format("calculate target box after: left = %d, right = %d, top= %d, bottom = %d",left, right, top, bottom));

        return new Rect(left, top, right, bottom);
    }

    //                                   //
    // JNI METHOD DECLARATIONS BEGIN HERE//
    //                                   //

    public static native void setUIDisplayRotation(int rotation);

    // Posted to the main thread; reports sampled character positions to the ActionListener.
    class FeatureMarkerTask implements Runnable {
        // Two dimensions for [num chars][x/y]
        private int[][] locations;

        /**
         * One shared instance is posted for every frame. A setLocations call made before the
         * previous post runs replaces the locations that post will report.
         */
        public void setLocations(int[][] locations) {
            this.locations = locations;
        }

        @Override
        public void run() {
            if (actionListener == null) {
                return;
            }

            List<Point> featureMarkerCoords = new ArrayList<Point>();

            // The division is done in floating point before Math.ceil. 30 locations give div 3, so
            // markers come from indices 0, 3, ..., 27 (10 points). Fewer than 12 locations give
            // div 1, so that every point is used.
            int div = (int)Math.ceil((double)locations.length / MAX_FEATURE_MARKERS);
            if (div == 0) div = 1;

            for (int i = 0; i < locations.length; i += div) {
                // Locations are relative to the target box in preview-frame pixels. They are
                // scaled to the canvas and then offset by the box's top-left corner.
                featureMarkerCoords.add(new Point((int)(locations[i][0] * scaleX + targetBox.left),
                        (int)(locations[i][1] * scaleY + targetBox.top)));
            }

            actionListener.charactersDetected(featureMarkerCoords);
        }
    }

    public static native boolean getShouldRefocus();
    public static native int getMultilineActionForUI();
    public static native int getSinglelineActionForUI();
    public static native int getSinglelineActionForUpperText();
    public static native int getSinglelineActionForLowerText();
    public static native int getSinglelineActionForResult();
    public static native String getLicenseType(String resourceFolder);
    public static native String getCompanyNameFromLicense(String resourceFolder);
    public static native int[][] getCharLocations();
    public static native boolean isTranslationGood();
    public static native String[] getOCRResult();
    public static native String[] getTranslationResult();
    public static native String[] getValidLanguages();
    public static native int[] getCroppedImgSize();
    public static native String[] getRomanizationResult();
    public static native int[][] getTranslationScores();
    public static native int[][] getTextLocations();
    public static native int[][] getTextColors();
    public static native void setVerticalModeSL(boolean verticalMode);
    public native void init(String folderName);
    public static native void abcdef(String strIOCC);
    public static native void initLanguage();
    public static native void setNativeProcessingMode(int mode);
    public static native int validateLicense(String resourceFolder);
    public static native void setTargetBoxCoords(int xTopLeft, int yTopLeft, int xBottomRight, int yBottomRight);
    public static native float processImage(byte[] data, int width, int height);
    public static native void processPreviewFrame(byte[] data, int width, int height);
    public static native void release();
}
