package com.sm.crux;

/**
 * Wrapper for all the Resources.
 */
public final class R {
	public static final class anim {
		public static final int grow_from_bottom=0x7f040000;
		public static final int grow_from_top=0x7f040001;
		public static final int grow_from_topleft_to_bottomright=0x7f040002;
		public static final int shrink_from_bottom=0x7f040003;
		public static final int shrink_from_bottomright_to_topleft=0x7f040004;
		public static final int shrink_from_top=0x7f040005;
	}
	public static final class attr {
		/**  Specifies how many columns are we going to draw.  
	  */
		public static final int columns=0x7f010000;
		/**  Specifies the desired width of the Header (ex. labels)  
	  */
		public static final int headerWidth=0x7f010001;
		/**  Height for each Hour  
	  */
		public static final int hourHeight=0x7f010002;
		/**  color for horizontal Lines will be inherited by the labels color  
	  */
		public static final int horizontalDivider=0x7f010003;
		/**  Size
	  */
		public static final int labelTextSize=0x7f010004;
		/**  margin on the left of the Label  
	  */
		public static final int labelPaddingLeft=0x7f010005;
		/**  color for Labels on the left  
	  */
		public static final int labelColor=0x7f010006;
		/**  What color to draw the dividers  
	  */
		public static final int dividerColor=0x7f010007;
		/**  at what hour start the range
	  */
		public static final int startHour=0x7f010008;
		/**  at what hour end the range
	  */
		public static final int endHour=0x7f010009;
	};
	public static final class color {
		public static final int background1=0x7f080005;
		public static final int background2=0x7f080006;
		public static final int background3=0x7f080007;
		public static final int foreground1=0x7f080003;
		public static final int foreground2=0x7f080004;
		public static final int title_background=0x7f080000;
		public static final int title_separator=0x7f080008;
		public static final int title_text=0x7f080001;
		public static final int title_text_alt=0x7f080002;
	}
	public static final class dimen {

		public static final int text_size_large=0x7f090003;
		public static final int text_size_medium=0x7f090002;
		public static final int text_size_small=0x7f090001;


		public static final int title_height=0x7f090000;
	}
	public static final class drawable {
		public static final int apple2av0=0x7f020000;
		public static final int apple2av1=0x7f020001;
		public static final int apple2av2=0x7f020002;
		public static final int apple2av3=0x7f020003;
		public static final int apple2av4=0x7f020004;
		public static final int apple2av5=0x7f020005;
		public static final int apple2av6=0x7f020006;

		public static final int apple2av7=0x7f020007;
		public static final int apple2av8=0x7f020008;
		public static final int apple2av9=0x7f020009;
		public static final int arrow_down=0x7f02000a;
		public static final int arrow_up=0x7f02000b;
		public static final int avatar=0x7f02000c;
		public static final int avatar_crux=0x7f02000d;
		public static final int avatar_crux2=0x7f02000e;
		public static final int avatar_crux3=0x7f02000f;
		public static final int btn_bg_pressed=0x7f020010;
		public static final int btn_bg_selected=0x7f020011;
		public static final int chunck_error=0x7f020012;
		public static final int chunck_loading=0x7f020013;
		public static final int comment_icon=0x7f020014;
		public static final int comment_icon2=0x7f020015;
		public static final int comment_icon3=0x7f020016;
		public static final int crux0=0x7f020017;

		public static final int crux1=0x7f020018;
		public static final int crux2=0x7f020019;
		public static final int crux3=0x7f02001a;
		public static final int crux4=0x7f02001b;
		public static final int crux5=0x7f02001c;
		public static final int crux6=0x7f02001d;
		public static final int crux7=0x7f02001e;
		public static final int crux8=0x7f02001f;
		public static final int crux9=0x7f020020;
		public static final int empty_chunk=0x7f020021;
		public static final int globe_default=0x7f020022;
		public static final int globe_pressed=0x7f020023;
		public static final int globe_selected=0x7f020024;
		public static final int go_to_button=0x7f020025;
		public static final int go_to_default=0x7f020026;
		public static final int go_to_pressed=0x7f020027;

