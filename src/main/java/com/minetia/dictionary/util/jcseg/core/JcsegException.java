package com.minetia.dictionary.util.jcseg.core;

/**
 * The segmenter could not be set up, e.g. the app ships no lexicon.
 */
public class JcsegException extends Exception {

    private static final long serialVersionUID = 1L;

    public JcsegException(String message) {
        super(message);
    }
}
