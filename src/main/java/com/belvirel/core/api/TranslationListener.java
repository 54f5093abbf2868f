package com.belvirel.core.api;

import java.util.List;

/**
 * Receives the translations of a processed camera frame, on the UI thread.
 */
public interface TranslationListener {

    /**
     * @param translations the non-empty list of recognized and translated texts of one frame
     */
    void newTranslations(List<BelvirelTranslation> translations);
}
