package com.dalvetec.painter;

public final class R {

	public static final class xml {
		public static final int provider_paths = 0x7f100000;
	}

    public static final class styleable {

        public static final int[] AutofitTextView = {
                2130903081,
                2130903082,
                2130903094
        };
        public static final int AutofitTextView_minTextSize = 0;
        public static final int AutofitTextView_precision = 1;
        public static final int AutofitTextView_sizeToFit = 2;

        public static final int[] CardView = {
                android.R.attr.minWidth,
                android.R.attr.minHeight,
                2130903040,
                2130903041,
                2130903042,
                2130903043,
                2130903044,
                2130903045,
                2130903052,
                2130903053,
                2130903054,
                2130903055,
                2130903056
        };
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;

        public static final int[] CircleImageView = {
                2130903046,
                2130903047,
                2130903048,
                2130903049
        };
        public static final int CircleImageView_civ_border_color = 0;
        public static final int CircleImageView_civ_border_overlay = 1;
        public static final int CircleImageView_civ_border_width = 2;
        public static final int CircleImageView_civ_fill_color = 3;

        public static final int[] DragSortListView = {
                2130903050,
                2130903051,
                2130903057,
                2130903058,
                2130903059,
                2130903060,
                2130903061,
                2130903067,
                2130903068,
                2130903069,
                2130903080,
                2130903090,
                2130903091,
                2130903092,
                2130903095,
                2130903096,
                2130903100,
                2130903102
        };
        public static final int DragSortListView_click_remove_id = 0;
        public static final int DragSortListView_collapsed_height = 1;
        public static final int DragSortListView_drag_enabled = 2;
        public static final int DragSortListView_drag_handle_id = 3;
        public static final int DragSortListView_drag_scroll_start = 4;
        public static final int DragSortListView_drag_start_mode = 5;
        public static final int DragSortListView_drop_animation_duration = 6;
        public static final int DragSortListView_fling_handle_id = 7;
        public static final int DragSortListView_float_alpha = 8;
        public static final int DragSortListView_float_background_color = 9;
        public static final int DragSortListView_max_drag_scroll_speed = 10;
        public static final int DragSortListView_remove_animation_duration = 11;
        public static final int DragSortListView_remove_enabled = 12;
        public static final int DragSortListView_remove_mode = 13;
        public static final int DragSortListView_slide_shuffle_speed = 14;
        public static final int DragSortListView_sort_enabled = 15;
        public static final int DragSortListView_track_drag_sort = 16;
        public static final int DragSortListView_use_default_controller = 17;

