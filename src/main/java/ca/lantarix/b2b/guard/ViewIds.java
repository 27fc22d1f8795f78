/*
 * Maps each name to a fixed int value so that other code can pass or compare these numbers by
 * name; there are no methods, no mutable state and no order of calls to follow. Every field is a
 * public static final int with a literal initializer, which makes it a compile-time constant: the
 * compiler copies the number into each class that reads it, so a changed value only takes effect
 * in callers that are compiled again. Values start at 2131230720 and rise as the list goes down,
 * in step with the names sorted by character code. No two fields share a value, so any of them may
 * stand together as case labels in one switch.
 */
package ca.lantarix.b2b.guard;

/** @noinspection ALL*/
public final class ViewIds {
  /**
   * Lowest value in the class. Names that begin with an upper-case letter come first because
   * upper-case letters have lower character codes than lower-case ones. From here each entry is
   * one above the one before it until the first skipped value at always, so SYM is ALT + 5 =
   * 2131230725. Because both operands are constants, an expression such as ALT + 5 is itself
   * folded to 2131230725 when it is compiled.
   */
  public static final int ALT = 2131230720;

  public static final int CTRL = 2131230721;

  public static final int FUNCTION = 2131230722;

  public static final int META = 2131230723;

  public static final int SHIFT = 2131230724;

  /**
   * Last of the upper-case names. The next field, accessibility_action_clickable_span, is SYM + 1
   * = 2131230726, so the run of values carries on across the change of case without a break.
   */
  public static final int SYM = 2131230725;

  public static final int accessibility_action_clickable_span = 2131230726;

  /**
   * Start of a block whose numeric suffixes are ordered as text, not as numbers: after _0 and _1
   * come _10 through _19, then _2. Code that reaches action n by adding n to this constant gets
   * the wrong field for most n. For n = 2, 2131230727 + 2 = 2131230729, which is
   * accessibility_custom_action_10, while accessibility_custom_action_2 holds 2131230739.
   */
  public static final int accessibility_custom_action_0 = 2131230727;

  public static final int accessibility_custom_action_1 = 2131230728;

  public static final int accessibility_custom_action_10 = 2131230729;

  public static final int accessibility_custom_action_11 = 2131230730;

  public static final int accessibility_custom_action_12 = 2131230731;

  public static final int accessibility_custom_action_13 = 2131230732;

  public static final int accessibility_custom_action_14 = 2131230733;

  public static final int accessibility_custom_action_15 = 2131230734;

  public static final int accessibility_custom_action_16 = 2131230735;

  public static final int accessibility_custom_action_17 = 2131230736;

  public static final int accessibility_custom_action_18 = 2131230737;

  public static final int accessibility_custom_action_19 = 2131230738;

  /**
   * Twelve above accessibility_custom_action_0 (2131230739 - 2131230727), because _1 and the ten
   * suffixes _10 through _19 all sort ahead of it.
   */
  public static final int accessibility_custom_action_2 = 2131230739;

  public static final int accessibility_custom_action_20 = 2131230740;

  public static final int accessibility_custom_action_21 = 2131230741;

  public static final int accessibility_custom_action_22 = 2131230742;

  public static final int accessibility_custom_action_23 = 2131230743;

  public static final int accessibility_custom_action_24 = 2131230744;

  public static final int accessibility_custom_action_25 = 2131230745;

  public static final int accessibility_custom_action_26 = 2131230746;

  public static final int accessibility_custom_action_27 = 2131230747;

  public static final int accessibility_custom_action_28 = 2131230748;

  public static final int accessibility_custom_action_29 = 2131230749;

  /**
   * Follows accessibility_custom_action_29 and comes before _30 and _31, so _3 and _30 are one
   * value apart (2131230750 and 2131230751) even though their suffixes differ by 27.
   */
  public static final int accessibility_custom_action_3 = 2131230750;

  public static final int accessibility_custom_action_30 = 2131230751;

