/*
 * Runs a screen that serves both as the home-screen widget's configuration step and as a
 * standalone Wi-Fi control panel. onCreate reads the widget ID, wires every button, checkbox and
 * spinner to shared preferences and to WiFiWidgetProvider, and returns a cancel or OK result keyed
 * by that ID. While the activity is resumed it registers itself as the OnStateChange listener.
 * Provider and receiver callbacks then drive updateInfoWifiDhcp, which redraws the status texts,
 * the DHCP block, the scan list and the network animation from WiFiWidgetProvider's shared
 * WiFiData. Taps on scan results end in WifiManager addNetwork and enableNetwork calls, through a
 * key dialog for secured networks.
 */
package minolor.biz.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import minolor.biz.widget.configure.InputNetworkKeyDialog;
import minolor.biz.widget.configure.ScanResultsAdapter;
import minolor.biz.widget.networkslist.NetworksConfigActivity;
import minolor.biz.widget.pickcolor.ColorPickerDialog;
import minolor.biz.widget.pickcolor.OnColorSelectListener;

@SuppressWarnings("deprecation")
public class WiFiWidgetConfigureActivity extends Activity
                implements InputNetworkKeyDialog.SetKeyDialogListener, OnStateChange
{
	private static final boolean DEBUG = false;
	private static final String TAG = "Widget_Activity";
	
	private static final int COMPONENT_DEFAULT  = PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
	private static final int COMPONENT_ENABLED  = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
	private static final int COMPONENT_DISABLED = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
	private Button buttonScan;                   //Кнопка Искать сети
	private ImageButton mNetworksButton;         //Кнопка Конфигурация сетей
	private Button mTurnOnOffButton;             //Кнопка Включить/выключить адаптер
	private TextView allDataText;
	private TextView dhcpInfoText;
	private TextView networkStateText;
	private ImageView netImage;
	private ImageView mobileConnImage;
	private Button supplicantStateButton;
	private ListView scanList;
	private ProgressBar progressScan;
	private ScanResultsAdapter scanAdapter;
	/**
	 * Whether the DHCP block is expanded; read from and saved to preferences so it survives
	 * restarts.
	 */
	private boolean extendDhcp = false;
	/**
	 * Whether the adapter-details block is expanded; persisted the same way as extendDhcp.
	 */
	private boolean extendInfo = false;
	/**
	 * Current frame color; 0, the value of Color.TRANSPARENT, means no frame is drawn.
	 */
	private int mFrameColor = 0;
	private WifiManager mWiFiManager;
	/**
	 * Static, so every instance shares it; onCreate resets it to INVALID_APPWIDGET_ID before
	 * reading the launch extras, so a stale ID from an earlier launch is never reused.
	 */
	private static int mAppWidgetId;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mWiFiManager = WiFiWidgetProvider.getWiFiManagerInstance(this);
		
		// Set before anything else so that leaving the screen by Back, or returning early below,
		// cancels widget placement. Only appConfigFinish replaces this with RESULT_OK.
		setResult(RESULT_CANCELED);
		mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// The ID is present only when the widget host launches this screen to configure a
				// new widget; it stays INVALID when the app is opened directly, and later code
				// uses that to switch between "add widget" and standalone mode.
				mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
								AppWidgetManager.INVALID_APPWIDGET_ID);
				WiFiWidgetProvider.getWiFiInfo(this);
			}
		}
		
		// With no WifiManager nothing on this screen can work, so the result is cancelled with the
		// widget ID attached and the activity ends before any views are inflated.
		if(mWiFiManager == null) {
			AppUtils.newToast(this,getString(R.string.app_name),"<b>"+getString(R.string.null_manager)+"</b>");
			Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_CANCELED,resultValue);
            finish();
            return;
		}
		
		// A window feature must be requested before setContentView, otherwise Android throws, so
		// this order cannot be swapped.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.wifi_widget_activity);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
		
		// Converts 5 dp to pixels, truncated; for example a density of 2.0 gives 10 px and 1.5
		// gives 7 px.
		final int padding = (int)(5 * getResources().getDisplayMetrics().density);
		/* Setup App title */
		String expVer = "";
		// Builds a suffix such as "2.1 (21)"; if the package lookup fails the title shows the app
		// name alone.
		try {
			PackageInfo mInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			expVer = mInfo.versionName + " (" + mInfo.versionCode + ")";
		} catch (Exception e) {}
		
		setTitle(AppUtils.fromHtml("<b>" + getText(R.string.app_name) + "</b> "+expVer));
		
		networkStateText = findViewById(R.id.textNetworkState);
		
		netImage = findViewById(R.id.imageNetStatus);
		netImage.setBackgroundResource(R.drawable.network_animation);
		// The static netAnimation is rebound to this instance's image on each onCreate, because
		// the static startAnimation runnable refers only to that field.
		netAnimation = (AnimationDrawable) netImage.getBackground();
		 
		mobileConnImage = findViewById(R.id.mobileConnImageView);
		//-------------------------------------------------------------------------
		supplicantStateButton = findViewById(R.id.supplicantStateButton);
		allDataText = findViewById(R.id.wifiInfoScrollText);
		extendInfo = AppUtils.loadBooleanFromPref(this, Constants.EXTEND_INFO_TEXT_KEY);
		// Applies the saved expanded or collapsed state before the user can tap, so the section
		// looks the way it did last time.
		expandButton(extendInfo,supplicantStateButton,allDataText);
		
		supplicantStateButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Toggles, persists, then redraws; saving first means a restart during the redraw
				// still keeps the choice.
				extendInfo = !extendInfo;
				AppUtils.saveBooleanToPref(WiFiWidgetConfigureActivity.this, Constants.EXTEND_INFO_TEXT_KEY, extendInfo);
				expandButton(extendInfo,supplicantStateButton,allDataText);
			}
		});
		//------------------------------------------------------------------
		Button dhcpButton = findViewById(R.id.dhcpButton);
		dhcpInfoText = findViewById(R.id.dhcpScrollText);
		extendDhcp = AppUtils.loadBooleanFromPref(this, Constants.EXTEND_DHCP_TEXT_KEY);
		expandButton(extendDhcp,dhcpButton,dhcpInfoText);
		dhcpButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				extendDhcp = !extendDhcp;
				AppUtils.saveBooleanToPref(WiFiWidgetConfigureActivity.this, Constants.EXTEND_DHCP_TEXT_KEY, extendDhcp);
				expandButton(extendDhcp,dhcpButton,dhcpInfoText);
			}
		});
		//-----------------------------------------------------------------------------------
		
		scanList = findViewById(R.id.scanResultList);
		AppUtils.setListView(scanList);
		scanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A missing adapter or manager here ends the screen with RESULT_OK instead of
				// trying to connect.
				if(scanAdapter == null || mWiFiManager == null) {
					appConfigFinish();
					return;
				}
				
				final ScanResult result = (ScanResult) scanAdapter.getItem(position);
				if(result == null) return;
				
				// isInSaved returns INVALID_NETWORK_ID when no saved configuration matches. A saved
				// network is simply enabled, and the others are added first.
				int netId = AppUtils.isInSaved(result.SSID,mWiFiManager);
				if(netId != WifiConfiguration.INVALID_NETWORK_ID) {
					mWiFiManager.enableNetwork(netId, true);
					return;
				}
				// An empty capabilities string is treated as an open network and connected to
				// directly; any other value asks for a key, and the dialog reports back through
				// onDialogPositiveClick.
				String capabilities = AppUtils.getCapabilities(result.capabilities);
				if (TextUtils.isEmpty(capabilities))
					connectToNonSecureNetwork(result.SSID);
				else
					new InputNetworkKeyDialog(WiFiWidgetConfigureActivity.this,result.SSID);
			}
		});
		
		mNetworksButton = findViewById(R.id.imageButtonAvNetwork);
		// Hidden until setUIButtons sees the adapter enabled.
		mNetworksButton.setVisibility(View.GONE);
		mNetworksButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				startNetworkListActivity();
			}
		});
		
		Button mInfoButton = findViewById(R.id.buttAbout);
        mInfoButton.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
            	CharSequence[] aboutItems;
            	
            	// On Jelly Bean and later a sixth entry, text size, is added, so index 5 in the
            	// switch below can only be reached there.
            	if(AppUtils.hasJellyBean()) {
            		aboutItems = new CharSequence[]{
            				getText(R.string.author_website),
            				getText(R.string.privacy_policy),
            				getText(R.string.rate_app),
            				getText(R.string.other_apps),
                        	getText(R.string.list_sort_type),
                        	getText(R.string.widget_text_size),};
            	} else {
            		aboutItems = new CharSequence[]{
            				getText(R.string.author_website),
            				getText(R.string.privacy_policy),
            				getText(R.string.rate_app),
            				getText(R.string.other_apps),
                        	getText(R.string.list_sort_type),};
            	}
            	
            	AlertDialog.Builder mBuilder = new AlertDialog.Builder(WiFiWidgetConfigureActivity.this);
            	mBuilder.setTitle("");
            	mBuilder.setItems(aboutItems, new DialogInterface.OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int which) {
            			// The indices must match the order of aboutItems: 0 and 1 open web pages,
            			// 2 opens this app's store page, 3 searches the publisher's apps, 4 opens
            			// the sort dialog and 5 the text-size dialog.
            			switch(which){
                        	case 0:
                        		startUrlIntent("https://author.example/home");
                        		break;
                        	case 1:
                        		startUrlIntent("https://author.example/home/net-widgets-privacy-policy");
                        		break;
                        	case 2:
                        		openAppDetailsMarket(false);
                        		break;
                        	case 3:
                        		openAppDetailsMarket(true);
                        		break;
                        	case 4:
                        		SortNetworksListDialog mSort = new SortNetworksListDialog(WiFiWidgetConfigureActivity.this);
                        		mSort.show();
                        		break;
                        	case 5:
                        		ProgressDialog mProgressDialog = new ProgressDialog(WiFiWidgetConfigureActivity.this);
                        		mProgressDialog.show();
                        }
            		}
            	});
            	
            	AlertDialog alert = mBuilder.create();
            	alert.show();
            }
        });
        
        mTurnOnOffButton = findViewById(R.id.buttonTurnOnOff);
        mTurnOnOffButton.setVisibility(View.VISIBLE);
        mTurnOnOffButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Toggles the adapter and re-enables the scan button, which also hides any
				// progress bar left from a scan that never finished.
				WiFiWidgetProvider.switchWiFiState(WiFiWidgetConfigureActivity.this);
				setEnableScanButtons(true);
			}
        });
        
        buttonScan = findViewById(R.id.buttScanWiFiNet);
        progressScan = findViewById(R.id.progressBarScanWiFi);
        
        // Starts hidden; setUIButtons shows it only when Wi-Fi is on and the screen is not in
        // widget-configuration mode.
        buttonScan.setVisibility(View.GONE);
        buttonScan.setOnClickListener(new Button.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		// A scan is attempted only once location permission is granted. A true result from
        		// startScan puts the button into its busy state until onStartScan re-enables it; a
        		// false result shows the location alert.
        		if(PermissionsUtils.getAccessLocationPermission(WiFiWidgetConfigureActivity.this)) {
        			if(mWiFiManager != null) {
        				if(mWiFiManager.startScan())
        					setEnableScanButtons(false);
        				else
        					PermissionsUtils.showLocationAlert(WiFiWidgetConfigureActivity.this);
        			}
        		}
            }
        });
        
        Button button = findViewById(R.id.buttClose);
        button.setOnClickListener(new Button.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		appConfigFinish();
        	}
        });
        
        Spinner updateSelector = findViewById(R.id.spinnerUpd);
        
        // From KitKat on, the interval spinner and its checkbox below are hidden entirely.
        if(AppUtils.isKitKat()) {
    		updateSelector.setVisibility(View.GONE);
    	} else {
    		updateSelector.setVisibility(View.VISIBLE);
    		// Создаем адаптер для списка интервалов обновления
            ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(this, R.array.entries_Interval_list,R.layout.spinner_item);
            // Определяем разметку для использования при выборе пункта списка
            typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// Применяем адаптер к списку
            updateSelector.setAdapter(typeAdapter);
            // The saved preference is the spinner position itself, not an interval value, so the
            // order of R.array.entries_Interval_list must not change without migrating saved data.
            updateSelector.setSelection(AppUtils.loadIntFromPref(this, Constants.UPDATE_INTERVAL_KEY),true);
            updateSelector.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            	@Override
            	public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
            		// The alarm is stopped, the new position saved, then the alarm restarted, so
            		// the restarted alarm uses the new interval. Programmatic selection may also
            		// fire this once during layout and restart the alarm with the same value.
            		WiFiWidgetProvider.stopStartAlarm(WiFiWidgetConfigureActivity.this, true);
            		AppUtils.saveIntToPref(WiFiWidgetConfigureActivity.this, Constants.UPDATE_INTERVAL_KEY, pos);
                	WiFiWidgetProvider.stopStartAlarm(WiFiWidgetConfigureActivity.this, false);
            	}
            	@Override
            	public void onNothingSelected(final AdapterView<?> parent) {
            	}
            });
        }
        
        final CheckBox checkTurnOffWiFi = findViewById(R.id.checkBoxTurnOffShutdown);
        boolean isTurnOff = AppUtils.loadBooleanFromPref(this, Constants.TURN_OFF_WIFI_SHUTDOWN_KEY);
        
        if(AppUtils.isJellyBeanMr1())
        	checkTurnOffWiFi.setPadding(padding, padding, padding, padding);
        
        checkTurnOffWiFi.setChecked(isTurnOff);
        checkTurnOffWiFi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppUtils.saveBooleanToPref(WiFiWidgetConfigureActivity.this, Constants.TURN_OFF_WIFI_SHUTDOWN_KEY, isChecked);
				// The boot receiver is enabled only while the option is on, so the system delivers
				// boot broadcasts to it only in that case; unchecking disables the component
				// entirely.
				setBroadcastReceiverState(WiFiWidgetConfigureActivity.this,BootReceiver.class.getName(),
						isChecked ? COMPONENT_ENABLED : COMPONENT_DISABLED);
			}
        });
        
        final CheckBox checkFrameColor = findViewById(R.id.selectFrameColor);
        // The frame-color option exists only from Froyo on; below that the checkbox is hidden.
        if(AppUtils.isFroyo()){
        	checkFrameColor.setVisibility(View.VISIBLE);
        	
        	if(AppUtils.isJellyBeanMr1())
        		checkFrameColor.setPadding(padding, padding, padding, padding);
        	
			OnColorSelectListener colorListener = new OnColorSelectListener(){
				@Override
				public void colorSelect(final int color) {
					// The chosen color is saved and an update broadcast is sent so the widget
					// redraws with the new frame.
					mFrameColor = color;
					AppUtils.saveIntToPref(WiFiWidgetConfigureActivity.this,Constants.FRAME_COLOR_KEY,mFrameColor);
					WiFiBroadcastReceiver.sendUpdateWidget(WiFiWidgetConfigureActivity.this);
				}
			};
	        mFrameColor = AppUtils.loadIntFromPref(WiFiWidgetConfigureActivity.this, Constants.FRAME_COLOR_KEY);
	        // A saved value of 0, i.e. transparent, shows the box unchecked.
	        checkFrameColor.setChecked(mFrameColor != 0);
	        checkFrameColor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking opens the picker preset with mFrameColor. Unchecking saves
					// TRANSPARENT but leaves mFrameColor alone, so re-checking offers the previous
					// color again.
					if(isChecked) {
						(new ColorPickerDialog(WiFiWidgetConfigureActivity.this,mFrameColor,
								colorListener,R.string.background_color)).show();
					} else {
						AppUtils.saveIntToPref(WiFiWidgetConfigureActivity.this,Constants.FRAME_COLOR_KEY,Color.TRANSPARENT);
						WiFiBroadcastReceiver.sendUpdateWidget(WiFiWidgetConfigureActivity.this);
					}
				}
	        });
        } else {
        	checkFrameColor.setVisibility(View.GONE);
        }
        
        final CheckBox checkBoxUpdFlag = findViewById(R.id.checkBoxInterval);
        if(AppUtils.isKitKat()) {
        	checkBoxUpdFlag.setVisibility(View.GONE);
        	// On KitKat and later the periodic-update flag is forced off in preferences as well as
        	// hidden.
        	AppUtils.saveBooleanToPref(WiFiWidgetConfigureActivity.this, Constants.PERM_UPDATE_KEY, false);
    	} else {
    		checkBoxUpdFlag.setVisibility(View.VISIBLE);
    		if(AppUtils.isJellyBeanMr1())
    			checkBoxUpdFlag.setPadding(padding, padding, padding, padding);
            // isTurnOff is reused here to hold the periodic-update flag; the spinner's visibility
            // and the label color follow it, overriding the VISIBLE set for the spinner above.
            isTurnOff = AppUtils.loadBooleanFromPref(this, Constants.PERM_UPDATE_KEY);
            if (isTurnOff) {
            	checkBoxUpdFlag.setChecked(true);
            	updateSelector.setVisibility(View.VISIBLE);
                checkBoxUpdFlag.setTextColor(Color.WHITE);
            } else {
            	checkBoxUpdFlag.setChecked(false);
            	updateSelector.setVisibility(View.GONE);
                checkBoxUpdFlag.setTextColor(Color.GRAY);
            }
            checkBoxUpdFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
	                    if (!isChecked) {
	                    	updateSelector.setVisibility(View.GONE);
	                        checkBoxUpdFlag.setTextColor(Color.GRAY);
	                    } else {
	                    	
	                    	AppUtils.newToast(WiFiWidgetConfigureActivity.this,
	                    			getString(R.string.changeUpdateMode),
	                    			"<b>"+getString(R.string.alertUpdate)+"</b><br />"+getString(R.string.alertEnbInterval));
	                        updateSelector.setVisibility(View.VISIBLE);
	                        checkBoxUpdFlag.setTextColor(Color.WHITE);
	                    }
	                    // The second argument is true when the box is unchecked, matching the
	                    // stop-then-start pattern used with the spinner: unchecked stops the
	                    // alarm, checked starts it.
	                    WiFiWidgetProvider.stopStartAlarm(WiFiWidgetConfigureActivity.this, !isChecked);
				}
            });
    	}
        
        // In widget-configuration mode the close button reads "add widget" and confirms placement.
        // In standalone mode it is hidden, so the screen is left by Back.
        if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
        	button.setText(R.string.add_widget);
        	button.setVisibility(View.VISIBLE);
        } else {
        	button.setText(R.string.apply);
        	button.setVisibility(View.GONE);
        }
        
        // Asked for up front so scanning and SSID display work from the start; the outcome arrives
        // in onRequestPermissionsResult.
        PermissionsUtils.getAccessLocationPermission(this);
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Refreshes the screen first and then starts the provider's service, so the UI shows
		// current data straight away and later changes arrive through the listener callbacks.
		startUpdateService();
		// The three static listener slots point at this instance only while it is resumed; onPause
		// clears them.
		WiFiWidgetProvider.setListener(this);
		WiFiBroadcastReceiver.setListener(this);
		NetworksConfigActivity.setListener(this);
	}
	
	/**
	 * Shared by onResume and the permission result, so a freshly granted permission triggers the
	 * same full refresh, with the scan list rebuilt.
	 */
	private void startUpdateService() {
		updateInfoWifiDhcp(true);
		WiFiWidgetProvider.startService(getApplicationContext(),true);
	}
	
	@Override
	protected void onPause() {
		// The animation is stopped before pausing; otherwise it would keep running on a screen
		// that is not visible.
		if(netAnimation != null) {
			if(netAnimation.isRunning()) netAnimation.stop();
        }
		
		super.onPause();
		WiFiWidgetProvider.setListener(null);
		WiFiBroadcastReceiver.setListener(null);
		// The networks screen's listener is kept while this activity is only paused, for example
		// while NetworksConfigActivity is on top, and cleared only when this activity is really
		// finishing.
		if(isFinishing()) NetworksConfigActivity.setListener(null);
	}
	
	/**
	 * Opens the URL in any app that handles ACTION_VIEW; errors, such as having no browser, are
	 * swallowed.
	 */
	private void startUrlIntent(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			browserIntent.setData(Uri.parse(url));
			startActivity(browserIntent);
		} catch (Exception e) {}
    }
	
	/**
	 * With pub true this opens a store search for the publisher's apps; otherwise it opens this
	 * app's own store page. A missing store app is ignored.
	 */
	private void openAppDetailsMarket(boolean pub) {
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(pub) {
			mIntent.setData(Uri.parse("market://search?q=pub:Example Developer"));
		} else {
			mIntent.setData(Uri.parse("market://details?id=minolor.biz.widget"));
		}
        try {
        	startActivity(mIntent);
        } catch (Exception e) {}
	}
	
	/**
	 * Adds an open-network configuration and connects with enableNetwork(netId, true). Nothing is
	 * reported if adding or enabling fails.
	 */
	private void connectToNonSecureNetwork(String ssid) {
		if(mWiFiManager == null) {
			return;
		}
		int netId = mWiFiManager.addNetwork(getNonSecureNetworkConfiguration(ssid));
		// addNetwork returns INVALID_NETWORK_ID on failure. The configuration is saved only after
		// enableNetwork succeeds.
		if (netId != WifiConfiguration.INVALID_NETWORK_ID) {
			if (mWiFiManager.enableNetwork(netId, true)) {
				mWiFiManager.saveConfiguration();
			}
		}
	}
	
	/**
	 * Builds a WPA2-PSK configuration allowing TKIP and CCMP. SSID and key are wrapped in quotes
	 * because WifiConfiguration reads quoted values as ASCII text, e.g. Home becomes "Home" with
	 * the quotes. hiddenSSID lets the network be found even when it does not broadcast its name.
	 */
	private WifiConfiguration getNewNetworkConfiguration(final String ssid,final CharSequence pswd) {
		WifiConfiguration newConfiguration = new WifiConfiguration();
		newConfiguration.SSID = String.format("\"%s\"", ssid);
		newConfiguration.preSharedKey = String.format("\"%s\"", pswd);
		newConfiguration.hiddenSSID = true;
		newConfiguration.status = WifiConfiguration.Status.ENABLED;
		newConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		newConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		newConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		newConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		newConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		newConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		return newConfiguration;
	}
	
	/**
	 * Builds a configuration with key management NONE for networks that report no security; the
	 * protocol and cipher sets are permissive so that the key-management setting is what matters.
	 */
	private WifiConfiguration getNonSecureNetworkConfiguration(final String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = String.format("\"%s\"", ssid);
		config.hiddenSSID = true;
		config.status = WifiConfiguration.Status.ENABLED;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		config.allowedAuthAlgorithms.clear();
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		return config;
	}
	
	/**
	 * Used when adding a network fails: the system Wi-Fi settings open in a new task, then this
	 * screen closes with RESULT_OK whether or not settings could be started.
	 */
	private void displaySettingsAndClose() {
		try {
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {}
		appConfigFinish();
	}
	
	/**
	 * The only path that returns RESULT_OK. The host needs the widget ID in the result to place
	 * the widget, so the extra is always attached.
	 */
	private void appConfigFinish(){
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK,resultValue);
		finish();
	}
	
	/**
	 * Wi-Fi state decides the buttons: when enabled, the off label in green and the networks
	 * button are shown, and the scan button too in standalone mode; in any other state, including
	 * enabling or unknown, scanning controls and the scan list are hidden.
	 */
	private void setUIButtons() {
		if(mWiFiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			mTurnOnOffButton.setText(R.string.WiFi_Off_turn);
			mTurnOnOffButton.setTextColor(Constants.GREEN);
			mNetworksButton.setVisibility(View.VISIBLE);
			if(mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
				buttonScan.setVisibility(View.VISIBLE);
		} else {
			mTurnOnOffButton.setText(R.string.WiFi_On_turn);
			mTurnOnOffButton.setTextColor(Color.WHITE);
			mNetworksButton.setVisibility(View.GONE);
			buttonScan.setVisibility(View.GONE);
			scanList.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Guarded because provider callbacks can arrive while the views are unset, for example after
	 * the early finish in onCreate.
	 */
	private void setEnableScanButtons(boolean enableScanButtons) {
		if(buttonScan == null || progressScan == null) return;
		
		buttonScan.setEnabled(enableScanButtons);
		
		if(enableScanButtons) {
			progressScan.setVisibility(View.GONE);
			buttonScan.setTextColor(Color.WHITE);
    	} else {
    		// In the busy state the label is made transparent rather than the button hidden, so
    		// the button keeps its size while the progress bar shows over it.
    		buttonScan.setTextColor(Color.TRANSPARENT);
    		progressScan.setVisibility(View.VISIBLE);
    	}
	}
	
	private void updateInfoWifiDhcp(boolean updateAdapter) {
		// The manager is fetched again on each refresh, so a value lost since onCreate is picked
		// up again.
		mWiFiManager = WiFiWidgetProvider.getWiFiManagerInstance(this);
		if(mWiFiManager == null) return;
		
		try {
			WiFiData mData = WiFiWidgetProvider.getWiFiData();
			String  supplicantState = mData.getSupplicantState();
			/* result for DHCP */
			String dhcpResult ="";
			
			// A warning line is put in front of the DHCP text whenever the supplicant is not
			// COMPLETED or Wi-Fi is disabled, since DHCP values are then not from a live
			// connection.
			if(!supplicantState.contains(Constants.COMPLETED) || mWiFiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
				dhcpResult = getText(R.string.adp_disabled_alert) + AppUtils.addLineBreak("");
			}
			
			if(mWiFiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
				supplicantStateButton.setText(AppUtils.fromHtml("<b>"+getText(R.string.adp_disabled)+"</b>"));
			} else {
				// When connected, the button shows the SSID instead of the supplicant state. If
				// that SSID, compared as plain text with its HTML stripped, differs from the
				// current button text, the scan list is rebuilt so the connected row moves.
				if(supplicantState.contains(Constants.COMPLETED)) {
				
					supplicantState = mData.getSSID();
					CharSequence oldName = supplicantStateButton.getText();
					if(oldName == null || !AppUtils.fromHtml(supplicantState).toString().equals(oldName.toString()))
						updateAdapter = true;
				}
				
				// An empty state or SSID falls back to a bold "adapter enabled" label.
				if(TextUtils.isEmpty(supplicantState)) {
					supplicantStateButton.setText(AppUtils.fromHtml("<b>" + getText(R.string.adp_enabled) + "</b>"));
				} else {
					supplicantStateButton.setText(AppUtils.fromHtml(supplicantState));
				}
			}
			
			networkStateText.setText(mData.getNetworkState());
			
			allDataText.setText(AppUtils.fromHtml(mData.getAdapterData()));
			dhcpInfoText.setText(AppUtils.fromHtml(dhcpResult + getDHCPInfo(this,mWiFiManager)));
			
			// The list is rebuilt only when asked or when the SSID changed, so routine updates do
			// not reset its scroll position.
			if(updateAdapter) setScanAdapter();

			if(mData.isNetworkAvailable()) {
				netImage.setVisibility(View.VISIBLE);
				// Any pending start is removed before posting a new one, so bursts of updates
				// leave a single start 100 ms later, on the main thread.
				startHandler.removeCallbacks(startAnimation);
				startHandler.postDelayed(startAnimation, 100);
				mobileConnImage.setVisibility(
					(mData.isMobile()) ? View.VISIBLE : View.INVISIBLE);
			} else {
				if(netAnimation != null) {
				    if(netAnimation.isRunning()) netAnimation.stop();
	            }

				netImage.setVisibility(View.INVISIBLE);
				mobileConnImage.setVisibility(View.INVISIBLE);
			}
			// Runs last; any exception above skips the rest of the refresh, including these button
			// states, because the catch swallows it.
			setUIButtons();
		} catch (Exception e) {}
	}
	
	private void setScanAdapter() {
		// A null adapter, meaning no scan results could be read, hides the list instead of showing
		// an empty one.
		if(scanList == null) return;
    	scanAdapter = getScanResultsAdapter(mWiFiManager);
		if(scanAdapter == null) {
			scanList.setVisibility(View.GONE);
    	} else {
    		scanList.setVisibility(View.VISIBLE);
    		// The index is read before the adapter is attached, and the list scrolls so the
    		// connected network's row sits at the top.
    		int lastPos = scanAdapter.getConnectedIndex();
    		scanList.setAdapter(scanAdapter);
    		scanList.setSelectionFromTop(lastPos, 0);
    	}
	}
	
	/**
	 * Returns HTML-ready lines for server, IP, gateway, netmask and both DNS entries, or an empty
	 * string when there is no context, manager or DHCP info.
	 */
	private static String getDHCPInfo(final Context context,final WifiManager mgr) {
		if(context == null || mgr == null)
			return "";
		
		String result = "";
		DhcpInfo dhcp = mgr.getDhcpInfo();
		
		if(dhcp != null) {
			final String IPaddress = context.getString(R.string.IP_address);
			final String Server_address = context.getString(R.string.Server_address);
			final String Lease_Duration = context.getString(R.string.Lease_Duration);
			
			result += AppUtils.addNewLine(Server_address, dhcp.serverAddress, true, null); //"Server address:"
			result += AppUtils.addNewLine(IPaddress, dhcp.ipAddress, true, null);  // "IP address:"
			result += AppUtils.addNewLine("Gateway",dhcp.gateway,true,null);
			result += AppUtils.addNewLine("Netmask", dhcp.netmask, true, null);
			result += AppUtils.addNewLine("DNS1", dhcp.dns1, true, null);
			result += AppUtils.addNewLine("DNS2", dhcp.dns2, true, null);
			// The lease time arrives in seconds and is shown in whole minutes: 86400 gives 1440.
			// Leases shorter than 60 seconds round down to 0 and the line is left out.
			final int leaseMinutes = dhcp.leaseDuration / 60;
			if(leaseMinutes != 0) {
				result += AppUtils.addNewLine(Lease_Duration, leaseMinutes, false, context.getString(R.string.minutes)); //"Lease Duration:"
			}
		}
		return result;
	}
	
	private ScanResultsAdapter getScanResultsAdapter(WifiManager manager) {
		if(manager == null) return null;
		List<ScanResult> list = null;
        try {
			// Reading results can throw, for example without location permission; the list then
			// stays null and no adapter is returned.
			list = manager.getScanResults();
		} catch (Exception e) {}
		
        if (list == null) return null;
        
        /*Sort List*/
		if(!list.isEmpty())
			switch (SortNetworksListDialog.loadSortIndex(this)) {
				case 1:
					Collections.sort(list, AppUtils.SCAN_ALPHA_SSID_COMPARATOR);
					break;
				case 2:
					Collections.sort(list, AppUtils.SCAN_LEVEL_COMPARATOR);
					break;
			}
        
    	return new ScanResultsAdapter(this,list,WiFiWidgetProvider.getWiFiData());
    }
	
	private void startNetworkListActivity() {
    	Intent startNetworkConfigIntent = new Intent(this, NetworksConfigActivity.class);
    	startNetworkConfigIntent.setAction(Intent.ACTION_VIEW);
        try{
        	// Launched for a result with request code 0; a failure to start is ignored.
        	startActivityForResult(startNetworkConfigIntent, 0);
        } catch (Exception e) {}
    }
	
	private static void setBroadcastReceiverState(Context context,String className,int enable) {
		if(context == null) return;
    	try {
    		PackageManager pm = context.getPackageManager();
    		ComponentName mName = new ComponentName(context.getPackageName(),className);
    		// DONT_KILL_APP changes the component state without stopping this app's process, so
    		// the open screen is not killed.
    		pm.setComponentEnabledSetting(mName, enable,PackageManager.DONT_KILL_APP);
    	} catch (Exception e) {}
    }
	
	/**
	 * Expanded shows the text with expand_icon, collapsed hides it with shrink_icon.
	 * setCompoundDrawables requires explicit bounds, hence the setBounds call at intrinsic size.
	 */
	private void expandButton(boolean expand,Button b,TextView t) {
		Drawable expandDrawable = getDrawable(getResources(),R.drawable.expand_icon);
		int vis = View.VISIBLE;
		if(!expand) {
			vis = View.GONE;
			expandDrawable = getDrawable(getResources(),R.drawable.shrink_icon);
		}
		expandDrawable.setBounds(new Rect(0, 0, expandDrawable.getIntrinsicWidth(), expandDrawable.getIntrinsicHeight()));
		b.setCompoundDrawables(expandDrawable, null, null,null);
		t.setVisibility(vis);
	}
	
	/**
	 * The theme-aware overload exists only from Lollipop; older releases use the single-argument
	 * form.
	 */
	private Drawable getDrawable(Resources res,int resId){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return res.getDrawable(resId,null);
		else
			return res.getDrawable(resId);
	}
	
	@Override
	public void onDialogPositiveClick(InputNetworkKeyDialog dialog) {
		// An empty password just closes the dialog. A rejected addNetwork shows an error, then
		// opens the system Wi-Fi settings and closes this screen, leaving the user to add the
		// network there.
		if(!TextUtils.isEmpty(dialog.getPassword()) && mWiFiManager != null) {
			int netId = mWiFiManager.addNetwork(getNewNetworkConfiguration(dialog.getName(),dialog.getPassword()));
			if(netId != WifiConfiguration.INVALID_NETWORK_ID) {
				if(mWiFiManager.enableNetwork(netId, true)) {
					mWiFiManager.saveConfiguration();
				}
			} else {
				AppUtils.newToast(this,getString(R.string.app_name),"<b>"+getString(R.string.add_error)+"</b>");
				displaySettingsAndClose();
			}
		} else {
			dialog.dismiss();
		}
	}
	
	/**
	 * Static and bound to the main looper, so the animation always starts on the UI thread
	 * whichever instance posted it.
	 */
	private static final Handler startHandler = new Handler(Looper.getMainLooper());
	private static final Runnable startAnimation = new Runnable() {
        @Override
        public void run() {
            if (netAnimation != null){
            	if(!netAnimation.isRunning()) netAnimation.start();
            }
        }
    };
    
    /**
     * Static so the static runnable can reach it; it always holds the animation of the most
     * recently created instance.
     */
    private static AnimationDrawable netAnimation;

	@Override
	public void onStartScan(boolean startScan) {
		setEnableScanButtons(startScan);
	}

	@Override
	public void onUpdate(boolean updateAdapter) {
		updateInfoWifiDhcp(updateAdapter);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Refreshes only when the request code and grant results show the permission was granted.
		if(PermissionsUtils.parseResCode(requestCode, grantResults)) {
			startUpdateService();
		}
	}
}
