/*
 * Renders a sequence of frames drawn by a subclass into an MP4 through Mp4Encoder, and reports
 * progress, success and failure through overridable hooks. export creates the encoder, then inside
 * a BaseRxTask draws an optional overlay frame and one frame per frameStep of the source. It then
 * pads with the last frame up to a whole second and adds a tail section. With a transition the
 * tail is a still hold followed by the transition; without one it is a second of repeated or
 * overlay frames. Each frame is cleared to white before the subclass draws, and the encoder is
 * finished in a finally block even if drawing throws.
 */
package com.ixtafen.zaldelia.dot.art.callback;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;

import io.reactivex.h;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

import com.zaldelia.utils.rx.BaseRxTask;

public abstract class VideoExporter {

    /**
     * Created by initEncoder and used by every draw helper; export runs nothing unless it was
     * created.
     */
    private Mp4Encoder encoder;

    protected boolean hasOverlay() {
        return false;
    }

    abstract String getOutputPath();

    abstract int[] getDimensions();

    abstract int getFrameCount();

    protected int getFrameRate() {
        return 16;
    }

    protected int getFrameStep() {
        return 1;
    }

    protected int getTransitionFrames() {
        return 0;
    }

    protected int getFadeMultiplier() {
        return 2;
    }

    protected boolean hasTransition() {
        return false;
    }

    protected boolean hasTailFrames() {
        return false;
    }

    protected void onStart() {

    }

    protected void onProgress(float progress) {

    }

    protected void onSuccess(String path) {

    }

    protected void onError(Throwable t) {

    }

    protected void drawOverlay(Canvas canvas) throws IOException {

    }

    protected void drawFrame(Canvas canvas, int frameIndex) throws IOException {

    }

    protected void drawTransition(Canvas canvas, int progressFrame) throws IOException {

    }