  public static final int accessibility_custom_action_31 = 2131230752;

  public static final int accessibility_custom_action_4 = 2131230753;

  public static final int accessibility_custom_action_5 = 2131230754;

  public static final int accessibility_custom_action_6 = 2131230755;

  public static final int accessibility_custom_action_7 = 2131230756;

  public static final int accessibility_custom_action_8 = 2131230757;

  /**
   * Ends the block: the 32 suffixes 0 to 31 fill the 32 values from 2131230727 to 2131230758 with
   * no gap and no repeat. A range test against those two bounds therefore matches this group and
   * no other field of the class.
   */
  public static final int accessibility_custom_action_9 = 2131230758;

  /**
   * Where one name is a prefix of another, the shorter name gets the lower value. Here action_bar
   * (2131230759) comes before action_bar_activity_content (2131230760) and the other names that
   * begin with action_bar_.
   */
  public static final int action_bar = 2131230759;

  public static final int action_bar_activity_content = 2131230760;

  public static final int action_bar_container = 2131230761;

  public static final int action_bar_root = 2131230762;

  public static final int action_bar_spinner = 2131230763;

  public static final int action_bar_subtitle = 2131230764;

  public static final int action_bar_title = 2131230765;

  public static final int action_container = 2131230766;

  public static final int action_context_bar = 2131230767;

  public static final int action_divider = 2131230768;

  public static final int action_image = 2131230769;

  public static final int action_menu_divider = 2131230770;

  public static final int action_menu_presenter = 2131230771;

  public static final int action_mode_bar = 2131230772;

  public static final int action_mode_bar_stub = 2131230773;

  public static final int action_mode_close_button = 2131230774;

  public static final int action_text = 2131230775;

  /**
   * Comes after every name that begins with action_ because the underscore has a lower character
   * code (95) than the letter s (115). That makes actions equal to action_text + 1 = 2131230776.
   */
  public static final int actions = 2131230776;

  public static final int activity_chooser_view_content = 2131230777;

  public static final int add = 2131230778;

  public static final int adjust_height = 2131230779;

  public static final int adjust_width = 2131230780;

  public static final int adt_hint = 2131230781;

  public static final int adt_hint_icon = 2131230782;

  public static final int adt_hint_text = 2131230783;

  public static final int adt_toast = 2131230784;

  public static final int adt_toast_icon = 2131230785;

  public static final int adt_toast_text = 2131230786;

  public static final int alertTitle = 2131230787;

  /**
   * First skipped value: alertTitle is 2131230787 and always is 2131230789, so no field in this
   * class holds 2131230788. Stepping from one field to the next by adding 1 goes wrong across this
   * gap and the later ones.
   */
  public static final int always = 2131230789;

  public static final int amu_text = 2131230790;

  public static final int anyInjuryInput = 2131230791;

  public static final int assistingClientInput = 2131230792;

  public static final int async = 2131230793;

  public static final int atiHome = 2131230794;

  public static final int atvAccount = 2131230795;

  public static final int atvControlRoom = 2131230796;

  public static final int atvHome = 2131230797;

  public static final int atvShifts = 2131230798;

  public static final int auto = 2131230799;

  public static final int barrier = 2131230800;

  public static final int beginning = 2131230801;

  public static final int bg = 2131230802;

  public static final int blocking = 2131230803;

  public static final int bottom = 2131230804;

  public static final int btAcceptPanicRequest = 2131230805;

  /**
   * One above btAcceptPanicRequest even though both names begin with btAccept. The upper-case P
   * (80) sorts before the lower-case e (101), so the name with Panic right after Accept gets the
   * lower value, 2131230805.
   */
  public static final int btAcceptedPanicRequests = 2131230806;

  public static final int btCreateOne = 2131230807;

  public static final int btDialCode = 2131230808;

  public static final int btExpandCollapseRoutes = 2131230809;

  public static final int btForgotPassword = 2131230810;

  public static final int btGuardProfile = 2131230811;

