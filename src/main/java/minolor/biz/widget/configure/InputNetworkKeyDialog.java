/*
 * Asks the user for a network key: constructing it builds and immediately shows an alert dialog
 * titled with the given network name, holding a single text field. Every edit in that field
 * overwrites the stored password. When OK is pressed, the context's listener receives this object
 * and reads the latest text through getPassword and getName. The context must be an Activity that
 * implements SetKeyDialogListener, since it is cast to both.
 */
package minolor.biz.widget.configure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import minolor.biz.widget.R;

public class InputNetworkKeyDialog extends Dialog {
	/** Context */
	private final Context context;
	/** Network SSID */
    private final String name;
    /** Network password */
    private CharSequence password;
    /** Dialog listener */
    private final SetKeyDialogListener mListener;
    
    public interface SetKeyDialogListener {
	  /** Event on OK click */
      void onDialogPositiveClick(InputNetworkKeyDialog dialog);
    }
    
    public InputNetworkKeyDialog(Context context, String name) {
        super(context);
        this.context = context;
        this.name = name;
        // The cast runs before the dialog is built, so a context without the listener interface
        // fails here and nothing is shown.
        mListener = (SetKeyDialogListener) context;
        createDialog().show();
    }
    
    /**
     * Returns null until the user types something, because the field is only read through the text
     * watcher.
     */
    public CharSequence getPassword() {
    	return password;
    }
    
    public String getName() {
    	return name;
    }
    
    private Dialog createDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);

      LayoutInflater inflater = ((Activity) context).getLayoutInflater();

      View customView = inflater.inflate(R.layout.key_pass_layout, null);
      final EditText editText = customView.findViewById(R.id.network_key);
      editText.setVisibility(View.VISIBLE);
      editText.addTextChangedListener(new TextWatcher() {
          	public void onTextChanged(CharSequence s, int start, int before, int count) {
          		password = s;
          	}
          		
          	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          	}
          	
          	public void afterTextChanged(Editable s) {
          }
      });
      builder.setView(customView);

      builder.setIcon(R.drawable.wifi_icon);
      builder.setCancelable(true);

      builder.setTitle(name).setPositiveButton(android.R.string.ok, (dialog, id) -> {
      	if (mListener != null) {
      		mListener.onDialogPositiveClick(InputNetworkKeyDialog.this);
      	}
      }).setNegativeButton(android.R.string.cancel, (dialog, id) -> dismiss());

      return builder.create();
    }
}
