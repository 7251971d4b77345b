/*
 * Renders an animation through subclass drawing hooks into an MP4 via Mp4FrameEncoder and reports
 * progress as a percentage. export prepares the encoder first, deleting any old file, and calls
 * onStart. The drawing runs inside the subscribe method of an AsyncExportTask. That work draws an
 * optional tail frame, then every frameInterval-th frame, then repeats of the last frame to fill a
 * fixed weight budget. It ends with either an overlay phase stepping across pages or a short
 * closing phase. Progress is the count of steps taken over a total weight, forwarded to
 * onProgress, with completion and errors going to onFinished and onError. The video frame rate
 * equals getBaseWeight, so the weight budget also sets the video length.
 */
package com.ixtafen.zaldelia.dot.art.callback2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;

import io.reactivex.ObservableEmitter;

import java.io.File;

public abstract class VideoExporter {
    /**
     * Created in prepareEncoder, used by every draw helper, and finished exactly once on either
     * the success or error path.
     */
    private Mp4FrameEncoder encoder;

    /**
     * If prepareEncoder fails it has already reported through onError, and onStart is never
     * called.
     */
    public void export() {
        if (!prepareEncoder()) {
            return;
        }
        onStart();

        new com.zaldelia.utils.AsyncExportTask<Float>() {
            @Override
            public void subscribe(ObservableEmitter<Float> emitter) throws Exception {
                super.subscribe(emitter);
                try {

                // The tail frame is drawn only when isOverlayPending returns true, and it does not
                // count toward progressWeight.
                drawTail();
                final int totalFrames = getTotalFrames();
                final int frameInterval = getFrameInterval();
                final int baseWeight = getBaseWeight();
                // Example: totalFrames 100, frameInterval 2, baseWeight 16 gives 100/2/16+1 = 4,
                // so initialWeight is 64. extraWeight is 2*16 = 32 with the extra phase
                // (totalWeight 96), or 16 without it (totalWeight 80).
                final int framesPerWeight = totalFrames / frameInterval / baseWeight + 1;
                final int initialWeight = framesPerWeight * baseWeight;
                final int pageCount = getPageCount();
                final int extraWeight = needsExtraPhase() ? getWeightFactor() * baseWeight : baseWeight;
                final int totalWeight = initialWeight + extraWeight; //总权重 = 第一阶段权重 + 第二阶段权重
                // Starting at 1 means the first main-loop frame reports 2/totalWeight rather than
                // 1/totalWeight.
                float progressWeight = 1;
                for (int i = 0; i < totalFrames; i += frameInterval) {
                    progressWeight += 1F;
                    drawFrame(i);
                    //每帧积分占总进度的一部分
                    emitter.onNext(progressWeight * 100F / totalWeight);
                }
                // Example: 64-50-1 = 13 repeats take progressWeight from 51 to 64. With
                // totalFrames 101 the main loop runs 51 times, and the guard stops padding once
                // initialWeight is reached.
                final int skipFrames = initialWeight - totalFrames / frameInterval - 1;
                for (int i = 0; i < skipFrames; i++) {
                    if (progressWeight < initialWeight) {
                        progressWeight += 1F;
                        //达到最后一帧的效果
                        drawFrame(totalFrames - 1);
                        emitter.onNext(progressWeight * 100F / totalWeight);
                    }
                }
                //有第二阶段
                if (needsExtraPhase()) {
                    // With extraWeight 32, (int)12.8 gives 12 frames that hold the last main
                    // image.
                    final int initialExtraWeight = (int) (extraWeight * 0.4F);
                    for (int i = 0; i < initialExtraWeight; i++) {
                        progressWeight += 1F;
                        drawFrame(totalFrames - 1);
                        emitter.onNext((progressWeight * 100F) / totalWeight);
                    }
                    // Example: (int)19.2 = 19, and the leftover fraction raises steps to 20. With
                    // pageCount 10 the stepSize is 0.5, which draws pages 0,0,1,1,…,9,9 and ends
                    // progressWeight at 64+12+20 = 96. The cursor check stops early if float
                    // accumulation reaches pageCount.
                    final int secondaryExtraWeight = (int) (extraWeight * 0.6F);
                    //移动次数
                    final int steps = extraWeight * 0.6F - secondaryExtraWeight > 0 ? secondaryExtraWeight + 1 : secondaryExtraWeight;
                    float stepSize = pageCount / (float) steps;
                    float cursor = 0;
                    int counter = 0;
                    while (cursor < pageCount && counter < steps) {
                        progressWeight += 1F;
                        drawOverlayFrame((int) cursor);
                        emitter.onNext((progressWeight * 100F) / totalWeight);
                        cursor += stepSize;  // 推进到下一个关键位置
                        counter++;
                    }
                    //没有第二阶段，直接结束动画
                } else {
                    // Progress still advances on iterations where neither hasPendingLayer nor
                    // isOverlayPending holds and no frame is drawn.
                    for (int i = 0; i < baseWeight; i++) {
                        progressWeight += 1F;
                        if (needsExtraPhase()) {
                            drawOverlayFrame(pageCount - 1);
                        } else if (hasPendingLayer()) {
                            drawFrame(totalFrames - 1);
                        } else if (isOverlayPending()) {
                            drawTail();
                        }
                        emitter.onNext((progressWeight * 100F) / totalWeight);
                    }
                }
                // Sends exactly 100 whatever the last weighted value was.
                emitter.onNext(100f);
                } catch (Exception e) {
                    // Releases the encoder, muxer and output file before the error is reported.
                    try {
                        encoder.finish();
                    } catch (Exception ignored) {
                    }
                    throw e;
                }
                // The file is finalized before onComplete, so the path given to onFinished points
                // at a complete MP4.
                encoder.finish();
                emitter.onComplete();
            }

            @Override
            public void onNext(Float value) {
                super.onNext(value);
                onProgress(value);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                onFinished(encoder.getOutputPath());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                VideoExporter.this.onError(e);
            }
        };
    }