  public static final int btGuardRank = 2131230812;

  public static final int btLogin = 2131230813;

  public static final int btPendingPanicRequests = 2131230814;

  public static final int btPrivacyPolicy = 2131230815;

  public static final int btRecordVideo = 2131230816;

  public static final int btRejectPanicRequest = 2131230817;

  public static final int btResendOtp = 2131230818;

  public static final int btResponseVehicleDetails = 2131230819;

  public static final int btRetry = 2131230820;

  public static final int btSignUp = 2131230821;

  public static final int btSubmit = 2131230822;

  public static final int btSubmitReport = 2131230823;

  public static final int btTnC = 2131230824;

  public static final int btVerify = 2131230825;

  public static final int btViewProfile = 2131230826;

  public static final int buttonPanel = 2131230827;

  public static final int cbAgreeTnC = 2131230828;

  public static final int cbAgreeTnCAndPolicy = 2131230829;

  public static final int cbRank = 2131230830;

  public static final int center = 2131230831;

  /**
   * Two above center (2131230831 to 2131230833); no field here is assigned 2131230832.
   */
  public static final int center_vertical = 2131230833;

  public static final int chains = 2131230834;

  public static final int checkbox = 2131230835;

  public static final int checked = 2131230836;

  public static final int checkpointInfo = 2131230837;

  public static final int checkpointInfoArea = 2131230838;

  public static final int chronometer = 2131230839;

  public static final int civAvatar = 2131230840;

  public static final int clRoot = 2131230841;

  public static final int clUserDetails = 2131230842;

  public static final int clientDetailsCorInput = 2131230843;

  /**
   * Skips two values: clientDetailsCorInput is 2131230843, so 2131230844 and 2131230845 have no
   * field in this class.
   */
  public static final int collapseActionView = 2131230846;

  public static final int container = 2131230847;

  public static final int content = 2131230848;

  public static final int contentPanel = 2131230849;

  public static final int coordinator = 2131230850;

  public static final int crOperationInput = 2131230851;

  public static final int cusContactNoInput = 2131230852;

  public static final int custom = 2131230853;

  public static final int customPanel = 2131230854;

  public static final int customerClientInput = 2131230855;

  public static final int cvRoot = 2131230856;

  public static final int dark = 2131230857;

  public static final int dateTimeOfActivationInput = 2131230858;

  public static final int dateTimeOfIncidentInput = 2131230859;

  public static final int dateTimeOfLastComInput = 2131230860;

  public static final int decor_content_parent = 2131230861;

  public static final int default_activity_button = 2131230862;

  public static final int design_bottom_sheet = 2131230863;

  public static final int design_menu_item_action_area = 2131230864;

  public static final int design_menu_item_action_area_stub = 2131230865;

  public static final int design_menu_item_text = 2131230866;

  public static final int design_navigation_view = 2131230867;

  public static final int dialog_button = 2131230868;

  public static final int dimensions = 2131230869;

  public static final int direct = 2131230870;

  public static final int disableHome = 2131230871;

  public static final int divider = 2131230872;

  public static final int dividerBottom = 2131230873;

  public static final int edit_query = 2131230874;

  public static final int elEmailAddress = 2131230875;

  public static final int elNewPassword = 2131230876;

  public static final int elRoutes = 2131230877;

  public static final int emailReportBtn = 2131230878;

  public static final int end = 2131230879;

  /**
   * Another gap of two values: end holds 2131230879 and etAddress holds 2131230882, which leaves
   * 2131230880 and 2131230881 unassigned.
   */
  public static final int etAddress = 2131230882;

  public static final int etConfirmPassword = 2131230883;

  public static final int etEmailAddress = 2131230884;

  public static final int etFullName = 2131230885;

  public static final int etIdNumber = 2131230886;

  public static final int etLocation = 2131230887;

  public static final int etMobileNumber = 2131230888;

  public static final int etNewPassword = 2131230889;

