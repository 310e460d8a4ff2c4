/*
 * Plays a remote-control command as 16-bit mono PCM through a stream-mode AudioTrack, then reports
 * the sent bytes to a Handler. The constructor builds the track before the output buffer maker,
 * because the maker is sized from the track's minimum buffer size. play or start posts mRunnable
 * to a NativeHandlerThread. The runnable looks up the command for the current measure type and
 * communicate type, writes a short sine clip, then streams the prepared buffer in track-sized
 * chunks until it is done or cancel clears isPlaying. stop cancels the send, releases the track
 * and ends the worker thread.
 */
package com.dalravik.communicate;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioConstants;
import com.dalravik.common.AudioUtils;
import com.dalravik.common.CmdInfo;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class PostCMDThread implements CommunicateInterface {
    private static final String TAG = "PostCMDThread";

    /**
     * Sample count per bit, passed to the buffer maker and used again in the write-count estimate
     * in mRunnable.
     */
    private final int SAMPLESPERBIT = 16 * 2;
    AudioTrack mTrack;
    /**
     * The worker sets this at the start of a send and checks it before each chunk; cancel clears
     * it so the loop stops at the next chunk boundary.
     */
    boolean isPlaying = false;
    /**
     * Sample rate read by setupAudioTrack, which runs only from the constructor.
     */
    private int mFrequence = 44100;
    private Handler mHandler;
    private NativeHandlerThread mNativeHandlerThread;
    /**
     * Key into the command map of the current measure type; the runnable and sendCmdOverAndNotify
     * both use it to find the same command.
     */
    int mCommunicateType;

    OutputBufferMaker mOutputBufferMaker;

    public PostCMDThread(Handler handler) {
        mHandler = handler;
        setupAudioTrack();
        prepare();
    }

    /**
     * 准备输出缓冲区和发送线程
     */
    private void prepare() {
        // Reuses a shared maker when one exists; otherwise a new one is built from
        // audioTrackMinBufferSize, which setupAudioTrack must have set before this runs.
        mOutputBufferMaker = OutputBufferMaker.getInstance();
        if (mOutputBufferMaker == null) {
            mOutputBufferMaker = new OutputBufferMaker(SAMPLESPERBIT, audioTrackMinBufferSize);
        }

        mNativeHandlerThread = new NativeHandlerThread(TAG);
    }

    /**
     * Value from AudioTrack.getMinBufferSize; it serves as the track buffer size, the chunk length
     * for writes and the length of the sine clip.
     */
    int audioTrackMinBufferSize;

    /**
     * 设置AudioTrack，音频播放实体
     */
    private void setupAudioTrack() {
        int sampleRate = mFrequence;
        int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        AudioTrack audioTrack = null;
        try {
            int min = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            audioTrackMinBufferSize = min;
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                    audioFormat, min, AudioTrack.MODE_STREAM);
            AudioUtils.printLogInfo(TAG, TAG + " audioTrackBufferSize:==>" + min);
        } catch (IllegalArgumentException e) {
            // On a bad argument the Handler gets a failure message and mTrack stays null, because
            // audioTrack was never assigned.
            AudioUtils.sendMessage(TAG, mHandler, 71, 0, 0,
                    "初始化track失败");
            e.printStackTrace();
        }
        mTrack = audioTrack;
    }

    Runnable mRunnable = new Runnable() {
        public void run() {
            isPlaying = true;
            //判断遥控器命令码是否合法
            short[] cmd = AudioConstants.CMD_MAP.get(
                    AudioConfigurations.getMeasureType()).get(mCommunicateType);
            // With no command for this type, nothing is played and no completion message is sent.
            if (cmd == null) return;
            //按缓冲区大小计算需要写入的次数
            int cycle_times = cmd.length * 9 * SAMPLESPERBIT / audioTrackMinBufferSize + 1;
            short[] output = mOutputBufferMaker.getOutputBuf(mCommunicateType);
            /** 缓冲区 */
            int bufferSize = audioTrackMinBufferSize;
            short[] mAudioShorts = new short[bufferSize];
            try {
                if (mTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    mTrack.play();
                    // The sine clip is written after play and before the command data, so it
                    // precedes every command.
                    playTrackClip();
                    int i = 0;

                    while (isPlaying && i < cycle_times) {
                        // For the last partial chunk, the remaining samples are copied and the
                        // rest is zero-filled so samples from the previous chunk are not replayed.
                        // With 5000 output samples and a 4000-sample chunk, pass 0 copies 4000,
                        // and pass 1 copies 1000 and zeroes 3000.
                        if ((i + 1) * bufferSize > output.length)//判断要写最后的数据
                        {
                            int dsty = bufferSize * i;
                            System.arraycopy(output, dsty, mAudioShorts, 0, output.length
                                    - dsty);
                            Arrays.fill(mAudioShorts, output.length - dsty, bufferSize, (short) 0);
                        } else {
                            int dsty = bufferSize * i;
                            System.arraycopy(output, dsty, mAudioShorts, 0, bufferSize);
                        }
                        i++;
                        // A full chunk, padding included, is written on every pass; in stream mode
                        // this call blocks until the track accepts the data.
                        mTrack.write(mAudioShorts, 0, mAudioShorts.length);
                    }
                    isPlaying = false;

                } else {
                    AudioUtils.printLogErr(TAG, "AudioTrack is not initialized!");
                }

                AudioUtils.printLogInfo(TAG, "send cmd over: " + Arrays.toString(cmd));
                // This is also reached when the track was not initialized, so the completion
                // message goes out even if nothing was played.
                sendCmdOverAndNotify();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 要发送的命令已发送完毕，把发送的命令转换成16进制字符串，并添加时间戳
     */
    final void sendCmdOverAndNotify() {
        short[] toBeSendCmd = AudioConstants.CMD_MAP.get(
                AudioConfigurations.getMeasureType())
                .get(mCommunicateType);
        if (toBeSendCmd == null) return;
        CmdInfo cmdInfo = AudioUtils.getCmdInfo(toBeSendCmd);
        StringBuffer sb = new StringBuffer();
        sb.append("<");
        sb.append(getCurrentTime());
        sb.append(">");

        // Each entry from start up to end - 1 is followed by a comma, and the entry at end is
        // appended after the loop without one, so end is inclusive; the result looks like
        // <10:15:30>0a,ff,3c.
        for (int i = cmdInfo.start; i < cmdInfo.end; i++) {
            //取低字节，转为两位16进制
            String s = Integer.toHexString(toBeSendCmd[i] & 0xFF | 0xFFFFFF00)
                    .substring(6);
            sb.append(s);
            sb.append(",");
        }
        sb.append(Integer.toHexString(toBeSendCmd[cmdInfo.end] & 0xFF | 0xFFFFFF00)
                .substring(6));
        AudioUtils.sendMessage(TAG, mHandler, AudioConstants.MSG_SEND_CMD_OVER, 0, 0, sb.toString());
    }

    /**
     * 播放识别音
     */
    final void playTrackClip() {
        // The clip is written only after play has been called on the track; otherwise it is
        // skipped.
        if (mTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            int num = audioTrackMinBufferSize;
            short[] inSamples = new short[num];
            short[] outSamples = new short[num];
            // One period spans 64 samples. Since -sin(x + PI) equals sin(x), each sample is 1000 *
            // sin(2 * PI * i / 64), about 689 Hz at 44100 Hz.
            double w = 2 * Math.PI / 64;
            for (int i = 0; i < num; i++) {
                outSamples[i] = (short) -(1000 * Math.sin(i * w + Math.PI));
            }
            System.arraycopy(outSamples, 0, inSamples, 0, num);
            for (int i = 0; i < 2; i++) {
                mTrack.write(inSamples, 0, inSamples.length);
            }
        } else {
            AudioUtils.printLogInfo(TAG, "AudioTrack is not playing!");
        }
    }

    private String getCurrentTime() {
        // Time of day only, in the default time zone, used as the stamp in the completion message.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return simpleDateFormat.format(date);
    }

    @Override
    public void setCommunicateType(int communicateType) {
        // Only stores the type; nothing is sent until start is called.
        mCommunicateType = communicateType;
    }


    public void play(int communicateType) {
        mCommunicateType = communicateType;
        // The type is stored before posting, and the runnable reads it when it runs on the worker
        // thread.
        mNativeHandlerThread.post(mRunnable);
    }

    public void start() {
        // Sends whichever type was last set.
        mNativeHandlerThread.post(mRunnable);
    }

    public void resume(Handler handler) {
        // Later completion and error messages go to the new Handler.
        mHandler = handler;
    }

    public void cancel() {
        // Clearing the flag ends the write loop after the current chunk; the track is stopped only
        // while it is playing.
        isPlaying = false;
        if (mTrack != null && mTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            mTrack.stop();
        }
    }

    public void stop() {
        // The send is cancelled before the track is released; then the worker thread is stopped
        // and dropped, leaving the instance with no track or thread.
        cancel();
        release();
        if (mNativeHandlerThread != null) {
            mNativeHandlerThread.stop();
            mNativeHandlerThread = null;
        }
    }

    public void release() {
        if (mTrack != null) {
            mTrack.release();
            mTrack = null;
        }
    }

    @Override
    public void configure(boolean needFFTResult, boolean isRealDataRecived, boolean isDataRecordEnable) {
    }

    public void configureFreq(int freqGroup) {
        // Only changes the stored rate; the track built in the constructor keeps the rate it was
        // created with.
        mFrequence = freqGroup;
    }
}
