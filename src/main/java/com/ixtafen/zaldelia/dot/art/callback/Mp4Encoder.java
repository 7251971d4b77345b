/*
 * Encodes frames drawn on a Canvas into an H.264 MP4 file. The constructor, reached through
 * Builder, sets up a MediaCodec encoder that reads from an input Surface, and opens a MediaMuxer.
 * Each frame takes two calls. beginFrame first moves finished output into the muxer, then locks
 * the surface, and submitFrame posts the canvas. finish is called once at the end to signal end of
 * stream, drain the remaining output and release everything. The muxer starts only when the
 * encoder reports its output format, and each written sample gets its timestamp from a counter
 * that advances by one frame period.
 */
package com.ixtafen.zaldelia.dot.art.callback;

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

@TargetApi(19)
public class Mp4Encoder {

    /**
     * Wait for each dequeueOutputBuffer call, in microseconds, so 10 ms.
     */
    private final int timeoutUs = 10000;
    private final int width, height, iFrameInterval, frameRate, bitRate;
    private String outputPath;

    /**
     * Timestamp for the next written sample. It starts at 0 and grows by 1000000 / frameRate per
     * sample, so at 24 fps the samples sit at 0, 41666 and 83332 µs.
     */
    private long presentationTimeUs;
    private int trackIndex;
    private android.media.MediaCodec codec;
    private MediaMuxer muxer;
    private android.media.MediaCodec.BufferInfo bufferInfo;
    private Surface inputSurface;
    /**
     * Set once the track is added and the muxer started. It blocks a second format change, and it
     * guards against writing samples or stopping the muxer too early.
     */
    private boolean muxerStarted;

    public String getPath() {
        return outputPath;
    }

    public Canvas beginFrame() {
        // Draining before locking collects output produced for earlier frames without blocking,
        // because a non-final drain returns as soon as the encoder has nothing ready.
        drain(false);
        // The returned canvas must go back through submitFrame before the next beginFrame; API 23
        // and later get a hardware-accelerated canvas.
        return Build.VERSION.SDK_INT >= 23 ? inputSurface.lockHardwareCanvas() : inputSurface.lockCanvas(null);
    }

    public void submitFrame(Canvas canvas) {
        inputSurface.unlockCanvasAndPost(canvas);
    }

    /**
     * Must come last, because after release the codec, surface and muxer fields are null and any
     * further beginFrame would fail.
     */
    public void finish() {
        drain(true);
        release();
        Log.d("FrameEncodeMp4", "Video Create Success!");
    }

    /**
     * Failures in prepare reach the caller as an unchecked RuntimeException wrapping the
     * IOException.
     */
    private Mp4Encoder(String outputPath, int width, int height, int bitRate, int frameRate, int iFrameInterval) {
        this.outputPath = outputPath;
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.iFrameInterval = iFrameInterval;

        try {
            prepare(outputPath);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static class Builder {
        private int width, height;
        private String outputPath;
        /**
         * A value of zero or below makes build derive the bit rate from the frame size.
         */
        private int bitRate = 0;
        private int frameRate = 24;
        private int iFrameInterval = 5;

        public Builder(int width, int height, String outputPath) {
            this.width = width;
            this.height = height;
            this.outputPath = outputPath;
        }

        public Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Builder setIFrameInterval(int iFrameInterval) {
            this.iFrameInterval = iFrameInterval;
            return this;
        }

        public Mp4Encoder build() {
            // The derived bit rate is three bits per pixel per second, so 720 x 1280 gives
            // 2,764,800 bps.
            return new Mp4Encoder(outputPath, width, height, bitRate <= 0 ? width * height * 3 : bitRate, frameRate, iFrameInterval);
        }
    }


    @TargetApi(18)
    private void prepare(String outputPath) throws IOException {
        bufferInfo = new MediaCodec.BufferInfo();
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // COLOR_FormatSurface makes the encoder take its input from the Surface created below
        // instead of from queued byte buffers.
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);

        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // createInputSurface is only valid between configure and start, which is why it sits here.
        inputSurface = codec.createInputSurface();
        codec.start();

        // If the output file cannot be opened, the already started codec and its surface are
        // released before the exception propagates.
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            release();
            throw e;
        }
        // -1 marks that no track exists yet; addTrack assigns the real index when the output
        // format arrives.
        trackIndex = -1;
        muxerStarted = false;
    }

