package com.belvirel.core.api;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;

import com.belvirel.core.api.actions.ActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The worker operation for the BelvirelAPI, which offloads the processing of
 * preview frames from the UI thread (in cameras).
 * 
 */
public class ProcessImageTask extends AsyncTask<byte[], Void, List<BelvirelTranslation>> {
	private static final String TAG = ProcessImageTask.class.getName();
	
	private boolean hasResults = false;

	/** The belvirel runtime object */
	private Belvirel belvirel;
	
	/** The image width */
	private int imageWidth;
	private int imageHeight;
	
	private Camera camera = null;
	
	/** The translation listener, offered for users to implement */
	private TranslationListener translationListener;

	/** The action listener, offered for users to implement */
	private ActionListener actionListener = null;

	/**
	 * Constructor.
	 * 
	 * @param imageWidth
	 *            width of the image
	 * @param imageHeight
	 *            height of the image
	 */
	public ProcessImageTask(Camera camera, Belvirel belvirel, int imageWidth, int imageHeight, TranslationListener translationListener, ActionListener actionListener) {
		this.actionListener = actionListener;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.belvirel = belvirel;
		this.camera = camera;
		this.translationListener = translationListener;
	}
	
	
	// GETTERS / SETTERS
	
	public ActionListener getActionListener() {
		return actionListener;
	}
	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	
	
	/**
	 * Hook method called by execute(Params) to do the work in a background
	 * thread. Will be called on the worker thread pool. Uses Belvirel API core to
	 * process current image buffer.
	 */
	@Override
	protected List<BelvirelTranslation> doInBackground(final byte[]... data) {
		// Every exit path hands the buffer back to the camera, so the preview keeps a buffer to
		// fill for later frames.
		if (data[0] == null) {
			Log.v(TAG, "worker thread called with null data");
			camera.addCallbackBuffer(data[0]); // recycle buffer
			return null;
		}

		// Returned only when processing ran. A null return means the frame was skipped.
		final List<BelvirelTranslation> rv = new ArrayList<BelvirelTranslation>();

		// check to make sure the belvirel runtime is initialized
		if (belvirel.isInitialized()) {
			if (!isCancelled()) {
				
				// process the image
				final List<BelvirelTranslation> results = belvirel.process(data[0], imageWidth, imageHeight);
				// Set before filtering, so onPostExecute calls the action listener even when every
				// result is dropped.
				hasResults = true;
				// Returned only after process has finished reading the frame.
				camera.addCallbackBuffer(data[0]); // recycle buffer
				
				if (results != null) {
					for (BelvirelTranslation wt : results) {
						// Entries missing either the translation or the recognized text are
						// dropped.
						if (wt.getTranslation() != null && wt.getRecognizedText() != null) {
							rv.add(wt);
						}
					}
				}
				return rv;
			}
		} else {
			Log.v(TAG, "Belvirel API not initialized yet");
		}
		camera.addCallbackBuffer(data[0]); // recycle buffer
		return null;
	}

	/**
	 * If <tt>doInBackground(Params...)</tt> has processed an image and found translations,
	 * pass them to the translation listener. Otherwise, notify the action listener
	 * with the actions for the current processing mode.
	 * This function is called on the UI thread (called by the system rather than explicitly).
	 */
	@Override
	protected void onPostExecute(final List<BelvirelTranslation> result) {
		// Stays false when the frame was skipped (null data, not initialized, cancelled), so
		// neither listener is called.
		if (hasResults) {
			if (result != null && !result.isEmpty()) {
				translationListener.newTranslations(result);
			} else {
				// An empty or null result sends the current mode's actions instead of
				// translations. In SINGLE_LINE all four actions are sent in this order.
				if (actionListener != null) {
					switch (belvirel.getProcessingMode()) {
					case SINGLE_LINE:
						actionListener.singlelineUIAction(Belvirel.getSinglelineUIAction());
						actionListener.singlelineRecognizedTextAction(Belvirel.getSinglelineRecognizedTextAction());
						actionListener.singlelineTranslatedTextAction(Belvirel.getSinglelineTranslatedTextAction());
						actionListener.singlelineResultAction(Belvirel.getSinglelineResultAction());
						break;
					case MULTI_LINE:
						actionListener.multilineUIAction(Belvirel.getMultilineUIAction());
						break;
					}
				}
			}
			// Cleared so the flag never carries over to a later call on this instance.
			hasResults = false;
		}
	}
}
