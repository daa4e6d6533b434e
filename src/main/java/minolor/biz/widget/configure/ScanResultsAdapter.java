/*
 * Feeds a ListView with Wi-Fi scan results, one row per ScanResult in the list it is given. Each
 * row is filled from getScanResultsInfo, which turns a result into a name, a security summary and
 * an HTML line of frequency and signal. isConnected compares the result with the shared WiFiData
 * to choose the green connected label over the security text. The constructor loads unit and label
 * strings from resources into the static units list, and it must run before any row is drawn.
 */
package minolor.biz.widget.configure;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.text.TextUtils;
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

public class ScanResultsAdapter extends BaseAdapter {

    /**
     * Indexed by position: 0 dBm, 1 MHz, 2 protection label, 3 not-secured label, 4 connected
     * label, so the order of the adds in the constructor defines these indexes. The list is
     * static, so each new adapter replaces the strings every adapter reads.
     */
    private static List<String> units = new ArrayList<>();
    private final Context context;
    private final List<ScanResult> mNetList;
    private final WiFiData mData;
	
    public ScanResultsAdapter(Context context, List<ScanResult> netList, WiFiData data) {
        this.context = context;
        mNetList = netList;
	    mData = data;
	    units = new ArrayList<>();
	    units.add(context.getString(R.string.dBm));
	    units.add(context.getString(R.string.MHz));
	    units.add(context.getString(R.string.protection));
	    units.add(context.getString(R.string.not_secured));
	    units.add(context.getString(R.string.connected));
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
		
    /**
     * Gives the position of the first connected result. It returns 0 both when none is connected
     * and when the list is null, so a 0 does not by itself mean row 0 is connected.
     */
    public int getConnectedIndex() {
        if (mNetList == null) return 0;
        for (ScanResult scanResult : mNetList) {
            if (isConnected(scanResult)) {
                return mNetList.indexOf(scanResult);
            }
        }
        return 0;
    }
		
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    // Rows are recycled: a view is inflated and its child views cached in a ViewHolder only
	    // once, and later calls reuse the holder stored as the tag.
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
	    List<String> list = getScanResultsInfo(mNetList.get(position));
	    holder.textName.setText(list.get(0));
	    String secured = "";
	    String stateString = list.get(1);
	    // An empty security summary means an open network, so the lock is hidden and the
	    // not-secured label is used; otherwise the label is the protection word, a space, then the
	    // summary.
	    if (TextUtils.isEmpty(stateString)) {
	        secured = units.get(3); //Not secured
	        holder.lockImage.setVisibility(View.INVISIBLE);
	        } else {
                secured = units.get(2) + ' ' + stateString; //protection
                holder.lockImage.setVisibility(View.VISIBLE);
	        }
            holder.textId.setText(AppUtils.fromHtml(list.get(2)));
	    AppUtils.setRssiIcon(holder.image, mNetList.get(position).level);
	    // Connection state wins over security: a connected row shows the connected label in green
	    // and the security text is dropped.
	    if (isConnected(mNetList.get(position))) {
                holder.textState.setText(units.get(4));	//connected
                holder.textState.setTextColor(Constants.GREEN);
	        } else {
	        holder.textState.setText(secured);
	            holder.textState.setTextColor(Color.WHITE);
	        }
       return convertView;
	}
    
    /**
     * The current SSID is held quoted, so the scan SSID must match it whole between the quotes: an
     * empty (hidden) SSID or one contained in the connected one does not count as connected.
     */
    private boolean isConnected(ScanResult result) {
        return mData != null && result != null &&
                mData.getSupplicantState().contains(Constants.COMPLETED) &&
                mData.getSSID().contains("\"" + result.SSID + "\"");
    }
	
    /**
     * Returns exactly three strings in a fixed order: SSID, security summary or an empty string,
     * and the HTML detail. For a result at 2412 with level -60, the detail is bold 2412 and the
     * MHz unit, a line break, then bold -60 and the dBm unit.
     */
    private List<String> getScanResultsInfo(ScanResult net) {
        List<String> list = new ArrayList<>();
        list.add(net.SSID);
        if (!TextUtils.isEmpty(net.capabilities)) {
	            list.add(AppUtils.getCapabilities(net.capabilities));
	        } else {
	            list.add("");
	        }
        list.add("<b>" + net.frequency + "</b> " + units.get(1) + "<br />" +
             "<b>" + net.level + "</b> " + units.get(0));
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
