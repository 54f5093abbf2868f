/*
 * Plays pronunciation clips for the dictionary by feeding files from the sounds folder, one after
 * another, into a single MediaPlayer. The public entry points taking a BaseActivity first ask for
 * storage permission, unpack the sound archive on a background thread if needed, and then return
 * to the main thread to raise a muted volume and start playback. The plain start overloads request
 * transient audio focus and begin playback only when focus is granted; the private overloads split
 * the input into a file list and chain clips through completion listeners. Paragraph mode reports
 * per-clip progress through OnPlayListener, using positions encoded as sentence index times 1000
 * plus the clip offset.
 */
package com.minetia.dictionary.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.minetia.dictionary.Constant;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.fragment.NoAccessFragment;
import com.minetia.dictionary.util.permission.PermissionHelper;
import com.minetia.wcc.dictionary.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Each instance keeps one active sequence: starting a new one stops and releases the running
 * player, closes its stream and abandons its focus before building the next list.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VoiceUtil {
    /**
     * A new MediaPlayer is created for every sequence and released when the sequence ends or stop
     * is called; the reference is not cleared, so isPlaying, not a null check, tells whether it
     * may still be used.
     */
    private MediaPlayer play;
    private boolean isPlaying = false;
    private Context context;
    private String[] voiceFileNames;
    /**
     * Index into voiceFileNames of the clip being played; advanced both by the completion
     * listeners and by the IOException path in start(int).
     */
    private int playPosition;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs the archive check, so overlapping start requests unpack one after
     * another instead of at the same time.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    private boolean isNeedPauseOtherVoice;
    /**
     * Open stream whose descriptor is the current data source; it is closed before the next clip
     * opens and at the end, but never set back to null.
     */
    private FileInputStream fis;
    /**
     * Focus listener of the running sequence, kept so releaseStreamAndFocus can abandon the same
     * focus that was requested.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * Shared by all instances; holds the last snapshot of whether music was active on the device.
     */
    private static boolean isHadOtherVoice;// 其他音乐播放中

    public VoiceUtil(Context context) {
        this.context = context;
    }

    /**
     * The space-separated file names go through permission, archive and volume preparation before
     * reaching start(String, boolean).
     */
    public void start(final BaseActivity activity, final String voicFileNames, final boolean isNeedPauseOtherVoice) {
        PermissionHelper.requestStorage(activity, new PermissionHelper.PermissionHelperResult() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    // Unpacking is file work, so it runs on the executor; volume and playback are
                    // then posted to the main looper.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            prepareVoiceFile();

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    prepareVoiceVolume(activity);

                                    VoiceUtil.this.start(voicFileNames, isNeedPauseOtherVoice);
                                }
                            });
                        }
                    });
                } else {
                    // On refusal, NoAccessFragment is laid over the activity content and added to
                    // the back stack; commitAllowingStateLoss lets the commit go through even
                    // after the activity has saved its state.
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(android.R.id.content, Fragment.instantiate(activity, NoAccessFragment.class.getName()), NoAccessFragment.class.getSimpleName());
                    fragmentTransaction.addToBackStack(NoAccessFragment.class.getName());
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Same flow as the single-string overload, ending in the paragraph-mode start that reports
     * progress to the listener.
     */
    public void start(final BaseActivity activity, final int sentenceIndex, final String[] fileNameList, final boolean isNeedPauseOtherVoice, final OnPlayListener listener) {
        PermissionHelper.requestStorage(activity, new PermissionHelper.PermissionHelperResult() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            prepareVoiceFile();

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    prepareVoiceVolume(activity);

                                    VoiceUtil.this.start(sentenceIndex, fileNameList, isNeedPauseOtherVoice, listener);
                                }
                            });
                        }
                    });
                } else {
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(android.R.id.content, Fragment.instantiate(activity, NoAccessFragment.class.getName()), NoAccessFragment.class.getSimpleName());
                    fragmentTransaction.addToBackStack(NoAccessFragment.class.getName());
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        });
    }

    private void start(String voicFileNames, boolean isNeedPauseOtherVoice, final AudioManager.OnAudioFocusChangeListener onFocusListener) {
        // The flag is stored before the empty check, so even an empty call changes how setPlaying
        // behaves afterwards.
        this.isNeedPauseOtherVoice = isNeedPauseOtherVoice;
        if (TextUtils.isEmpty(voicFileNames)) {
            return;
        }
        // A running sequence is ended first, and its listener is told the last position it
        // reached, so callbacks never belong to two sequences at once.
        if (isPlaying()) {
            play.stop();
            play.release();
            releaseStreamAndFocus();
            if (playListener != null)
                playListener.finishPlay(playSentencePosition + playPosition);
        }
        focusListener = onFocusListener;
        playPosition = 0;
        // Each space-separated token is one clip; for example "ab cd" plays ab.wcc and then
        // cd.wcc.
        this.voiceFileNames = voicFileNames.split(" ");
        setPlaying(true);
        play = new MediaPlayer();
        play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(final MediaPlayer mp) {
                // This listener is attached once per sequence and, since start(int) resets the
                // same player, fires after every clip, walking the array until it is exhausted.
                playPosition++;

                if (playPosition < voiceFileNames.length) {
                    start(playPosition);
                } else {
                    setPlaying(false);
                    mp.release();
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.abandonAudioFocus(onFocusListener);
                }
            }
        });
        start(playPosition);
    }

    /**
     * Base of the reported positions: sentenceIndex multiplied by 1000, to which playPosition is
     * added.
     */
    private int playSentencePosition;
    // <-- 段落播放处理
    private OnPlayListener playListener;

    /**
     * The listener is required here, since the completion callbacks call it without a null check.
     */
    public void start(final int sentenceIndex, String[] sentenceFileNameList, boolean isNeedPauseOtherVoice, final OnPlayListener listener, final AudioManager.OnAudioFocusChangeListener onFocusListener) {
        this.isNeedPauseOtherVoice = isNeedPauseOtherVoice;
        playListener = listener;

        // The listener is stored before this check, so a null list still replaces the one used by
        // stop.
        if (sentenceFileNameList == null) {
            return;
        }

        if (isPlaying()) {
            play.stop();
            play.release();
            releaseStreamAndFocus();
            playListener.finishPlay(playSentencePosition + playPosition);
        }
        focusListener = onFocusListener;

        List<String> tempFileNameList = new ArrayList<>();
        for (int i = 0; i < sentenceFileNameList.length; i++) {
            String fileNameStr = sentenceFileNameList[i];
            // Empty entries, "1" or a single space keep their slot as one null element, so
            // sentence numbering stays aligned; start(int) formats a null name as "null", and if
            // that file cannot be opened, the IOException branch skips the slot.
            if (TextUtils.isEmpty(fileNameStr) || "1".equals(fileNameStr) || " ".equals(fileNameStr)) {
                tempFileNameList.add(null);
            } else {
                tempFileNameList.addAll(Arrays.asList(fileNameStr.split(" ")));
            }
        }
        // Example: ["a b", "", "c"] becomes [a, b, null, c], four clips with offsets 0 to 3.
        voiceFileNames = tempFileNameList.toArray(new String[tempFileNameList.size()]);

        // Example: sentenceIndex 4 gives 4000, so the third clip is reported as 4002.
        playSentencePosition = sentenceIndex * 1000;
        playPosition = 0;
        setPlaying(true);
        play = new MediaPlayer();
        playListener.startPlay(playSentencePosition + playPosition);
        play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(final MediaPlayer mp) {
                // Finish of the current clip and start of the next are always reported in pairs;
                // startPlay is called even when the new index is already past the end.
                playListener.finishPlay(playSentencePosition + playPosition);
                playPosition++;
                playListener.startPlay(playSentencePosition + playPosition);

                boolean isError = false;
                // Only the last file is opened as a test beforehand; if it fails, the sequence
                // ends here instead of passing through the IOException path in start(int).
                if (playPosition == voiceFileNames.length - 1) {// 最后一个文件先检查能否打开
                    try {
                        File audioFile = new File(Constant.PATH_SOUNDS_FOLDER + String.format("/%s.wcc", voiceFileNames[playPosition]));
                        new FileInputStream(audioFile).close();
                    } catch (Exception e) {
                        isError = true;
                    }
                }
                if (!isError && playPosition < voiceFileNames.length) {
                    start(playPosition);
                } else {
                    setPlaying(false);
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.abandonAudioFocus(onFocusListener);
                    mp.release();
                    // allFinishPlay is reported only when a stream exists and closing it throws no
                    // IOException.
                    if (fis != null) {
                        try {
                            fis.close();
                            playListener.allFinishPlay(playSentencePosition + playPosition);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        start(playPosition);
    }
    // -->

    public void start(final int sentenceIndex, String[] sentenceFileNameList, boolean isNeedPauseOtherVoice, final OnPlayListener listener) {
        // The listener ignores focus changes; it exists so the same object can be used to request
        // and later abandon focus.
        final AudioManager.OnAudioFocusChangeListener onAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        };
        // From API 26 focus is requested through AudioFocusRequest; older releases use the
        // listener-based call with stream type -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setOnAudioFocusChangeListener(onAudioFocusListener).build();
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int res = am.requestAudioFocus(focusRequest);
            // If focus is denied, nothing plays and the listener receives no callback at all.
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                start(sentenceIndex, sentenceFileNameList, isNeedPauseOtherVoice, listener, onAudioFocusListener);
            }
        } else {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // -1: 默认音频流
            int res = am.requestAudioFocus(onAudioFocusListener, -1, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                start(sentenceIndex, sentenceFileNameList, isNeedPauseOtherVoice, listener, onAudioFocusListener);
            }
        }
    }

    public void start(final String voicFileNames, boolean isNeedPauseOtherVoice) {
        final AudioManager.OnAudioFocusChangeListener onAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        };
        // Same focus handling as the paragraph overload, leading to the single-string sequence.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setOnAudioFocusChangeListener(onAudioFocusListener).build();
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int res = am.requestAudioFocus(focusRequest);
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                start(voicFileNames, isNeedPauseOtherVoice, onAudioFocusListener);
            }
        } else {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // -1: 默认音频流
            int res = am.requestAudioFocus(onAudioFocusListener, -1, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                start(voicFileNames, isNeedPauseOtherVoice, onAudioFocusListener);
            }
        }
    }

    /**
     * Synchronized because it is entered from the public paths and from completion callbacks; on a
     * failed open it recurses once for each unreadable file in a row.
     */
    private synchronized void start(final int position) {
        try {
            // reset returns the reused player to its idle state, so the previous clip's stream is
            // only closed after the player has let go of it.
            play.reset();
            File audioFile = new File(Constant.PATH_SOUNDS_FOLDER + String.format("/%s.wcc", voiceFileNames[position]));
            closeStream();
            fis = new FileInputStream(audioFile);
            // The player reads through the stream's file descriptor, which is why fis must stay
            // open until the clip ends or the next one replaces it.
            play.setDataSource(fis.getFD());
            play.prepare();
            play.start();
        } catch (IOException e) {
            e.printStackTrace();

            if (playListener != null)
                playListener.finishPlay(playSentencePosition + playPosition);
            playPosition++;
            if (playListener != null)
                playListener.startPlay(playSentencePosition + playPosition);
            if (playPosition < voiceFileNames.length) {
                start(playPosition);
            } else {
                setPlaying(false);
                play.release();
                releaseStreamAndFocus();
                if (playListener != null)
                    playListener.allFinishPlay(playSentencePosition + playPosition);
            }
        }
    }

    /**
     * Stops only a running sequence, but finishPlay is reported whenever a listener is set, even
     * if nothing was playing.
     */
    public void stop() {
        if (play != null && isPlaying) {
            play.stop();
            play.release();
            setPlaying(false);
            releaseStreamAndFocus();
        }
        if (playListener != null)
            playListener.finishPlay(playSentencePosition + playPosition);
    }

    /**
     * Because fis is not cleared, this may close an already closed stream, which FileInputStream
     * allows without error.
     */
    private void closeStream() {
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void releaseStreamAndFocus() {
        closeStream();
        if (focusListener != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;

        // The music-activity snapshot is only taken for callers that asked to pause other audio,
        // and only when playback begins.
        if (!isNeedPauseOtherVoice)
            return;

        // It is taken after the focus request and before the new player starts, and is stored in
        // the shared static field.
        if (isPlaying) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null)
                isHadOtherVoice = false;
            else
                isHadOtherVoice = audioManager.isMusicActive();
        }
    }

    public void log(String info) {
        Log.v("VoiceUtil", info);
    }

    public static void handleOtherVoiceInPhone(Context ctx) {
        if (!isHadOtherVoice)
            return;
    }

    /**
     * 模拟发送耳机media按钮， 来暂停其他播放器
     */
    public static void stopOtherVoiceInPhone(Context ctx) {
        // Refreshes the shared snapshot before sending the pause.
        isHaveOtherVoiceInPhone(ctx);
        // 暂停其他播放器
        // action_down
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
        // A key-down and a key-up media-button event with the pause key code are broadcast in
        // order, imitating a headset pause button so that media players receiving these broadcasts
        // pause.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
        ctx.sendOrderedBroadcast(intent, null);
        // action_up
        KeyEvent keyEvent2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE);
        Intent intent2 = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent2.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent2);
        ctx.sendOrderedBroadcast(intent2, null);
    }

    /**
     * 判断其他App的多媒体通道是否在播发多媒体数据<br>
     * 系统多媒体服务，包括其他播放器（不是本应用）是否在播放音乐
     */
    public static void isHaveOtherVoiceInPhone(Context ctx) {
        // The result goes into the static field rather than being returned; a missing AudioManager
        // counts as no other audio.
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            isHadOtherVoice = false;
            return;
        }
        isHadOtherVoice = audioManager.isMusicActive();
    }

    /**
     * 音标验证
     */
    public static void prepareVoiceFile() {
        File file = new File(Constant.PATH_SOUNDS_FOLDER);
        // list returns null for a missing folder, which the exists and null checks turn into a
        // count of 0.
        String[] fileList = file.list();
        int count = 0;
        if (file.exists() && fileList != null) {
            count = fileList.length;
        }
        // Below 2067 entries, the raw archive is unpacked into the sounds folder again; at or
        // above it, unpacking is skipped.
        if (count < 2067) {
            FileUtil.unZip2(R.raw.shengyinwcc, Constant.PATH_SOUNDS_FOLDER);
        }
    }

    /**
     * 音量验证
     */
    public static void prepareVoiceVolume(Context context) {
        AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioService != null) {
            int streamVolume = audioService.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Only a fully muted music stream is changed; any other volume the user set is left as
            // it is.
            if (streamVolume == 0) {
                int streamMaxVolume = audioService.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Integer half of the maximum, set with no flags so no volume UI appears; for
                // example, a maximum of 15 gives 7.
                audioService.setStreamVolume(AudioManager.STREAM_MUSIC, streamMaxVolume / 2, 0);
            }
        }
    }

    /**
     * Every position passed to these callbacks is playSentencePosition plus the clip offset, and
     * callbacks come only from paragraph-mode playback or stop.
     */
    public interface OnPlayListener {
        /**
         * 开始播放
         */
        void startPlay(int voicePosition);

        /**
         * 结束播放
         */
        void finishPlay(int voicePosition);

        /**
         * 所有播放结束
         */
        void allFinishPlay(int voicePosition);
    }
}
