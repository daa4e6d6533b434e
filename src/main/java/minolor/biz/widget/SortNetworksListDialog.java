/*
 * Persists the user's choice of sort order for scan results and shows it as a single-choice
 * dialog. The dialog preselects the stored index, writes each tapped index to default shared
 * preferences at once, and on cancel asks the hosting context, acting as listener, for an update
 * so the list can be re-sorted.
 */
package minolor.biz.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * This class creates Alert dialog to handle sorting for scan results.
 */
public class SortNetworksListDialog extends AlertDialog.Builder {
	private static final String SORT_TYPE_KEY = "sort_list_networks_type";
    private final OnStateChange mListener;
	/**
	 * The context must implement OnStateChange, or the cast throws ClassCastException.
	 */
	public SortNetworksListDialog(Context context) {
		super(context);
		mListener = (OnStateChange) context;
		initDialog(context);
	}

	private void initDialog(Context context) {
		setTitle(R.string.list_sort_type);
		final int loadType = loadSortIndex(context);

		// A tap only stores the index; it does not close the dialog, so cancelling is what
		// triggers the refresh.
		setSingleChoiceItems(R.array.sort_scan_results_type,
				loadType,
				(dialog, which) -> saveSortPref(context,which));
		setCancelable(true);
		setOnCancelListener(
				dialog -> {
					if(mListener!=null)
						mListener.onUpdate(true);
				});
		create();
	}

	 /**
	  * Returns 0 for a null context or when no choice has been saved yet.
	  */
	 public static int loadSortIndex(Context context){
		if (context == null) {
			return 0;
		}
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getInt(SORT_TYPE_KEY,0);
	}

	private static void saveSortPref(Context context, int index)
	{
		if(context==null)
			return;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(SORT_TYPE_KEY, index);
		// commit() writes synchronously, so a following loadSortIndex sees the new value.
		editor.commit();
	}
}