  public static final int etNotes = 2131230890;

  public static final int etOTP = 2131230891;

  public static final int etPassword = 2131230892;

  public static final int etVehicleMake = 2131230893;

  public static final int etVehicleModel = 2131230894;

  public static final int etVehicleRegistrationNumber = 2131230895;

  /**
   * One skipped value, 2131230896, lies between etVehicleRegistrationNumber and this field.
   */
  public static final int expand_activities_button = 2131230897;

  public static final int expanded_menu = 2131230898;

  public static final int fabChangeAvatar = 2131230899;

  public static final int fabChangeVehicleImage = 2131230900;

  public static final int fabStopRecording = 2131230901;

  public static final int fill = 2131230902;

  /**
   * fill is 2131230902 and filled is 2131230905, so the two values between them are unused. A test
   * of the form value > fill && value < filled matches no field of this class.
   */
  public static final int filled = 2131230905;

  public static final int fixed = 2131230906;

  public static final int flAudioArea = 2131230907;

  public static final int flClearConfirmPasswordBtn = 2131230908;

  public static final int flClearNewPasswordBtn = 2131230909;

  public static final int flClearOTPBtn = 2131230910;

  public static final int flClearPasswordBtn = 2131230911;

  public static final int flContainer = 2131230912;

  public static final int flImagesArea = 2131230913;

  public static final int flLogo = 2131230914;

  public static final int flMapContainer = 2131230915;

  public static final int flMarkerDetails = 2131230916;

  public static final int flOTP = 2131230917;

  public static final int flSignatureBtn = 2131230918;

  public static final int forever = 2131230919;

  public static final int ghost_view = 2131230920;

  public static final int glide_custom_view_target_tag = 2131230921;

  public static final int gone = 2131230922;

  public static final int group_divider = 2131230923;

  /**
   * Follows group_divider (2131230923), with 2131230924 skipped.
   */
  public static final int guardNameRankInput = 2131230925;

  public static final int headerArea = 2131230926;

  public static final int home = 2131230927;

  public static final int homeAsUp = 2131230928;

  public static final int hybrid = 2131230929;

  public static final int ibtBack = 2131230930;

  public static final int ibtChatWithClient = 2131230931;

  public static final int ibtClearSignature = 2131230932;

  public static final int ibtCloseOTPDialog = 2131230933;

  public static final int ibtDirections = 2131230934;

  public static final int ibtDownload = 2131230935;

  public static final int ibtEditSaveAction = 2131230936;

  public static final int ibtLogout = 2131230937;

  public static final int ibtNavigate = 2131230938;

  public static final int ibtPanicAlertNotifications = 2131230939;

  public static final int ibtPanicTracking = 2131230940;

  public static final int ibtRemove = 2131230941;

  public static final int ibtRemoveRecording = 2131230942;

  public static final int ibtRemoveVideoRecording = 2131230943;

  public static final int ibtSOS = 2131230944;

  public static final int ibtSubmitReport = 2131230945;

  public static final int ibtToggleSatelliteView = 2131230946;

  public static final int ibtUpload = 2131230947;

  public static final int icon = 2131230948;

  public static final int icon_group = 2131230949;

  public static final int icon_only = 2131230950;

  public static final int ifRoom = 2131230951;

  public static final int image = 2131230952;

  public static final int imagesAndAudiosBarrier = 2131230953;

  public static final int info = 2131230954;

  public static final int invisible = 2131230955;

  public static final int italic = 2131230956;

  public static final int item_touch_helper_previous_elevation = 2131230957;

  public static final int ivActionBar = 2131230958;

  public static final int ivArrowBtn = 2131230959;

  public static final int ivAttachment = 2131230960;

  public static final int ivCallPanicBtn = 2131230961;

  public static final int ivChatBtn = 2131230962;

  public static final int ivCloseBtn = 2131230963;

  public static final int ivLocationBtn = 2131230964;

  public static final int ivLogo = 2131230965;

