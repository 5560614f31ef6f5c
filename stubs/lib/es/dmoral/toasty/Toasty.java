// Stand-in for the Toasty library (es.dmoral.toasty): only the members this app calls.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Styled toasts: white text on a rounded green (success), amber (warning) or red (error) box.
 * The returned Toast is not shown yet; call show().
 */
public class Toasty {

    private static final int SUCCESS_COLOR = Color.rgb(0x38, 0x8E, 0x3C);
    private static final int WARNING_COLOR = Color.rgb(0xE6, 0x8A, 0x00);
    private static final int ERROR_COLOR = Color.rgb(0xD3, 0x2F, 0x2F);

    private Toasty() {
    }

    /**
     * withIcon is ignored and no icon is ever shown, whereas Toasty adds its success, warning or
     * error icon when it is true.
     */
    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, SUCCESS_COLOR);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, WARNING_COLOR);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, ERROR_COLOR);
    }

    private static Toast custom(Context context, CharSequence message, int duration, int color) {
        Toast toast = Toast.makeText(context, message, duration);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(8 * density);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setBackground(background);
        text.setPadding((int) (24 * density), (int) (12 * density), (int) (24 * density), (int) (12 * density));
        toast.setView(text);
        return toast;
    }
}
