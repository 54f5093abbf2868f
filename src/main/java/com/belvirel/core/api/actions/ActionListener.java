package com.belvirel.core.api.actions;

import android.graphics.Point;

import java.util.List;

/**
 * Receives, on the UI thread, what the UI should do for frames that gave no translation, and the
 * screen positions of characters detected in the target box.
 */
public interface ActionListener {

    void multilineUIAction(MultilineUIAction action);

    void singlelineUIAction(SinglelineUIAction action);

    void singlelineRecognizedTextAction(SinglelineRecognizedTextAction action);

    void singlelineTranslatedTextAction(SinglelineTranslatedTextAction action);

    void singlelineResultAction(SinglelineResultAction action);

    /**
     * @param featureMarkerCoords a sample of the detected characters' positions on the camera canvas
     */
    void charactersDetected(List<Point> featureMarkerCoords);
}
