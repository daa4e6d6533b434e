/*
 * Feeds a ListView with WiFiSavedNetwork rows for NetworksConfigActivity. getNetworkInfoAndStatus
 * gives each network its name, a status label and an HTML detail line. getView then overrides the
 * label, colour and icons by state: a network connected per isConnected is shown in green with the
 * live signal from WiFiData, one in range in white with the scanned level, and any other in grey
 * with disabled icons. The constructor loads status labels and the priority word from resources
 * into static fields before any row is drawn.
 */
package minolor.biz.widget.networkslist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import minolor.biz.widget.AppUtils;
import minolor.biz.widget.Constants;
import minolor.biz.widget.R;
import minolor.biz.widget.WiFiData;

public class NetworksConfigAdapter extends BaseAdapter {
	
	private final Context context;
	private final List<WiFiSavedNetwork> mNetList;
	private final WiFiData mData;
	/**
	 * Indexed by WifiConfiguration.Status values for the status label. Index 0 is also the
	 * connected label and index 3 the label for an enabled network out of range, so the array
	 * needs at least four entries.
	 */
	private static String[] myNetworkStatuses;
	private static String priority;
	
	public NetworksConfigAdapter(Context context,
	                             List<WiFiSavedNetwork> netList,
	                             WiFiData data) {
		this.context = context;
		mNetList = netList;
		mData = data;
		myNetworkStatuses = context.getResources().getStringArray(R.array.network_config);
		priority = context.getString(R.string.priority);
	}
	
	@Override
	public int getCount() {
        return mNetList.size();
	}
	
	@Override
	public Object getItem(int position) {
        return mNetList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
        return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.network_list_item, null);
			holder = new ViewHolder();
			holder.image = convertView.findViewById(R.id.image);
			holder.lockImage = convertView.findViewById(R.id.imageSecuredWith);
			holder.textName = convertView.findViewById(R.id.textSSID);
			holder.textId = convertView.findViewById(R.id.textNetInfo);
			holder.textState = convertView.findViewById(R.id.text_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		final WiFiSavedNetwork network = mNetList.get(position);
		List<String> list = getNetworkInfoAndStatus(network);
		holder.textName.setText(list.get(0));
		holder.textId.setText(AppUtils.fromHtml(list.get(2)));
		holder.textState.setText(list.get(1));
		// The lock icon is reset on every call because a recycled row may still carry the disabled
		// icon from an out-of-range network.
		holder.lockImage.setImageResource(R.drawable.lock_icon);
		if (isConnected(network, mData)) {
			holder.textState.setText(myNetworkStatuses[0]);
			holder.textState.setTextColor(Constants.GREEN);
			AppUtils.setRssiIcon(holder.image, mData.getRssiLevel());
		} else if (network.isInRange()) {
			holder.textState.setTextColor(Color.WHITE);
			AppUtils.setRssiIcon(holder.image, network.getLevel());
		} else {
			// Only enabled networks get the out-of-range label; others keep the status label set
			// above.
			if (network.status == WifiConfiguration.Status.ENABLED) {
				holder.textState.setText(myNetworkStatuses[3]);
			}
			holder.textState.setTextColor(Color.GRAY);
			holder.image.setImageResource(R.drawable.wifi_icon_dis);
			holder.lockImage.setImageResource(R.drawable.lock_icon_dis);
		}
		int visibility = View.VISIBLE;
		// The lock is hidden when the network allows no key management, meaning it is open. This
		// check runs after the state branch, so it applies in every state.
		if (network.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
			visibility = View.INVISIBLE;
		}
		holder.lockImage.setVisibility(visibility);
		return convertView;
	}
	
	/**
	 * Connected means either the configuration reports itself as current, or the supplicant has
	 * completed and WiFiData's network id equals this network's id; a null WiFiData leaves only
	 * the first test.
	 */
	public static boolean isConnected(WiFiSavedNetwork network, WiFiData data) {
		return (network.status == WifiConfiguration.Status.CURRENT) ||
				(data != null && data.getSupplicantState().contains(Constants.COMPLETED) &&
						data.getNetworkId() == network.networkId);
	}
	
	private List<String> getNetworkInfoAndStatus(WiFiSavedNetwork network) {
		List<String> list = new ArrayList<>();
		list.add(network.SSID);
		list.add(myNetworkStatuses[network.status]);
		String ID = "";
		// When AppUtils.isVerO() is true only the ID is shown; otherwise the priority follows on a
		// second line, for example ID 3, then the priority word and 5.
		if (AppUtils.isVerO()) {
			ID = "ID " + "<b>" + network.networkId + "</b>";
		} else {
			ID = "ID " + "<b>" + network.networkId + "</b>" + "<br />" +
					priority + " " + "<b>" + network.priority + "</b>";
		}
		list.add(ID);
		return list;
	}
	
	private static class ViewHolder {
		public ImageView image;
		public ImageView lockImage;
		public TextView textName;
		public TextView textId;
		public TextView textState;
	}
}
