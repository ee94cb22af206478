/*
 * Runs a timed image-particle effect over an activity. emit measures the emitter view's area
 * relative to the content root and resets the emission clock. On first use it also lays one
 * ParticleField overlay over the content root, then it posts ticker. Every FRAME_MILLIS the ticker
 * spawns the particles due so far, drops those older than timeToLive and invalidates the field,
 * whose onDraw asks each Particle to draw itself at its current age. All of them share the
 * particles list, the area array and the settings on the main thread. Once emission has ended and
 * no particle is left, ticker calls cancel, which detaches the overlay so the next emit builds a
 * new one.
 */
package com.galmeto.bang.framework.room.particle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Emits image particles over an area of the activity: each flies at a random speed, spins and is
 * scaled at random, and fades out at the end of its life. The particles are drawn on a view laid
 * over the activity's content, removed when the last particle is gone or on cancel.
 */
public class ParticleEmitter {

    /**
     * Tick period; 33 ms gives about 30 ticks per second.
     */
    private static final long FRAME_MILLIS = 33;

    private final Activity activity;
    private final int maxParticles;
    private final long timeToLive;
    /**
     * Images that fail to decode are skipped by addImage, so this list may stay empty, in which
     * case emit does nothing.
     */
    private final List<Bitmap> images = new ArrayList<>();
    private final List<Particle> particles = new ArrayList<>();
    private final Random random = new Random();

    private float minSpeedX, maxSpeedX, minSpeedY, maxSpeedY;
    private float minRotationSpeed, maxRotationSpeed;
    private float minScale = 1f, maxScale = 1f;
    private long fadeOutMillis;
    private Interpolator fadeOutInterpolator;

    private ParticleField field;
    /**
     * Emission rectangle in content-root coordinates as left, top, width, height; emit fills it
     * and each new Particle reads it.
     */
    private final int[] area = new int[4];
    /**
     * Emission clock: ticker spawns only for times before emitUntil, and emitted counts particles
     * spawned since startTime, so the target rate is met even when ticks run late.
     */
    private long startTime;
    private long emitUntil;
    private int particlesPerSecond;
    private int emitted;

    /**
     * Decodes each drawable resource; a resource that fails to decode is left out.
     */
    public ParticleEmitter(Activity activity, int maxParticles, int[] drawableIds, long timeToLive) {
        this(activity, maxParticles, timeToLive);
        if (drawableIds != null) {
            for (int id : drawableIds) {
                addImage(BitmapFactory.decodeResource(activity.getResources(), id));
            }
        }
    }

    /**
     * The images come from local files.
     */
    public ParticleEmitter(Activity activity, int maxParticles, List<String> imagePaths, long timeToLive) {
        this(activity, maxParticles, timeToLive);
        if (imagePaths != null) {
            for (String path : imagePaths) {
                addImage(BitmapFactory.decodeFile(path));
            }
        }
    }

    private ParticleEmitter(Activity activity, int maxParticles, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.timeToLive = timeToLive;
    }

    private void addImage(Bitmap bitmap) {
        if (bitmap != null) {
            images.add(bitmap);
        }
    }

    /**
     * Speeds in dp per millisecond; a positive y falls down.
     */
    public ParticleEmitter setSpeedRange(float minX, float maxX, float minY, float maxY) {
        // Converts dp to px, so Particle.draw can multiply speed by age in ms to get a pixel
        // offset; e.g. 0.2 dp/ms at density 2 is 0.4 px/ms, or 400 px after one second.
        float density = activity.getResources().getDisplayMetrics().density;
        minSpeedX = minX * density;
        maxSpeedX = maxX * density;
        minSpeedY = minY * density;
        maxSpeedY = maxY * density;
        return this;
    }

    public ParticleEmitter setFadeOut(long millis, Interpolator interpolator) {
        fadeOutMillis = millis;
        fadeOutInterpolator = interpolator;
        return this;
    }

    /**
     * Degrees per second.
     */
    public ParticleEmitter setRotationSpeedRange(float min, float max) {
        minRotationSpeed = min;
        maxRotationSpeed = max;
        return this;
    }

    public ParticleEmitter setScaleRange(float min, float max) {
        minScale = min;
        maxScale = max;
        return this;
    }