        public static final int[] FontFamily = {
                2130903071,
                2130903072,
                2130903073,
                2130903074,
                2130903075,
                2130903076
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = {
                android.R.attr.font,
                android.R.attr.fontWeight,
                android.R.attr.fontStyle,
                2130903070,
                2130903077,
                2130903078
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;

        public static final int[] RecyclerView = {
                android.R.attr.orientation,
                android.R.attr.descendantFocusability,
                2130903062,
                2130903063,
                2130903064,
                2130903065,
                2130903066,
                2130903079,
                2130903093,
                2130903097,
                2130903098
        };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;

        public static final int[] RippleBackground = {
                2130903083,
                2130903084,
                2130903085,
                2130903086,
                2130903087,
                2130903088,
                2130903089
        };
        public static final int RippleBackground_rb_color = 0;
        public static final int RippleBackground_rb_duration = 1;
        public static final int RippleBackground_rb_radius = 2;
        public static final int RippleBackground_rb_rippleAmount = 3;
        public static final int RippleBackground_rb_scale = 4;
        public static final int RippleBackground_rb_strokeWidth = 5;
        public static final int RippleBackground_rb_type = 6;

        public static final int[] SVGImageView = {
                2130903099
        };
        public static final int SVGImageView_svg = 0;

        public static final int[] TypefaceTextView = {
                2130903101
        };
        public static final int TypefaceTextView_typeface = 0;

    }

    public static final class style {

        public static final int AlertDarkTheme = 0x7f0e0000;

        public static final int AppBaseTheme = 0x7f0e0001;

        public static final int AppTheme = 0x7f0e0002;

        public static final int Base_CardView = 0x7f0e0003;

        public static final int CardView = 0x7f0e0004;

        public static final int CardView_Dark = 0x7f0e0005;

        public static final int CardView_Light = 0x7f0e0006;

        public static final int DarkTheme = 0x7f0e0007;

        public static final int DarkThemeNoBackground = 0x7f0e0008;

        public static final int DarkWithActionBarTheme = 0x7f0e0009;

        public static final int EditTextDark = 0x7f0e000a;

        public static final int EditTextLight = 0x7f0e000b;

        public static final int InfoDescription = 0x7f0e000c;

        public static final int InfoHeader = 0x7f0e000d;

        public static final int LightTheme = 0x7f0e000e;

        public static final int LightThemeNoBackground = 0x7f0e000f;

        public static final int LightWithActionBarTheme = 0x7f0e0010;

        public static final int ProgressDialog = 0x7f0e0011;

        public static final int SeekBar = 0x7f0e0012;

        public static final int TextAppearance_Compat_Notification = 0x7f0e0013;

        public static final int TextAppearance_Compat_Notification_Info = 0x7f0e0014;

        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0e0015;

        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0e0016;

        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0e0017;

        public static final int TextAppearance_Compat_Notification_Media = 0x7f0e0018;

        public static final int TextAppearance_Compat_Notification_Time = 0x7f0e0019;

        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0e001a;

        public static final int TextAppearance_Compat_Notification_Title = 0x7f0e001b;

        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0e001c;

        public static final int Transparent = 0x7f0e001d;

        public static final int TransparentDialog = 0x7f0e001e;

        public static final int Widget_Compat_NotificationActionContainer = 0x7f0e001f;

        public static final int Widget_Compat_NotificationActionText = 0x7f0e0020;

    }

    public static final class string {

        public static final int Change_opacity = 0x7f0d0000;

        public static final int about = 0x7f0d0001;

        public static final int about_eula = 0x7f0d0002;

        public static final int about_licenses = 0x7f0d0003;

        public static final int about_upload_policy = 0x7f0d0004;

        public static final int accept = 0x7f0d0005;

        public static final int account = 0x7f0d0006;

        public static final int actions = 0x7f0d0007;

        public static final int add = 0x7f0d0008;

        public static final int add_message = 0x7f0d0009;

        public static final int add_palette = 0x7f0d000a;

        public static final int add_texture = 0x7f0d000b;

        public static final int added_to_clipboard = 0x7f0d000c;

        public static final int adhesion = 0x7f0d000d;

        public static final int adjust = 0x7f0d000e;

        public static final int alert_already_exists = 0x7f0d000f;

        public static final int alert_already_registered = 0x7f0d0010;

        public static final int alert_coupon_bad = 0x7f0d0011;

        public static final int alert_email_directions = 0x7f0d0012;

        public static final int alert_enter_name = 0x7f0d0013;

        public static final int alert_incorrect_login = 0x7f0d0014;

        public static final int alert_invalid_characters = 0x7f0d0015;

        public static final int alert_password_mismatch = 0x7f0d0016;

        public static final int alert_valid_email = 0x7f0d0017;

        public static final int alert_valid_password = 0x7f0d0018;

        public static final int align = 0x7f0d0019;

        public static final int align_bottom = 0x7f0d001a;

        public static final int align_centers = 0x7f0d001b;

        public static final int align_left = 0x7f0d001c;

        public static final int align_right = 0x7f0d001d;

        public static final int align_top = 0x7f0d001e;

        public static final int all = 0x7f0d001f;

        public static final int anchor = 0x7f0d0020;

        public static final int angle = 0x7f0d0021;

        public static final int animals = 0x7f0d0022;

        public static final int app_name = 0x7f0d0023;

        public static final int appearance = 0x7f0d0024;

        public static final int artistic = 0x7f0d0025;

        public static final int at_bottom = 0x7f0d0026;

        public static final int at_top = 0x7f0d0027;

        public static final int attractors = 0x7f0d0028;

        public static final int auto_shapes = 0x7f0d0029;

        public static final int average = 0x7f0d002a;

        public static final int background = 0x7f0d002b;

        public static final int backgrounds = 0x7f0d002c;

        public static final int basic_palette = 0x7f0d002d;

        public static final int bilinear_filtering = 0x7f0d002e;

        public static final int blank = 0x7f0d002f;

        public static final int bleed_out = 0x7f0d0030;

        public static final int blend = 0x7f0d0031;

        public static final int blendmode = 0x7f0d0032;

        public static final int bloat = 0x7f0d0033;

        public static final int blue = 0x7f0d0034;

        public static final int brightness = 0x7f0d0035;

        public static final int brush = 0x7f0d0036;

        public static final int brush_creator = 0x7f0d0037;

        public static final int brush_heads = 0x7f0d0038;

        public static final int brush_settings = 0x7f0d0039;

        public static final int brushes = 0x7f0d003a;

        public static final int brushes_abstract = 0x7f0d003b;

        public static final int brushes_calligraphy = 0x7f0d003c;

        public static final int brushes_chalks = 0x7f0d003d;

        public static final int brushes_charcoals = 0x7f0d003e;

        public static final int brushes_created = 0x7f0d003f;

        public static final int brushes_design = 0x7f0d0040;

        public static final int brushes_fills = 0x7f0d0041;

        public static final int brushes_harmony = 0x7f0d0042;

        public static final int brushes_ink = 0x7f0d0043;

        public static final int brushes_markers = 0x7f0d0044;

        public static final int brushes_misc = 0x7f0d0045;

        public static final int brushes_paint = 0x7f0d0046;

        public static final int brushes_paintbrushes = 0x7f0d0047;

        public static final int brushes_pencils = 0x7f0d0048;

        public static final int brushes_pens = 0x7f0d0049;

        public static final int brushes_sketch = 0x7f0d004a;

        public static final int brushes_spray = 0x7f0d004b;

        public static final int brushes_sprayers = 0x7f0d004c;

        public static final int brushes_textures = 0x7f0d004d;

        public static final int brushes_watercolor = 0x7f0d004e;

        public static final int buildings = 0x7f0d004f;

        public static final int business = 0x7f0d0050;

        public static final int calligraphy = 0x7f0d0051;

        public static final int camera = 0x7f0d0052;

        public static final int cancel = 0x7f0d0053;

        public static final int canvas = 0x7f0d0054;

        public static final int canvas_size = 0x7f0d0055;

        public static final int cap = 0x7f0d0056;

        public static final int cap_butt = 0x7f0d0057;

        public static final int cap_round = 0x7f0d0058;

        public static final int cap_square = 0x7f0d0059;

        public static final int category = 0x7f0d005a;

        public static final int center = 0x7f0d005b;

        public static final int chalk = 0x7f0d005c;

        public static final int change_size = 0x7f0d005d;

        public static final int charcoal = 0x7f0d005e;

        public static final int classroom = 0x7f0d005f;

        public static final int clear = 0x7f0d0060;

        public static final int clip = 0x7f0d0061;

        public static final int clip_below = 0x7f0d0062;

        public static final int clipboard = 0x7f0d0063;

        public static final int clone = 0x7f0d0064;

        public static final int collection_list_add_collection_hint = 0x7f0d0065;

        public static final int collection_list_add_collection_title = 0x7f0d0066;

        public static final int color = 0x7f0d0067;

        public static final int color_burn = 0x7f0d0068;

        public static final int color_dodge = 0x7f0d0069;

        public static final int color_wheel = 0x7f0d006a;

        public static final int colorize = 0x7f0d006b;

        public static final int colors = 0x7f0d006c;

        public static final int com_crashlytics_android_build_id = 0x7f0d006d;

        public static final int combine = 0x7f0d006e;

        public static final int community = 0x7f0d006f;

        public static final int complete_strokes = 0x7f0d0070;

        public static final int computer = 0x7f0d0071;

        public static final int content = 0x7f0d0072;

        public static final int contract = 0x7f0d0073;

        public static final int contrast = 0x7f0d0074;

        public static final int convert = 0x7f0d0075;

        public static final int copy = 0x7f0d0076;

        public static final int copy_merged = 0x7f0d0077;

        public static final int coupon_code = 0x7f0d0078;

        public static final int create = 0x7f0d0079;

        public static final int crop = 0x7f0d007a;

        public static final int current_size = 0x7f0d007b;

        public static final int cursor = 0x7f0d007c;

        public static final int curve = 0x7f0d007d;

        public static final int custom = 0x7f0d007e;

        public static final int cut = 0x7f0d007f;

        public static final int dark = 0x7f0d0080;

        public static final int darken = 0x7f0d0081;

        public static final int darker_color = 0x7f0d0082;

        public static final int decline = 0x7f0d0083;

        public static final int default_string = 0x7f0d0084;

        public static final int delete = 0x7f0d0085;

        public static final int depth = 0x7f0d0086;

        public static final int design = 0x7f0d0087;

        public static final int detail = 0x7f0d0088;

        public static final int details = 0x7f0d0089;

        public static final int device_screen = 0x7f0d008a;

        public static final int dialog_cancel = 0x7f0d008b;

        public static final int dialog_confirm = 0x7f0d008c;

        public static final int dialog_submit = 0x7f0d008d;

        public static final int difference = 0x7f0d008e;

        public static final int dilution = 0x7f0d008f;

        public static final int dirty = 0x7f0d0090;

        public static final int disable = 0x7f0d0091;

        public static final int disable_back = 0x7f0d0092;

        public static final int disable_safe_search = 0x7f0d0093;

        public static final int discard_changes = 0x7f0d0094;

        public static final int display_outlines = 0x7f0d0095;

        public static final int distort = 0x7f0d0096;

        public static final int divide = 0x7f0d0097;

        public static final int dock_palette = 0x7f0d0098;

        public static final int double_tap = 0x7f0d0099;

        public static final int download = 0x7f0d009a;

        public static final int downloads = 0x7f0d009b;

        public static final int drag_on_screen = 0x7f0d009c;

        public static final int draw = 0x7f0d009d;

        public static final int draw_cursor = 0x7f0d009e;

        public static final int dryout = 0x7f0d009f;

        public static final int duplicate = 0x7f0d00a0;

        public static final int duration = 0x7f0d00a1;

        public static final int dynamics = 0x7f0d00a2;

        public static final int edge_contrast = 0x7f0d00a3;

        public static final int editors_choice = 0x7f0d00a4;

        public static final int education = 0x7f0d00a5;

        public static final int elastic = 0x7f0d00a6;

        public static final int email = 0x7f0d00a7;

        public static final int enable_safe_search = 0x7f0d00a8;

        public static final int enhance = 0x7f0d00a9;

        public static final int erase = 0x7f0d00aa;

        public static final int exclusion = 0x7f0d00ab;

        public static final int expand = 0x7f0d00ac;

        public static final int export = 0x7f0d00ad;

        public static final int exports = 0x7f0d00ae;

        public static final int exposure = 0x7f0d00af;

        public static final int eyedropper = 0x7f0d00b0;

        public static final int fan = 0x7f0d00b1;

        public static final int fashion = 0x7f0d00b2;

        public static final int favorites = 0x7f0d00b3;

        public static final int feather = 0x7f0d00b4;

        public static final int feelings = 0x7f0d00b5;

        public static final int file_import_success = 0x7f0d00b6;

        public static final int file_saved_to = 0x7f0d00b7;

        public static final int files = 0x7f0d00b8;

        public static final int fill = 0x7f0d00b9;

        public static final int filter = 0x7f0d00ba;

        public static final int filter_bloom = 0x7f0d00bb;

        public static final int filter_blur = 0x7f0d00bc;

        public static final int filter_bokeh = 0x7f0d00bd;

        public static final int filter_bw = 0x7f0d00be;

        public static final int filter_dilate = 0x7f0d00bf;

        public static final int filter_direction = 0x7f0d00c0;

        public static final int filter_edges = 0x7f0d00c1;

        public static final int filter_emboss = 0x7f0d00c2;

        public static final int filter_erode = 0x7f0d00c3;

        public static final int filter_fade = 0x7f0d00c4;

        public static final int filter_fisheye = 0x7f0d00c5;

        public static final int filter_gloom = 0x7f0d00c6;

        public static final int filter_glow = 0x7f0d00c7;

        public static final int filter_gradient_map = 0x7f0d00c8;

        public static final int filter_grain = 0x7f0d00c9;

        public static final int filter_halftone = 0x7f0d00ca;

        public static final int filter_hexagons = 0x7f0d00cb;

        public static final int filter_high_pass = 0x7f0d00cc;

        public static final int filter_invert = 0x7f0d00cd;

        public static final int filter_kaleidoscope = 0x7f0d00ce;

        public static final int filter_lens_flare = 0x7f0d00cf;

        public static final int filter_local_contrast = 0x7f0d00d0;

        public static final int filter_manga = 0x7f0d00d1;

        public static final int filter_monet = 0x7f0d00d2;

        public static final int filter_palette = 0x7f0d00d3;

        public static final int filter_pencil = 0x7f0d00d4;

        public static final int filter_pixelate = 0x7f0d00d5;

        public static final int filter_pop_art = 0x7f0d00d6;

        public static final int filter_scatter = 0x7f0d00d7;

        public static final int filter_sepia = 0x7f0d00d8;

        public static final int filter_sharpen = 0x7f0d00d9;

        public static final int filter_smooth = 0x7f0d00da;

        public static final int filter_spin = 0x7f0d00db;

        public static final int filter_stained_glass = 0x7f0d00dc;

        public static final int filter_stamp = 0x7f0d00dd;

        public static final int filter_stereo = 0x7f0d00de;

        public static final int filter_trace = 0x7f0d00df;

        public static final int filter_vangogh = 0x7f0d00e0;

        public static final int filter_warm = 0x7f0d00e1;

        public static final int filter_zoom = 0x7f0d00e2;

        public static final int finger = 0x7f0d00e3;

        public static final int fit_screen = 0x7f0d00e4;

        public static final int fixed = 0x7f0d00e5;

        public static final int flatten = 0x7f0d00e6;

        public static final int flip = 0x7f0d00e7;

        public static final int flip_canvas = 0x7f0d00e8;

        public static final int flow = 0x7f0d00e9;

        public static final int focus = 0x7f0d00ea;

        public static final int folder = 0x7f0d00eb;

        public static final int food = 0x7f0d00ec;

        public static final int force_english = 0x7f0d00ed;

        public static final int frame = 0x7f0d00ee;

        public static final int frames = 0x7f0d00ef;

        public static final int free = 0x7f0d00f0;

        public static final int full_length = 0x7f0d00f1;

        public static final int gallery = 0x7f0d00f2;

        public static final int gamma = 0x7f0d00f3;

        public static final int gamma_correction = 0x7f0d00f4;

        public static final int gestures = 0x7f0d00f5;

        public static final int glaze = 0x7f0d00f6;

        public static final int global = 0x7f0d00f7;

        public static final int global_curves = 0x7f0d00f8;

        public static final int gradation = 0x7f0d00f9;

        public static final int gradient = 0x7f0d00fa;

        public static final int green = 0x7f0d00fb;

        public static final int grid = 0x7f0d00fc;

        public static final int group = 0x7f0d00fd;

        public static final int guide_elliptical = 0x7f0d00fe;

        public static final int guide_lazy = 0x7f0d00ff;

        public static final int guide_linear = 0x7f0d0100;

        public static final int guide_pen = 0x7f0d0101;

        public static final int guide_protractor = 0x7f0d0102;

        public static final int guides = 0x7f0d0103;

        public static final int hard_light = 0x7f0d0104;

        public static final int hard_mix = 0x7f0d0105;

        public static final int hardware = 0x7f0d0106;

        public static final int hash_tag = 0x7f0d0107;

        public static final int head = 0x7f0d0108;

        public static final int health = 0x7f0d0109;

        public static final int height = 0x7f0d010a;

        public static final int help_brushes = 0x7f0d010b;

        public static final int help_colors = 0x7f0d010c;

        public static final int help_eyedropper = 0x7f0d010d;

        public static final int help_move_toolbar = 0x7f0d010e;

        public static final int help_options = 0x7f0d010f;

        public static final int help_size = 0x7f0d0110;

        public static final int help_tools = 0x7f0d0111;

        public static final int hide = 0x7f0d0112;

        public static final int hide_from_playback = 0x7f0d0113;

        public static final int hide_top_bar = 0x7f0d0114;

        public static final int highlights = 0x7f0d0115;

        public static final int horizontal = 0x7f0d0116;

        public static final int hue = 0x7f0d0117;

        public static final int iap_essentials = 0x7f0d0118;

        public static final int iap_filters = 0x7f0d0119;

        public static final int iap_get_everything = 0x7f0d011a;

        public static final int iap_gradients = 0x7f0d011b;

        public static final int iap_patterns = 0x7f0d011c;

        public static final int iap_perspectives = 0x7f0d011d;

        public static final int illustration = 0x7f0d011e;

        public static final int image = 0x7f0d011f;

        public static final int image_has_nudity = 0x7f0d0120;

        public static final int image_is_offensive = 0x7f0d0121;

        public static final int image_is_stolen = 0x7f0d0122;

        public static final int image_search = 0x7f0d0123;

        public static final int image_type = 0x7f0d0124;

        public static final int import_as = 0x7f0d0125;

        public static final int import_string = 0x7f0d0126;

        public static final int imported = 0x7f0d0127;

        public static final int importing_psd = 0x7f0d0128;

        public static final int industry = 0x7f0d0129;

        public static final int infinite = 0x7f0d012a;

        public static final int intensity = 0x7f0d012b;

        public static final int interface_string = 0x7f0d012c;

        public static final int intersect = 0x7f0d012d;

        public static final int invert = 0x7f0d012e;

        public static final int jitter = 0x7f0d012f;

        public static final int jitter_continuous = 0x7f0d0130;

        public static final int jitter_initial = 0x7f0d0131;

        public static final int join = 0x7f0d0132;

        public static final int join_bevel = 0x7f0d0133;

        public static final int join_miter = 0x7f0d0134;

        public static final int join_round = 0x7f0d0135;

        public static final int keyboard = 0x7f0d0136;

        public static final int landscape = 0x7f0d0137;

        public static final int language = 0x7f0d0138;

        public static final int later = 0x7f0d0139;

        public static final int layer = 0x7f0d013a;

        public static final int layer_not_visible = 0x7f0d013b;

        public static final int layers = 0x7f0d013c;

        public static final int legacy = 0x7f0d013d;

        public static final int light = 0x7f0d013e;

        public static final int lighten = 0x7f0d013f;

        public static final int lighter_color = 0x7f0d0140;

        public static final int linear = 0x7f0d0141;

        public static final int linear_burn = 0x7f0d0142;

        public static final int linear_dodge = 0x7f0d0143;

        public static final int linear_light = 0x7f0d0144;

        public static final int liquify = 0x7f0d0145;

        public static final int locale = 0x7f0d0146;

        public static final int lock = 0x7f0d0147;

        public static final int lock_transparency = 0x7f0d0148;

        public static final int log_in = 0x7f0d0149;

        public static final int log_out = 0x7f0d014a;

        public static final int long_press = 0x7f0d014b;

        public static final int luminosity = 0x7f0d014c;

        public static final int maestro_path = 0x7f0d014d;

        public static final int maestro_quilt = 0x7f0d014e;

        public static final int maestro_sym = 0x7f0d014f;

        public static final int manage_exports = 0x7f0d0150;

        public static final int marker = 0x7f0d0151;

        public static final int mask = 0x7f0d0152;

        public static final int max_size = 0x7f0d0153;

        public static final int menus = 0x7f0d0154;

        public static final int merge = 0x7f0d0155;

        public static final int merge_visible = 0x7f0d0156;

        public static final int midtones = 0x7f0d0157;

        public static final int minimum_points = 0x7f0d0158;

        public static final int mix = 0x7f0d0159;

        public static final int mix_in = 0x7f0d015a;

        public static final int mode_arc = 0x7f0d015b;

        public static final int mode_line = 0x7f0d015c;

        public static final int mode_oval = 0x7f0d015d;

        public static final int mode_polyline = 0x7f0d015e;

        public static final int mode_rectangle = 0x7f0d015f;

        public static final int modes = 0x7f0d0160;

        public static final int motion = 0x7f0d0161;

        public static final int move = 0x7f0d0162;

        public static final int move_canvas = 0x7f0d0163;

        public static final int moved_down = 0x7f0d0164;

        public static final int moved_up = 0x7f0d0165;

        public static final int multiply = 0x7f0d0166;

        public static final int music = 0x7f0d0167;

        public static final int name = 0x7f0d0168;

        public static final int nature = 0x7f0d0169;

        public static final int navigate_layers = 0x7f0d016a;

    }

}
