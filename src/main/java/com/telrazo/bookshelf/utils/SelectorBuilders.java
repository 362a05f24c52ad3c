/*
 * Builds state-dependent colors and backgrounds in code: ColorSelectorBuilder produces a
 * ColorStateList, and ShapeSelectorBuilder produces a StateListDrawable of GradientDrawables. Each
 * builder keeps one value per view state plus a flag per state; setDefaultColor copies its color
 * into every state whose flag is still false. Both build methods list states in the order
 * disabled, pressed, selected, focused, checked, default, and because Android picks the first
 * entry whose states match, that order sets the priority.
 */
package com.telrazo.bookshelf.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class SelectorBuilders {
    public static ShapeSelectorBuilder newShapeSelectorBuilder() {
        return new ShapeSelectorBuilder();
    }

    public static ColorSelectorBuilder newColorSelectorBuilder() {
        return new ColorSelectorBuilder();
    }

    public static final class ColorSelectorBuilder {
        private int disabledColor, checkedColor;
        private int defaultColor, pressedColor, selectedColor, focusedColor;

        /**
         * Each flag records an explicit setter call; once it is true, setDefaultColor no longer
         * overwrites that state, and build uses the state's own color instead of the default.
         */
        private boolean disabledColorSet = false;
        private boolean pressedColorSet = false;
        private boolean selectedColorSet = false;
        private boolean focusedColorSet = false;
        private boolean checkedColorSet = false;

        /**
         * If no setter is called, build returns black for every state, because states whose flag
         * is unset fall back to defaultColor.
         */
        private ColorSelectorBuilder() {
            super();
            defaultColor = Color.BLACK;
            disabledColor = Color.GRAY;
            pressedColor = selectedColor = focusedColor = Color.BLACK;
        }

        /**
         * 默认颜色值
         *
         * @param color 值
         * @return ColorSelectorBuilder
         */
        public ColorSelectorBuilder setDefaultColor(int color) {
            // Call order does not matter: setDisabledColor(gray) followed by setDefaultColor(red)
            // keeps gray for disabled, while the unset pressed, selected and focused states follow
            // red.
            this.defaultColor = color;

            if (!disabledColorSet) this.disabledColor = color;
            if (!pressedColorSet) this.pressedColor = color;
            if (!selectedColorSet) this.selectedColor = color;
            if (!focusedColorSet) this.focusedColor = color;

            return this;
        }

        /**
         * 不可用颜色值
         *
         * @param color 值
         * @return ColorSelectorBuilder
         */
        public ColorSelectorBuilder setDisabledColor(int color) {
            this.disabledColor = color;
            this.disabledColorSet = true;
            return this;
        }

        /**
         * 按下颜色值
         *
         * @param color 值
         * @return ColorSelectorBuilder
         */
        public ColorSelectorBuilder setPressedColor(int color) {
            this.pressedColor = color;
            this.pressedColorSet = true;
            return this;
        }

        /**
         * 选择颜色值
         *
         * @param color 值
         * @return ColorSelectorBuilder
         */
        public ColorSelectorBuilder setSelectedColor(int color) {
            this.selectedColor = color;
            this.selectedColorSet = true;
            return this;
        }

        /**
         * 获取焦点颜色值
         *
         * @param color 值
         * @return ColorSelectorBuilder
         */
        public ColorSelectorBuilder setFocusedColor(int color) {
            this.focusedColor = color;
            this.focusedColorSet = true;
            return this;
        }


        /**
         * Example: a view that is both disabled and pressed gets the disabled color, since that
         * entry comes first.
         */
        public ColorStateList build() {
            int[] colors = new int[]{
                    disabledColorSet ? this.disabledColor : this.defaultColor,
                    pressedColorSet ? this.pressedColor : this.defaultColor,
                    selectedColorSet ? this.selectedColor : this.defaultColor,
                    focusedColorSet ? this.focusedColor : this.defaultColor,
                    checkedColorSet ? this.checkedColor : this.defaultColor,
                    this.defaultColor,
            };

            // The leading minus means "not enabled". The empty array matches every state, so it
            // must stay last, or it would hide every entry after it.
            int[][] states = new int[][]{
                    {-android.R.attr.state_enabled}, // disabled
                    {android.R.attr.state_pressed}, // pressed
                    {android.R.attr.state_selected}, // selected
                    {android.R.attr.state_focused},  // focused
                    {android.R.attr.state_checked},  // checked
                    new int[0] // default
            };
            return new ColorStateList(states, colors);
        }
    }

    /**
     * Unlike the color builder, build adds a drawable only for states whose fill or stroke flag is
     * set, plus the default drawable.
     */
    public static final class ShapeSelectorBuilder {
        /**
         * Unset color fields stay 0, which is fully transparent, so without a setDefaultColor call
         * the default fill is transparent.
         */
        private int defaultColor, disabledColor, pressedColor, selectedColor, focusedColor, checkedColor;
        private int defaultStrokeColor, disabledStrokeColor, pressedStrokeColor, selectedStrokeColor, focusedStrokeColor, checkedStrokeColor;
        private boolean disabledColorSet = false;
        private boolean pressedColorSet = false;
        private boolean selectedColorSet = false;
        private boolean focusedColorSet = false;
        private boolean checkedColorSet = false;

        private boolean disabledStrokeColorSet = false;
        private boolean pressedStrokeColorSet = false;
        private boolean selectedStrokeColorSet = false;
        private boolean focusedStrokeColorSet = false;
        private boolean checkedStrokeColorSet = false;

        /**
         * Stroke width and corner radius are in pixels and apply to every state's shape.
         */
        private int strokeWidth;
        /**
         * shape has no setter; 0 is GradientDrawable.RECTANGLE, so every state is drawn as a
         * rectangle with corners rounded by cornerRadius.
         */
        private int shape = 0;
        private int cornerRadius = 0;

        /**
         * 默认图形颜色值
         *
         * @param color 值
         * @return ShapeSelectorBuilder
         */
        public ShapeSelectorBuilder setDefaultColor(int color) {
            // Copying the default lets a state enabled only by its stroke keep the default fill:
            // setDefaultColor(white) plus setSelectedStrokeColor(blue) gives a selected shape
            // filled white with a blue stroke. checkedColor is not among the fields copied.
            this.defaultColor = color;
            if (!disabledColorSet) this.disabledColor = color;
            if (!pressedColorSet) this.pressedColor = color;
            if (!selectedColorSet) this.selectedColor = color;
            if (!focusedColorSet) this.focusedColor = color;

            return this;
        }


        /**
         * 按下图形颜色值
         *
         * @param color 值
         * @return ShapeSelectorBuilder
         */
        public ShapeSelectorBuilder setPressedColor(int color) {
            this.pressedColor = color;
            this.pressedColorSet = true;
            return this;
        }

        /**
         * 选中图形颜色值
         *
         * @param color 值
         * @return ShapeSelectorBuilder
         */
        public ShapeSelectorBuilder setCheckedColor(int color) {
            this.checkedColor = color;
            this.checkedColorSet = true;
            return this;
        }

        /**
         * 线宽
         *
         * @param strokeWidth int
         * @return ShapeSelectorBuilder
         */
        public ShapeSelectorBuilder setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        /**
         * 线颜色值
         *
         * @param color 值
         * @return ShapeSelectorBuilder
         */
        public ShapeSelectorBuilder setDefaultStrokeColor(int color) {
            // Applies the same copying to strokes, covering every unflagged state's stroke color
            // except checked.
            this.defaultStrokeColor = color;
            if (!disabledStrokeColorSet) this.disabledStrokeColor = color;
            if (!pressedStrokeColorSet) this.pressedStrokeColor = color;
            if (!selectedStrokeColorSet) this.selectedStrokeColor = color;
            if (!focusedStrokeColorSet) this.focusedStrokeColor = color;

            return this;
        }

        /**
         * 不可用 线颜色值
         *
         * @param color 值
         * @return ShapeSelectorBuilder
         */
        public ShapeSelectorBuilder setDisabledStrokeColor(int color) {
            this.disabledStrokeColor = color;
            this.disabledStrokeColorSet = true;
            return this;
        }

        /**
         * 选择 线颜色值
         *
         * @param color 值
         * @return ShapeSelectorBuilder
         */
        public ShapeSelectorBuilder setSelectedStrokeColor(int color) {
            this.selectedStrokeColor = color;
            this.selectedStrokeColorSet = true;
            return this;
        }

        /**
         * 选中 线颜色值
         *
         * @param color 值
         * @return ShapeSelectorBuilder
         */
        public ShapeSelectorBuilder setCheckedStrokeColor(int color) {
            this.checkedStrokeColor = color;
            this.checkedStrokeColorSet = true;
            return this;
        }

        /**
         * 圆角
         *
         * @param cornerRadius (int|px)
         * @return ShapeSelectorBuilder
         */
        public ShapeSelectorBuilder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        /**
         * Every shape shares the same shape type, radius and stroke width; states differ only in
         * fill and stroke color.
         */
        public StateListDrawable build() {
            StateListDrawable bg = new StateListDrawable();

            if (disabledColorSet || disabledStrokeColorSet) {
                // The fill here is disabledColor even when only the stroke flag is set; that
                // equals the default fill if setDefaultColor was called.
                GradientDrawable disabledShape = createShape(shape, cornerRadius, disabledColor, strokeWidth, disabledStrokeColor);
                bg.addState(new int[]{-android.R.attr.state_enabled}, disabledShape);
            }

            if (pressedColorSet || pressedStrokeColorSet) {
                GradientDrawable pressedShape = createShape(shape, cornerRadius, pressedColor, strokeWidth, pressedStrokeColor);
                bg.addState(new int[]{android.R.attr.state_pressed}, pressedShape);
            }

            if (selectedColorSet || selectedStrokeColorSet) {
                GradientDrawable selectedShape = createShape(shape, cornerRadius, selectedColor, strokeWidth, selectedStrokeColor);
                bg.addState(new int[]{android.R.attr.state_selected}, selectedShape);
            }

            if (focusedColorSet || focusedStrokeColorSet) {
                GradientDrawable focusedShape = createShape(shape, cornerRadius, focusedColor, strokeWidth, focusedStrokeColor);
                bg.addState(new int[]{android.R.attr.state_focused}, focusedShape);
            }

            if (checkedColorSet || checkedStrokeColorSet) {
                GradientDrawable checkedShape = createShape(shape, cornerRadius, checkedColor, strokeWidth, checkedStrokeColor);
                bg.addState(new int[]{android.R.attr.state_checked}, checkedShape);
            }


            // default
            GradientDrawable defaultShape = createShape(shape, cornerRadius, defaultColor, strokeWidth, defaultStrokeColor);
            // Added last so it acts as the fallback, since StateListDrawable picks the first
            // matching entry and an empty state set matches everything.
            bg.addState(new int[]{}, defaultShape);

            return bg;
        }

        /**
         * Creates one GradientDrawable; the stroke is applied before the corner radius and the
         * fill color.
         */
        private GradientDrawable createShape(int shape, int cornerRadius, int color, int strokeWidth, int strokeColor) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(shape);
            gradientDrawable.setStroke(strokeWidth, strokeColor);
            gradientDrawable.setCornerRadius(cornerRadius);
            gradientDrawable.setColor(color);

            return gradientDrawable;
        }

    }
}
