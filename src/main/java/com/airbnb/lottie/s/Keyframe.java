package com.airbnb.lottie.s;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

/**
 * Keyframe holding a start and end value, an interpolator and a start frame; progress bounds are
 * derived lazily and cached in startProgress and endProgress.
 */
public class Keyframe<T> {
  private final LottieComposition composition;
  public final T startValue;
  public final T endValue;
  public final Interpolator interpolator;
  public final float startFrame;
  public Float endFrame;

  // Cached start and end progress; Float.MIN_VALUE means not computed yet.
  private float startProgress = Float.MIN_VALUE;
  private float endProgress = Float.MIN_VALUE;

  public PointF pathCp1 = null;
  public PointF pathCp2 = null;

  public Keyframe(LottieComposition composition, T startValue, T endValue,
                  Interpolator interpolator, float startFrame, Float endFrame) {
    this.composition = composition;
    this.startValue = startValue;
    this.endValue = endValue;
    this.interpolator = interpolator;
    this.startFrame = startFrame;
    this.endFrame = endFrame;
  }

  /**
   * Single-value keyframe: start and end are the same value, and with no composition both bounds skip the
   * cache, so it spans 0 to 1.
   */
  public Keyframe(T value) {
    this.composition = null;
    this.startValue = value;
    this.endValue = value;
    this.interpolator = null;
    this.startFrame = Float.MIN_VALUE;
    this.endFrame = Float.MAX_VALUE;
  }

  /**
   * Half-open range: the start progress is included and the end progress is excluded.
   */
  public boolean containsProgress(float progress) {
    return progress >= getStartProgress() && progress < getEndProgress();
  }

  // Progress at which this keyframe starts.
  public float getStartProgress() {
    if (composition == null) {
      return 0f;
    }
    if (startProgress == Float.MIN_VALUE) {
      // For example, startFrame 30, composition.getStartFrame() 10 and composition.getDurationFrames() 40 give (30 - 10) / 40 = 0.5.
      startProgress =
          (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
    }
    return startProgress;
  }

  // Progress at which this keyframe ends.
  public float getEndProgress() {
    if (composition == null) {
      return 1f;
    }
    if (endProgress == Float.MIN_VALUE) {
      // A null end frame makes the keyframe run to the end, 1.
      if (endFrame == null) {
        endProgress = 1f;
      } else {
        // For example, start 0.5, startFrame 30, endFrame 50 and composition.getDurationFrames() 40 give 0.5 + 20 / 40 = 1.0.
        endProgress = getStartProgress() +
            ((endFrame - startFrame) / composition.getDurationFrames());
      }
    }
    return endProgress;
  }

  public boolean isStatic() {
    return interpolator == null;
  }

  @Override
  public String toString() {
    return "Keyframe{" +
        "startValue=" + startValue +
        ", endValue=" + endValue +
        ", startFrame=" + startFrame +
        ", endFrame=" + endFrame +
        ", interpolator=" + interpolator +
        '}';
  }
}
