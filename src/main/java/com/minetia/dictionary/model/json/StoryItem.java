package com.minetia.dictionary.model.json;

import java.util.ArrayList;

/**
 * One page of a story as stored in tb_story.parts, a JSON array read with Gson: the Chinese text
 * as a list of words, its English text, and the names of its picture and sound files in the
 * story's folder.
 */
public class StoryItem {
    private ArrayList<WordBean> cnList;
    private String enContent;
    private String imageName;
    private String voiceName;

    public ArrayList<WordBean> getCnList() {
        return cnList;
    }

    public String getEnContent() {
        return enContent;
    }

    public String getImageName() {
        return imageName;
    }

    public String getVoiceName() {
        return voiceName;
    }
}
