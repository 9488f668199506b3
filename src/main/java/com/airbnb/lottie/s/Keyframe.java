package com.airbnb.lottie.s;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

/**
 * Keyframe holding a start and end value, an interpolator and a start frame; progress bounds are
 * derived lazily and cached in g and h.
 */
public class a_2<T> {
  private final LottieComposition a;
  public final T b;
  public final T c;
  public final Interpolator d;
  public final float e;
  public Float f_2;

  // Cached start and end progress; Float.MIN_VALUE means not computed yet.
  private float g = Float.MIN_VALUE;
  private float h = Float.MIN_VALUE;

  public PointF i = null;
  public PointF j = null;

  public a_2(LottieComposition animation, T startValue, T endValue,
                  Interpolator interpolator, float startFrame, Float endFrame) {
    this.a = animation;
    this.b = startValue;
    this.c = endValue;
    this.d = interpolator;
    this.e = startFrame;
    this.f_2 = endFrame;
  }

  /**
   * Single-value keyframe: start and end are the same value, and with no a both bounds skip the
   * cache, so it spans 0 to 1.
   */
  public a_2(T value) {
    this.a = null;
    this.b = value;
    this.c = value;
    this.d = null;
    this.e = Float.MIN_VALUE;
    this.f_2 = Float.MAX_VALUE;
  }

  /**
   * Half-open range: the start progress is included and the end progress is excluded.
   */
  public boolean a(float progress) {
    return progress >= b() && progress < a();
  }

  // Progress at which this keyframe starts.
  public float b() {
    if (a == null) {
      return 0f;
    }
    if (g == Float.MIN_VALUE) {
      // For example, e 30, a.getStartFrame() 10 and a.getDurationFrames() 40 give (30 - 10) / 40 = 0.5.
      g =
          (e - a.getStartFrame()) / a.getDurationFrames();
    }
    return g;
  }

  // Progress at which this keyframe ends.
  public float a() {
    if (a == null) {
      return 1f;
    }
    if (h == Float.MIN_VALUE) {
      // A null end frame makes the keyframe run to the end, 1.
      if (f_2 == null) {
        h = 1f;
      } else {
        // For example, start 0.5, e 30, f_2 50 and a.getDurationFrames() 40 give 0.5 + 20 / 40 = 1.0.
        h = b() +
            ((f_2 - e) / a.getDurationFrames());
      }
    }
    return h;
  }

  public boolean c() {
    return d == null;
  }

  @Override
  public String toString() {
    return "Keyframe{" +
        "startValue=" + b +
        ", endValue=" + c +
        ", startFrame=" + e +
        ", endFrame=" + f_2 +
        ", interpolator=" + d +
        '}';
  }
}
