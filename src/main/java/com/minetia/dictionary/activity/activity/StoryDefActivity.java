/*
 * Shows a story one part per page in a ViewPager, with a listen toggle that plays the current
 * page's voice file and two checkboxes that show or hide English and pinyin text. onCreate reads
 * the Story from the intent, wires the listeners and restores both text toggles from preferences.
 * It then calls loadStory, which parses the story's JSON content into parts if they are not
 * already set, builds one StoryBean per part and installs the adapter. Page changes store the
 * page's voice file name in the listen button's tag, and the check handler reads that tag to start
 * playback. Playback state is shared through play, isPlaying and onAudioFocusChangeListener, which
 * the stop paths reset together.
 */
package com.minetia.dictionary.activity.activity;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetia.dictionary.Constant;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.activity.adapter.StoryDefAdapter;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.model.json.StoryBean;
import com.minetia.dictionary.model.json.StoryItem;
import com.minetia.dictionary.model.json.WordBean;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.Story;
import com.minetia.dictionary.model.table.UndiscernWord;
import com.minetia.wcc.dictionary.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class StoryDefActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Index of the visible page, updated by onPageSelected; getSelectWord reads it to pick the
     * page's character list.
     */
    private int selectPage = 0;
    private TextView tvPageNum, tvLoading;
    private ViewPager viewPager;
    private StoryDefAdapter adapter;
    private Story story;
    private ArrayList<StoryBean> storyBeanList;
    private CheckBox btnListen, cbEnglish, cbPinyin;
    private ImageView ivPrev, ivNext;
    /**
     * A new player is created for each playback and released on completion, on a load error, on
     * uncheck and in onPause.
     */
    private MediaPlayer play;

    /**
     * True only between a successful prepare/start and the next stop; it guards stop/release so a
     * released player is not touched again.
     */
    private boolean isPlaying = false;
    /**
     * Non-null only while audio focus is held; code checks it to know whether focus must be
     * abandoned, then nulls it.
     */
    AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_def);
        // The launching intent must carry a Story under the key "story"; everything below reads
        // this object.
        story = (Story) getIntent().getExtras().getSerializable("story");
        ivPrev = findViewById(R.id.ivPrev);
        ivNext = findViewById(R.id.ivNext);
        // Starts hidden because the first page is index 0; onPageSelected toggles it afterwards.
        ivPrev.setVisibility(View.INVISIBLE);
        ivPrev.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(story.getName());
        tvPageNum = (TextView) findViewById(R.id.tvPageNum);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        tvLoading = (TextView) findViewById(R.id.tvLoading);

        btnListen = (CheckBox) findViewById(R.id.btnListen);
        btnListen.setOnCheckedChangeListener(this);

        cbEnglish = findViewById(R.id.cbEnglish);
        cbPinyin = findViewById(R.id.cbPinyin);

        cbEnglish.setOnCheckedChangeListener(this);
        cbPinyin.setOnCheckedChangeListener(this);

        // setChecked fires onCheckedChanged, but adapter is still null here, so only the same
        // values are written back to preferences.
        boolean pinyin = pref.getPreferenceBooleanValue("storyPinyin");
        boolean english = pref.getPreferenceBooleanValue("storyEnglish");
        cbPinyin.setChecked(pinyin);
        cbEnglish.setChecked(english);

        loadStory();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.btnListen:
                if (isChecked) {
                    // The tag holds the current page's voice file name, set in loadStory and
                    // onPageSelected; with no tag there is nothing to play.
                    String voiceName = (String) buttonView.getTag();
                    if (voiceName == null)
                        return;
                    startPlayVoice(voiceName);
                } else {
                    // Programmatic unchecks from the completion, error and onPause paths arrive
                    // with isPlaying already false, so this block does nothing for them.
                    if (isPlaying) {
                        play.stop();
                        play.release();
                        isPlaying = false;
                        if (onAudioFocusChangeListener != null) {
                            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            audioManager.abandonAudioFocus(onAudioFocusChangeListener);
                            onAudioFocusChangeListener = null;
                        }
                    }
                }
                break;

            // adapter is null while onCreate restores the checkbox, so only the preference is
            // saved then.
            case R.id.cbEnglish:
                if (adapter != null) {
                    adapter.showEnglish(isChecked);
                }
                pref.setPreferenceBooleanValue("storyEnglish", isChecked);
                break;
            case R.id.cbPinyin:
                if (adapter != null) {
                    adapter.showPinyin(isChecked);
                }
                pref.setPreferenceBooleanValue("storyPinyin", isChecked);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // isPlaying is cleared before unchecking the button so that onCheckedChanged does not stop
        // and release the player a second time.
        if (isPlaying) {
            isPlaying = false;
            play.stop();
            play.release();
            btnListen.setChecked(false);

            if (onAudioFocusChangeListener != null) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.abandonAudioFocus(onAudioFocusChangeListener);
                onAudioFocusChangeListener = null;
            }
        }
    }

    private void startPlayVoice(String voiceName) {
        // The file is the voice name inside the story's folder, formatted with the story id; if it
        // is absent the button is unchecked and no focus is requested.
        File saveFile = new File(String.format(Constant.PATH_STORY_FOLDER, story.getId()), voiceName);
        if (!saveFile.exists()) {
            btnListen.setChecked(false);
            return;
        }

        // Focus changes are ignored; the object serves as the key for abandonAudioFocus and as the
        // flag that focus is held.
        onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };

        // Plays the voice file once audio focus has been granted
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                play = new MediaPlayer();
                play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Focus is given back and isPlaying cleared before unchecking, so the
                        // check handler sees nothing playing and leaves the released player alone.
                        if (onAudioFocusChangeListener != null) {
                            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            audioManager.abandonAudioFocus(onAudioFocusChangeListener);
                            onAudioFocusChangeListener = null;
                        }
                        isPlaying = false;
                        mediaPlayer.release();
                        btnListen.setChecked(false);
                    }
                });
                try {
                    // reset, setDataSource, then a synchronous prepare must come before start;
                    // isPlaying becomes true only once prepare has succeeded.
                    play.reset();
                    play.setDataSource(saveFile.getAbsolutePath());
                    play.prepare();
                    isPlaying = true;
                    play.start();

                } catch (IOException e) {
                    // Undoes everything set up for this playback so that the state matches an
                    // unchecked button.
                    e.printStackTrace();
                    isPlaying = false;
                    play.release();
                    if (onAudioFocusChangeListener != null) {
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        audioManager.abandonAudioFocus(onAudioFocusChangeListener);
                        onAudioFocusChangeListener = null;
                    }
                    btnListen.setChecked(false);
                }
            }
        };

        // API 26 and later request transient focus through AudioFocusRequest; older versions use
        // the three-argument requestAudioFocus. Playback starts only if the request is granted.
        if (Build.VERSION.SDK_INT >= 26) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).setOnAudioFocusChangeListener(onAudioFocusChangeListener).build();
            int res = audioManager.requestAudioFocus(audioFocusRequest);
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                runnable.run();
            }
        } else {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int res = audioManager.requestAudioFocus(onAudioFocusChangeListener, -1, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                runnable.run();
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // The new page's voice name goes into the tag so that the next check of the listen button
        // plays this page's audio.
        this.selectPage = i;
        String voiceName = storyBeanList.get(selectPage).getVoiceName();
        btnListen.setTag(voiceName);

        // Focus is abandoned and the player stopped; unchecking then runs onCheckedChanged, which
        // still sees isPlaying true and so releases the player and clears isPlaying.
        if (play != null && isPlaying) {
            if (onAudioFocusChangeListener != null) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.abandonAudioFocus(onAudioFocusChangeListener);
                onAudioFocusChangeListener = null;
            }

            play.stop();
            btnListen.setChecked(false);
        }

        // The counter is 1-based: index 2 of a five-part story shows "3/5".
        tvPageNum.setText((selectPage + 1) + "/" + story.getParts().size());
        // Arrows hide at the ends: with 5 parts, index 0 hides prev and index 4 hides next.
        if (this.selectPage == 0) {
            ivPrev.setVisibility(View.INVISIBLE);
        } else
            ivPrev.setVisibility(View.VISIBLE);

        if (this.selectPage == story.getParts().size() - 1) {
            ivNext.setVisibility(View.INVISIBLE);
        } else
            ivNext.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Uses the adapter's selected-word tag as an index into the current page's character list.
     */
    public CharacterBaseInfo getSelectWord() {
        return storyBeanList.get(selectPage).getCharacterList().get(getAdapter().getSelectWordTag());
    }

    public StoryDefAdapter getAdapter() {
        return adapter;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    private class LoadStoryThread extends Thread {
        @Override
        public void run() {
            loadStory();
            Message message = handler.obtainMessage(1);
            handler.sendMessage(message);
        }

        private Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                adapter = new StoryDefAdapter(DicApplication.getContext(), storyBeanList, story.getId(), StoryDefActivity.this);
                tvPageNum.setText("1/" + story.getParts().size());
                viewPager.setAdapter(adapter);
                tvLoading.setVisibility(View.GONE);
                viewPager.setCurrentItem(0);
                btnListen.setTag(storyBeanList.get(0).getVoiceName());
                adapter.setOnClickEnglishText(new StoryDefAdapter.OnClickEnglishText() {
                    @Override
                    public void onClick(View view) {
                        cbEnglish.setChecked(false);
                    }
                });
                adapter.showEnglish(cbEnglish.isChecked());
                adapter.showPinyin(cbPinyin.isChecked());
                return false;
            }
        };

        private Handler handler = new Handler(callback);
    }

    private void loadStory() {
        // Parts are parsed from the JSON content only when they are not already set and the
        // content is non-empty, and they are cached on the story.
        if (story.getParts() == null && !TextUtils.isEmpty(story.getContent())) {
            Gson gson = new Gson();
            ArrayList<StoryItem> storyItems = gson
                    .fromJson(story.getContent(), new TypeToken<ArrayList<StoryItem>>() {
                    }.getType());
            story.setParts(storyItems);
        }

        // Each StoryItem becomes a StoryBean carrying its English text, image and voice names,
        // plus one character entry per cnList word in the same order.
        storyBeanList = new ArrayList<>();
        if (story.getParts() != null) {
            for (StoryItem item : story.getParts()) {
                StoryBean storyBean = new StoryBean();
                storyBean.setEnglishDef(item.getEnContent());
                storyBean.setImageName(item.getImageName());
                storyBean.setVoiceName(item.getVoiceName());
                ArrayList<CharacterBaseInfo> words = new ArrayList<>();
                for (WordBean wordBean : item.getCnList()) {
                    // A word with no lookup reference becomes an UndiscernWord holding the key
                    // text in both sc and tc, with empty pinyin.
                    if (TextUtils.isEmpty(wordBean.getValue())) {
                        UndiscernWord undiscernWord = new UndiscernWord();
                        undiscernWord.setSc(wordBean.getKey());
                        undiscernWord.setTc(wordBean.getKey());
                        undiscernWord.setPinyinTone("");
                        undiscernWord.setPinyinNum("");
                        words.add(undiscernWord);
                    } else {
                        // value has the form "<category>-<index>"
                        String[] params = wordBean.getValue().split("-");
                        // For example, "3-17" gives category 3 and index 17 for getStoryWord; a
                        // value without a dash or with non-numeric parts throws here.
                        int idxCategory = Integer.valueOf(params[0]);
                        int idx = Integer.valueOf(params[1]);
                        CharacterBaseInfo characterBaseInfo = DataManageFactory.getDataManageInstance(0)
                                .getStoryWord(idxCategory, idx);
                        words.add(characterBaseInfo);
                    }
                }
                storyBean.setCharacterList(words);
                storyBeanList.add(storyBean);
            }
        }

        // Assumes at least one part, since getParts().size() and storyBeanList.get(0) are read
        // unconditionally.
        adapter = new StoryDefAdapter(DicApplication.getContext(), storyBeanList, story.getId(), this);
        tvPageNum.setText("1/" + story.getParts().size());
        viewPager.setAdapter(adapter);
        tvLoading.setVisibility(View.GONE);
        viewPager.setCurrentItem(0);
        btnListen.setTag(storyBeanList.get(0).getVoiceName());
        // Tapping English text in a page unchecks cbEnglish, which through onCheckedChanged hides
        // the English and saves the preference.
        adapter.setOnClickEnglishText(new StoryDefAdapter.OnClickEnglishText() {
            @Override
            public void onClick(View view) {
                cbEnglish.setChecked(false);
            }
        });
        // Applies the current checkbox states to the new adapter, because their restore in
        // onCreate ran before the adapter existed.
        adapter.showEnglish(cbEnglish.isChecked());
        adapter.showPinyin(cbPinyin.isChecked());
    }

    boolean isBack;

    @Override
    public void onResume() {
        super.onResume();
        isBack = true;
    }

    @Override
    public void onClick(View view) {
        // Moving the pager fires onPageSelected, which updates the counter, the arrows and the
        // voice tag.
        switch (view.getId()) {
            case R.id.ivPrev:
                if (viewPager.getCurrentItem() > 0)
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
            case R.id.ivNext:
                if (viewPager.getCurrentItem() < story.getParts().size()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
        }
    }
}