  public static final int ivPanic = 2131230966;

  public static final int ivPhoneCallBtn = 2131230967;

  public static final int ivPlaceHolder = 2131230968;

  public static final int ivVehicle = 2131230969;

  public static final int labeled = 2131230970;

  public static final int largeLabel = 2131230971;

  public static final int lastSucLocationInput = 2131230972;

  public static final int left = 2131230973;

  public static final int light = 2131230974;

  public static final int line1 = 2131230975;

  /**
   * line1 and line3 hold adjacent values, 2131230975 and 2131230976, so a digit inside a name says
   * nothing about the value. The same holds for text (2131231145) and text2 (2131231146).
   */
  public static final int line3 = 2131230976;

  public static final int listMode = 2131230977;

  public static final int list_item = 2131230978;

  public static final int llGuardAvailabilityBtn = 2131230979;

  public static final int llImages = 2131230980;

  public static final int llIncidentTypes = 2131230981;

  public static final int llRoutes = 2131230982;

  public static final int llSatelliteViewBtn = 2131230983;

  public static final int llVideoArea = 2131230984;

  public static final int locIncidentAddressInput = 2131230985;

  public static final int locRecoveredAddressInput = 2131230986;

  public static final int loginBtnArea = 2131230987;

  public static final int masked = 2131230988;

  public static final int message = 2131230989;

  public static final int middle = 2131230990;

  public static final int mini = 2131230991;

  public static final int mtrl_child_content_container = 2131230992;

  public static final int mtrl_internal_children_alpha_tag = 2131230993;

  public static final int multiply = 2131230994;

  public static final int mvHome = 2131230995;

  public static final int mvPanicTracking = 2131230996;

  public static final int navigation_header_container = 2131230997;

  public static final int never = 2131230998;

  public static final int nintyPercenVertical = 2131230999;

  public static final int nintySevenPercentHorizontal = 2131231000;

  public static final int none = 2131231001;

  public static final int normal = 2131231002;

  public static final int notification_background = 2131231003;

  public static final int notification_main_column = 2131231004;

  public static final int notification_main_column_container = 2131231005;

  public static final int nsvParent = 2131231006;

  public static final int off = 2131231007;

  public static final int on = 2131231008;

  public static final int outcomeInput = 2131231009;

  public static final int outline = 2131231010;

  public static final int packed = 2131231011;

  public static final int panicNatureInput = 2131231012;

  public static final int parallax = 2131231013;

  public static final int parent = 2131231014;

  public static final int parentPanel = 2131231015;

  public static final int parent_matrix = 2131231016;

  public static final int percent = 2131231017;

  public static final int pin = 2131231018;

  /**
   * Start of a block of 25 names beginning with places_autocomplete_, which hold the unbroken run
   * 2131231019 to 2131231043. As elsewhere, a shorter name such as places_autocomplete_search_bar
   * sorts ahead of places_autocomplete_search_bar_container.
   */
  public static final int places_autocomplete_action_bar = 2131231019;

  public static final int places_autocomplete_back_button = 2131231020;

  public static final int places_autocomplete_clear_button = 2131231021;

  public static final int places_autocomplete_content = 2131231022;

  public static final int places_autocomplete_edit_text = 2131231023;

  public static final int places_autocomplete_error = 2131231024;

  public static final int places_autocomplete_error_message = 2131231025;

  public static final int places_autocomplete_error_progress = 2131231026;

  public static final int places_autocomplete_list = 2131231027;

  public static final int places_autocomplete_overlay_content = 2131231028;

  public static final int places_autocomplete_overlay_root = 2131231029;

  public static final int places_autocomplete_powered_by_google = 2131231030;

  public static final int places_autocomplete_powered_by_google_separator = 2131231031;

  public static final int places_autocomplete_prediction_primary_text = 2131231032;

  public static final int places_autocomplete_prediction_secondary_text = 2131231033;

  public static final int places_autocomplete_progress = 2131231034;