    private boolean initEncoder() {
        try {
            String outputPath = getOutputPath();
            File file = new File(outputPath);
            if(file.exists()) {
                file.delete();
            }
            int frameRate = getFrameRate();
            // Stays -1 below Lollipop and is passed to the encoder as the key-frame interval
            // unchanged.
            int iFrameInterval = -1;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Source seconds by integer division plus one, then 4 added with a transition or 1
                // without, then one more. For example, 160 frames at step 1 and 16 fps give 11,
                // then 12, then 13.
                int frameCount = getFrameCount() / getFrameStep() / frameRate + 1;
                int intervalTime = frameCount + (hasTransition() ? 4 : 1);
                iFrameInterval = intervalTime + 1;
            }
            encoder = new Mp4Encoder.Builder(getDimensions()[0], getDimensions()[1], outputPath)
                    .setFrameRate(getFrameRate())
                    .setIFrameInterval(iFrameInterval)
                    .build();
            return true;
        } catch (Exception e) {
            onError(e);
        }
        return false;
    }

    /**
     * Submits no frame when hasOverlay() is false.
     */
    private void drawOverlayFrame() throws IOException {
        if(hasOverlay()) {
            Canvas canvas = encoder.beginFrame();
            canvas.drawColor(Color.WHITE);
            drawOverlay(canvas);
            encoder.submitFrame(canvas);
        }
    }

    private void drawFrameAt(int frame) throws IOException {
        Canvas canvas = encoder.beginFrame();
        canvas.drawColor(Color.WHITE);
        drawFrame(canvas, frame);
        encoder.submitFrame(canvas);
    }

    private void drawTransitionFrameAt(int frame) throws IOException {
        if(hasTransition()) {
            Canvas canvas = encoder.beginFrame();
            canvas.drawColor(Color.WHITE);
            drawTransition(canvas, frame);
            encoder.submitFrame(canvas);
        }
    }

    public void export() {
        if(!initEncoder()) return;
        onStart();
        new BaseRxTask<Float>() {

            @Override
            public void emit(h<Float> emitter) throws IOException, JSONException {
                super.emit(emitter);
                try {
                drawOverlayFrame();
                // Starts at 1 and gains one per frame after the overlay, so when the drawn frames
                // match the precomputed total, the last one reports exactly 100.
                float progress = 1;
                int frameTotal = getFrameCount();
                int frameStep = getFrameStep();
                int useFrameTotal = frameTotal / frameStep;
                int fps = getFrameRate();
                // renderFrame is the next whole second above useFrameTotal: 40 frames at 16 fps
                // give 3 seconds, so 48 frames.
                int renderSecond = useFrameTotal / fps + 1;
                int renderFrame = renderSecond * fps;
                int transitionFrames = getTransitionFrames();
                // The tail lasts fadeMultiplier seconds with a transition and one second without,
                // so 32 or 16 frames by default. In the example without a transition, steps is 48
                // + 16 = 64.
                int tailSecond = hasTransition() ? fps * getFadeMultiplier() : fps;
                int steps = renderFrame + tailSecond;
                for(int i = 0; i < frameTotal;  i += frameStep) {
                    progress += 1;
                    drawFrameAt(i);
                    emitter.onNext(100 * progress / steps);
                }
                // Pad with the last frame up to a whole second
                int tailRenderFrames = renderFrame - useFrameTotal - 1;
                for(int i = 0; i < tailRenderFrames; i++) {
                    if(progress >= renderFrame) {
                        break;
                    }
                    progress += 1;
                    drawFrameAt(frameTotal - 1);
                    emitter.onNext(progress * 100 / steps);
                }

                int step;
                if(hasTransition()) {
                    // With tailSecond 32 there are 12 still frames, then 19.2 rounded up to 20
                    // transition frames, and 48 + 12 + 20 = 80 equals steps.
                    int lastStaticFrames = (int) (0.4f * tailSecond);
                    for (int i = 0; i < lastStaticFrames; i++) {
                        progress += 1;
                        drawFrameAt(frameTotal - 1);
                        emitter.onNext(progress * 100 / steps);
                    }
                    step = (int) (0.6f * tailSecond);
                    if(0.6f * tailSecond - step > 0) step++;
                    // transParam steps from 0 toward transitionFrames in equal increments and is
                    // truncated to a frame index, so 40 transition frames visit 0, 2, ..., 38. A
                    // transitionFrames of zero draws nothing.
                    float transParam = 0, progressStep = transitionFrames / (float) step;
                    for (int i = 0; transParam < transitionFrames && i < step; transParam += progressStep) {
                        progress += 1;
                        drawTransitionFrameAt((int) transParam);
                        emitter.onNext(progress * 100 / steps);
                        i++;
                    }
                } else {
                    // While hasTransition() keeps returning false, each of these fps frames
                    // repeats the last frame if hasTailFrames() is true, otherwise draws the
                    // overlay if hasOverlay() is true. If neither holds, progress advances with no
                    // frame submitted.
                    for(int i = 0; i < fps; i++) {
                        progress += 1;
                        if (hasTransition()) {
                            drawTransitionFrameAt(transitionFrames - 1);
                        } else {
                            if (hasTailFrames()) {
                                drawFrameAt(frameTotal - 1);
                            } else {
                                if (hasOverlay()) {
                                    drawOverlayFrame();
                                }
                            }
                        }
                        emitter.onNext(progress * 100 / steps);
                    }
                }

                emitter.onNext(100f);
                } finally {
                    // Writes end of stream and closes the MP4 even when drawing throws; onComplete
                    // is reached only after a successful render.
                    encoder.finish();
                }

                emitter.onComplete();
            }

            @Override
            public void onNext2(Float progress) {
                super.onNext2(progress);
                onProgress(progress);
            }

            @Override
            public void onError2(Throwable t) {
                super.onError2(t);
                VideoExporter.this.onError(t);
            }

            @Override
            public void onComplete2() {
                super.onComplete2();
                VideoExporter.this.onSuccess(encoder.getPath());
            }
        };
    }
}
