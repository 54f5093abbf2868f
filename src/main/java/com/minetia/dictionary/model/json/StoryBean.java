package com.minetia.dictionary.model.json;

import com.minetia.dictionary.model.table.CharacterBaseInfo;

import java.util.ArrayList;

/**
 * One page of a story ready to show: the words found in the dictionary, the English text and the
 * file names of the picture and sound.
 */
public class StoryBean {
    private ArrayList<CharacterBaseInfo> characterList;
    private String englishDef;
    private String imageName;
    private String voiceName;

    public ArrayList<CharacterBaseInfo> getCharacterList() {
        return characterList;
    }

    public void setCharacterList(ArrayList<CharacterBaseInfo> characterList) {
        this.characterList = characterList;
    }

    public String getEnglishDef() {
        return englishDef;
    }

    public void setEnglishDef(String englishDef) {
        this.englishDef = englishDef;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }
}