  public static final int places_autocomplete_sad_cloud = 2131231035;

  public static final int places_autocomplete_search_bar = 2131231036;

  public static final int places_autocomplete_search_bar_container = 2131231037;

  public static final int places_autocomplete_search_bar_separator = 2131231038;

  public static final int places_autocomplete_search_button = 2131231039;

  public static final int places_autocomplete_search_input = 2131231040;

  public static final int places_autocomplete_separator = 2131231041;

  public static final int places_autocomplete_try_again = 2131231042;

  public static final int places_autocomplete_try_again_progress = 2131231043;

  public static final int progressBar = 2131231044;

  public static final int progress_circular = 2131231045;

  public static final int progress_horizontal = 2131231046;

  public static final int pvImagePreview = 2131231047;

  public static final int radio = 2131231048;

  public static final int recoveredTimeInput = 2131231049;

  public static final int recyclerView = 2131231050;

  public static final int refreshLayout = 2131231051;

  public static final int resVehicleRegNumberInput = 2131231052;

  public static final int right = 2131231053;

  public static final int right_icon = 2131231054;

  public static final int right_side = 2131231055;

  public static final int rlTncAndPolicy = 2131231056;

  public static final int rootScrollView = 2131231057;

  public static final int routeFilterGroup = 2131231058;

  public static final int rvCheckpoints = 2131231059;

  public static final int rvGuardRanks = 2131231060;

  public static final int rvPanicAlertNotifications = 2131231061;

  public static final int rvPendingRequests = 2131231062;

  public static final int sapsCaseClusterInput = 2131231063;

  public static final int sapsOfcNameRankInput = 2131231064;

  public static final int sapsOfcNumberInput = 2131231065;

  public static final int sapsStationInput = 2131231066;

  public static final int satellite = 2131231067;

  public static final int save_image_matrix = 2131231068;

  public static final int save_non_transition_alpha = 2131231069;

  public static final int save_scale_type = 2131231070;

  public static final int scGuardAvailability = 2131231071;

  public static final int screen = 2131231072;

  /**
   * Gap again: screen is 2131231072 and scrollIndicatorDown is 2131231074, with 2131231073 unused.
   */
  public static final int scrollIndicatorDown = 2131231074;

  public static final int scrollIndicatorUp = 2131231075;

  public static final int scrollView = 2131231076;

  public static final int scrollable = 2131231077;

  public static final int searchView = 2131231078;

  public static final int search_badge = 2131231079;

  public static final int search_bar = 2131231080;

  public static final int search_button = 2131231081;

  public static final int search_close_btn = 2131231082;

  public static final int search_edit_frame = 2131231083;

  public static final int search_go_btn = 2131231084;

  public static final int search_mag_icon = 2131231085;

  public static final int search_plate = 2131231086;

  public static final int search_src_text = 2131231087;

  public static final int search_voice_btn = 2131231088;

  public static final int secureCaseNumber = 2131231089;

  public static final int select_dialog_listview = 2131231090;

  public static final int selected = 2131231091;

  public static final int sevenPercentVertical = 2131231092;

  public static final int shortcut = 2131231093;

  public static final int showCustom = 2131231094;

  public static final int showHome = 2131231095;

  public static final int showTitle = 2131231096;

  public static final int signUpBtnArea = 2131231097;

  public static final int signatureView = 2131231098;

  public static final int smallLabel = 2131231099;

  public static final int snackbar_action = 2131231100;

  public static final int snackbar_text = 2131231101;

  /**
   * Three above snackbar_text (2131231101), with 2131231102 and 2131231103 not assigned. This is
   * one of four jumps of three in the class, along with those after clientDetailsCorInput, end and
   * fill.
   */
  public static final int spGender = 2131231104;

  public static final int spacer = 2131231105;

  public static final int split_action_bar = 2131231106;

  public static final int spread = 2131231107;

  public static final int spread_inside = 2131231108;

