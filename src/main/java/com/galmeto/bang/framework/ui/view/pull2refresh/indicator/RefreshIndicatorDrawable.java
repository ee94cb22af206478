/*
 * Draws the pull-to-refresh header as a sequence of bitmap frames loaded through BitmapLoader. The
 * owning PullToRefreshView feeds pull progress through onPull, and draw picks a pull frame from
 * that progress. After start, two view animations hand off to each other without end, and each
 * animation step only calls invalidateSelf, so every redraw advances a static frame counter. While
 * refreshing, draw steps through the back frames once and then cycles the loading frames until
 * stop clears the animation and the refresh state. Nothing is drawn until the view has reported a
 * positive width, which also loads the first frame.
 */
package com.galmeto.bang.framework.ui.view.pull2refresh.indicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.galmeto.bang.framework.R;
import com.galmeto.bang.framework.ui.view.pull2refresh.PullToRefreshView;

/**
 * Pull-to-refresh header drawable that plays bitmap frames: while pulling, the frame follows the
 * pull progress; once refreshing, the "back" frames play once and then the "loading" frames loop.
 */
public class RefreshIndicatorDrawable extends Drawable implements Animatable, Drawable.Callback {

    /**
     * Next back frame to load, 1 to 20; the value 21 hits the default case, which resets it to 1
     * and marks the back sequence done. Being static, it is shared by every instance and survives
     * stop, so an interrupted back sequence resumes at the same frame on the next refresh.
     */
    private static int backFrameIndex = 1;

    /**
     * Next loading frame, 1 to 23; the value 24 resets it to 1 without loading, so one loop spans
     * 24 draws and loading_23 shows on two of them. It is static like backFrameIndex, and stop
     * leaves it untouched, so the loop resumes where it stopped.
     */
    private static int loadingFrameIndex = 1;

    /**
     * Source of the context, the width and the drag distance, and the view on which the redraw
     * animations are played.
     */
    private final PullToRefreshView refreshView;

    /**
     * Last value passed to onPull; drawPullFrame uses its absolute value capped at 1. Only stop
     * clears it.
     */
    private float pullProgress = 0;

    /**
     * Set by start and cleared by stop; it switches drawing from pull frames to back and loading
     * frames, and isRunning reports it.
     */
    private boolean refreshing = false;

    /**
     * True once all 20 back frames have been shown in the current refresh; drawLoadingFrame only
     * advances while it is set.
     */
    private boolean backFramesDone;

    /**
     * The two animations play in turn after start, and their only effect is to trigger redraws.
     */
    private Animation forwardAnimation;

    private Animation reverseAnimation;

    /**
     * Field initializers run before the constructor body assigns refreshView, so resolveContext
     * returns null here; the constructor then replaces the value with the view's context.
     */
    private Context context = resolveContext();

    /**
     * Width of the header area in pixels, copied from the view. It stays zero until the posted
     * layout check sees a positive width, and draw does nothing until then.
     */
    private float drawWidth;

    /**
     * Bitmap that both draw helpers paint. It stays null until updateWidth loads pull_1, which
     * happens together with setting drawWidth, so the drawWidth guard in draw keeps the helpers
     * from reading it earlier.
     */
    private Bitmap currentFrame;

    /**
     * Reused by both draw helpers; each one resets it, so no transform carries over between calls.
     */
    private final Matrix matrix;

    /**
     * The width is read in a posted runnable rather than here because the view may not have been
     * laid out yet. At that point getWidth would return 0, which updateWidth ignores.
     */
    public RefreshIndicatorDrawable(final PullToRefreshView refreshView) {
        this.refreshView = refreshView;
        matrix = new Matrix();
        context = refreshView.getContext();
        initAnimations();

        refreshView.post(new Runnable() {
            @Override
            public void run() {
                updateWidth(refreshView.getWidth());
            }
        });
    }

    /**
     * Ignores non-positive widths and the width already stored. A new positive width, such as 1080
     * after the first layout, is stored and pull_1 is reloaded as the current frame.
     */
    private void updateWidth(int width) {
        if (width > 0 && width != drawWidth) {
            drawWidth = width;
            loadInitialFrame();
        }
    }