    /**
     * 释放编码器
     */
    private void release() {
        // The codec stops before its input surface is released. The muxer's stop finalises the MP4
        // and throws if the muxer never started, that is, if no output format arrived, so it is
        // only stopped once started.
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }

        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }

        if (muxer != null) {
            if (muxerStarted) {
                muxer.stop();
            }
            muxer.release();
            muxer = null;
        }
    }

    /**
     * 读取编码器输出缓存
     */
    private void drain(boolean endOfStream) {
        // Lollipop and later fetch each output buffer by index, while older versions work from the
        // array returned by getOutputBuffers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drainOutputBuffers(endOfStream);
        } else {
            drainOutputBuffersLegacy(endOfStream);
        }
    }


    @TargetApi(18)
    private void drainOutputBuffersLegacy(boolean endOfStream) {
        // Ending input tells the encoder that no more frames follow, so it later emits a buffer
        // flagged END_OF_STREAM, which ends the loop below. An exception here is only logged, so
        // draining still runs.
        if (endOfStream) {
            try {
                codec.signalEndOfInputStream();
            } catch (Exception e) {
                Log.e("FrameEncodeMp4", e.getMessage());
                e.printStackTrace();
            }
        }

        // Array positions match the indexes dequeueOutputBuffer returns, and the array must be
        // fetched again when the codec reports INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
        while (true) {
            int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
            // Without end of stream there is nothing more to wait for, so control returns to draw
            // the next frame. At end of stream the loop keeps polling until the final flagged
            // buffer appears.
            if (encoderStatus == android.media.MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (encoderStatus == android.media.MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = codec.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track must be added before the muxer starts, and samples can only be written
                // after it starts, so the muxer starts here. A second format change is rejected
                // because no track can be added once the muxer has started.
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = codec.getOutputFormat();
                Log.d("FrameEncodeMp4", "encoder output format changed: " + newFormat);
                // now that we have the Magic Goodies, start the muxer
                trackIndex = muxer.addTrack(newFormat);
                muxer.start();
                muxerStarted = true;
            } else if (encoderStatus < 0) {
                Log.w("FrameEncodeMp4", "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                if ((bufferInfo.flags & android.media.MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    bufferInfo.size = 0;
                }

                // A zero-size buffer, including a config buffer zeroed just above, is released
                // without being written.
                if (bufferInfo.size != 0) {
                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // adjust the ByteBuffer values to match BufferInfo (not needed?)
                    encodedData.position(bufferInfo.offset);
                    encodedData.limit(bufferInfo.offset + bufferInfo.size);

                    // The codec's own timestamp is replaced with the evenly spaced counter.
                    // frameRate must be positive, because zero would throw on the division.
                    bufferInfo.presentationTimeUs = presentationTimeUs;
                    presentationTimeUs += 1000000 / frameRate;
                    muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                }

                // Each dequeued buffer is returned to the codec whether it was written or not,
                // otherwise the encoder would run out of output buffers.
                codec.releaseOutputBuffer(encoderStatus, false);

                // An end-of-stream flag ends the loop even during a non-final drain, which is
                // logged as unexpected.
                if ((bufferInfo.flags & android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w("FrameEncodeMp4", "reached end of stream unexpectedly");
                    }
                    break;      // out of while
                }
            }
        }
    }


    @TargetApi(21)
    private void drainOutputBuffers(boolean endOfStream) {
        if (endOfStream) {
            // API >= 18
            codec.signalEndOfInputStream();
        }

        while (true) {
            int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
            if (encoderStatus == android.media.MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = codec.getOutputFormat();
                Log.d("FrameEncodeMp4", "encoder output format changed: " + newFormat);
                // now that we have the Magic Goodies, start the muxer
                trackIndex = muxer.addTrack(newFormat);
                muxer.start();
                muxerStarted = true;
            } else if (encoderStatus < 0) {
                Log.w("FrameEncodeMp4", "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                // let's ignore it
            } else {
                // Same handling as the legacy path, except that each buffer is fetched by index,
                // so there is no buffer array to refresh.
                ByteBuffer encodedData = codec.getOutputBuffer(encoderStatus);
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                if ((bufferInfo.flags & android.media.MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size != 0) {
                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // adjust the ByteBuffer values to match BufferInfo (not needed?)
                    encodedData.position(bufferInfo.offset);
                    encodedData.limit(bufferInfo.offset + bufferInfo.size);

                    bufferInfo.presentationTimeUs = presentationTimeUs;
                    presentationTimeUs += 1000000 / frameRate;
                    muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                }

                codec.releaseOutputBuffer(encoderStatus, false);

                if ((bufferInfo.flags & android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w("FrameEncodeMp4", "reached end of stream unexpectedly");
                    }
                    break;      // out of while
                }
            }
        }
    }
}
