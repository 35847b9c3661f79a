/*
 * Forwards drawing, sizing, state, level, tint and visibility calls to one wrapped Drawable, so an
 * abstract subclass can override only the calls it wants to change. The wrapper also registers
 * itself as the inner drawable's callback: invalidate and schedule requests coming up from the
 * inner drawable are re-issued as the wrapper's own, so whatever hosts the wrapper receives them.
 * Calls whose behaviour differs across API levels go through DrawableCompat so they also work on
 * older Android versions.
 */
package wrapper;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public abstract class DrawableWrapper extends Drawable implements Drawable.Callback {
    /**
     * Most methods dereference this without a check, so it must be non-null before the wrapper is
     * drawn or measured, although setDrawable accepts null.
     */
    private Drawable drawable;

    public DrawableWrapper(final Drawable drawable) {
        this.setDrawable(drawable);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        Drawable current = this.drawable;
        // Detaching the old drawable's callback stops it from still invalidating this wrapper
        // after it has been replaced.
        if (current != null) current.setCallback(null);
        this.drawable = drawable;
        if (drawable != null) drawable.setCallback(this);
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        return drawable.getChangingConfigurations();
    }

    @Override
    public Drawable getCurrent() {
        // Returns the inner drawable's current one, so for a state-based inner drawable callers
        // get the selected child, not the wrapper.
        return drawable.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return drawable.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return drawable.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return drawable.getPadding(padding);
    }

    @Override
    public int[] getState() {
        return drawable.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return drawable.getTransparentRegion();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // The who argument is ignored; the request is re-sent as coming from the wrapper, which is
        // the drawable the host knows about.
        invalidateSelf();
    }

    @Override
    public boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(drawable);
    }

    @Override
    public boolean isStateful() {
        return drawable.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        DrawableCompat.jumpToCurrentState(drawable);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Copying the wrapper's bounds keeps the inner drawable drawing into the same rectangle;
        // without it the inner one would keep its own bounds.
        drawable.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // The inner result tells Drawable.setLevel whether the wrapper must redraw.
        return drawable.setLevel(level);
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // The runnable and its time are relayed unchanged through the wrapper's own callback.
        scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(drawable, mirrored);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        drawable.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        drawable.setColorFilter(cf);
    }

    @Override
    public void setDither(boolean dither) {
        drawable.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        drawable.setFilterBitmap(filter);
    }

    @Override
    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(drawable, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(drawable, left, top, right, bottom);
    }

    @Override
    public boolean setState(int[] stateSet) {
        // As with levels, the inner result reports whether the new state changed its appearance.
        return drawable.setState(stateSet);
    }

    @Override
    public void setTint(int tintColor) {
        DrawableCompat.setTint(drawable, tintColor);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(drawable, tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(drawable, tintMode);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return
            super.setVisible(visible, restart) ||
            drawable.setVisible(visible, restart);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