    /**
     * Each frame starts from an opaque white background before the subclass draws on it.
     */
    private void drawFrame(int index) {
        Canvas canvas = encoder.beginFrame();
        canvas.drawColor(Color.WHITE);
        drawBackground(canvas, index);
        encoder.endFrame(canvas);
    }

    /**
     * Draws nothing unless needsExtraPhase returns true.
     */
    private void drawOverlayFrame(int idx) {
        if (needsExtraPhase()) {
            Canvas canvas = encoder.beginFrame();
            canvas.drawColor(Color.WHITE);
            drawOverlay(canvas, idx);
            encoder.endFrame(canvas);
        }
    }

    private void drawTail() {
        if (isOverlayPending()) {
            Canvas canvas = encoder.beginFrame();
            canvas.drawColor(Color.WHITE);
            drawForeground(canvas);
            encoder.endFrame(canvas);
        }
    }

    protected void drawBackground(Canvas canvas, int index) {
    }

    protected void drawOverlay(Canvas canvas, int index) {
    }

    protected void drawForeground(Canvas canvas) {
    }

    protected void onProgress(float p) {
    }

    protected void onFinished(String outFile) {
    }

    protected void onError(Throwable t) {
    }

    protected void onStart() {
    }

    protected abstract boolean needsExtraPhase();

    protected abstract boolean hasPendingLayer();

    protected abstract boolean isOverlayPending();

    protected abstract int getFrameInterval();

    /**
     * Size of the extra overlay phase, in multiples of getBaseWeight.
     */
    protected int getWeightFactor() {
        return 2;
    }

    abstract int[] getFrameSize();

    /**
     * Serves both as the progress weight unit and as the encoder frame rate in fps.
     */
    protected int getBaseWeight() {
        return 16;
    }

    protected abstract int getPageCount();

    /**
     * Any exception here, including from subclass getters, goes to onError and returns false,
     * which stops export before onStart.
     */
    private boolean prepareEncoder() {
        try {
            final String outputPath = getOutputPath();
            final File outputFile = new File(outputPath);
            if (outputFile.exists()) {
                outputFile.delete();
            }
            final int frameRate = getBaseWeight();
            //设置fps对应的iFrameInterval
            int iFrameInterval = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? -1 :
                    (((getTotalFrames() / (getFrameInterval()) / frameRate) + 1) // 主循环保留帧数
                            + (needsExtraPhase() ? 4 : 1)
                            + 1);
            // getFrameSize()[0] is taken as width and [1] as height.
            encoder = new Mp4FrameEncoder.Builder(getFrameSize()[0], getFrameSize()[1], outputPath)
                    .setFrameRate(getBaseWeight())
                    .setIFrameInterval(iFrameInterval)
                    .build();
            return true;
        } catch (Exception e) {
            onError(e);
            return false;
        }
    }

    abstract int getTotalFrames();

    abstract String getOutputPath();
}