    /**
     * Emits particlesPerSecond particles for emittingTime milliseconds from random points of the
     * emitter view's area. The gravity is not used: the whole area emits.
     */
    public void emit(View emitter, int gravity, int particlesPerSecond, int emittingTime) {
        // Without images a Particle could not pick a bitmap, so nothing is started.
        if (images.isEmpty()) {
            return;
        }
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        int[] location = new int[2];
        int[] rootLocation = new int[2];
        emitter.getLocationInWindow(location);
        root.getLocationInWindow(rootLocation);
        // Offsets are taken relative to the content root because the overlay is laid out at the
        // root's origin.
        area[0] = location[0] - rootLocation[0];
        area[1] = location[1] - rootLocation[1];
        area[2] = emitter.getWidth();
        area[3] = emitter.getHeight();
        this.particlesPerSecond = particlesPerSecond;
        startTime = SystemClock.uptimeMillis();
        emitUntil = startTime + emittingTime;
        emitted = 0;
        // The overlay is created once and kept across emits until cancel clears it.
        if (field == null) {
            field = new ParticleField();
            root.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Removing the pending tick first keeps a repeated emit from running two ticker loops at
        // once.
        field.removeCallbacks(ticker);
        field.post(ticker);
    }

    public void cancel() {
        // Calling this again, or before any emit, only clears the list, since field is then null.
        particles.clear();
        if (field != null) {
            field.removeCallbacks(ticker);
            if (field.getParent() != null) {
                ((ViewGroup) field.getParent()).removeView(field);
            }
            field = null;
        }
    }

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // Elapsed time capped at emitUntil, so the spawn target stops growing when emission
            // time ends.
            long due = Math.min(now, emitUntil) - startTime;
            // Spawns until the total reaches rate times elapsed time; e.g. 20 per second after 250
            // ms gives 250*20/1000 = 5. When maxParticles is reached, spawning waits and the
            // backlog is added on later ticks as old particles die.
            while (emitted < due * particlesPerSecond / 1000 && particles.size() < maxParticles) {
                particles.add(new Particle(now));
                emitted++;
            }
            // Iterates backwards so removing an index does not skip the particle after it.
            for (int i = particles.size() - 1; i >= 0; i--) {
                if (now - particles.get(i).born >= timeToLive) {
                    particles.remove(i);
                }
            }
            // Stops only once emission time is over too, so a moment with no live particles during
            // emission keeps the loop going.
            if (particles.isEmpty() && now >= emitUntil) {
                cancel();
                return;
            }
            field.invalidate();
            field.postDelayed(this, FRAME_MILLIS);
        }
    };

    /**
     * Uniform value in [min, max); with min == max it returns min.
     */
    private float between(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    private class Particle {
        final long born;
        final Bitmap image;
        final float x, y, speedX, speedY, rotationSpeed, scale, startRotation;

        Particle(long born) {
            this.born = born;
            image = images.get(random.nextInt(images.size()));
            // Random start point inside the emission rectangle.
            x = area[0] + random.nextFloat() * area[2];
            y = area[1] + random.nextFloat() * area[3];
            speedX = between(minSpeedX, maxSpeedX);
            speedY = between(minSpeedY, maxSpeedY);
            rotationSpeed = between(minRotationSpeed, maxRotationSpeed);
            scale = between(minScale, maxScale);
            startRotation = random.nextFloat() * 360f;
        }

        void draw(Canvas canvas, Matrix matrix, Paint paint, long now) {
            long age = now - born;
            int alpha = 255;
            // The fade covers the last fadeOutMillis of life; e.g. timeToLive 2000 and fade 500
            // give fadeStart 1500, and at age 1750 progress is 0.5, so alpha is 127 without an
            // interpolator.
            long fadeStart = timeToLive - fadeOutMillis;
            if (fadeOutMillis > 0 && age > fadeStart) {
                float progress = (float) (age - fadeStart) / fadeOutMillis;
                if (fadeOutInterpolator != null) {
                    progress = fadeOutInterpolator.getInterpolation(progress);
                }
                // Clamped because a draw can come slightly after timeToLive, before the ticker
                // removes the particle, and an interpolator may overshoot 1.
                alpha = (int) (255 * (1f - Math.min(1f, progress)));
            }
            // Transform order: centre the bitmap on the origin, scale and rotate it about that
            // centre, then move it to its start point plus speed times age.
            matrix.reset();
            matrix.postTranslate(-image.getWidth() / 2f, -image.getHeight() / 2f);
            matrix.postScale(scale, scale);
            matrix.postRotate(startRotation + rotationSpeed * age / 1000f);
            matrix.postTranslate(x + speedX * age, y + speedY * age);
            paint.setAlpha(alpha);
            canvas.drawBitmap(image, matrix, paint);
        }
    }

    private class ParticleField extends View {
        private final Matrix matrix = new Matrix();
        /**
         * Filtering smooths the bitmaps when they are scaled or rotated.
         */
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        ParticleField() {
            super(activity);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Each frame uses the current time, so positions follow real age rather than the
            // number of ticks.
            long now = SystemClock.uptimeMillis();
            for (Particle particle : particles) {
                particle.draw(canvas, matrix, paint, now);
            }
        }
    }
}
