/*
 * Converts sizes and margins from a 1080-pixel-wide design to the current screen by multiplying by
 * screen width over 1080, e.g. 540 becomes 360 on a 720-pixel-wide screen. init records the screen
 * width, and scale falls back to the system display width if no init ran. The many size setters
 * all route to setSize, and only positive values are scaled, so MATCH_PARENT and WRAP_CONTENT pass
 * through unchanged. dpToPx and scaleHeight use display density instead and do not depend on the
 * design width.
 */
package app.auto.move.to.sd.card_new;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sizes and margins are given in pixels of a 1080-px-wide design and scaled to the screen width,
 * so a 1080 width fills the screen and shapes keep their proportions.
 */
public class LayoutScaler {
    private static final float DESIGN_WIDTH = 1080f;
    /**
     * Width in pixels from the last init; 0 until init or the first scale call, and not refreshed
     * on rotation unless init runs again.
     */
    private static int screenWidth;

    public static void init(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void initialize(Context context) {
        init(context);
    }

    public static void initScreenSize(Activity activity) {
        init(activity);
    }

    private static int scale(int designPx) {
        // Zero and negatives, including MATCH_PARENT (-1) and WRAP_CONTENT (-2), are returned
        // unchanged.
        if (designPx <= 0) {
            return designPx;
        }
        if (screenWidth == 0) {
            screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        }
        // The integer product comes before the float division: 100 on a 1440-wide screen gives
        // 144000 / 1080 = 133.33, rounded to 133.
        return Math.round(designPx * screenWidth / DESIGN_WIDTH);
    }

    public static void setSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // With no params yet, MarginLayoutParams is created so a later setMargins call can
            // apply.
            params = new ViewGroup.MarginLayoutParams(scale(width), scale(height));
        } else {
            params.width = scale(width);
            params.height = scale(height);
        }
        view.setLayoutParams(params);
    }

    public static void setViewSize(View view, int width, int height) {
        setSize(view, width, height);
    }

    public static void scaleImage(View view, int width, int height) {
        setSize(view, width, height);
    }

    public static void setSizeForContext(Context context, View view, int width, int height) {
        setSize(view, width, height);
    }

    public static void setScaledSize(Context context, View view, int width, int height) {
        setSize(view, width, height);
    }

    public static void setLayoutSize(Context context, View view, int width, int height) {
        setSize(view, width, height);
    }

    public static void scaleView(Context context, View view, int width, int height) {
        setSize(view, width, height);
    }

    public static void setIconSize(Context context, View view, int width, int height) {
        setSize(view, width, height);
    }

    public static void setPathSize(Context context, View view, int width, int height) {
        setSize(view, width, height);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Margins apply only when the view already has margin-capable params; otherwise the call
        // does nothing.
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(scale(left), scale(top), scale(right), scale(bottom));
        view.setLayoutParams(params);
    }

    /**
     * Scales only the text view's width; its height stays as laid out.
     */
    public static void scaleText(Context context, TextView view, int width) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(scale(width), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = scale(width);
        }
        view.setLayoutParams(params);
    }

    public static float dpToPx(float dp, Context context) {
        // Does not use DESIGN_WIDTH: 10 dp at density 2.75 gives 27.5 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float scaleHeight(float dp, Context context) {
        return dpToPx(dp, context);
    }
}
