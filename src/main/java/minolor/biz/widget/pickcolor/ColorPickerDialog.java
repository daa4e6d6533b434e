/*
 * Hosts a ColorPickerView, sized to 220 density-independent pixels, in a dialog and passes the
 * picked color to the caller's listener. The listener is called either when the wheel's center is
 * tapped, which also dismisses the dialog, or when the dialog is cancelled.
 */
package minolor.biz.widget.pickcolor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

public class ColorPickerDialog extends Dialog {

    /**
     * Alpha for the fallback color and, through setAlphaColor, for every color picked on the
     * wheel.
     */
    private static final int ALPHA_COLOR = 0xc0;
    private final int titleId;
    private int mInitialColor;
    private final OnColorSelectListener mListener;

    public ColorPickerDialog(Context context, int initialColor, OnColorSelectListener onColorSelectListener, int titleId) {
        super(context);
        mInitialColor = initialColor;
        // Zero (fully transparent black) counts as no initial color, so a dark grey at ALPHA_COLOR
        // is shown instead.
        if (initialColor == 0) {
            mInitialColor = Color.argb(ALPHA_COLOR, 32, 32, 32);
        }
        mListener = onColorSelectListener;
        this.titleId = titleId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float scale = getContext().getResources().getDisplayMetrics().density;
        ColorPickerView view = new ColorPickerView(getContext(), mInitialColor);
        view.setColorChangedListener(color -> {
            mListener.colorSelect(color);
            dismiss();
        });
        view.setAlphaColor(ALPHA_COLOR);
        view.setWidthAndHeight((int) (220 * scale));
        LinearLayout ll = new LinearLayout(getContext());
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.addView(view);
        setContentView(ll);
        if (titleId != 0) {
            setTitle(titleId);
        }
        // Cancelling still reports the color now in the center. The dismiss() call above does not
        // fire this listener, so each close reports once.
        setOnCancelListener(dialog -> {
            mListener.colorSelect(view.getSelectedColor());
        });
    }
}
