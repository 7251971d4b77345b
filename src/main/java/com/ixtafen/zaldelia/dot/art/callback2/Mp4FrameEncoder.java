/*
 * Encodes frames drawn on a Canvas into an H.264 track in an MP4 file, using a MediaCodec encoder
 * fed through its input Surface. The constructor configures and starts the codec and opens the
 * muxer. Callers then pair beginFrame and endFrame for each frame, and finish once at the end.
 * beginFrame first moves any encoded output into the muxer. finish signals end of input, drains
 * until the end-of-stream buffer arrives, and releases everything. The muxer track is added and
 * started only when the encoder reports its output format. Samples get evenly spaced timestamps
 * from a counter instead of codec times. API 21+ reads output through getOutputBuffer; older
 * versions use the output buffer array.
 */
package com.ixtafen.zaldelia.dot.art.callback2;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class Mp4FrameEncoder {
    private final int width;
    private final int height;
    private final int bitRate;
    private final int frameRate;
    private final int iFrameInterval;
    /**
     * Wait used by every dequeueOutputBuffer call. In a normal drain a timeout ends the loop; in
     * the final drain the loop simply polls again.
     */
    private final int timeoutUs = 10000; // 10ms
    private MediaCodec codec;
    private Surface surface;
    private MediaMuxer muxer;
    /**
     * Stays -1 until the encoder reports its output format and the track is added to the muxer.
     */
    private int trackIndex;
    /**
     * Guards both writeSampleData, which needs a started muxer, and muxer.stop in release.
     */
    private boolean muxerStarted;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * Timestamp for the next written sample, advanced by 1000000/frameRate per sample, e.g. 62500
     * µs at 16 fps or 41666 µs at 24 fps (integer division).
     */
    private long presentationTimeUs = 0;
    private String outputPath;


    /**
     * Called only from Builder.build. An IOException from setup is rethrown unchecked, so build()
     * can fail with a RuntimeException.
     */
    private Mp4FrameEncoder(String outputPath, int width, int height,
                            int bitRate, int frameRate, int iFrameInterval) {
        this.outputPath = outputPath;
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.iFrameInterval = iFrameInterval;
        try {
            setupCodec(outputPath);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void setupCodec(String outputPath) throws IOException {
        bufferInfo = new MediaCodec.BufferInfo();
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // The surface color format is required because frames arrive through createInputSurface
        // rather than through queued input buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);

        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be created after configure and before start, which is why these
        // three calls stay in this order.
        surface = codec.createInputSurface();
        codec.start();

        // By now the codec is already running. If the muxer cannot be created, release frees the
        // codec and surface; muxer is still null, so release skips it.
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            release();
            throw e;
        }
        trackIndex = -1;
        muxerStarted = false;
    }

    /**
     * Draining before locking returns output buffers to the codec so it can keep accepting frames.
     * On M+ a hardware canvas is locked, otherwise a software canvas over the whole surface. The
     * returned canvas must go to endFrame before the next beginFrame.
     */
    public Canvas beginFrame() {
        drainEncoder(false);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                surface.lockHardwareCanvas() : surface.lockCanvas(null);
    }

    /**
     * The end-of-stream drain blocks until the codec emits its final buffer. After release every
     * resource field is null, so the encoder cannot be reused.
     */
    public void finish() {
        drainEncoder(true);
        release();
        Log.d("FrameEncodeMp4", "Video Create Success!");
    }

    /**
     * Posting the canvas submits its contents to the encoder as one input frame.
     */
    public void endFrame(Canvas canvas) {
        surface.unlockCanvasAndPost(canvas);
    }

    private void drainEncoder(boolean endOfStream) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drainEncoderApi21(endOfStream);
        } else {
            drainEncoderLegacy(endOfStream);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void drainEncoderApi21(boolean endOfStream) {
        if (endOfStream) {
            codec.signalEndOfInputStream();
        }

        while (true) {
            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) break;
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = codec.getOutputFormat();
                Log.d("FrameEncodeMp4", "encoder output format changed: " + newFormat);
                trackIndex = muxer.addTrack(newFormat);
                muxer.start();
                muxerStarted = true;
            } else if (outputBufferIndex < 0) {
                Log.w("FrameEncodeMp4", "unexpected result from encoder.dequeueOutputBuffer: " + outputBufferIndex);
            } else {
                ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferIndex);
                if (outputBuffer == null) {
                    throw new RuntimeException("encoderOutputBuffer " + outputBufferIndex + " was null");
                }

                // Codec config data is not written as a sample; the output format passed to
                // addTrack already carries it.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0; // 跳过配置帧
                }

                if (bufferInfo.size != 0) {
                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // Narrows the buffer to the valid encoded bytes reported in bufferInfo.
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    // Replaces the codec timestamp so output timing depends only on the count of
                    // samples written and frameRate.
                    bufferInfo.presentationTimeUs = presentationTimeUs;
                    presentationTimeUs += 1000000L / frameRate;
                    muxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
                }

                // The buffer goes back to the codec whether or not it was written, otherwise the
                // codec runs out of output buffers.
                codec.releaseOutputBuffer(outputBufferIndex, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w("FrameEncodeMp4", "reached end of stream unexpectedly");
                    }
                    break;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void drainEncoderLegacy(boolean endOfStream) {
        if (endOfStream) {
            try {
                codec.signalEndOfInputStream();
            } catch (Exception e) {
                Log.e("FrameEncodeMp4", e.getMessage());
                e.printStackTrace();
            }
        }

        // The array is fetched once and refetched only when the codec reports
        // INFO_OUTPUT_BUFFERS_CHANGED, so indexes always refer to the current array.
        ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
        while (true) {
            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) break;
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = codec.getOutputBuffers();
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = codec.getOutputFormat();
                Log.d("FrameEncodeMp4", "encoder output format changed: " + newFormat);
                trackIndex = muxer.addTrack(newFormat);
                muxer.start();
                muxerStarted = true;
            } else if (outputBufferIndex < 0) {
                Log.w("FrameEncodeMp4", "unexpected result from encoder.dequeueOutputBuffer: " + outputBufferIndex);
            } else {
                ByteBuffer outputBuffer = encoderOutputBuffers[outputBufferIndex];
                if (outputBuffer == null) {
                    throw new RuntimeException("encoderOutputBuffer " + outputBufferIndex + " was null");
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0; // 跳过配置帧
                }

                if (bufferInfo.size != 0) {
                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    bufferInfo.presentationTimeUs = presentationTimeUs;
                    presentationTimeUs += 1000000L / frameRate;
                    muxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
                }

                codec.releaseOutputBuffer(outputBufferIndex, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w("FrameEncodeMp4", "reached end of stream unexpectedly");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Each resource is nulled after release, so a second call skips resources that are already
     * freed. Codec and surface go first, then the muxer.
     */
    private void release() {
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (muxer != null) {
            // stop() throws if no output format ever arrived, so it runs only once started.
            if (muxerStarted) {
                muxer.stop();
            }
            muxer.release();
            muxer = null;
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    // Builder 模式创建 Mp4FrameEncoder 实例
    public static class Builder {
        /**
         * The bitRate field below has no setter here, so build always derives it from the frame
         * size.
         */
        private String outputPath;
        private int width;
        private int height;
        private int bitRate = 0; // 初始值为 0，表示使用默认比特率
        private int frameRate = 24; // 默认帧率
        private int iFrameInterval = 5; // 默认关键帧间隔

        // 构造函数，初始化必要参数
        public Builder(int width, int height, String outputPath) {
            this.width = width;
            this.height = height;
            this.outputPath = outputPath;
        }

        // 设置关键帧间隔
        public Builder setIFrameInterval(int iFrameInterval) {
            this.iFrameInterval = iFrameInterval;
            return this;
        }

        // 设置帧率
        public Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }


        // 构建 Mp4FrameEncoder 实例
        public Mp4FrameEncoder build() {
            // Example: 720×1280 gives 720*1280*3 = 2,764,800 bits per second.
            if (bitRate <= 0) {
                // 默认比特率：宽*高*3
                bitRate = width * height * 3;
            }
            return new Mp4FrameEncoder(outputPath, width, height, bitRate, frameRate, iFrameInterval);
        }
    }
}