		public static final int go_to_selected=0x7f020028;
		public static final int home_button1=0x7f020029;
		public static final int home_button2=0x7f02002a;
		public static final int home_button3=0x7f02002b;
		public static final int home_default=0x7f02002c;
		public static final int home_pressed=0x7f02002d;
		public static final int home_selected=0x7f02002e;
		public static final int homepage_button=0x7f02002f;
		public static final int ic_launcher=0x7f020030;
		public static final int icon=0x7f020031;
		public static final int load0=0x7f020032;
		public static final int load1=0x7f020033;
		public static final int load10=0x7f020034;
		public static final int load11=0x7f020035;
		public static final int load12=0x7f020036;
		public static final int load13=0x7f020037;
		public static final int load14=0x7f020038;
		public static final int load15=0x7f020039;
		public static final int load16=0x7f02003a;
		public static final int load17=0x7f02003b;
		public static final int load18=0x7f02003c;
		public static final int load19=0x7f02003d;
		public static final int load2=0x7f02003e;
		public static final int load20=0x7f02003f;
		public static final int load21=0x7f020040;
		public static final int load22=0x7f020041;
		public static final int load23=0x7f020042;
		public static final int load24=0x7f020043;
		public static final int load25=0x7f020044;
		public static final int load26=0x7f020045;
		public static final int load27=0x7f020046;
		public static final int load28=0x7f020047;
		public static final int load29=0x7f020048;
		public static final int load3=0x7f020049;
		public static final int load4=0x7f02004a;
		public static final int load5=0x7f02004b;
		public static final int load6=0x7f02004c;
		public static final int load7=0x7f02004d;
		public static final int load8=0x7f02004e;
		public static final int load9=0x7f02004f;

		public static final int loading_anim=0x7f020050;
		public static final int localize_default=0x7f020051;
		public static final int localize_pressed=0x7f020052;
		public static final int localize_selected=0x7f020053;
		public static final int locate_off=0x7f020054;
		public static final int locate_on=0x7f020055;
		public static final int logo1=0x7f020056;
		public static final int logo2=0x7f020057;
		public static final int logo2_1=0x7f020058;
		public static final int logo2_2=0x7f020059;
		public static final int logo2_3=0x7f02005a;
		public static final int logo2_4=0x7f02005b;
		public static final int logo2_5=0x7f02005c;
		public static final int logo2_6=0x7f02005d;
		public static final int logo3=0x7f02005e;
		public static final int logo4=0x7f02005f;
		public static final int logo5=0x7f020060;
		public static final int logo6=0x7f020061;
		public static final int open_url_button=0x7f020062;

		public static final int open_url_default=0x7f020063;
		public static final int open_url_pressed=0x7f020064;
		public static final int open_url_selected=0x7f020065;
		public static final int orangepin=0x7f020066;
		public static final int pin=0x7f020067;
		public static final int pin_old=0x7f020068;
		public static final int settings_default=0x7f020069;
		public static final int settings_pressed=0x7f02006a;
		public static final int settings_selected=0x7f02006b;
		public static final int splash_logo=0x7f02006c;
		public static final int splash_logo_old=0x7f02006d;
		public static final int stub=0x7f02006e;
		public static final int stub_old=0x7f02006f;
		public static final int title_about=0x7f020070;
		public static final int title_about_alt=0x7f020071;
		public static final int title_about_default=0x7f020072;
		public static final int title_button=0x7f020073;
		public static final int title_home=0x7f020074;

