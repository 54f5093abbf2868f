package com.minetia.dictionary.util.jcseg.test;

import android.content.Context;
import android.content.res.AssetManager;

import com.minetia.dictionary.util.LogUtil;
import com.minetia.dictionary.util.jcseg.core.JcsegException;

import org.lionsoul.jcseg.ISegment;
import org.lionsoul.jcseg.IWord;
import org.lionsoul.jcseg.dic.ADictionary;
import org.lionsoul.jcseg.dic.DictionaryFactory;
import org.lionsoul.jcseg.segmenter.SegmenterConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits Chinese text into words with jcseg (complex mode). The lexicon is read from the app's
 * assets, folder "lexicon", every file ending in ".lex"; it is loaded once per process and
 * shared by every instance.
 *
 * Each word comes back as it stands in the text, in text order: Chinese numbers stay Chinese,
 * and no pinyin or synonyms are added, since the callers find each word again in the input and
 * in the dictionary tables. Characters that are in no lexicon come back one by one.
 */
public class JcsegTest {

    private static final String LEXICON_FOLDER = "lexicon";

    private static SegmenterConfig mConfig;
    private static ADictionary mDictionary;

    private final ISegment mSegment;

    public JcsegTest(Context context) throws JcsegException, IOException {
        synchronized (JcsegTest.class) {
            if (mDictionary == null) {
                SegmenterConfig config = new SegmenterConfig(false);
                config.setKeepUnregWords(true);
                config.setCnNumToArabic(false);
                config.setCnFactionToArabic(false);
                config.setEnSecondSeg(false);
                config.setAppendCJKSyn(false);
                config.setAppendCJKPinyin(false);
                config.setLoadCJKSyn(false);
                config.setLoadCJKPinyin(false);
                mDictionary = loadDictionary(context.getAssets(), config);
                mConfig = config;
            }
        }
        mSegment = ISegment.COMPLEX.factory.create(mConfig, mDictionary);
    }

    private static ADictionary loadDictionary(AssetManager assets, SegmenterConfig config)
            throws JcsegException, IOException {
        ADictionary dictionary = DictionaryFactory.createDefaultDictionary(config, false, false);
        String[] files = assets.list(LEXICON_FOLDER);
        int count = 0;
        if (files != null) {
            for (String file : files) {
                if (!file.endsWith(".lex")) {
                    continue;
                }
                InputStream in = assets.open(LEXICON_FOLDER + "/" + file);
                try {
                    dictionary.load(in);
                } finally {
                    in.close();
                }
                count++;
            }
        }
        if (count == 0) {
            throw new JcsegException("no lexicon in assets/" + LEXICON_FOLDER);
        }
        LogUtil.v("jcseg lexicon files loaded: " + count);
        return dictionary;
    }

    /**
     * The words of the text, in order.
     */
    public synchronized List<String> segment(String text) throws IOException {
        List<String> words = new ArrayList<String>();
        mSegment.reset(new StringReader(text));
        IWord word;
        while ((word = mSegment.next()) != null) {
            words.add(word.getValue());
        }
        return words;
    }
}