  public static final int src_atop = 2131231109;

  public static final int src_in = 2131231110;

  public static final int src_over = 2131231111;

  public static final int standDownTimeInput = 2131231112;

  public static final int standard = 2131231113;

  public static final int start = 2131231114;

  public static final int startingTimeInput = 2131231115;

  public static final int stretch = 2131231116;

  public static final int submenuarrow = 2131231117;

  public static final int submitProgressLayout = 2131231118;

  public static final int submitReportBtn = 2131231119;

  public static final int submit_area = 2131231120;

  public static final int surfaceView = 2131231121;

  public static final int suspectsArrestedInput = 2131231122;

  public static final int tabMode = 2131231123;

  /**
   * Eight names beginning with tag_ follow in one unbroken run, 2131231124 to 2131231131, ordered
   * by the text after the prefix.
   */
  public static final int tag_accessibility_actions = 2131231124;

  public static final int tag_accessibility_clickable_spans = 2131231125;

  public static final int tag_accessibility_heading = 2131231126;

  public static final int tag_accessibility_pane_title = 2131231127;

  public static final int tag_screen_reader_focusable = 2131231128;

  public static final int tag_transition_group = 2131231129;

  public static final int tag_unhandled_key_event_manager = 2131231130;

  public static final int tag_unhandled_key_listeners = 2131231131;

  public static final int tbAudio = 2131231132;

  public static final int tbConfrimPassword = 2131231133;

  public static final int tbImages = 2131231134;

  public static final int tbMapToListToggle = 2131231135;

  public static final int tbOTP = 2131231136;

  public static final int tbPassword = 2131231137;

  public static final int tbPlayRecording = 2131231138;

  public static final int tbPlayVideoRecording = 2131231139;

  public static final int tbRecord = 2131231140;

  public static final int tbSignature = 2131231141;

  public static final int tbVideo = 2131231142;

  public static final int tenPercenVertical = 2131231143;

  public static final int terrain = 2131231144;

  public static final int text = 2131231145;

  public static final int text2 = 2131231146;

  public static final int textSpacerNoButtons = 2131231147;

  public static final int textSpacerNoTitle = 2131231148;

  /**
   * textSpacerNoTitle sorts ahead of this field because the upper-case S (83) is below the
   * underscore (95). The value between them, 2131231149, is not used.
   */
  public static final int text_input_password_toggle = 2131231150;

  public static final int textinput_counter = 2131231151;

  public static final int textinput_error = 2131231152;

  public static final int textinput_helper_text = 2131231153;

  public static final int tietOTP = 2131231154;

  public static final int tilOTP = 2131231155;

  public static final int time = 2131231156;

  public static final int timeAtLocationInput = 2131231157;

  public static final int timelineThumb = 2131231158;

  public static final int title = 2131231159;

  public static final int titleDividerNoCustom = 2131231160;

  public static final int title_template = 2131231161;

  public static final int top = 2131231162;

  public static final int topPanel = 2131231163;

  public static final int totalTimeInput = 2131231164;

  public static final int touch_outside = 2131231165;

  public static final int transition_current_scene = 2131231166;

  public static final int transition_layout_save = 2131231167;

  public static final int transition_position = 2131231168;

  public static final int transition_scene_layoutid_cache = 2131231169;

  public static final int transition_transform = 2131231170;

  /**
   * Start of the names beginning with tv. They rise by one with no gap from 2131231171 through
   * tvWarning at 2131231224, so within this run alone adjacent fields do differ by exactly 1.
   */
  public static final int tvAddress = 2131231171;

  public static final int tvAlreadyHaveAccountLabel = 2131231172;

  public static final int tvCheckpointAddress = 2131231173;

  public static final int tvCheckpointAddressLabel = 2131231174;

  public static final int tvCheckpointInfoAreaLabel = 2131231175;

  public static final int tvCheckpointName = 2131231176;

  public static final int tvCheckpointNameLabel = 2131231177;