		public static final int title_home_alt=0x7f020075;
		public static final int title_home_default=0x7f020076;
		public static final int title_logo=0x7f020077;
		public static final int title_logo_default=0x7f020078;
		public static final int title_logo_pressed=0x7f020079;
		public static final int title_logo_selected=0x7f02007a;
		public static final int title_search=0x7f02007b;
		public static final int title_search_alt=0x7f02007c;
		public static final int title_search_default=0x7f02007d;
	}
	public static final class id {
		public static final int Dashboard=0x7f0a001b;
		public static final int absolute=0x7f0a0018;
		public static final int adLayout=0x7f0a0021;
		public static final int backButton=0x7f0a004c;
		public static final int background=0x7f0a0017;
		public static final int blocks_now=0x7f0a0007;
		public static final int blocks_ruler=0x7f0a0006;
		public static final int btnAbout=0x7f0a0025;
		public static final int btnCambiarCentro=0x7f0a0014;
		public static final int btnDown=0x7f0a0050;
		public static final int btnHome=0x7f0a0023;
		public static final int btnIniciarCache=0x7f0a000c;
		public static final int btnLocate=0x7f0a0051;
		public static final int btnSearch=0x7f0a0026;
		public static final int btnUp=0x7f0a004f;
		public static final int cells_base=0x7f0a0016;
		public static final int configButton=0x7f0a0039;
		public static final int db1_root=0x7f0a0008;
		public static final int dialog_discard_confirm=0x7f0a0003;
		public static final int dialog_moderator=0x7f0a0004;
		public static final int dialog_wave=0x7f0a0005;
		public static final int display=0x7f0a001d;
		public static final int edtPunto=0x7f0a001e;
		public static final int erase_path=0x7f0a0059;
		public static final int erase_pins=0x7f0a0058;
		public static final int home_btn_feature1=0x7f0a0009;
		public static final int home_btn_feature2=0x7f0a000a;
		public static final int home_btn_feature3=0x7f0a000b;
		public static final int imageView1=0x7f0a004d;
		public static final int imageView2=0x7f0a004e;
		public static final int imgAdd=0x7f0a0022;
		public static final int imgDescriptionPin=0x7f0a0040;
		public static final int imgDescriptionVenue=0x7f0a0052;
		public static final int layout_root=0x7f0a0027;
		public static final int linearLayout1=0x7f0a002e;
		public static final int linearLayout2=0x7f0a0049;
		public static final int list=0x7f0a0033;
		public static final int locateButton=0x7f0a003b;
		public static final int lstDestinations=0x7f0a002c;
		public static final int lytMemoria=0x7f0a001c;
		public static final int main=0x7f0a0032;
		public static final int mainlayout=0x7f0a0034;
		public static final int manualNavButton=0x7f0a003a;
		public static final int mapview=0x7f0a0055;
		public static final int mnuWhereIs=0x7f0a0057;
		public static final int okButton=0x7f0a004a;
		public static final int pageview=0x7f0a0035;
		public static final int path_layer=0x7f0a0019;
		public static final int pinGroupMenu=0x7f0a0056;
		public static final int pinPopupTitle=0x7f0a0041;
		public static final int pin_layer=0x7f0a001a;
		public static final int pin_menu_row=0x7f0a003f;
		public static final int pin_popup_homepage_button=0x7f0a0042;
		public static final int pin_popup_trace_path_button=0x7f0a0043;
		public static final int relativeLayout1=0x7f0a003c;
		public static final int sectionImage=0x7f0a003e;
		public static final int sectionName=0x7f0a003d;
		public static final int section_progress=0x7f0a0037;
		public static final int section_wait_screen=0x7f0a0036;
		public static final int section_wait_text=0x7f0a0038;
		public static final int seekBarPrefBarContainer=0x7f0a0047;
		public static final int seekBarPrefUnitsLeft=0x7f0a0046;
		public static final int seekBarPrefUnitsRight=0x7f0a0044;
		public static final int seekBarPrefValue=0x7f0a0045;
		public static final int serverAddress=0x7f0a0048;
		public static final int spnCategory=0x7f0a0029;
		public static final int spnSubCategory=0x7f0a002b;
		public static final int tab1=0x7f0a002f;
		public static final int tableLayout1=0x7f0a000d;
		public static final int tableRow2=0x7f0a000e;
		public static final int tableRow3=0x7f0a0011;
		public static final int testButton=0x7f0a004b;
		public static final int textView1=0x7f0a000f;
		public static final int textView2=0x7f0a0012;
		public static final int title_container=0x7f0a0000;
		public static final int title_logo=0x7f0a0001;
		public static final int title_text=0x7f0a0002;
		public static final int txtCategory=0x7f0a0028;
		public static final int txtCategoryName=0x7f0a0015;
		public static final int txtCoordX=0x7f0a0010;
		public static final int txtCoordY=0x7f0a0013;
		public static final int txtMessage=0x7f0a0031;
		public static final int txtPosition=0x7f0a001f;
		public static final int txtSubCategory=0x7f0a002a;
		public static final int txtTitle=0x7f0a0024;
		public static final int venuePopupTitle=0x7f0a0053;
		public static final int venue_popup_open_url_button=0x7f0a0054;
		public static final int where_is_tabhost=0x7f0a002d;
		public static final int whereis_filter=0x7f0a0030;
		public static final int zoomControls=0x7f0a0020;
	}
	public static final class layout {
		public static final int activity_about=0x7f030000;
		public static final int activity_home=0x7f030001;
		public static final int activity_search=0x7f030002;
		public static final int cachesdtester=0x7f030003;
		public static final int category_spinner_detail=0x7f030004;
		public static final int category_spinner_dropdown_detail=0x7f030005;
		public static final int cells=0x7f030006;
		public static final int dashboard=0x7f030007;
		public static final int dialog_go_to=0x7f030008;
		public static final int dialog_where_is=0x7f030009;
		public static final int exception=0x7f03000a;
		public static final int location=0x7f03000b;
		public static final int main=0x7f03000c;
		public static final int page=0x7f03000d;
		public static final int path_selector_detail=0x7f03000e;
		public static final int pin_popup_action=0x7f03000f;
		public static final int pin_popup_down=0x7f030010;
		public static final int pin_popup_right=0x7f030011;
		public static final int section=0x7f030012;
		public static final int seek_bar_preference=0x7f030013;
		public static final int settings=0x7f030014;
		public static final int splash=0x7f030015;
		public static final int test=0x7f030016;
		public static final int testl=0x7f030017;
		public static final int tier_dashboard=0x7f030018;
		public static final int tiers=0x7f030019;
		public static final int venue_popup_down=0x7f03001a;
		public static final int venue_popup_right=0x7f03001b;
		public static final int world=0x7f03001c;
	}
	public static final class menu {
		public static final int menu=0x7f0b0000;
	}
	public static final class string {
		public static final int CANNOT_REACH_HOST=0x7f060002;
		public static final int DOWNLOAD_ERROR=0x7f060004;
		public static final int FILE_NOT_FOUND=0x7f060008;
		public static final int IO_ERROR=0x7f060007;
		public static final int NO_CONNECTION=0x7f060001;
		public static final int SERVER_ERROR=0x7f060006;
		public static final int UNKNOWN_ERROR=0x7f060005;
		public static final int XML_ERROR=0x7f060003;
		public static final int about_intro=0x7f060050;
		public static final int accept=0x7f06001e;
		public static final int accuracy_setting=0x7f060024;
		public static final int accuracy_summary=0x7f060025;
		public static final int active_server_found=0x7f060021;
		public static final int app_name=0x7f060000;
		/**  Text for the Back Buton 
	  */
		public static final int back=0x7f060010;
		public static final int cache_settings=0x7f06002a;
		public static final int cannot_locate=0x7f06003b;
		public static final int category=0x7f060031;
		public static final int checking_connection_wait=0x7f060023;
		public static final int close=0x7f060009;
		public static final int coming_soon=0x7f060022;
		/**  Localized UI Text for the Configuration Activity 
	  */
		public static final int configuration=0x7f060011;
		public static final int configure=0x7f06000b;
		public static final int confirm=0x7f06000e;
		public static final int confirmation_message=0x7f06002c;
		public static final int conn_test_fail=0x7f06000d;
		public static final int conn_test_ok=0x7f06000c;
		public static final int default_intro=0x7f06004c;
		public static final int description_about=0x7f06003d;
		public static final int description_down=0x7f060041;
		public static final int description_feature1=0x7f060043;
		public static final int description_feature2=0x7f060044;
		public static final int description_feature3=0x7f060045;
		public static final int description_home=0x7f06003e;
		public static final int description_locate=0x7f060042;
		public static final int description_logo=0x7f06003c;
		public static final int description_search=0x7f06003f;
		public static final int description_up=0x7f060040;
		public static final int erase_cache=0x7f06002b;
		public static final int erase_path=0x7f060036;
		public static final int erase_pins=0x7f060026;
		public static final int feature1_intro=0x7f06004d;
		public static final int feature2_intro=0x7f06004e;
		public static final int feature3_intro=0x7f06004f;
		public static final int finding_position_no_wifi=0x7f060038;
		public static final int finding_position_ok=0x7f060037;
		public static final int hello=0x7f060052;
		public static final int list_tab_tag=0x7f060014;
		public static final int loading_complete=0x7f060018;
		public static final int loading_database=0x7f060027;
		public static final int loading_locations=0x7f060013;
		public static final int localization_settings=0x7f060029;
		public static final int locating=0x7f06003a;
		public static final int location_pager_tab_tag=0x7f060016;
		public static final int main_menu_config=0x7f06001d;
		public static final int main_menu_locate=0x7f06001b;
		public static final int main_menu_manual=0x7f06001c;
		public static final int map_tab_tag=0x7f060015;
		public static final int no=0x7f060020;
		public static final int path_where_is=0x7f060030;
		public static final int search_intro=0x7f060051;
		public static final int section_pager_tab_tag=0x7f060017;
		public static final int select_pins=0x7f06002e;
		public static final int select_pins_done=0x7f06002f;
		public static final int server=0x7f060012;
		/**  Layout Strings for the Configuration Activity 
	  */
		public static final int server_address=0x7f060019;
		public static final int server_address_description=0x7f06001a;
		public static final int server_settings=0x7f060028;
		public static final int show_pin_group=0x7f06002d;
		public static final int subcategory=0x7f060032;
		/**  Text for the Test button 
	  */
		public static final int test=0x7f06000f;
		public static final int title_about=0x7f060046;
		public static final int title_feature1=0x7f060049;
		public static final int title_feature2=0x7f06004a;
		public static final int title_feature3=0x7f06004b;
		public static final int title_home=0x7f060047;
		public static final int title_search=0x7f060048;
		/**  Text for the Use Cache checkbox 
	 */
		public static final int use_cache=0x7f06000a;
		public static final int whereis_myplaces=0x7f060035;
		public static final int whereis_services=0x7f060033;
		public static final int whereis_stores=0x7f060034;
		public static final int wi_fi_must_be_on=0x7f060039;
		public static final int yes=0x7f06001f;
	}
	public static final class style {
		/**  Base application theme. 
	  */
		public static final int AppBaseTheme=0x7f070000;
		/**  Application theme. 
	  */
		public static final int AppTheme=0x7f070001;
		public static final int SplashScreen=0x7f070002;
		public static final int Theme=0x7f070003;
		public static final int Theme_D1=0x7f070005;
		public static final int Theme_D1dialog=0x7f070007;
		public static final int Theme_D1t=0x7f070004;
		public static final int Theme_D1tranlucent=0x7f070008;
		public static final int Theme_D2=0x7f070006;
		public static final int HomeButton=0x7f070009;
		public static final int TitleBar=0x7f07000a;
		public static final int TitleBarAction=0x7f07000b;
		public static final int TitleBarLogo=0x7f07000e;
		public static final int TitleBarProgressIndicator=0x7f07000c;
		public static final int TitleBarSeparator=0x7f07000d;
		public static final int TitleBarSpring=0x7f07000f;
		public static final int TitleBarText=0x7f070010;
		public static final int Animations=0x7f070012;
		public static final int Animations_GrowFromBottom=0x7f070013;
		public static final int Animations_GrowFromTop=0x7f070014;
		public static final int Animations_PopDownMenu=0x7f070015;
		public static final int TextBody=0x7f070011;
	}
	public static final class styleable {
		/** Attributes that can be used with a BlocksLayout.
	   <p>Includes the following attributes:</p>
	   <table>
	  <colgroup align="left" />
	  <colgroup align="left" />
	  <tr><th>Attribute</th><th>Description</th></tr>
	  <tr><td><code>{@link #BlocksLayout_columns com.sm.crux:columns}</code></td><td>Specifies how many columns are we going to draw.  </td></tr>
	 </table>
	   @see #BlocksLayout_columns
	 */
		public static final int[] BlocksLayout={
			0x7f010000
		};
		/**
	  <p>This symbol is the offset where the {@link com.sm.crux.R.attr#columns}
	  attribute's value can be found in the {@link #BlocksLayout} array.
	  */
		public static final int BlocksLayout_columns=0;
		/** Attributes that can be used with a TimeRulerView.
	   <p>Includes the following attributes:</p>
	   <table>
	  <colgroup align="left" />
	  <colgroup align="left" />
	  <tr><th>Attribute</th><th>Description</th></tr>
	  <tr><td><code>{@link #TimeRulerView_headerWidth com.sm.crux:headerWidth}</code></td><td>Specifies the desired width of the Header (ex. labels)  </td></tr>
	  <tr><td><code>{@link #TimeRulerView_hourHeight com.sm.crux:hourHeight}</code></td><td> Height for each Hour  </td></tr>
	  <tr><td><code>{@link #TimeRulerView_horizontalDivider com.sm.crux:horizontalDivider}</code></td><td> color for horizontal Lines will be inherited by the labels color  </td></tr>
	  <tr><td><code>{@link #TimeRulerView_labelTextSize com.sm.crux:labelTextSize}</code></td><td> Size  </td></tr>
	  <tr><td><code>{@link #TimeRulerView_labelPaddingLeft com.sm.crux:labelPaddingLeft}</code></td><td> margin on the left of the Label  </td></tr>
	  <tr><td><code>{@link #TimeRulerView_labelColor com.sm.crux:labelColor}</code></td><td> color for Labels on the left  </td></tr>
	  <tr><td><code>{@link #TimeRulerView_dividerColor com.sm.crux:dividerColor}</code></td><td> What color to draw the dividers  </td></tr>
	  <tr><td><code>{@link #TimeRulerView_startHour com.sm.crux:startHour}</code></td><td> at what hour start the range  </td></tr>
	  <tr><td><code>{@link #TimeRulerView_endHour com.sm.crux:endHour}</code></td><td> at what hour end the range  </td></tr>
	 </table>
	   @see #TimeRulerView_headerWidth
	   @see #TimeRulerView_hourHeight
	   @see #TimeRulerView_horizontalDivider
	   @see #TimeRulerView_labelTextSize
	   @see #TimeRulerView_labelPaddingLeft
	   @see #TimeRulerView_labelColor
	   @see #TimeRulerView_dividerColor
	   @see #TimeRulerView_startHour
	   @see #TimeRulerView_endHour
	 */
		public static final int[] TimeRulerView={
			0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
			0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
			0x7f010009
		};
		/**
	  <p>This symbol is the offset where the {@link com.sm.crux.R.attr#headerWidth}
	  attribute's value can be found in the {@link #TimeRulerView} array.
	  */
		public static final int TimeRulerView_headerWidth=0;
		/**
	  <p>This symbol is the offset where the {@link com.sm.crux.R.attr#hourHeight}
	  attribute's value can be found in the {@link #TimeRulerView} array.
	  */
		public static final int TimeRulerView_hourHeight=1;
		/**
	  <p>This symbol is the offset where the {@link com.sm.crux.R.attr#horizontalDivider}
	  attribute's value can be found in the {@link #TimeRulerView} array.
	  */
		public static final int TimeRulerView_horizontalDivider=2;
		/**
	  <p>This symbol is the offset where the {@link com.sm.crux.R.attr#labelTextSize}
	  attribute's value can be found in the {@link #TimeRulerView} array.
	  */
		public static final int TimeRulerView_labelTextSize=3;
		/**
	  <p>This symbol is the offset where the {@link com.sm.crux.R.attr#labelPaddingLeft}
	  attribute's value can be found in the {@link #TimeRulerView} array.
	  */
		public static final int TimeRulerView_labelPaddingLeft=4;
		/**
	  <p>This symbol is the offset where the {@link com.sm.crux.R.attr#labelColor}
	  attribute's value can be found in the {@link #TimeRulerView} array.
	  */
		public static final int TimeRulerView_labelColor=5;
		/**
	  <p>This symbol is the offset where the {@link com.sm.crux.R.attr#dividerColor}
	  attribute's value can be found in the {@link #TimeRulerView} array.
	  */
		public static final int TimeRulerView_dividerColor=6;
		/**
	  <p>This symbol is the offset where the {@link com.sm.crux.R.attr#startHour}
	  attribute's value can be found in the {@link #TimeRulerView} array.
	  */
		public static final int TimeRulerView_startHour=7;
		/**
	  <p>This symbol is the offset where the {@link com.sm.crux.R.attr#endHour}
	  attribute's value can be found in the {@link #TimeRulerView} array.
	  */
		public static final int TimeRulerView_endHour=8;
	};
	public static final class xml {
		public static final int hidden_settings=0x7f050000;
		public static final int locations=0x7f050001;
		public static final int preferences=0x7f050002;
		public static final int sections10=0x7f050003;
		public static final int sections9=0x7f050004;
	}
}
