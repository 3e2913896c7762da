package com.branerix.android.commonui.tooltip;

import android.graphics.Point;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What a tooltip shows and where: its text and type, the parent it is added to, the point in the
 * parent its arrow points at, the preferred arrow direction (null: no arrow), and when it shows.
 */
public class CUITooltipConfig {

    public enum Type {
        INFO, ERROR, WARNING, DEFAULT
    }

    /**
     * The side the arrow points to. The fractions move the tooltip, by its own width and height,
     * from the point so that the arrow ends on it: a NORTH arrow sits on top, so the tooltip hangs
     * below the point, centred.
     */
    public enum Direction {
        NORTH(-0.5f, 0f),
        EAST(-1f, -0.5f),
        SOUTH(-0.5f, -1f),
        WEST(0f, -0.5f);

        public final float directionX;
        public final float directionY;

        Direction(float directionX, float directionY) {
            this.directionX = directionX;
            this.directionY = directionY;
        }
    }

    private final ViewGroup mParent;
    private final String mText;
    private final Type mType;
    private final Point mPosition;
    private final Direction mArrowDirection;
    private final Integer mDelay;
    private final Integer mDuration;

    private CUITooltipConfig(Builder builder) {
        mParent = builder.mParent;
        mText = builder.mText;
        mType = builder.mType;
        mPosition = builder.mPosition;
        mArrowDirection = builder.mArrowDirection;
        mDelay = builder.mDelay;
        mDuration = builder.mDuration;
    }

    public ViewGroup getParent() {
        return mParent;
    }

    public String getText() {
        return mText;
    }

    public Type getType() {
        return mType;
    }

    @Nullable
    public Direction getArrowDirection() {
        return mArrowDirection;
    }

    /**
     * Milliseconds before the tooltip shows; null shows it at once.
     */
    @Nullable
    public Integer getDelay() {
        return mDelay;
    }

    /**
     * Milliseconds the tooltip stays; null keeps it until it is dismissed.
     */
    @Nullable
    public Integer getDuration() {
        return mDuration;
    }

    /**
     * The point in the parent the arrow of a tooltip in {@code direction} points at.
     */
    public Point calculatePositionAccordingToAnchor(@NonNull Direction direction) {
        return new Point(mPosition);
    }

    public static class Builder {
        private ViewGroup mParent;
        private String mText = "";
        private Type mType = Type.DEFAULT;
        private Point mPosition = new Point();
        private Direction mArrowDirection;
        private Integer mDelay;
        private Integer mDuration;

        public Builder setParent(@NonNull ViewGroup parent) {
            mParent = parent;
            return this;
        }

        public Builder setText(@NonNull String text) {
            mText = text;
            return this;
        }

        public Builder setType(@NonNull Type type) {
            mType = type;
            return this;
        }

        public Builder setPosition(@NonNull Point position) {
            mPosition = position;
            return this;
        }

        public Builder setArrowDirection(@Nullable Direction arrowDirection) {
            mArrowDirection = arrowDirection;
            return this;
        }

        public Builder setDelay(@Nullable Integer delay) {
            mDelay = delay;
            return this;
        }

        public Builder setDuration(@Nullable Integer duration) {
            mDuration = duration;
            return this;
        }

        public CUITooltipConfig build() {
            return new CUITooltipConfig(this);
        }
    }
}