  public static final int tvClientUnreadCount = 2131231178;

  public static final int tvCompleteMobileNumber = 2131231179;

  public static final int tvCountry = 2131231180;

  public static final int tvCountryBtn = 2131231181;

  public static final int tvCreatedAt = 2131231182;

  public static final int tvCustomToolbar = 2131231183;

  public static final int tvDescription = 2131231184;

  public static final int tvDescriptionLabel = 2131231185;

  public static final int tvDestination = 2131231186;

  public static final int tvDestinationLabel = 2131231187;

  public static final int tvDialCode = 2131231188;

  public static final int tvDialCodeBtn = 2131231189;

  public static final int tvDistance = 2131231190;

  public static final int tvDistanceLabel = 2131231191;

  public static final int tvDontHaveAccountLabel = 2131231192;

  public static final int tvDuration = 2131231193;

  public static final int tvEmailAddress = 2131231194;

  public static final int tvFullName = 2131231195;

  public static final int tvGender = 2131231196;

  public static final int tvGuardName = 2131231197;

  public static final int tvIncidentTypesLabel = 2131231198;

  public static final int tvLocationLabel = 2131231199;

  public static final int tvMobileNumber = 2131231200;

  public static final int tvName = 2131231201;

  public static final int tvNoDataFound = 2131231202;

  public static final int tvNotesLabel = 2131231203;

  public static final int tvPanicType = 2131231204;

  public static final int tvPendingPanicRequestsCount = 2131231205;

  public static final int tvRecordingLabel = 2131231206;

  public static final int tvRecordingTime = 2131231207;

  public static final int tvRecordingVideoLabel = 2131231208;

  public static final int tvRecordingVideoTime = 2131231209;

  public static final int tvShiftTime = 2131231210;

  public static final int tvShiftTimeLabel = 2131231211;

  public static final int tvSignatureLabel = 2131231212;

  public static final int tvSiteName = 2131231213;

  public static final int tvSiteNumber = 2131231214;

  public static final int tvStatus = 2131231215;

  public static final int tvSubtitle = 2131231216;

  public static final int tvSubtitleLabel = 2131231217;

  public static final int tvTime = 2131231218;

  public static final int tvTitle = 2131231219;

  public static final int tvTitleLabel = 2131231220;

  public static final int tvTncAndPolicy = 2131231221;

  public static final int tvUnreadCount = 2131231222;

  public static final int tvUserName = 2131231223;

  public static final int tvWarning = 2131231224;

  public static final int unchecked = 2131231225;

  public static final int uniform = 2131231226;

  public static final int unlabeled = 2131231227;

  public static final int up = 2131231228;

  public static final int useLogo = 2131231229;

  public static final int verticalDivider = 2131231230;

  public static final int videoBufferingProgressBar = 2131231231;

  public static final int videoPlayerArea = 2131231232;

  public static final int view_offset_helper = 2131231233;

  public static final int visible = 2131231234;

  public static final int vwVideoPlayer = 2131231235;

  public static final int wasClientAloneInput = 2131231236;

  public static final int webPageErrorLayout = 2131231237;

  public static final int webView = 2131231238;

  /**
   * Differs from webView only in the case of one letter. Java names are case-sensitive, so both
   * fields exist with separate values, and webView (2131231238) comes first because V (86) is
   * below v (118).
   */
  public static final int webview = 2131231239;

  public static final int wide = 2131231240;

  public static final int window = 2131231241;

  public static final int withText = 2131231242;

  public static final int wrap = 2131231243;

  public static final int wrap_content = 2131231244;

  /**
   * Highest value in the class. It is 16252402 below Integer.MAX_VALUE (2147483647 - 2131231245),
   * so adding a larger offset to it overflows int and yields a negative number. Since values rise
   * through the list, a range test from ALT to wvChat takes in every field of the class, but it
   * also takes in the unassigned values in the gaps.
   */
  public static final int wvChat = 2131231245;
}
