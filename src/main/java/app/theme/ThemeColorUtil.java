/*
 * Reads colors from theme attributes and combines them. Lookups go to ThemeAttrResolver, and alpha
 * and blend work goes to ColorCompositor. blendViewColors chains these steps: it resolves two
 * colors from a view, scales the overlay's alpha by a ratio, and passes both to the blend.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import app.resources.ThemeAttrResolver;

import app.graphics.ColorCompositor;

public class ThemeColorUtil {

    public static int applyAlphaScale(int color, int alphaScale) {
        // Scales alpha linearly with integer division; alphaScale 128 on alpha 255 gives 128, and
        // on alpha 100 gives 50.
        int alpha = (Color.alpha(color) * alphaScale) / 255;
        return ColorCompositor.withAlpha(color, alpha);
    }

    public static int getThemeColor(Context context, int attrResId, int defaultColor) {
        TypedValue typedValue = ThemeAttrResolver.resolveAttr(context, attrResId);
        // Returns defaultColor only when resolution yields null; otherwise the raw data field is
        // returned, whatever type the attribute holds.
        return typedValue != null ? typedValue.data : defaultColor;
    }

    public static int getIdentifierValue(Context context, int themeRes, String attrName) {
        return ThemeAttrResolver.resolveIdentifier(context, themeRes, attrName);
    }

    public static int resolveViewAttr(View view, int attrResId) {
        return ThemeAttrResolver.resolveViewAttr(view, attrResId);
    }

    public static int getViewThemeColor(View view, int attrResId, int defaultColor) {
        Context context = view.getContext();
        return getThemeColor(context, attrResId, defaultColor);
    }

    /**
     * Passes targetAlphaColor first and baseColor second to ColorCompositor.blend.
     */
    public static int replaceAlpha(final int baseColor, final int targetAlphaColor) {
        return ColorCompositor.blend(targetAlphaColor, baseColor);
    }

    public static int blendColors(final int baseColor, final int overlayColor, final float ratio) {
        // For example, ratio 0.5 on overlay alpha 200 gives 100; the ratio is not clamped here.
        int alpha = Math.round(Color.alpha(overlayColor) * ratio);
        int overlayWithBlendedAlpha = ColorCompositor.withAlpha(overlayColor, alpha);
        return replaceAlpha(baseColor, overlayWithBlendedAlpha);
    }

    public static int blendViewColors(View view, int baseAttr, int overlayAttr, float ratio) {
        int baseColor = resolveViewAttr(view, baseAttr);
        int overlayColor = resolveViewAttr(view, overlayAttr);
        return blendColors(baseColor, overlayColor, ratio);
    }
}
