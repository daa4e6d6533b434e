/*
 * Dialog builder with a seek bar that sets the widget text size. The size is stored as an offset
 * from 0 to MAX_VALUE under PROGRESS_VALUE_KEY in the shared preferences file. The real size is
 * MIN_TEXT_SIZE plus that offset, so 8 to 16 with a default of 12. Each user move saves at once
 * and broadcasts a widget update, so the widget follows the bar live. The constructor builds the
 * view and calls create() but never show().
 */
package minolor.biz.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ProgressDialog extends AlertDialog.Builder {

    private static final String PROGRESS_VALUE_KEY = "dialog_progress_value";
    private static final int DEF_VALUE = 4;
    private static final int MIN_TEXT_SIZE = 8;
    private static final int MAX_VALUE = 8;

    public ProgressDialog(Activity activity) {
        super(activity);
        iniDialog(activity);
    }

    private void iniDialog(final Activity act) {
        // Converts 10 dp to pixels, e.g. 25 px at density 2.5.
        final int padding = (int) (10 * act.getResources().getDisplayMetrics().density);
        LinearLayout ll = new LinearLayout(act);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        ll.setVerticalGravity(Gravity.CENTER_VERTICAL);
        ll.setPadding(padding, padding, padding, padding);

        // One params object is shared by the label and the seek bar, so both fill the width with
        // equal weight.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        params.gravity = Gravity.CENTER;

        final TextView sizeTextView = new TextView(act);
        sizeTextView.setGravity(Gravity.CENTER);
        sizeTextView.setLayoutParams(params);
        sizeTextView.setTextColor(Color.rgb(15, 255, 255));
        sizeTextView.setPadding(padding, padding, padding, padding);
        sizeTextView.setTextSize(16);
        SeekBar progress_bar = new SeekBar(act);
        progress_bar.setLayoutParams(params);
        // A max of 8 limits offsets to 0..8, which keeps sizes within 8 to 16.
        progress_bar.setMax(MAX_VALUE);

        int progress = loadPrgPref(act);
        setText(sizeTextView, progress);
        progress_bar.setProgress(progress);
        progress_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                // Only user drags save and broadcast, so programmatic progress changes have no
                // side effects.
                if (fromUser) {
                    setText(sizeTextView, progress);
                    savePrgPref(act, progress);
                    WiFiBroadcastReceiver.sendUpdateWidget(act);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
            }
        });
        ll.addView(sizeTextView);
        ll.addView(progress_bar);
        setView(ll).setCancelable(true);
        create();
    }

    private void setText(TextView sizeTextView, int progress) {
        if (sizeTextView == null) return;
        // The label shows the real size, not the offset: progress 4 reads "…: 12".
        String sizeTxt = sizeTextView.getContext().getText(R.string.widget_text_size) + ": " + (MIN_TEXT_SIZE + progress);
        sizeTextView.setText(sizeTxt);
    }

    public static int getTextSize(Context ctx) {
        return MIN_TEXT_SIZE + loadPrgPref(ctx);
    }

    private static int loadPrgPref(Context ctx) {
        // A null context gets the default offset, which is size 12.
        if (ctx == null) return DEF_VALUE;
        return ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(PROGRESS_VALUE_KEY, DEF_VALUE);
    }

    private static void savePrgPref(Context ctx, int data) {
        if (ctx == null) return;
        SharedPreferences.Editor editor = ctx
                .getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(PROGRESS_VALUE_KEY, data);
        editor.commit();
    }
}