    private void loadInitialFrame() {
        currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
    }

    /**
     * The bottom argument is replaced by top, so the stored bounds always have zero height. draw
     * does not read the bounds: it positions frames from drawWidth and clips by the view's drag
     * distance.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, top);
    }

    @Override
    public boolean isRunning() {
        return refreshing;
    }

    /**
     * Resets both animations so they run from the beginning, then starts the forward one on the
     * view. The listeners attached next make each animation start the other when it ends, giving
     * an endless forward, reverse, forward chain. Each call installs new listeners in place of the
     * earlier ones.
     */
    @Override
    public void start() {
        forwardAnimation.reset();
        reverseAnimation.reset();
        refreshing = true;
        refreshView.startAnimation(forwardAnimation);
        forwardAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshView.startAnimation(reverseAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        reverseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshView.startAnimation(forwardAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Clearing the view's animation ends the redraw chain begun by start. The refresh state, the
     * back-sequence flag and the stored progress are reset, but the static frame indices are not.
     */
    @Override
    public void stop() {
        refreshView.clearAnimation();
        refreshing = false;
        backFramesDone = false;
        resetProgress();
    }

    /**
     * Only records the progress; overscrolling is not used and no redraw is requested here. The
     * new frame appears on the next draw triggered elsewhere, such as through onStep or an
     * animation step.
     */
    public void onPull(float percent, boolean overscrolling) {
        setPullProgress(percent);
    }

    /**
     * Requests a redraw; the step value itself is not used.
     */
    public void onStep(int step) {
        invalidateSelf();
    }

    /**
     * Frames are drawn at y 0 inside a clip that reaches the view's total drag distance above and
     * below the top edge.
     */
    @Override
    public void draw(Canvas canvas) {
        if (drawWidth <= 0) {
            return;
        }

        // The canvas state is saved so that restoreToCount undoes the clip below before returning.
        final int saveCount = canvas.save();

        canvas.translate(0, 0);

        canvas.clipRect(0, -refreshView.getTotalDragDistance(), drawWidth, refreshView.getTotalDragDistance());
        // Order matters: drawPullFrame may swap currentFrame first, and drawLoadingFrame always
        // paints currentFrame afterwards. So even at zero progress the last chosen frame is still
        // drawn, and during the loading loop each new loading frame is painted over the frame
        // drawn just before it.
        drawPullFrame(canvas);
        drawLoadingFrame(canvas);

        canvas.restoreToCount(saveCount);
    }

    /**
     * Used only by the context field initializer; it returns null while refreshView has not been
     * assigned.
     */
    Context resolveContext() {
        return refreshView != null ? refreshView.getContext() : null;
    }

    /**
     * The three Callback methods pass requests from any drawable that uses this one as its
     * callback on to this drawable's own callback. They pass this in place of who, and do nothing
     * when no callback is set.
     */
    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }

    /**
     * Reported as translucent, so the drawable is never treated as fully covering what lies
     * beneath it.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha and color filters are ignored because both helpers draw with a fresh default Paint.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    /**
     * Picks and draws a frame only when the clamped progress gives a nonzero whole percent;
     * otherwise it draws nothing and keeps currentFrame. When not refreshing, the frame comes from
     * the progress. When refreshing, it steps through the back frames one per call whatever the
     * progress, but still only while progress is nonzero.
     */
    private void drawPullFrame(Canvas c) {
        final Matrix m = matrix;
        m.reset();

        // Negative progress counts the same as positive, and anything past 1 is treated as a full
        // pull.
        float percent = Math.abs(pullProgress);
        percent = Math.min(1f, percent);
        // Centres horizontally using the width of the frame held now, before any swap below;
        // getWidth()/2 is integer division. With a drawWidth of 1080 and a 101-pixel frame, x is
        // 540 - 50 = 490.
        float x = drawWidth / 2 - currentFrame.getWidth() / 2;
        Paint paint = new Paint();

        // Truncated to a whole percent from 0 to 100; for example, 0.637 becomes 63.
        int per = (int) (percent * 100.0);
        if (per != 0) {
            if (!refreshing) {
                // The pull frame changes on every second percent of progress
                if (per % 2 == 0) {
                    // per / 2 runs from 1 to 50. Halves 1 to 25, up to 50 percent, all keep
                    // pull_1, and each half k from 26 to 50 loads pull_(k - 24). So 64 percent
                    // gives 32 and pull_8, a full pull gives 50 and pull_26, and an odd value such
                    // as 63 keeps the previous frame.
                    switch (per / 2) {
                        case 1:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 2:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 3:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 4:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 5:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 6:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 7:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 8:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 9:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 10:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 11:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 12:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 13:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 14:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 15:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 16:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 17:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 18:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 19:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 20:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 21:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 22:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 23:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 24:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 25:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_1, context);
                            break;
                        case 26:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_2, context);
                            break;
                        case 27:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_3, context);
                            break;
                        case 28:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_4, context);
                            break;
                        case 29:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_5, context);
                            break;
                        case 30:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_6, context);
                            break;
                        case 31:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_7, context);
                            break;
                        case 32:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_8, context);
                            break;
                        case 33:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_9, context);
                            break;
                        case 34:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_10, context);
                            break;
                        case 35:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_11, context);
                            break;
                        case 36:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_12, context);
                            break;
                        case 37:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_13, context);
                            break;
                        case 38:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_14, context);
                            break;
                        case 39:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_15, context);
                            break;
                        case 40:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_16, context);
                            break;
                        case 41:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_17, context);
                            break;
                        case 42:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_18, context);
                            break;
                        case 43:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_19, context);
                            break;
                        case 44:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_20, context);
                            break;
                        case 45:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_21, context);
                            break;
                        case 46:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_22, context);
                            break;
                        case 47:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_23, context);
                            break;
                        case 48:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_24, context);
                            break;
                        case 49:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_25, context);
                            break;
                        case 50:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.pull_26, context);
                            break;
                    }
                }
            } else {
                // Each call while refreshing loads the next back frame and bumps the shared index,
                // so the sequence advances once per redraw.
                if (!backFramesDone) {
                    switch (backFrameIndex) {
                        case 1:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.back_1, context);
                            backFrameIndex++;
                            break;
                        case 2:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.back_2, context);
                            backFrameIndex++;
                            break;
                        case 3:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.back_3, context);
                            backFrameIndex++;
                            break;
                        case 4:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.back_4, context);
                            backFrameIndex++;
                            break;
                        case 5:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.back_5, context);
                            backFrameIndex++;
                            break;
                        case 6:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.back_6, context);
                            backFrameIndex++;
                            break;
                        case 7:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.back_7, context);
                            backFrameIndex++;
                            break;
                        case 8:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.back_8, context);
                            backFrameIndex++;
                            break;
                        case 9:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.back_9, context);
                            backFrameIndex++;
                            break;
                        case 10:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.back_10, context);
                            backFrameIndex++;
                            break;
                        case 11:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.back_11, context);
                            backFrameIndex++;
                            break;
                        case 12:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.back_12, context);
                            backFrameIndex++;
                            break;
                        case 13:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.back_13, context);
                            backFrameIndex++;
                            break;
                        case 14:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.back_14, context);
                            backFrameIndex++;
                            break;
                        case 15:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.back_15, context);
                            backFrameIndex++;
                            break;
                        case 16:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.back_16, context);
                            backFrameIndex++;
                            break;
                        case 17:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.back_17, context);
                            backFrameIndex++;
                            break;
                        case 18:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.back_18, context);
                            backFrameIndex++;
                            break;
                        case 19:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.back_19, context);
                            backFrameIndex++;
                            break;
                        case 20:
                            currentFrame = BitmapLoader.loadBitmap(R.drawable.back_20, context);
                            backFrameIndex++;
                            break;
                        // Reached when the index is 21, after back_20 was loaded on the previous
                        // call. This call loads nothing and draws back_20 again, and setting
                        // backFramesDone lets drawLoadingFrame start the loop within this same
                        // draw.
                        default:
                            backFrameIndex = 1;
                            backFramesDone = true;
                            break;
                    }
                }
            }

            // The frame is shifted 8 pixels left of centre and drawn at the top of the clip; with
            // x at 490, its left edge lands at 482.
            m.postTranslate(x - 8f, 0f);
            c.drawBitmap(currentFrame, m, paint);
        }

    }

    /**
     * Always draws currentFrame. It replaces that frame only while refreshing and after the back
     * frames are done, advancing the shared loading index once per call.
     */
    private void drawLoadingFrame(Canvas c) {
        final Matrix m = matrix;
        m.reset();

        // As in drawPullFrame, centring uses the frame held before the switch below, so a loading
        // frame of a different width is placed by the previous frame's width.
        float x = drawWidth / 2 - currentFrame.getWidth() / 2;
        Paint paint = new Paint();

        if (refreshing && backFramesDone) {
            switch (loadingFrameIndex) {
                case 1:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_1, context);
                    loadingFrameIndex++;
                    break;
                case 2:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_2, context);
                    loadingFrameIndex++;
                    break;
                case 3:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_3, context);
                    loadingFrameIndex++;
                    break;
                case 4:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_4, context);
                    loadingFrameIndex++;
                    break;
                case 5:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_5, context);
                    loadingFrameIndex++;
                    break;
                case 6:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_6, context);
                    loadingFrameIndex++;
                    break;
                case 7:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_7, context);
                    loadingFrameIndex++;
                    break;
                case 8:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_8, context);
                    loadingFrameIndex++;
                    break;
                case 9:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_9, context);
                    loadingFrameIndex++;
                    break;
                case 10:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_10, context);
                    loadingFrameIndex++;
                    break;
                case 11:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_11, context);
                    loadingFrameIndex++;
                    break;
                case 12:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_12, context);
                    loadingFrameIndex++;
                    break;
                case 13:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_13, context);
                    loadingFrameIndex++;
                    break;
                case 14:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_14, context);
                    loadingFrameIndex++;
                    break;
                case 15:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_15, context);
                    loadingFrameIndex++;
                    break;
                case 16:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_16, context);
                    loadingFrameIndex++;
                    break;
                case 17:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_17, context);
                    loadingFrameIndex++;
                    break;
                case 18:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_18, context);
                    loadingFrameIndex++;
                    break;
                case 19:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_19, context);
                    loadingFrameIndex++;
                    break;
                case 20:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_20, context);
                    loadingFrameIndex++;
                    break;
                case 21:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_21, context);
                    loadingFrameIndex++;
                    break;
                case 22:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_22, context);
                    loadingFrameIndex++;
                    break;
                case 23:
                    currentFrame = BitmapLoader.loadBitmap(R.drawable.loading_23, context);
                    loadingFrameIndex++;
                    break;
                // Index 24 resets to 1 without loading, so loading_23 is drawn a second time and
                // the next call starts over at loading_1.
                default:
                    loadingFrameIndex = 1;
                    break;
            }
        }

        m.postTranslate(x - 8f, 0f);
        c.drawBitmap(currentFrame, m, paint);
    }

    private void setPullProgress(float pullProgress) {
        this.pullProgress = pullProgress;
    }

    /**
     * Called from stop so the next pull starts from zero; until onPull runs again, drawPullFrame
     * draws nothing.
     */
    private void resetProgress() {
        setPullProgress(0f);
    }

    /**
     * The animations built here only call invalidateSelf on each step. The redraw reaches draw
     * through the drawable's callback, and draw is where the frames advance, so these animations
     * act only as a redraw clock.
     */
    private void initAnimations() {
        AnimationFactory factory = new AnimationFactory();
        forwardAnimation = factory.createForward(new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                invalidateSelf();
            }
        });
        reverseAnimation = factory.createReverse(new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                invalidateSelf();
            }
        });
    }
}
