package minolor.biz.widget;

public final class R {

	private R() {
	}

	public static final class array {
		public static final int entries_Interval_list = 0x7f010000;
		public static final int network_config = 0x7f010001;
		public static final int sort_scan_results_type = 0x7f010002;
		public static final int update_Interval_values = 0x7f010003;


		private array() {
		}
	}

	public static final class color {
		public static final int Green = 0x7f020000;
		public static final int TransToastHeader = 0x7f020001;
		public static final int TranspBlue = 0x7f020002;
		public static final int White = 0x7f020003;
		public static final int Yellow = 0x7f020004;


		private color() {
		}
	}

	public static final class dimen {
		public static final int widget_frame_margin = 0x7f030000;
		public static final int widget_margin = 0x7f030001;
		public static final int widget_net_label_right = 0x7f030002;
		public static final int widget_top_button_size = 0x7f030003;
		public static final int widget_top_size = 0x7f030004;
		public static final int widget_top_view_button_size = 0x7f030005;
		public static final int widget_top_view_size = 0x7f030006;


		private dimen() {
		}
	}

	public static final class drawable {
		public static final int back_spinner = 0x7f040000;
		public static final int back_state = 0x7f040001;
		public static final int back_state_press = 0x7f040002;
		public static final int background_textview_norm = 0x7f040003;
		public static final int background_textview_press = 0x7f040004;
		public static final int button_background_normal = 0x7f040005;
		public static final int button_background_off = 0x7f040006;
		public static final int button_background_on = 0x7f040007;
		public static final int button_background_pressed = 0x7f040008;
		public static final int button_background_pressed_off = 0x7f040009;
		public static final int button_background_pressed_on = 0x7f04000a;
		public static final int button_disabled = 0x7f04000b;
		public static final int circle_button = 0x7f04000c;
		public static final int circle_button_disabled = 0x7f04000d;
		public static final int circle_button_normal = 0x7f04000e;
		public static final int circle_button_pressed = 0x7f04000f;
		public static final int cust_button = 0x7f040010;
		public static final int expand_icon = 0x7f040011;
		public static final int frame = 0x7f040012;
		public static final int hdr_back = 0x7f040013;
		public static final int ic_launcher = 0x7f040014;
		public static final int icon_back = 0x7f040015;
		public static final int lock_icon = 0x7f040016;
		public static final int lock_icon_dis = 0x7f040017;
		public static final int net_av = 0x7f040018;
		public static final int net_av_c0 = 0x7f040019;
		public static final int net_av_c1 = 0x7f04001a;
		public static final int net_av_c2 = 0x7f04001b;
		public static final int net_av_c3 = 0x7f04001c;
		public static final int net_mobile_0 = 0x7f04001d;
		public static final int net_mobile_1 = 0x7f04001e;
		public static final int network_animation = 0x7f04001f;
		public static final int power_disabled_icon = 0x7f040020;
		public static final int power_enabled_icon = 0x7f040021;
		public static final int scrollbar_vertical_thumb = 0x7f040022;
		public static final int shrink_icon = 0x7f040023;
		public static final int spin_dropdown = 0x7f040024;
		public static final int spin_dropdown_press = 0x7f040025;
		public static final int textview_back = 0x7f040026;
		public static final int wifi_act_button_off = 0x7f040027;
		public static final int wifi_act_button_on = 0x7f040028;
		public static final int wifi_icon = 0x7f040029;
		public static final int wifi_icon_0 = 0x7f04002a;
		public static final int wifi_icon_1 = 0x7f04002b;
		public static final int wifi_icon_2 = 0x7f04002c;
		public static final int wifi_icon_3 = 0x7f04002d;
		public static final int wifi_icon_dis = 0x7f04002e;
		public static final int wifi_icon_disabling = 0x7f04002f;
		public static final int wifi_list_networks = 0x7f040030;
		public static final int wifi_widget_preview = 0x7f040031;


		private drawable() {
		}
	}

	public static final class id {
		public static final int OnOffFrameLayout = 0x7f050000;
		public static final int ToastLayout = 0x7f050001;
		public static final int backgroundOnOff = 0x7f050002;
		public static final int buttAbout = 0x7f050003;
		public static final int buttClose = 0x7f050004;
		public static final int buttScanWiFiNet = 0x7f050005;
		public static final int buttonTurnOnOff = 0x7f050006;
		public static final int checkBoxInterval = 0x7f050007;
		public static final int checkBoxTurnOffShutdown = 0x7f050008;
		public static final int dhcpButton = 0x7f050009;
		public static final int dhcpScrollText = 0x7f05000a;
		public static final int imNetworkAvailableState = 0x7f05000b;
		public static final int image = 0x7f05000c;
		public static final int imageButtonAvNetwork = 0x7f05000d;
		public static final int imageFrame = 0x7f05000e;
		public static final int imageNetStatus = 0x7f05000f;
		public static final int imageNetworkList = 0x7f050010;
		public static final int imageSecuredWith = 0x7f050011;
		public static final int imageSecurityLock = 0x7f050012;
		public static final int imageViewRssiIcon1 = 0x7f050013;
		public static final int infoWifiState = 0x7f050014;
		public static final int infoWifiText = 0x7f050015;
		public static final int infoWifiTextLayout = 0x7f050016;
		public static final int infoWifiTextState = 0x7f050017;
		public static final int infoWifiTopView = 0x7f050018;
		public static final int layoutForCheckBoxes = 0x7f050019;
		public static final int layoutForSpinner = 0x7f05001a;
		public static final int mobileConnImageView = 0x7f05001b;
		public static final int network_key = 0x7f05001c;
		public static final int progressBarScanWiFi = 0x7f05001d;
		public static final int scanResultList = 0x7f05001e;
		public static final int securityWifiButtonLayout = 0x7f05001f;
		public static final int selectFrameColor = 0x7f050020;
		public static final int spinnerUpd = 0x7f050021;
		public static final int supplicantStateButton = 0x7f050022;
		public static final int textNetInfo = 0x7f050023;
		public static final int textNetworkState = 0x7f050024;
		public static final int textSSID = 0x7f050025;
		public static final int text_status = 0x7f050026;
		public static final int toastText = 0x7f050027;
		public static final int toastTextTitle = 0x7f050028;
		public static final int topLayout = 0x7f050029;
		public static final int wifiInfoScrollText = 0x7f05002a;
		public static final int wifiWidgetBaseLayout = 0x7f05002b;


