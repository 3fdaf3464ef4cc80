/*
 * Tracks a View's screen position, measured size and visibility in atomic fields that are
 * refreshed on each global layout pass. startListening registers a layout listener that calls
 * updateState, replacing any listener it registered earlier. stopListening removes that listener
 * and resets the fields to a zero position, zero size and GONE. Because the values sit in atomic
 * holders, they can be read from outside the layout callback.
 */
package com.unity3d.mediation.advertising;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class VisibilityTracker {

  public enum Visibility {

    GONE,

    VISIBLE,

    INVISIBLE;

  }

  public static class ScreenPosition {

    public final int x;

    public final int y;

    public ScreenPosition(int x, int y) {
      this.x = x;
      this.y = y;
    }

  }

  public final View view;

  public final AtomicReference<ScreenPosition> position;

  public final AtomicInteger width =
      new AtomicInteger(0);

  public final AtomicInteger height =
      new AtomicInteger(0);

  public final AtomicReference<Visibility> visibility;

  public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

  public VisibilityTracker(View view) {
    this.view = view;

    position = new AtomicReference<>(
        new ScreenPosition(0, 0));
    // The tracker starts as GONE until the first layout pass reports otherwise.
    visibility = new AtomicReference<>(
        toVisibility(View.GONE));
  }

  /**
   * Maps Android's View visibility constants to the enum; any unrecognised int falls through to
   * GONE.
   */
  public final Visibility toVisibility(int visibility) {
    switch(visibility) {
      case View.VISIBLE:
      return Visibility.VISIBLE;
      case View.INVISIBLE:
        return Visibility.INVISIBLE;
      case View.GONE:
      default:
        return Visibility.GONE;
    }
  }

  private void updateState() {
    // A detached view sets position to null, while stopListening resets it to (0,0), so readers of
    // position must handle both cases.
    if (!view.isAttachedToWindow()) {
      position.set(null);
      width.set(0);
      height.set(0);
      visibility.set(Visibility.GONE);
      return;
    }

    // getLocationOnScreen writes x into index 0 and y into index 1.
    int[] coords = new int[2];
    view.getLocationOnScreen(coords);
    position.set(new ScreenPosition(coords[0], coords[1]));
    width.set(view.getMeasuredWidth());
    height.set(view.getMeasuredHeight());
    visibility.set(toVisibility(view.getVisibility()));
  }

  public void startListening() {
    // Removing the old listener first stops repeated calls from stacking duplicate listeners on
    // the observer.
    if (layoutListener != null) {
      view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
    layoutListener = () -> updateState();
    view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
  }

  public void stopListening() {
    // When no listener is active this does nothing, so the fields keep their last values.
    if (layoutListener != null) {
      view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
      position.set(new ScreenPosition(0, 0));
      width.set(0);
      height.set(0);
      visibility.set(Visibility.GONE);
      layoutListener = null;
    }
  }

}