		private id() {
		}
	}

	public static final class layout {
		public static final int key_pass_layout = 0x7f060000;
		public static final int network_list_item = 0x7f060001;
		public static final int spinner_item = 0x7f060002;
		public static final int toast_layout = 0x7f060003;
		public static final int wifi_widget = 0x7f060004;
		public static final int wifi_widget_activity = 0x7f060005;


		private layout() {
		}
	}

	public static final class string {
		public static final int About = 0x7f070000;
		public static final int IP_address = 0x7f070001;
		public static final int Lease_Duration = 0x7f070002;
		public static final int Link_speed = 0x7f070003;
		public static final int MAC_address = 0x7f070004;
		public static final int MHz = 0x7f070005;
		public static final int Mbps = 0x7f070006;
		public static final int NetworkId = 0x7f070007;
		public static final int Saved_WiFi_Networks = 0x7f070008;
		public static final int Server_address = 0x7f070009;
		public static final int State = 0x7f07000a;
		public static final int WiFi_Off_turn = 0x7f07000b;
		public static final int WiFi_On_turn = 0x7f07000c;
		public static final int add_error = 0x7f07000d;
		public static final int add_widget = 0x7f07000e;
		public static final int adp_disabled = 0x7f07000f;
		public static final int adp_disabled_alert = 0x7f070010;
		public static final int adp_enabled = 0x7f070011;
		public static final int alertEnbInterval = 0x7f070012;
		public static final int alertUpdate = 0x7f070013;
		public static final int app_name = 0x7f070014;
		public static final int apply = 0x7f070015;
		public static final int author_website = 0x7f070016;
		public static final int background_color = 0x7f070017;
		public static final int changeUpdateMode = 0x7f070018;
		public static final int connected = 0x7f070019;
		public static final int dBm = 0x7f07001a;
		public static final int dhcp_label = 0x7f07001b;
		public static final int disableNetwork = 0x7f07001c;
		public static final int disabled_location = 0x7f07001d;
		public static final int enableNetwork = 0x7f07001e;
		public static final int hidden_ssid = 0x7f07001f;
		public static final int list_sort_type = 0x7f070020;
		public static final int minutes = 0x7f070021;
		public static final int network = 0x7f070022;
		public static final int networkAv = 0x7f070023;
		public static final int networkNa = 0x7f070024;
		public static final int networkNotFound = 0x7f070025;
		public static final int not_found_saved_networks = 0x7f070026;
		public static final int not_secured = 0x7f070027;
		public static final int null_manager = 0x7f070028;
		public static final int other_apps = 0x7f070029;
		public static final int password = 0x7f07002a;
		public static final int priority = 0x7f07002b;
		public static final int privacy_policy = 0x7f07002c;
		public static final int protection = 0x7f07002d;
		public static final int pwr_connected = 0x7f07002e;
		public static final int pwr_disconnected = 0x7f07002f;
		public static final int rate_app = 0x7f070030;
		public static final int removeNetwork = 0x7f070031;
		public static final int scan = 0x7f070032;
		public static final int scan_butt_text = 0x7f070033;
		public static final int scanning = 0x7f070034;
		public static final int updateEvery = 0x7f070035;
		public static final int when_Shutdown = 0x7f070036;
		public static final int widgetUpdate = 0x7f070037;
		public static final int widget_text_size = 0x7f070038;


		private string() {
		}
	}

	public static final class style {
		public static final int DialogTheme = 0x7f080000;
		public static final int InfTextStyle = 0x7f080001;
		public static final int InfoButtonStyle = 0x7f080002;
		public static final int TextInfoStyle = 0x7f080003;
		public static final int TextTopNetStateStyle = 0x7f080004;
		public static final int bottom_button_style = 0x7f080005;
		public static final int check_box_style = 0x7f080006;
		public static final int text_shadow_style = 0x7f080007;


		private style() {
		}
	}

	public static final class xml {
		public static final int widget_info_provider = 0x7f090000;


		private xml() {
		}
	}

}
