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
        public static final int navigator = 0x7f0d016b;
        public static final int negative = 0x7f0d016c;
        public static final int new_string = 0x7f0d016d;
        public static final int newest = 0x7f0d016e;
        public static final int no = 0x7f0d016f;
        public static final int no_internet_connection = 0x7f0d0170;
        public static final int no_mask = 0x7f0d0171;
        public static final int no_saved_items = 0x7f0d0172;
        public static final int no_thanks = 0x7f0d0173;
        public static final int none = 0x7f0d0174;
        public static final int normal = 0x7f0d0175;
        public static final int not_signed_in = 0x7f0d0176;
        public static final int nothing = 0x7f0d0177;
        public static final int nude = 0x7f0d0178;
        public static final int objects = 0x7f0d0179;
        public static final int offset = 0x7f0d017a;
        public static final int ok = 0x7f0d017b;
        public static final int opacity = 0x7f0d017c;
        public static final int opacity_range = 0x7f0d017d;
        public static final int open = 0x7f0d017e;
        public static final int options = 0x7f0d017f;
        public static final int order = 0x7f0d0180;
        public static final int order_bottom = 0x7f0d0181;
        public static final int order_top = 0x7f0d0182;
        public static final int orientation = 0x7f0d0183;
        public static final int original = 0x7f0d0184;
        public static final int overlay = 0x7f0d0185;
        public static final int overshoot = 0x7f0d0186;
        public static final int overwrite = 0x7f0d0187;
        public static final int own = 0x7f0d0188;
        public static final int paint = 0x7f0d0189;
        public static final int paint_style = 0x7f0d018a;
        public static final int paintbrush = 0x7f0d018b;
        public static final int palette = 0x7f0d018c;
        public static final int panels = 0x7f0d018d;
        public static final int paper = 0x7f0d018e;
        public static final int particles = 0x7f0d018f;
        public static final int password = 0x7f0d0190;
        public static final int paste = 0x7f0d0191;
        public static final int path = 0x7f0d0192;
        public static final int pattern = 0x7f0d0193;
        public static final int pattern_saved = 0x7f0d0194;
        public static final int pause = 0x7f0d0195;
        public static final int pen = 0x7f0d0196;
        public static final int pencil = 0x7f0d0197;
        public static final int people = 0x7f0d0198;
        public static final int performance = 0x7f0d0199;
        public static final int perspective_1 = 0x7f0d019a;
        public static final int perspective_2 = 0x7f0d019b;
        public static final int perspective_3 = 0x7f0d019c;
        public static final int perspective_5 = 0x7f0d019d;
        public static final int perspective_iso = 0x7f0d019e;
        public static final int perspectives = 0x7f0d019f;
        public static final int photo = 0x7f0d01a0;
        public static final int photographic = 0x7f0d01a1;
        public static final int photography = 0x7f0d01a2;
        public static final int pin_light = 0x7f0d01a3;
        public static final int pinch = 0x7f0d01a4;
        public static final int pinch_bloat = 0x7f0d01a5;
        public static final int places = 0x7f0d01a6;
        public static final int planes = 0x7f0d01a7;
        public static final int play = 0x7f0d01a8;
        public static final int playback = 0x7f0d01a9;
        public static final int please_wait = 0x7f0d01aa;
        public static final int points = 0x7f0d01ab;
        public static final int popular = 0x7f0d01ac;
        public static final int portrait = 0x7f0d01ad;
        public static final int post_artwork_add_tags_in_your_description = 0x7f0d01ae;
        public static final int post_artwork_collection_ = 0x7f0d01af;
        public static final int post_artwork_edit_description = 0x7f0d01b0;
        public static final int post_artwork_edit_title = 0x7f0d01b1;
        public static final int post_artwork_wallpaper = 0x7f0d01b2;
        public static final int post_dialog_main_title = 0x7f0d01b3;
        public static final int presets = 0x7f0d01b4;
        public static final int pressure = 0x7f0d01b5;
        public static final int previous = 0x7f0d01b6;
        public static final int print = 0x7f0d01b7;
        public static final int profiles = 0x7f0d01b8;
        public static final int project = 0x7f0d01b9;
        public static final int projects = 0x7f0d01ba;
        public static final int promote = 0x7f0d01bb;
        public static final int prompt_apply_filter = 0x7f0d01bc;
        public static final int prompt_clear_layer = 0x7f0d01bd;
        public static final int prompt_clear_mask = 0x7f0d01be;
        public static final int prompt_convert_photo = 0x7f0d01bf;
        public static final int prompt_delete_brush = 0x7f0d01c0;
        public static final int prompt_delete_folder_projects = 0x7f0d01c1;
        public static final int prompt_delete_item = 0x7f0d01c2;
        public static final int prompt_delete_items = 0x7f0d01c3;
        public static final int prompt_delete_layer = 0x7f0d01c4;
        public static final int prompt_delete_photo = 0x7f0d01c5;
        public static final int prompt_delete_playback = 0x7f0d01c6;
        public static final int prompt_delete_project = 0x7f0d01c7;
        public static final int prompt_delete_projects = 0x7f0d01c8;
        public static final int prompt_delete_reference = 0x7f0d01c9;
        public static final int prompt_delete_upload = 0x7f0d01ca;
        public static final int prompt_existing_user = 0x7f0d01cb;
        public static final int prompt_exit_edit = 0x7f0d01cc;
        public static final int prompt_file_storage_permission = 0x7f0d01cd;
        public static final int prompt_forgot_password = 0x7f0d01ce;
        public static final int prompt_mark_inappropriate = 0x7f0d01cf;
        public static final int prompt_max_layers = 0x7f0d01d0;
        public static final int prompt_new_user = 0x7f0d01d1;
        public static final int prompt_reset_brush = 0x7f0d01d2;
        public static final int prompt_share_brush = 0x7f0d01d3;
        public static final int prompt_share_palette = 0x7f0d01d4;
        public static final int prompt_share_pattern = 0x7f0d01d5;
        public static final int properties = 0x7f0d01d6;
        public static final int purchase = 0x7f0d01d7;
        public static final int quality = 0x7f0d01d8;
        public static final int quit = 0x7f0d01d9;
        public static final int radial = 0x7f0d01da;
        public static final int radius = 0x7f0d01db;
        public static final int range = 0x7f0d01dc;
        public static final int rate_message = 0x7f0d01dd;
        public static final int rate_now = 0x7f0d01de;
        public static final int rate_title = 0x7f0d01df;
        public static final int ratios = 0x7f0d01e0;
        public static final int reason = 0x7f0d01e1;
        public static final int recent = 0x7f0d01e2;
        public static final int record = 0x7f0d01e3;
        public static final int red = 0x7f0d01e4;
        public static final int redo = 0x7f0d01e5;
        public static final int reference = 0x7f0d01e6;
        public static final int reflect = 0x7f0d01e7;
        public static final int register = 0x7f0d01e8;
        public static final int religion = 0x7f0d01e9;
        public static final int remove = 0x7f0d01ea;
        public static final int remove_segs = 0x7f0d01eb;
        public static final int rename = 0x7f0d01ec;
        public static final int repeat = 0x7f0d01ed;
        public static final int replace = 0x7f0d01ee;
        public static final int report = 0x7f0d01ef;
        public static final int report_abuse = 0x7f0d01f0;
        public static final int requires_essentials = 0x7f0d01f1;
        public static final int reset = 0x7f0d01f2;
        public static final int reshape = 0x7f0d01f3;
        public static final int resize = 0x7f0d01f4;
        public static final int restore = 0x7f0d01f5;
        public static final int retype_password = 0x7f0d01f6;
        public static final int reverse = 0x7f0d01f7;
        public static final int rewind = 0x7f0d01f8;
        public static final int ripple = 0x7f0d01f9;
        public static final int rotate = 0x7f0d01fa;
        public static final int rotate_canvas = 0x7f0d01fb;
        public static final int rotation = 0x7f0d01fc;
        public static final int rub = 0x7f0d01fd;
        public static final int saturation = 0x7f0d01fe;
        public static final int save = 0x7f0d01ff;
        public static final int save_as = 0x7f0d0200;
        public static final int save_copy = 0x7f0d0201;
        public static final int save_pattern = 0x7f0d0202;
        public static final int saved = 0x7f0d0203;
        public static final int scale = 0x7f0d0204;
        public static final int scale_with_size = 0x7f0d0205;
        public static final int scatter = 0x7f0d0206;
        public static final int science = 0x7f0d0207;
        public static final int screen = 0x7f0d0208;
        public static final int screentone = 0x7f0d0209;
        public static final int search = 0x7f0d020a;
        public static final int search_hint = 0x7f0d020b;
        public static final int select_all = 0x7f0d020c;
        public static final int select_image = 0x7f0d020d;
        public static final int select_lasso = 0x7f0d020e;
        public static final int select_reason = 0x7f0d020f;
        public static final int select_rect = 0x7f0d0210;
        public static final int select_wand = 0x7f0d0211;
        public static final int selection = 0x7f0d0212;
        public static final int selection_mask = 0x7f0d0213;
        public static final int sensitivity = 0x7f0d0214;
        public static final int settings = 0x7f0d0215;
        public static final int shadows = 0x7f0d0216;
        public static final int shape_detection = 0x7f0d0217;
        public static final int shapes = 0x7f0d0218;
        public static final int share = 0x7f0d0219;
        public static final int share_artwork = 0x7f0d021a;
        public static final int share_pattern = 0x7f0d021b;
        public static final int share_policy_creative = 0x7f0d021c;
        public static final int share_policy_creative_message = 0x7f0d021d;
        public static final int share_policy_removals = 0x7f0d021e;
        public static final int share_policy_respect = 0x7f0d021f;
        public static final int share_policy_respect_message = 0x7f0d0220;
        public static final int share_policy_use = 0x7f0d0221;
        public static final int shortcuts = 0x7f0d0222;
        public static final int shortcuts_desc = 0x7f0d0223;
        public static final int show = 0x7f0d0224;
        public static final int show_curvature = 0x7f0d0225;
        public static final int show_layer_changes = 0x7f0d0226;
        public static final int simplify = 0x7f0d0227;
        public static final int size = 0x7f0d0228;
        public static final int size_range = 0x7f0d0229;
        public static final int skew = 0x7f0d022a;
        public static final int smart = 0x7f0d022b;
        public static final int smart_palette = 0x7f0d022c;
        public static final int smart_rotation = 0x7f0d022d;
        public static final int smart_size = 0x7f0d022e;
        public static final int smear = 0x7f0d022f;
        public static final int smudge = 0x7f0d0230;
        public static final int snap = 0x7f0d0231;
        public static final int snap_to_grid = 0x7f0d0232;
        public static final int snap_to_paths = 0x7f0d0233;
        public static final int soft_light = 0x7f0d0234;
        public static final int softness = 0x7f0d0235;
        public static final int solid = 0x7f0d0236;
        public static final int source = 0x7f0d0237;
        public static final int sources = 0x7f0d0238;
        public static final int spacing = 0x7f0d0239;
        public static final int special = 0x7f0d023a;
        public static final int spline_type = 0x7f0d023b;
        public static final int sports = 0x7f0d023c;
        public static final int sprayer = 0x7f0d023d;
        public static final int square = 0x7f0d023e;
        public static final int stack = 0x7f0d023f;
        public static final int standard = 0x7f0d0240;
        public static final int start_typing = 0x7f0d0241;
        public static final int status_bar_notification_info_overflow = 0x7f0d0242;
        public static final int stencil = 0x7f0d0243;
        public static final int stop = 0x7f0d0244;
        public static final int store = 0x7f0d0245;
        public static final int strength = 0x7f0d0246;
        public static final int stretch = 0x7f0d0247;
        public static final int stroke = 0x7f0d0248;
        public static final int stroke_length = 0x7f0d0249;
        public static final int stroke_style = 0x7f0d024a;
        public static final int structure = 0x7f0d024b;
        public static final int style = 0x7f0d024c;
        public static final int stylus = 0x7f0d024d;
        public static final int stylus_back_button = 0x7f0d024e;
        public static final int stylus_front_button = 0x7f0d024f;
        public static final int subtract = 0x7f0d0250;
        public static final int sweep = 0x7f0d0251;
        public static final int swirl = 0x7f0d0252;
        public static final int sym_k = 0x7f0d0253;
        public static final int sym_r = 0x7f0d0254;
        public static final int sym_x = 0x7f0d0255;
        public static final int sym_y = 0x7f0d0256;
        public static final int symmetry = 0x7f0d0257;
        public static final int tangent = 0x7f0d0258;
        public static final int tap_shape_edit_message = 0x7f0d0259;
        public static final int taper = 0x7f0d025a;
        public static final int temperature = 0x7f0d025b;
        public static final int templates = 0x7f0d025c;
        public static final int text = 0x7f0d025d;
        public static final int texture = 0x7f0d025e;
        public static final int texture_position = 0x7f0d025f;
        public static final int texture_scale = 0x7f0d0260;
        public static final int theme = 0x7f0d0261;
        public static final int theme_prompt = 0x7f0d0262;
        public static final int this_includes = 0x7f0d0263;
        public static final int tile = 0x7f0d0264;
        public static final int tilt = 0x7f0d0265;
        public static final int tilt_shift = 0x7f0d0266;
        public static final int time = 0x7f0d0267;
        public static final int timelapse = 0x7f0d0268;
        public static final int toggle_blend = 0x7f0d0269;
        public static final int toggle_eraser = 0x7f0d026a;
        public static final int toggle_interface = 0x7f0d026b;
        public static final int tolerance = 0x7f0d026c;
        public static final int tone_lock = 0x7f0d026d;
        public static final int tools = 0x7f0d026e;
        public static final int trace = 0x7f0d026f;
        public static final int transfer = 0x7f0d0270;
        public static final int transform = 0x7f0d0271;
        public static final int transportation = 0x7f0d0272;
        public static final int travel = 0x7f0d0273;
        public static final int trending = 0x7f0d0274;
        public static final int trial_button = 0x7f0d0275;
        public static final int trial_countdown_message = 0x7f0d0276;
        public static final int trial_end_message_1 = 0x7f0d0277;
        public static final int trial_end_message_2 = 0x7f0d0278;
        public static final int trial_end_message_3 = 0x7f0d0279;
        public static final int trial_start_message_1 = 0x7f0d027a;
        public static final int trial_start_message_2 = 0x7f0d027b;
        public static final int trial_start_message_3 = 0x7f0d027c;
        public static final int type = 0x7f0d027d;
        public static final int undo = 0x7f0d027e;
        public static final int undo_redo = 0x7f0d027f;
        public static final int ungroup = 0x7f0d0280;
        public static final int union = 0x7f0d0281;
        public static final int unleash_your_creativity = 0x7f0d0282;
        public static final int unlink_symmetry = 0x7f0d0283;
        public static final int unlock = 0x7f0d0284;
        public static final int upload_success = 0x7f0d0285;
        public static final int uploading = 0x7f0d0286;
        public static final int uploads = 0x7f0d0287;
        public static final int use_coupon = 0x7f0d0288;
        public static final int use_trajectory = 0x7f0d0289;
        public static final int vector = 0x7f0d028a;
        public static final int vectorize = 0x7f0d028b;
        public static final int velocity = 0x7f0d028c;
        public static final int vertical = 0x7f0d028d;
        public static final int vibrance = 0x7f0d028e;
        public static final int video = 0x7f0d028f;
        public static final int video_and_film = 0x7f0d0290;
        public static final int view_artwork = 0x7f0d0291;
        public static final int view_playback = 0x7f0d0292;
        public static final int visit_the_store = 0x7f0d0293;
        public static final int vivid_light = 0x7f0d0294;
        public static final int volume_keys = 0x7f0d0295;
        public static final int warp = 0x7f0d0296;
        public static final int watercolor = 0x7f0d0297;
        public static final int wet = 0x7f0d0298;
        public static final int wet_paint = 0x7f0d0299;
        public static final int width = 0x7f0d029a;
        public static final int workflow = 0x7f0d029b;
        public static final int yes = 0x7f0d029c;
    }

    public static final class raw {
        public static final int deviant_map = 0x7f0c0000;
    }

    public static final class mipmap {
        public static final int icon = 0x7f0b0000;
        public static final int icon_background = 0x7f0b0001;
        public static final int icon_foreground = 0x7f0b0002;
        public static final int icon_round = 0x7f0b0003;
    }

    public static final class layout {
        public static final int accept_bar = 0x7f0a0000;
        public static final int activity_brushes = 0x7f0a0001;
        public static final int activity_classroom = 0x7f0a0002;
        public static final int activity_clipboard = 0x7f0a0003;
        public static final int activity_desktop_interface = 0x7f0a0004;
        public static final int activity_export = 0x7f0a0005;
        public static final int activity_help = 0x7f0a0006;
        public static final int activity_image_search = 0x7f0a0007;
        public static final int activity_main = 0x7f0a0008;
        public static final int activity_main_interface = 0x7f0a0009;
        public static final int activity_master = 0x7f0a000a;
        public static final int activity_online_gallery = 0x7f0a000b;
        public static final int activity_online_gallery_overlay = 0x7f0a000c;
        public static final int activity_palettes = 0x7f0a000d;
        public static final int activity_patterns = 0x7f0a000e;
        public static final int activity_playback = 0x7f0a000f;
        public static final int activity_projects = 0x7f0a0010;
        public static final int activity_settings = 0x7f0a0011;
        public static final int activity_store = 0x7f0a0012;
        public static final int activity_web_view = 0x7f0a0013;
        public static final int adjustment_tile = 0x7f0a0014;
        public static final int blend_modes = 0x7f0a0015;
        public static final int brush_card = 0x7f0a0016;
        public static final int brush_creator = 0x7f0a0017;
        public static final int brush_download_card = 0x7f0a0018;
        public static final int brush_folder_item = 0x7f0a0019;
        public static final int brush_preview = 0x7f0a001a;
        public static final int brush_scratch = 0x7f0a001b;
        public static final int brush_settings = 0x7f0a001c;
        public static final int brushes3 = 0x7f0a001d;
        public static final int brushes_quick = 0x7f0a001e;
        public static final int classroom_card = 0x7f0a001f;
        public static final int color_panel = 0x7f0a0020;
        public static final int color_pickers = 0x7f0a0021;
        public static final int color_settings_hsb = 0x7f0a0022;
        public static final int color_settings_rgb = 0x7f0a0023;
        public static final int color_swatch = 0x7f0a0024;
        public static final int color_wheel_small = 0x7f0a0025;
        public static final int colors = 0x7f0a0026;
        public static final int colors_fill = 0x7f0a0027;
        public static final int colors_hsb_circle_diamond = 0x7f0a0028;
        public static final int colors_hsb_circle_orb = 0x7f0a0029;
        public static final int colors_hsb_circle_square = 0x7f0a002a;
        public static final int colors_hsb_circle_triangle = 0x7f0a002b;
        public static final int colors_hsb_wheel = 0x7f0a002c;
        public static final int colors_hsba_wheel = 0x7f0a002d;
        public static final int colors_hsl_bar = 0x7f0a002e;
        public static final int colors_hsl_bar_vertical = 0x7f0a002f;
        public static final int colors_rgb_bar = 0x7f0a0030;
        public static final int colors_rgb_bar_vertical = 0x7f0a0031;
        public static final int colors_sv_square = 0x7f0a0032;
        public static final int colors_wheel = 0x7f0a0033;
        public static final int create_project_options = 0x7f0a0034;
        public static final int custom_l_dialog = 0x7f0a0035;
        public static final int design_options = 0x7f0a0036;
        public static final int design_options_item = 0x7f0a0037;
        public static final int dialog_trial = 0x7f0a0038;
        public static final int export = 0x7f0a0039;
        public static final int export_item = 0x7f0a003a;
        public static final int filter_card = 0x7f0a003b;
        public static final int filters_panel = 0x7f0a003c;
        public static final int fragment_gallery = 0x7f0a003d;
        public static final int fragment_list = 0x7f0a003e;
        public static final int fragment_sectioned_gallery = 0x7f0a003f;
        public static final int help_empty = 0x7f0a0040;
        public static final int help_paint_brushes = 0x7f0a0041;
        public static final int help_paint_colors = 0x7f0a0042;
        public static final int help_paint_corners = 0x7f0a0043;
        public static final int help_paint_eyedropper = 0x7f0a0044;
        public static final int help_paint_options = 0x7f0a0045;
        public static final int help_paint_size = 0x7f0a0046;
        public static final int help_paint_toolbar = 0x7f0a0047;
        public static final int help_paint_tools = 0x7f0a0048;
        public static final int image_search_filter = 0x7f0a0049;
        public static final int keycommand_group = 0x7f0a004a;
        public static final int keycommand_item = 0x7f0a004b;
        public static final int keycommand_list = 0x7f0a004c;
        public static final int layers_panel = 0x7f0a004d;
        public static final int legal_uploads = 0x7f0a004e;
        public static final int login = 0x7f0a004f;
        public static final int new_project = 0x7f0a0050;
        public static final int new_project_old = 0x7f0a0051;
        public static final int notification_action = 0x7f0a0052;
        public static final int notification_action_tombstone = 0x7f0a0053;
        public static final int notification_media_action = 0x7f0a0054;
        public static final int notification_media_cancel_action = 0x7f0a0055;
        public static final int notification_template_big_media = 0x7f0a0056;
        public static final int notification_template_big_media_custom = 0x7f0a0057;
        public static final int notification_template_big_media_narrow = 0x7f0a0058;
        public static final int notification_template_big_media_narrow_custom = 0x7f0a0059;
        public static final int notification_template_custom_big = 0x7f0a005a;
        public static final int notification_template_icon_group = 0x7f0a005b;
        public static final int notification_template_lines_media = 0x7f0a005c;
        public static final int notification_template_media = 0x7f0a005d;
        public static final int notification_template_media_custom = 0x7f0a005e;
        public static final int notification_template_part_chronometer = 0x7f0a005f;
        public static final int notification_template_part_time = 0x7f0a0060;
        public static final int options_auto_paint = 0x7f0a0061;
        public static final int options_background = 0x7f0a0062;
        public static final int options_crop_ratios = 0x7f0a0063;
        public static final int options_fill_pattern = 0x7f0a0064;
        public static final int options_layer = 0x7f0a0065;
        public static final int options_layer_selection = 0x7f0a0066;
        public static final int options_menu = 0x7f0a0067;
        public static final int options_more = 0x7f0a0068;
        public static final int options_more_2 = 0x7f0a0069;
        public static final int options_more_3 = 0x7f0a006a;
        public static final int options_pager = 0x7f0a006b;
        public static final int options_pattern = 0x7f0a006c;
        public static final int options_playback = 0x7f0a006d;
        public static final int options_selection = 0x7f0a006e;
        public static final int options_settings = 0x7f0a006f;
        public static final int options_templates = 0x7f0a0070;
        public static final int palette_card = 0x7f0a0071;
        public static final int path_creator = 0x7f0a0072;
        public static final int pattern_card = 0x7f0a0073;
        public static final int profile_editor = 0x7f0a0074;
        public static final int project_card = 0x7f0a0075;
        public static final int project_template_item = 0x7f0a0076;
        public static final int project_templates_panel = 0x7f0a0077;
        public static final int properties = 0x7f0a0078;
        public static final int refs_panel = 0x7f0a0079;
        public static final int rename = 0x7f0a007a;
        public static final int report = 0x7f0a007b;
        public static final int resource_panel = 0x7f0a007c;
        public static final int save_dialog = 0x7f0a007d;
        public static final int section = 0x7f0a007e;
        public static final int seek_thumb_control = 0x7f0a007f;
        public static final int settings_blend = 0x7f0a0080;
        public static final int settings_brush = 0x7f0a0081;
        public static final int settings_brush_bleed = 0x7f0a0082;
        public static final int settings_brush_head = 0x7f0a0083;
        public static final int settings_brush_opacity_card = 0x7f0a0084;
        public static final int settings_brush_paint = 0x7f0a0085;
        public static final int settings_brush_particles = 0x7f0a0086;
        public static final int settings_brush_pixel_snap = 0x7f0a0087;
        public static final int settings_brush_size_card = 0x7f0a0088;
        public static final int settings_brush_special = 0x7f0a0089;
        public static final int settings_brush_stroke = 0x7f0a008a;
        public static final int settings_brush_texture = 0x7f0a008b;
        public static final int settings_bucket = 0x7f0a008c;
        public static final int settings_color = 0x7f0a008d;
        public static final int settings_lazy = 0x7f0a008e;
        public static final int settings_liquify = 0x7f0a008f;
        public static final int settings_perspective = 0x7f0a0090;
        public static final int settings_symmetry = 0x7f0a0091;
        public static final int simple_spinner_item = 0x7f0a0092;
        public static final int spinner_icon_item = 0x7f0a0093;
        public static final int spinner_item = 0x7f0a0094;
        public static final int store_card = 0x7f0a0095;
        public static final int swatch_panel = 0x7f0a0096;
        public static final int swatches = 0x7f0a0097;
        public static final int thumb_background = 0x7f0a0098;
        public static final int thumb_color = 0x7f0a0099;
        public static final int thumb_layer = 0x7f0a009a;
        public static final int thumb_playback = 0x7f0a009b;
        public static final int thumb_ref = 0x7f0a009c;
        public static final int thumb_resource = 0x7f0a009d;
        public static final int thumb_selection = 0x7f0a009e;
        public static final int thumb_trace = 0x7f0a009f;
        public static final int tool_bar_corners = 0x7f0a00a0;
        public static final int tool_bar_float = 0x7f0a00a1;
        public static final int tool_bar_horizontal = 0x7f0a00a2;
        public static final int tool_bar_vertical = 0x7f0a00a3;
        public static final int tool_tip = 0x7f0a00a4;
        public static final int tools_adjust = 0x7f0a00a5;
        public static final int tools_crop = 0x7f0a00a6;
        public static final int tools_curves = 0x7f0a00a7;
        public static final int tools_edit_color = 0x7f0a00a8;
        public static final int tools_fill = 0x7f0a00a9;
        public static final int tools_filter = 0x7f0a00aa;
        public static final int tools_filter_masking = 0x7f0a00ab;
        public static final int tools_liquify = 0x7f0a00ac;
        public static final int tools_liquify_new = 0x7f0a00ad;
        public static final int tools_masking = 0x7f0a00ae;
        public static final int tools_pattern_path = 0x7f0a00af;
        public static final int tools_pattern_quilt = 0x7f0a00b0;
        public static final int tools_pattern_sym = 0x7f0a00b1;
        public static final int tools_pattern_tile = 0x7f0a00b2;
        public static final int tools_resize = 0x7f0a00b3;
        public static final int tools_selection = 0x7f0a00b4;
        public static final int tools_transform = 0x7f0a00b5;
        public static final int uploader = 0x7f0a00b6;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f090000;
        public static final int status_bar_notification_info_maxnum = 0x7f090001;
    }

    public static final class id {
        public static final int about_licenses_button = 0x7f080000;
        public static final int about_upload_policy_button = 0x7f080001;
        public static final int accept_bar = 0x7f080002;
        public static final int accept_image = 0x7f080003;
        public static final int account_more_button = 0x7f080004;
        public static final int action0 = 0x7f080005;
        public static final int action_container = 0x7f080006;
        public static final int action_divider = 0x7f080007;
        public static final int action_image = 0x7f080008;
        public static final int action_text = 0x7f080009;
        public static final int actions = 0x7f08000a;
        public static final int add = 0x7f08000b;
        public static final int adjust_button = 0x7f08000c;
        public static final int adjust_horizontal_button = 0x7f08000d;
        public static final int adjust_image = 0x7f08000e;
        public static final int adjust_reset_button = 0x7f08000f;
        public static final int adjust_rotate_button = 0x7f080010;
        public static final int adjust_vertical_button=0x7f080011;
        public static final int adjustment_image=0x7f080012;
        public static final int advanced_toggle=0x7f080013;
        public static final int angle_seek=0x7f080014;
        public static final int angle_seek_value=0x7f080015;
        public static final int app_button=0x7f080016;
        public static final int artist_text=0x7f080017;
        public static final int aspect_ratio_view=0x7f080018;
        public static final int aster_seek=0x7f080019;
        public static final int aster_value=0x7f08001a;
        public static final int async=0x7f08001b;
        public static final int b_seek=0x7f08001c;
        public static final int b_text=0x7f08001d;
        public static final int b_value=0x7f08001e;
        public static final int b_value_text=0x7f08001f;
        public static final int back=0x7f080020;
        public static final int back_row=0x7f080021;
        public static final int back_toggle=0x7f080022;
        public static final int background=0x7f080023;
        public static final int background_color=0x7f080024;
        public static final int background_image=0x7f080025;
        public static final int background_linear=0x7f080026;
        public static final int background_thumb=0x7f080027;
        public static final int background_tray_container=0x7f080028;
        public static final int background_tray_visibility=0x7f080029;
        public static final int bb_seek=0x7f08002a;
        public static final int bb_text=0x7f08002b;
        public static final int bb_value_text=0x7f08002c;
        public static final int beta_testing_toggle=0x7f08002d;
        public static final int bleed_dryout_seek=0x7f08002e;
        public static final int bleed_dryout_seek_value=0x7f08002f;
        public static final int bleed_glaze_seek=0x7f080030;
        public static final int bleed_glaze_seek_value=0x7f080031;
        public static final int bleed_mix_seek=0x7f080032;
        public static final int bleed_mix_seek_value=0x7f080033;
        public static final int bleed_rate_seek=0x7f080034;
        public static final int bleed_rate_seek_value=0x7f080035;
        public static final int blend_button=0x7f080036;
        public static final int blend_color_button=0x7f080037;
        public static final int blend_color_container=0x7f080038;
        public static final int blend_mode_arrow=0x7f080039;
        public static final int blend_mode_color=0x7f08003a;
        public static final int blend_mode_color_burn=0x7f08003b;
        public static final int blend_mode_color_dodge=0x7f08003c;
        public static final int blend_mode_darken=0x7f08003d;
        public static final int blend_mode_darker_color=0x7f08003e;
        public static final int blend_mode_difference=0x7f08003f;
        public static final int blend_mode_exclusion=0x7f080040;
        public static final int blend_mode_hard_light=0x7f080041;
        public static final int blend_mode_hard_mix=0x7f080042;
        public static final int blend_mode_hue=0x7f080043;
        public static final int blend_mode_lighten=0x7f080044;
        public static final int blend_mode_lighter_color=0x7f080045;
        public static final int blend_mode_linear_burn=0x7f080046;
        public static final int blend_mode_linear_dodge=0x7f080047;
        public static final int blend_mode_linear_light=0x7f080048;
        public static final int blend_mode_luminosity=0x7f080049;
        public static final int blend_mode_multiply=0x7f08004a;
        public static final int blend_mode_negative=0x7f08004b;
        public static final int blend_mode_normal=0x7f08004c;
        public static final int blend_mode_overlay=0x7f08004d;
        public static final int blend_mode_pin_light=0x7f08004e;
        public static final int blend_mode_saturation=0x7f08004f;
        public static final int blend_mode_screen=0x7f080050;
        public static final int blend_mode_soft_light=0x7f080051;
        public static final int blend_mode_text=0x7f080052;
        public static final int blend_mode_vivid_light=0x7f080053;
        public static final int blendmodes_spinner=0x7f080054;
        public static final int blocking=0x7f080055;
        public static final int bottom_accept_bar=0x7f080056;
        public static final int bottom_bar=0x7f080057;
        public static final int bottom_corners_tool_bar=0x7f080058;
        public static final int bottom_extra_bar=0x7f080059;
        public static final int bottom_menu=0x7f08005a;
        public static final int bottom_options=0x7f08005b;
        public static final int bottom_redo=0x7f08005c;
        public static final int bottom_spacing=0x7f08005d;
        public static final int bottom_tool_bar=0x7f08005e;
        public static final int bottom_undo=0x7f08005f;
        public static final int brightness_button=0x7f080060;
        public static final int brightness_image=0x7f080061;
        public static final int brush_add=0x7f080062;
        public static final int brush_angle_seek=0x7f080063;
        public static final int brush_angle_value=0x7f080064;
        public static final int brush_card=0x7f080065;
        public static final int brush_draw_cursor_toggle=0x7f080066;
        public static final int brush_favorite=0x7f080067;
        public static final int brush_flow_seek=0x7f080068;
        public static final int brush_flow_text=0x7f080069;
        public static final int brush_flow_value=0x7f08006a;
        public static final int brush_folder_custom_icon=0x7f08006b;
        public static final int brush_folder_icon=0x7f08006c;
        public static final int brush_folder_text=0x7f08006d;
        public static final int brush_head_container=0x7f08006e;
        public static final int brush_head_image=0x7f08006f;
        public static final int brush_head_remove=0x7f080070;
        public static final int brush_head_select_image_text=0x7f080071;
        public static final int brush_name=0x7f080072;
        public static final int brush_opacity_seek=0x7f080073;
        public static final int brush_opacity_text=0x7f080074;
        public static final int brush_opacity_value=0x7f080075;
        public static final int brush_options=0x7f080076;
        public static final int brush_presets=0x7f080077;
        public static final int brush_preview=0x7f080078;
        public static final int brush_scratch_root=0x7f080079;
        public static final int brush_settings=0x7f08007a;
        public static final int brush_settings_adhesion_seek_row=0x7f08007b;
        public static final int brush_settings_adhesion_text_row=0x7f08007c;
        public static final int brush_settings_angle_seek_row=0x7f08007d;
        public static final int brush_settings_angle_text_row=0x7f08007e;
        public static final int brush_settings_blend_settings=0x7f08007f;
        public static final int brush_settings_blendmode_row=0x7f080080;
        public static final int brush_settings_container=0x7f080081;
        public static final int brush_settings_dynamics_dilution_profiles_row=0x7f080082;
        public static final int brush_settings_dynamics_texture_profiles_row=0x7f080083;
        public static final int brush_settings_dynamics_tilt_gradation_seek_row=0x7f080084;
        public static final int brush_settings_dynamics_tilt_gradation_text_row=0x7f080085;
        public static final int brush_settings_dynamics_tilt_offset_seek_row=0x7f080086;
        public static final int brush_settings_dynamics_tilt_offset_text_row=0x7f080087;
        public static final int brush_settings_head_style_row=0x7f080088;
        public static final int brush_settings_initial_trajectory_row=0x7f080089;
        public static final int brush_settings_lazy_seek_row=0x7f08008a;
        public static final int brush_settings_lazy_text_row=0x7f08008b;
        public static final int brush_settings_pager=0x7f08008c;
        public static final int brush_settings_rotation_seek_row=0x7f08008d;
        public static final int brush_settings_rotation_text_row=0x7f08008e;
        public static final int brush_settings_row_items=0x7f08008f;
        public static final int brush_settings_size_range_seek_row=0x7f080090;
        public static final int brush_settings_size_range_text_row=0x7f080091;
        public static final int brush_settings_softness_seek_row=0x7f080092;
        public static final int brush_settings_softness_text_row=0x7f080093;
        public static final int brush_settings_spacing_seek_row=0x7f080094;
        public static final int brush_settings_spacing_text_row=0x7f080095;
        public static final int brush_settings_structure_seek_row=0x7f080096;
        public static final int brush_settings_structure_text_row=0x7f080097;
        public static final int brush_shape_detection_toggle=0x7f080098;
        public static final int brush_size_seek=0x7f080099;
        public static final int brush_size_value=0x7f08009a;
        public static final int brush_softness_seek=0x7f08009b;
        public static final int brush_softness_text=0x7f08009c;
        public static final int brush_softness_value=0x7f08009d;
        public static final int brush_texture_container=0x7f08009e;
        public static final int brush_texture_image=0x7f08009f;
        public static final int brush_texture_remove=0x7f0800a0;
        public static final int brush_texture_select_image_text=0x7f0800a1;
        public static final int brush_type_spinner=0x7f0800a2;
        public static final int brushes2=0x7f0800a3;
        public static final int brushes_options=0x7f0800a4;
        public static final int btnLinkToRegisterScreen=0x7f0800a5;
        public static final int bucket_gradient_tile=0x7f0800a6;
        public static final int bucket_pattern_tile=0x7f0800a7;
        public static final int bucket_tile=0x7f0800a8;
        public static final int buttons=0x7f0800a9;
        public static final int camera_lock_button=0x7f0800aa;
        public static final int camera_lock_image=0x7f0800ab;
        public static final int camera_navigator_button=0x7f0800ac;
        public static final int camera_navigator_image=0x7f0800ad;
        public static final int camera_row=0x7f0800ae;
        public static final int camera_row_items=0x7f0800af;
        public static final int cancel_action=0x7f0800b0;
        public static final int cancel_image=0x7f0800b1;
        public static final int canvas_row=0x7f0800b2;
        public static final int canvas_row_items=0x7f0800b3;
        public static final int canvas_size_seek=0x7f0800b4;
        public static final int chronometer=0x7f0800b5;
        public static final int classroom_card=0x7f0800b6;
        public static final int clear_button=0x7f0800b7;
        public static final int clear_button_image=0x7f0800b8;
        public static final int clear_button_text=0x7f0800b9;
        public static final int clickRemove=0x7f0800ba;
        public static final int clip_button=0x7f0800bb;
        public static final int clip_button_image=0x7f0800bc;
        public static final int clipping_mask_hint=0x7f0800bd;
        public static final int clone_modes_spinner=0x7f0800be;
        public static final int clone_predict_strokes_toggle=0x7f0800bf;
        public static final int clone_smart_edges_seek=0x7f0800c0;
        public static final int clone_smart_edges_seek_value=0x7f0800c1;
        public static final int clone_smart_length_seek=0x7f0800c2;
        public static final int clone_smart_length_seek_value=0x7f0800c3;
        public static final int clone_smart_rotation_seek=0x7f0800c4;
        public static final int clone_smart_rotation_seek_value=0x7f0800c5;
        public static final int clone_smart_settings=0x7f0800c6;
        public static final int clone_smart_size_seek=0x7f0800c7;
        public static final int clone_smart_size_seek_value=0x7f0800c8;
        public static final int clone_smear_settings=0x7f0800c9;
        public static final int clone_smear_smudge_seek=0x7f0800ca;
        public static final int clone_smear_smudge_seek_value=0x7f0800cb;
        public static final int clone_smear_strength_seek=0x7f0800cc;
        public static final int clone_smear_strength_seek_value=0x7f0800cd;
        public static final int color_button=0x7f0800ce;
        public static final int color_container=0x7f0800cf;
        public static final int color_picker=0x7f0800d0;
        public static final int color_picker_1=0x7f0800d1;
        public static final int color_picker_1_image=0x7f0800d2;
        public static final int color_picker_2=0x7f0800d3;
        public static final int color_picker_2_image=0x7f0800d4;
        public static final int color_picker_3=0x7f0800d5;
        public static final int color_picker_3_image=0x7f0800d6;
        public static final int color_picker_4=0x7f0800d7;
        public static final int color_picker_4_image=0x7f0800d8;
        public static final int color_picker_5=0x7f0800d9;
        public static final int color_picker_5_image=0x7f0800da;
        public static final int color_picker_6=0x7f0800db;
        public static final int color_picker_6_image=0x7f0800dc;
        public static final int color_picker_button=0x7f0800dd;
        public static final int color_settings=0x7f0800de;
        public static final int color_settings_button=0x7f0800df;
        public static final int color_square=0x7f0800e0;
        public static final int color_sweep_view=0x7f0800e1;
        public static final int color_wheel=0x7f0800e2;
        public static final int colorize_seek=0x7f0800e3;
        public static final int colorize_seek_value=0x7f0800e4;
        public static final int colors_button=0x7f0800e5;
        public static final int colors_container=0x7f0800e6;
        public static final int colors_image=0x7f0800e7;
        public static final int colors_tile=0x7f0800e8;
        public static final int container=0x7f0800e9;
        public static final int content=0x7f0800ea;
        public static final int contrast_button=0x7f0800eb;
        public static final int contrast_image=0x7f0800ec;
        public static final int control_view=0x7f0800ed;
        public static final int copyright_text=0x7f0800ee;
        public static final int crop_button=0x7f0800ef;
        public static final int crop_image=0x7f0800f0;
        public static final int crop_link_button=0x7f0800f1;
        public static final int crop_rotate_button=0x7f0800f2;
        public static final int crop_size_height_text=0x7f0800f3;
        public static final int crop_size_width_text=0x7f0800f4;
        public static final int cursor_settings_table=0x7f0800f5;
        public static final int curves_button=0x7f0800f6;
        public static final int curves_image=0x7f0800f7;
        public static final int custom_container=0x7f0800f8;
        public static final int debug_files=0x7f0800f9;
        public static final int debug_info_button=0x7f0800fa;
        public static final int debug_logs=0x7f0800fb;
        public static final int debug_perspective_toggle=0x7f0800fc;
        public static final int default_grid=0x7f0800fd;
        public static final int delete=0x7f0800fe;
        public static final int delete_button=0x7f0800ff;
        public static final int delete_button_image=0x7f080100;
        public static final int delete_button_text=0x7f080101;
        public static final int delete_image=0x7f080102;
        public static final int delete_text=0x7f080103;
        public static final int description=0x7f080104;
        public static final int description_text=0x7f080105;
        public static final int dialog_custom_cancel_stacked=0x7f080106;
        public static final int dialog_custom_confirm_stacked=0x7f080107;
        public static final int dialog_custom_neutral_stacked=0x7f080108;
        public static final int dirty_blending_toggle=0x7f080109;
        public static final int disable_back_toggle=0x7f08010a;
        public static final int double_tap_spinner=0x7f08010b;
        public static final int drag_handle=0x7f08010c;
        public static final int drawing_mode_spinner=0x7f08010d;
        public static final int duplicate=0x7f08010e;
        public static final int duplicate_button=0x7f08010f;
        public static final int duplicate_button_image=0x7f080110;
        public static final int duplicate_button_text=0x7f080111;
        public static final int duplicate_image=0x7f080112;
        public static final int duplicate_text=0x7f080113;
        public static final int edit_curves_alpha=0x7f080114;
        public static final int edit_curves_blue=0x7f080115;
        public static final int edit_curves_compare=0x7f080116;
        public static final int edit_curves_gamma=0x7f080117;
        public static final int edit_curves_green=0x7f080118;
        public static final int edit_curves_red=0x7f080119;
        public static final int edit_email=0x7f08011a;
        public static final int edit_filters_tile=0x7f08011b;
        public static final int edit_height=0x7f08011c;
        public static final int edit_message=0x7f08011d;
        public static final int edit_name=0x7f08011e;
        public static final int edit_pager=0x7f08011f;
        public static final int edit_pager_hint_left=0x7f080120;
        public static final int edit_pager_hint_right=0x7f080121;
        public static final int edit_password=0x7f080122;
        public static final int edit_password_confirm=0x7f080123;
        public static final int edit_row=0x7f080124;
        public static final int edit_row_items=0x7f080125;
        public static final int edit_width=0x7f080126;
        public static final int email_image=0x7f080127;
        public static final int empty_text=0x7f080128;
        public static final int end_padder=0x7f080129;
        public static final int eraser_button=0x7f08012a;
        public static final int eraser_container=0x7f08012b;
        public static final int export_button=0x7f08012c;
        public static final int export_image=0x7f08012d;
        public static final int exposure_button=0x7f08012e;
        public static final int exposure_image=0x7f08012f;
        public static final int eyedropper_button=0x7f080130;
        public static final int fan_seek=0x7f080131;
        public static final int fan_seek_value=0x7f080132;
        public static final int fan_slider=0x7f080133;
        public static final int favorite_button=0x7f080134;
        public static final int fillRipple=0x7f080135;
        public static final int fill_button=0x7f080136;
        public static final int fill_color_button=0x7f080137;
        public static final int fill_gradient_button=0x7f080138;
        public static final int fill_gradient_image=0x7f080139;
        public static final int fill_image=0x7f08013a;
        public static final int fill_import_button=0x7f08013b;
        public static final int fill_mirror_button=0x7f08013c;
        public static final int fill_pattern_button=0x7f08013d;
        public static final int fill_pattern_image=0x7f08013e;
        public static final int fill_repeat_button=0x7f08013f;
        public static final int fill_reverse_button=0x7f080140;
        public static final int fill_spinner=0x7f080141;
        public static final int filter_accept=0x7f080142;
        public static final int filter_button=0x7f080143;
        public static final int filter_cancel=0x7f080144;
        public static final int filter_compare=0x7f080145;
        public static final int filter_seek=0x7f080146;
        public static final int filter_value=0x7f080147;
        public static final int filters_button=0x7f080148;
        public static final int filters_image=0x7f080149;
        public static final int filters_invert_button=0x7f08014a;
        public static final int filters_spinner=0x7f08014b;
        public static final int finger_spinner=0x7f08014c;
        public static final int flingRemove=0x7f08014d;
        public static final int flip_button=0x7f08014e;
        public static final int flip_image=0x7f08014f;
        public static final int float_container=0x7f080150;
        public static final int float_remove=0x7f080151;
        public static final int floating_tool_bar=0x7f080152;
        public static final int flow_profile_text=0x7f080153;
        public static final int flow_profile_view=0x7f080154;
        public static final int flow_seek=0x7f080155;
        public static final int flow_seek_value=0x7f080156;
        public static final int folder_items=0x7f080157;
        public static final int footer=0x7f080158;
        public static final int force_english_toggle=0x7f080159;
        public static final int forever=0x7f08015a;
        public static final int fps=0x7f08015b;
        public static final int g_value=0x7f08015c;
        public static final int gamma_button=0x7f08015d;
        public static final int gamma_correction_toggle=0x7f08015e;
        public static final int gamma_image=0x7f08015f;
        public static final int global_pressure_text=0x7f080160;
        public static final int global_pressure_view=0x7f080161;
        public static final int global_tilt_text=0x7f080162;
        public static final int global_tilt_view=0x7f080163;
        public static final int global_velocity_text=0x7f080164;
        public static final int global_velocity_view=0x7f080165;
        public static final int grid=0x7f080166;
        public static final int group_list_left=0x7f080167;
        public static final int group_list_right=0x7f080168;
        public static final int gs_seek=0x7f080169;
        public static final int gs_text=0x7f08016a;
        public static final int gs_value_text=0x7f08016b;
        public static final int guide_curve_button=0x7f08016c;
        public static final int guide_curve_image=0x7f08016d;
        public static final int guide_ellipse_image=0x7f08016e;
        public static final int guide_elliptical_button=0x7f08016f;
        public static final int guide_lazy_button=0x7f080170;
        public static final int guide_lazy_image=0x7f080171;
        public static final int guide_linear_button=0x7f080172;
        public static final int guide_lines_image=0x7f080173;
        public static final int guide_protractor_button=0x7f080174;
        public static final int guide_protractor_image=0x7f080175;
        public static final int guides_row=0x7f080176;
        public static final int guides_row_items=0x7f080177;
        public static final int h_seek=0x7f080178;
        public static final int h_text=0x7f080179;
        public static final int h_value=0x7f08017a;
        public static final int h_value_text=0x7f08017b;
        public static final int head_button=0x7f08017c;
        public static final int head_colorize_table=0x7f08017d;
        public static final int head_depth_profiles_table=0x7f08017e;
        public static final int head_depth_seek=0x7f08017f;
        public static final int head_depth_seek_value=0x7f080180;
        public static final int head_dynamics_section=0x7f080181;
        public static final int head_image=0x7f080182;
        public static final int head_jitter_section=0x7f080183;
        public static final int head_profile_view=0x7f080184;
        public static final int head_settings_section=0x7f080185;
        public static final int head_source_colorize=0x7f080186;
        public static final int head_source_invert=0x7f080187;
        public static final int head_source_section=0x7f080188;
        public static final int head_style_spinner=0x7f080189;
        public static final int head_view=0x7f08018a;
        public static final int header=0x7f08018b;
        public static final int help_button=0x7f08018c;
        public static final int help_image=0x7f08018d;
        public static final int hint_bar=0x7f08018e;
        public static final int hint_type=0x7f08018f;
        public static final int history_bar=0x7f080190;
        public static final int history_container=0x7f080191;
        public static final int history_seek=0x7f080192;
        public static final int hover_container=0x7f080193;
        public static final int hue_button=0x7f080194;
        public static final int hue_image=0x7f080195;
        public static final int icon=0x7f080196;
        public static final int icon_group=0x7f080197;
        public static final int image=0x7f080198;
        public static final int image_dialog=0x7f080199;
        public static final int image_search_category_spinner=0x7f08019a;
        public static final int image_search_editors_choice_toggle=0x7f08019b;
        public static final int image_search_order_spinner=0x7f08019c;
        public static final int image_search_orientation_spinner=0x7f08019d;
        public static final int image_search_type_spinner=0x7f08019e;
        public static final int image_thumb=0x7f08019f;
        public static final int image_view=0x7f0801a0;
        public static final int import_button=0x7f0801a1;
        public static final int import_image=0x7f0801a2;
        public static final int imported_grid=0x7f0801a3;
        public static final int imported_section=0x7f0801a4;
        public static final int info=0x7f0801a5;
        public static final int initial_angle_toggle=0x7f0801a6;
        public static final int ink_overlay_container=0x7f0801a7;
        public static final int inking_container=0x7f0801a8;
        public static final int inner_smooth_seek=0x7f0801a9;
        public static final int inner_smooth_value=0x7f0801aa;
        public static final int interface_container=0x7f0801ab;
        public static final int italic=0x7f0801ac;
        public static final int item_touch_helper_previous_elevation=0x7f0801ad;
        public static final int jitter_angle_slider=0x7f0801ae;
        public static final int jitter_brightness_seek=0x7f0801af;
        public static final int jitter_brightness_value=0x7f0801b0;
        public static final int jitter_hue_seek=0x7f0801b1;
        public static final int jitter_hue_value=0x7f0801b2;
        public static final int jitter_saturation_seek=0x7f0801b3;
        public static final int jitter_saturation_value=0x7f0801b4;
        public static final int jitter_size_slider=0x7f0801b5;
        public static final int jitter_step_angle_seek=0x7f0801b6;
        public static final int jitter_step_angle_seek_row=0x7f0801b7;
        public static final int jitter_step_angle_text_row=0x7f0801b8;
        public static final int jitter_step_angle_value=0x7f0801b9;
        public static final int jitter_step_flow_seek=0x7f0801ba;
        public static final int jitter_step_flow_seek_row=0x7f0801bb;
        public static final int jitter_step_flow_text_row=0x7f0801bc;
        public static final int jitter_step_flow_value=0x7f0801bd;
        public static final int jitter_step_scatter_seek=0x7f0801be;
        public static final int jitter_step_scatter_seek_row=0x7f0801bf;
        public static final int jitter_step_scatter_text_row=0x7f0801c0;
        public static final int jitter_step_scatter_value=0x7f0801c1;
        public static final int jitter_step_size_seek=0x7f0801c2;
        public static final int jitter_step_size_seek_value=0x7f0801c3;
        public static final int keycommand_list=0x7f0801c4;
        public static final int keycommand_text=0x7f0801c5;
        public static final int l_value=0x7f0801c6;
        public static final int language_spinner=0x7f0801c7;
        public static final int layer_button=0x7f0801c8;
        public static final int layer_grid_options=0x7f0801c9;
        public static final int layer_linear=0x7f0801ca;
        public static final int layer_name=0x7f0801cb;
        public static final int layer_opacity_text=0x7f0801cc;
        public static final int layer_options_more=0x7f0801cd;
        public static final int layer_photo_text=0x7f0801ce;
        public static final int layer_selection_text=0x7f0801cf;
        public static final int layer_tray_container=0x7f0801d0;
        public static final int layer_tray_visibility=0x7f0801d1;
        public static final int layers_add_adjustment_button=0x7f0801d2;
        public static final int layers_add_button=0x7f0801d3;
        public static final int layers_add_clear_button=0x7f0801d4;
        public static final int layers_add_duplicate_button=0x7f0801d5;
        public static final int layers_add_group_button=0x7f0801d6;
        public static final int layers_add_merge_button=0x7f0801d7;
        public static final int layers_bar=0x7f0801d8;
        public static final int layers_panel=0x7f0801d9;
        public static final int lazy_elastic_toggle=0x7f0801da;
        public static final int lazy_seek=0x7f0801db;
		public static final int lazy_seek_row 					= 0x7f0801dc;
		public static final int lazy_seek_text_row 				= 0x7f0801dd;
		public static final int lazy_seek_value 				= 0x7f0801de;
		public static final int line1 							= 0x7f0801df;
		public static final int line3 							= 0x7f0801e0;
		public static final int linear 							= 0x7f0801e1;
		public static final int liquify_accept = 0x7f0801e2;
		public static final int liquify_bloat_button = 0x7f0801e3;
		public static final int liquify_bloat_image = 0x7f0801e4;
		public static final int liquify_button = 0x7f0801e5;
		public static final int liquify_cancel = 0x7f0801e6;
		public static final int liquify_compare = 0x7f0801e7;
		public static final int liquify_cursor = 0x7f0801e8;
		public static final int liquify_image = 0x7f0801e9;
		public static final int liquify_move_seek = 0x7f0801ea;
		public static final int liquify_move_value = 0x7f0801eb;
		public static final int liquify_opacity_seek = 0x7f0801ec;
		public static final int liquify_opacity_value = 0x7f0801ed;
		public static final int liquify_pinch_bloat_seek = 0x7f0801ee;
		public static final int liquify_pinch_bloat_value = 0x7f0801ef;
		public static final int liquify_pinch_button = 0x7f0801f0;
		public static final int liquify_pinch_image = 0x7f0801f1;
		public static final int liquify_push_button = 0x7f0801f2;
		public static final int liquify_push_image = 0x7f0801f3;
		public static final int liquify_restore_button = 0x7f0801f4;
		public static final int liquify_restore_image = 0x7f0801f5;
		public static final int liquify_restore_tile = 0x7f0801f6;
		public static final int liquify_rewind_button = 0x7f0801f7;
		public static final int liquify_rewind_image = 0x7f0801f8;
		public static final int liquify_rewind_tile = 0x7f0801f9;
		public static final int liquify_ripple_seek = 0x7f0801fa;
		public static final int liquify_ripple_value = 0x7f0801fb;
		public static final int liquify_seek = 0x7f0801fc;
		public static final int liquify_settings_button = 0x7f0801fd;
		public static final int liquify_size_slider = 0x7f0801fe;
		public static final int liquify_spinner = 0x7f0801ff;
		public static final int liquify_swirl_seek = 0x7f080200;
		public static final int liquify_swirl_value = 0x7f080201;
		public static final int liquify_twirl_ccw_button = 0x7f080202;
		public static final int liquify_twirl_ccw_image = 0x7f080203;
		public static final int liquify_twirl_cw_button = 0x7f080204;
		public static final int liquify_twirl_cw_image = 0x7f080205;
		public static final int lock_stripes = 0x7f080206;
		public static final int lock_transparency_button = 0x7f080207;
		public static final int lock_transparency_button_image = 0x7f080208;
		public static final int lock_transparency_button_text = 0x7f080209;
		public static final int lock_transparency_hint = 0x7f08020a;
		public static final int login_button 					= 0x7f08020b;
		public static final int login_progress 					= 0x7f08020c;
		public static final int long_press_spinner = 0x7f08020d;
		public static final int love_text 						= 0x7f08020e;
		public static final int maestro_path_button = 0x7f08020f;
		public static final int maestro_path_image = 0x7f080210;
		public static final int maestro_quilt_button = 0x7f080211;
		public static final int maestro_quilt_image = 0x7f080212;
		public static final int maestro_sym_button = 0x7f080213;
		public static final int maestro_sym_image = 0x7f080214;
		public static final int maestro_tile_button = 0x7f080215;
		public static final int maestro_tile_image = 0x7f080216;
		public static final int main_bottom_container 			= 0x7f080217;
		public static final int main_container 					= 0x7f080218;
		public static final int main_content 					= 0x7f080219;
		public static final int main_left_container 			= 0x7f08021a;
		public static final int main_right_container 			= 0x7f08021b;
		public static final int main_root 						= 0x7f08021c;
		public static final int main_top_container 				= 0x7f08021d;
		public static final int mask_button = 0x7f08021e;
		public static final int mask_button_image = 0x7f08021f;
		public static final int mask_color = 0x7f080220;
		public static final int mask_color_row = 0x7f080221;
		public static final int mask_opacity_seek = 0x7f080222;
		public static final int mask_opacity_seek_row = 0x7f080223;
		public static final int mask_opacity_seek_value = 0x7f080224;
		public static final int mask_opacity_text_row = 0x7f080225;
		public static final int mask_style_ants = 0x7f080226;
		public static final int mask_style_overlay = 0x7f080227;
		public static final int mask_style_threshold = 0x7f080228;
		public static final int mask_tile = 0x7f080229;
		public static final int masking_mode_button = 0x7f08022a;
		public static final int masking_tool_spinner 			= 0x7f08022b;
		public static final int max_canvas_text = 0x7f08022c;
		public static final int media_actions					= 0x7f08022d;
		public static final int merge_down_button = 0x7f08022e;
		public static final int merge_down_button_image = 0x7f08022f;
		public static final int merge_down_button_text = 0x7f080230;
		public static final int message_button 					= 0x7f080231;
		public static final int message_button_row 				= 0x7f080232;
		public static final int message_edit_row 				= 0x7f080233;
		public static final int message_text 					= 0x7f080234;
		public static final int mix_amount_seek = 0x7f080235;
		public static final int mix_amount_seek_value = 0x7f080236;
		public static final int mix_dilution_seek = 0x7f080237;
		public static final int mix_dilution_seek_value = 0x7f080238;
		public static final int mode_arc_button = 0x7f080239;
		public static final int mode_arc_image = 0x7f08023a;
		public static final int mode_arc_tile = 0x7f08023b;
		public static final int mode_line_button = 0x7f08023c;
		public static final int mode_line_image = 0x7f08023d;
		public static final int mode_oval_button = 0x7f08023e;
		public static final int mode_oval_image = 0x7f08023f;
		public static final int mode_polyline_button = 0x7f080240;
		public static final int mode_polyline_image = 0x7f080241;
		public static final int mode_rect_button = 0x7f080242;
		public static final int mode_rect_image = 0x7f080243;
		public static final int more_artwork_button = 0x7f080244;
		public static final int more_button = 0x7f080245;
		public static final int more_options_more 				= 0x7f080246;
		public static final int motion_grid = 0x7f080247;
		public static final int name 							= 0x7f080248;
		public static final int name_bar = 0x7f080249;
		public static final int name_image 						= 0x7f08024a;
		public static final int name_row 						= 0x7f08024b;
		public static final int name_separator 				= 0x7f08024c;
		public static final int name_text 						= 0x7f08024d;
		public static final int negative_button 				= 0x7f08024e;
		public static final int neutral_button 					= 0x7f08024f;
		public static final int new_blank_button 				= 0x7f080250;
		public static final int new_pattern_button 				= 0x7f080251;
		public static final int new_photo_button 				= 0x7f080252;
		public static final int new_project 					= 0x7f080253;
		public static final int new_project_button 				= 0x7f080254;
		public static final int new_project_image 				= 0x7f080255;
		public static final int normal 							= 0x7f080256;
		public static final int notification_background 		= 0x7f080257;
		public static final int notification_main_column 		= 0x7f080258;
		public static final int notification_main_column_container = 0x7f080259;
		public static final int onDown 							= 0x7f08025a;
		public static final int onLongPress 					= 0x7f08025b;
		public static final int onMove 							= 0x7f08025c;
		public static final int opacity_seek = 0x7f08025d;
		public static final int opacity_seek_row = 0x7f08025e;
		public static final int opacity_seek_value = 0x7f08025f;
		public static final int opacity_slider = 0x7f080260;
		public static final int opacity_value = 0x7f080261;
		public static final int open_button 					= 0x7f080262;
		public static final int open_image 						= 0x7f080263;
		public static final int options 						= 0x7f080264;
		public static final int options_bar 					= 0x7f080265;
		public static final int options_button = 0x7f080266;
		public static final int outer_smooth_seek 				= 0x7f080267;
		public static final int outer_smooth_value 				= 0x7f080268;
		public static final int overlay_content = 0x7f080269;
		public static final int page_indicator = 0x7f08026a;
		public static final int pager 							= 0x7f08026b;
		public static final int pager_title_strip 				= 0x7f08026c;
		public static final int paint_blend_section = 0x7f08026d;
		public static final int paint_button = 0x7f08026e;
		public static final int paint_dynamics_section = 0x7f08026f;
		public static final int paint_image = 0x7f080270;
		public static final int paint_jitter_section = 0x7f080271;
		public static final int paint_mix_section 				= 0x7f080272;
		public static final int palette_card 					= 0x7f080273;
		public static final int palette_view 					= 0x7f080274;
		public static final int panel 							= 0x7f080275;
		public static final int panels_button 					= 0x7f080276;
		public static final int panels_image 					= 0x7f080277;
		public static final int particle_attractors_seek = 0x7f080278;
		public static final int particle_attractors_value = 0x7f080279;
		public static final int particle_max_size_seek = 0x7f08027a;
		public static final int particle_max_size_value = 0x7f08027b;
		public static final int particle_overshoot_seek = 0x7f08027c;
		public static final int particle_overshoot_value = 0x7f08027d;
		public static final int particle_particles_seek = 0x7f08027e;
		public static final int particle_particles_value = 0x7f08027f;
		public static final int particle_radius_seek = 0x7f080280;
		public static final int particle_radius_value = 0x7f080281;
		public static final int particle_settings = 0x7f080282;
		public static final int password_confirm_image 			= 0x7f080283;
		public static final int password_confirm_row 			= 0x7f080284;
		public static final int password_confirm_separator 		= 0x7f080285;
		public static final int password_image 					= 0x7f080286;
		public static final int password_reset_button 			= 0x7f080287;
		public static final int path_imageview 					= 0x7f080288;
		public static final int pattern_bright_seek = 0x7f080289;
		public static final int pattern_bright_seek_value = 0x7f08028a;
		public static final int pattern_card = 0x7f08028b;
		public static final int pattern_contrast_seek = 0x7f08028c;
		public static final int pattern_contrast_seek_value = 0x7f08028d;
		public static final int pattern_hue_seek = 0x7f08028e;
		public static final int pattern_hue_seek_value = 0x7f08028f;
		public static final int pattern_opacity_seek = 0x7f080290;
		public static final int pattern_opacity_seek_value = 0x7f080291;
		public static final int pattern_saturation_seek = 0x7f080292;
		public static final int pattern_saturation_seek_value = 0x7f080293;
		public static final int pattern_tools_row = 0x7f080294;
		public static final int perspective_button = 0x7f080295;
		public static final int perspective_five_button = 0x7f080296;
		public static final int perspective_five_image = 0x7f080297;
		public static final int perspective_grid_button = 0x7f080298;
		public static final int perspective_grid_image = 0x7f080299;
		public static final int perspective_image = 0x7f08029a;
		public static final int perspective_iso_button = 0x7f08029b;
		public static final int perspective_iso_image 			= 0x7f08029c;
		public static final int perspective_lock_button = 0x7f08029d;
		public static final int perspective_lock_image = 0x7f08029e;
		public static final int perspective_one_button = 0x7f08029f;
		public static final int perspective_one_image = 0x7f0802a0;
		public static final int perspective_reset_button = 0x7f0802a1;
		public static final int perspective_reset_image = 0x7f0802a2;
		public static final int perspective_snap_button = 0x7f0802a3;
		public static final int perspective_snap_image = 0x7f0802a4;
		public static final int perspective_three_button = 0x7f0802a5;
		public static final int perspective_three_image = 0x7f0802a6;
		public static final int perspective_two_button 			= 0x7f0802a7;
		public static final int perspective_two_image 			= 0x7f0802a8;
		public static final int perspectives_pager 				= 0x7f0802a9;
		public static final int perspectives_pager_hint_left 	= 0x7f0802aa;
		public static final int perspectives_pager_hint_right 	= 0x7f0802ab;
		public static final int perspectives_row 				= 0x7f0802ac;
		public static final int perspectives_row_items = 0x7f0802ad;
		public static final int photo_grid = 0x7f0802ae;
		public static final int pixabay_button = 0x7f0802af;
		public static final int pixel_angle_seek = 0x7f0802b0;
		public static final int pixel_angle_seek_value = 0x7f0802b1;
		public static final int pixel_grid_size_seek = 0x7f0802b2;
		public static final int pixel_grid_size_seek_value = 0x7f0802b3;
		public static final int pixel_scale_size_toggle = 0x7f0802b4;
		public static final int pixel_snap_settings = 0x7f0802b5;
		public static final int pixel_snap_toggle = 0x7f0802b6;
		public static final int planes_seek 					= 0x7f0802b7;
		public static final int planes_seek_value 				= 0x7f0802b8;
		public static final int planes_slider 					= 0x7f0802b9;
		public static final int playback_button = 0x7f0802ba;
		public static final int playback_dot = 0x7f0802bb;
		public static final int playback_image = 0x7f0802bc;
		public static final int playback_style_spinner 			= 0x7f0802bd;
		public static final int playback_table 					= 0x7f0802be;
		public static final int playback_text 					= 0x7f0802bf;
		public static final int playback_toggle = 0x7f0802c0;
		public static final int playback_view_button 			= 0x7f0802c1;
		public static final int points_seek 					= 0x7f0802c2;
		public static final int points_value 					= 0x7f0802c3;
		public static final int positive_button 				= 0x7f0802c4;
		public static final int pressure_effects_depth_text = 0x7f0802c5;
		public static final int pressure_effects_depth_view = 0x7f0802c6;
		public static final int pressure_effects_dilution_text = 0x7f0802c7;
		public static final int pressure_effects_dilution_view = 0x7f0802c8;
		public static final int pressure_effects_flow_text 		= 0x7f0802c9;
		public static final int pressure_effects_flow_view 		= 0x7f0802ca;
		public static final int pressure_effects_scatter_text = 0x7f0802cb;
		public static final int pressure_effects_scatter_view = 0x7f0802cc;
		public static final int pressure_effects_size_text = 0x7f0802cd;
		public static final int pressure_effects_size_view 		= 0x7f0802ce;
		public static final int pressure_effects_texture_depth_text = 0x7f0802cf;
		public static final int pressure_effects_texture_depth_view = 0x7f0802d0;
		public static final int prev_color_button = 0x7f0802d1;
		public static final int preview 						= 0x7f0802d2;
		public static final int preview_container 				= 0x7f0802d3;
		public static final int price 							= 0x7f0802d4;
		public static final int price_adjusted 					= 0x7f0802d5;
		public static final int profile_editor = 0x7f0802d6;
		public static final int profile_invert = 0x7f0802d7;
		public static final int profile_reset = 0x7f0802d8;
		public static final int progress = 0x7f0802d9;
		public static final int projects_edit_accept = 0x7f0802da;
		public static final int projects_edit_delete = 0x7f0802db;
		public static final int projects_edit_group = 0x7f0802dc;
		public static final int projects_edit_options = 0x7f0802dd;
		public static final int projects_gallery = 0x7f0802de;
		public static final int projects_hint 					= 0x7f0802df;
		public static final int purchasable_content 			= 0x7f0802e0;
		public static final int quick_bar 						= 0x7f0802e1;
		public static final int quick_bar_container 			= 0x7f0802e2;
		public static final int r_value 						= 0x7f0802e3;
		public static final int ratio_16_9_button 				= 0x7f0802e4;
		public static final int ratio_16_9_image 				= 0x7f0802e5;
		public static final int ratio_1_1_button 				= 0x7f0802e6;
		public static final int ratio_1_1_image = 0x7f0802e7;
		public static final int ratio_2_1_button 				= 0x7f0802e8;
		public static final int ratio_2_1_image = 0x7f0802e9;
		public static final int ratio_3_2_button 				= 0x7f0802ea;
		public static final int ratio_3_2_image = 0x7f0802eb;
		public static final int ratio_4_3_button 				= 0x7f0802ec;
		public static final int ratio_4_3_image 				= 0x7f0802ed;
		public static final int ratio_custom_button = 0x7f0802ee;
		public static final int ratio_custom_image 				= 0x7f0802ef;
		public static final int ratio_lock 						= 0x7f0802f0;
		public static final int reason_spinner 					= 0x7f0802f1;
		public static final int recordable_interface 			= 0x7f0802f2;
		public static final int recycler_view 					= 0x7f0802f3;
		public static final int ref_image 						= 0x7f0802f4;
		public static final int ref_lock_stripes				= 0x7f0802f5;
		public static final int ref_over_button 				= 0x7f0802f6;
		public static final int ref_tray_container 				= 0x7f0802f7;
		public static final int ref_tray_delete 				= 0x7f0802f8;
		public static final int ref_tray_visibility 			= 0x7f0802f9;
		public static final int reflect_button 					= 0x7f0802fa;
		public static final int reflect_image 					= 0x7f0802fb;
		public static final int reflect_x 						= 0x7f0802fc;
		public static final int reflect_y 						= 0x7f0802fd;
		public static final int refs_button 					= 0x7f0802fe;
		public static final int requires_essentials_text 		= 0x7f0802ff;
		public static final int reset_button 					= 0x7f080300;
		public static final int reset_image 					= 0x7f080301;
		public static final int resize_button 					= 0x7f080302;
		public static final int resize_height_text 				= 0x7f080303;
		public static final int resize_image 					= 0x7f080304;
		public static final int resize_link_button = 0x7f080305;
		public static final int resize_lock_button = 0x7f080306;
		public static final int resize_width_text 				= 0x7f080307;
		public static final int rh_seek 						= 0x7f080308;
		public static final int rh_text 						= 0x7f080309;
		public static final int rh_value_text 					= 0x7f08030a;
		public static final int right_icon 						= 0x7f08030b;
		public static final int right_side 						= 0x7f08030c;
		public static final int root 							= 0x7f08030d;
		public static final int rotate_dimensions = 0x7f08030e;
		public static final int rotate_seek = 0x7f08030f;
		public static final int rotate_slider = 0x7f080310;
		public static final int rotate_tile = 0x7f080311;
		public static final int rotate_toggle = 0x7f080312;
		public static final int rotate_value = 0x7f080313;
		public static final int rotate_x = 0x7f080314;
		public static final int rotate_y = 0x7f080315;
		public static final int rotation_seek 					= 0x7f080316;
		public static final int rotation_seek_value 			= 0x7f080317;
		public static final int s_seek 							= 0x7f080318;
		public static final int s_text 							= 0x7f080319;
		public static final int s_value 						= 0x7f08031a;
		public static final int s_value_text 					= 0x7f08031b;
		public static final int safe_search_button = 0x7f08031c;
		public static final int saturation_button 				= 0x7f08031d;
		public static final int saturation_image 				= 0x7f08031e;
		public static final int save 							= 0x7f08031f;
		public static final int save_button 					= 0x7f080320;
		public static final int save_image 						= 0x7f080321;
		public static final int scale_size_texture_toggle = 0x7f080322;
		public static final int scissors_button = 0x7f080323;
		public static final int scissors_image 					= 0x7f080324;
		public static final int scissors_tile = 0x7f080325;
		public static final int scratch_accept_button = 0x7f080326;
		public static final int scratch_cancel_button = 0x7f080327;
		public static final int scratch_copy_button 			= 0x7f080328;
		public static final int scratch_share_button 			= 0x7f080329;
		public static final int scratch_top_bar_content 		= 0x7f08032a;
		public static final int scroll_view 					= 0x7f08032b;
		public static final int section_text 					= 0x7f08032c;
		public static final int seek_container = 0x7f08032d;
		public static final int seek_popup_container 			= 0x7f08032e;
		public static final int select_accept = 0x7f08032f;
		public static final int select_all_button = 0x7f080330;
		public static final int select_all_image = 0x7f080331;
		public static final int select_brush_button = 0x7f080332;
		public static final int select_brush_image = 0x7f080333;
		public static final int select_button 					= 0x7f080334;
		public static final int select_button_image = 0x7f080335;
		public static final int select_cancel 					= 0x7f080336;
		public static final int select_clear_button = 0x7f080337;
		public static final int select_clear_image = 0x7f080338;
		public static final int select_clip_button 				= 0x7f080339;
		public static final int select_clip_image 				= 0x7f08033a;
		public static final int select_color_button = 0x7f08033b;
		public static final int select_color_image = 0x7f08033c;
		public static final int select_contract_button = 0x7f08033d;
		public static final int select_contract_image 			= 0x7f08033e;
		public static final int select_copy_button = 0x7f08033f;
		public static final int select_copy_image = 0x7f080340;
		public static final int select_copy_merged_button = 0x7f080341;
		public static final int select_copy_merged_image = 0x7f080342;
		public static final int select_cut_button = 0x7f080343;
		public static final int select_cut_image 				= 0x7f080344;
		public static final int select_delete_button 			= 0x7f080345;
		public static final int select_delete_image 			= 0x7f080346;
		public static final int select_difference_button = 0x7f080347;
		public static final int select_difference_image = 0x7f080348;
		public static final int select_expand_button = 0x7f080349;
		public static final int select_expand_image 			= 0x7f08034a;
		public static final int select_feather_button 			= 0x7f08034b;
		public static final int select_feather_image 			= 0x7f08034c;
		public static final int select_intersect_button 		= 0x7f08034d;
		public static final int select_intersect_image 			= 0x7f08034e;
		public static final int select_invert_button = 0x7f08034f;
		public static final int select_invert_image 			= 0x7f080350;
		public static final int select_replace_button 			= 0x7f080351;
		public static final int select_replace_image 			= 0x7f080352;
		public static final int select_reverse_subtract_button = 0x7f080353;
		public static final int select_reverse_subtract_image = 0x7f080354;
		public static final int select_subtract_button = 0x7f080355;
		public static final int select_subtract_image 			= 0x7f080356;
		public static final int select_transform_button = 0x7f080357;
		public static final int select_transform_image 			= 0x7f080358;
		public static final int select_transform_mask_button 	= 0x7f080359;
		public static final int select_transform_mask_image = 0x7f08035a;
		public static final int select_union_button = 0x7f08035b;
		public static final int select_union_image 				= 0x7f08035c;
		public static final int select_wand_button = 0x7f08035d;
		public static final int select_wand_image = 0x7f08035e;
		public static final int selected_border = 0x7f08035f;
		public static final int selected_brush_card 			= 0x7f080360;
		public static final int selection_button = 0x7f080361;
		public static final int selection_container = 0x7f080362;
		public static final int selection_image 				= 0x7f080363;
		public static final int selection_linear 				= 0x7f080364;
		public static final int selection_lock_stripes 			= 0x7f080365;
		public static final int selection_over_button 			= 0x7f080366;
		public static final int selection_pager 				= 0x7f080367;
		public static final int selection_pager_hint_left 		= 0x7f080368;
		public static final int selection_pager_hint_right 		= 0x7f080369;
		public static final int selection_row 					= 0x7f08036a;
		public static final int selection_row_items 			= 0x7f08036b;
		public static final int selection_thumb 				= 0x7f08036c;
		public static final int selection_tile 					= 0x7f08036d;
		public static final int selection_toggle 				= 0x7f08036e;
		public static final int selection_tray_container 		= 0x7f08036f;
		public static final int selection_tray_visibility 		= 0x7f080370;
		public static final int settings_about_card = 0x7f080371;
		public static final int settings_account_card 			= 0x7f080372;
		public static final int settings_brush_settings_card 	= 0x7f080373;
		public static final int settings_button = 0x7f080374;
		public static final int settings_container = 0x7f080375;
		public static final int settings_dev_card 				= 0x7f080376;
		public static final int settings_gestures_card = 0x7f080377;
		public static final int settings_hardware_card 			= 0x7f080378;
		public static final int settings_image 					= 0x7f080379;
		public static final int settings_interface_card 		= 0x7f08037a;
		public static final int settings_pager_hint_left 		= 0x7f08037b;
		public static final int settings_pager_hint_right 		= 0x7f08037c;
		public static final int settings_stylus_card 			= 0x7f08037d;
		public static final int settings_testing_card 			= 0x7f08037e;
		public static final int settings_translation_card 		= 0x7f08037f;
		public static final int settings_workflow_card 			= 0x7f080380;
		public static final int shapes_pager 					= 0x7f080381;
		public static final int shapes_pager_hint_left = 0x7f080382;
		public static final int shapes_pager_hint_right = 0x7f080383;
		public static final int shapes_row = 0x7f080384;
		public static final int shapes_row_items = 0x7f080385;
		public static final int share 							= 0x7f080386;
		public static final int share_image 					= 0x7f080387;
		public static final int share_text 						= 0x7f080388;
		public static final int share_tile = 0x7f080389;
		public static final int show_brush_folders = 0x7f08038a;
		public static final int show_files_toggle = 0x7f08038b;
		public static final int show_layer_changes_toggle= 0x7f08038c;
		public static final int show_logs_toggle 				= 0x7f08038d;
		public static final int size_container 					= 0x7f08038e;
		public static final int size_profile_text 				= 0x7f08038f;
		public static final int size_profile_view 				= 0x7f080390;
		public static final int size_slider = 0x7f080391;
		public static final int size_sweep_view 				= 0x7f080392;
		public static final int size_text = 0x7f080393;
		public static final int skew_x_seek = 0x7f080394;
		public static final int skew_x_value = 0x7f080395;
		public static final int skew_y_seek = 0x7f080396;
		public static final int skew_y_value = 0x7f080397;
		public static final int slideshow_view_1 = 0x7f080398;
		public static final int small_date = 0x7f080399;
		public static final int small_name = 0x7f08039a;
		public static final int small_name_bar = 0x7f08039b;
		public static final int smoke_screen = 0x7f08039c;
		public static final int smudge_seek = 0x7f08039d;
		public static final int smudge_seek_value = 0x7f08039e;
		public static final int softness_seek = 0x7f08039f;
		public static final int softness_seek_value = 0x7f0803a0;
		public static final int spacing_seek 					= 0x7f0803a1;
		public static final int spacing_seek_value 				= 0x7f0803a2;
		public static final int spacing_slider 					= 0x7f0803a3;
		public static final int special_button = 0x7f0803a4;
		public static final int special_image 					= 0x7f0803a5;
		public static final int special_particles_section = 0x7f0803a6;
		public static final int special_screentone_section = 0x7f0803a7;
		public static final int special_watercolor_section = 0x7f0803a8;
		public static final int spin_seek 						= 0x7f0803a9;
		public static final int spin_value 						= 0x7f0803aa;
		public static final int splash_overlay = 0x7f0803ab;
		public static final int splash_screen 					= 0x7f0803ac;
		public static final int splash_version_text = 0x7f0803ad;
		public static final int squash_seek 					= 0x7f0803ae;
		public static final int squash_value 					= 0x7f0803af;
		public static final int stacked_buttons 				= 0x7f0803b0;
		public static final int standard_grid 					= 0x7f0803b1;
		public static final int status_bar_latest_event_content = 0x7f0803b2;
		public static final int store_button = 0x7f0803b3;
		public static final int strength_seek                   = 0x7f0803b4;
    }

	public static final class anim {
		public static final int dock_bottom_enter=0x7f010000;
		public static final int dock_bottom_exit=0x7f010001;
		public static final int fade_in=0x7f010002;
		public static final int fade_in_long=0x7f010003;
		public static final int fade_in_quick=0x7f010004;
		public static final int fade_out=0x7f010005;
		public static final int fade_out_long=0x7f010006;
		public static final int fade_out_quick=0x7f010007;
		public static final int from_bottom=0x7f010008;
		public static final int from_left=0x7f010009;
		public static final int from_right=0x7f01000a;
		public static final int from_top=0x7f01000b;
		public static final int pop_in=0x7f01000c;
		public static final int pop_in_buttons=0x7f01000d;
		public static final int rotate_45_cw=0x7f01000e;
		public static final int rotate_45_cw_reverse=0x7f01000f;
		public static final int rotate_half_cw=0x7f010010;
		public static final int rotate_half_cw_reverse=0x7f010011;
		public static final int scale_in_left=0x7f010012;
		public static final int scale_in_top=0x7f010013;
		public static final int scale_up_center=0x7f010014;
		public static final int to_bottom=0x7f010015;
		public static final int to_left=0x7f010016;
		public static final int to_right=0x7f010017;
		public static final int to_top=0x7f010018;
	}

	public static final class array {
		public static final int blendModesArray=0x7f020000;
		public static final int brushTypesArray=0x7f020001;
		public static final int cloneModesArray=0x7f020002;
		public static final int compressionArray=0x7f020003;
		public static final int conversionFormatArray=0x7f020004;
		public static final int drawingModeArray=0x7f020005;
		public static final int fillModesArray=0x7f020006;
		public static final int fingerArray=0x7f020007;
		public static final int gestureArray=0x7f020008;
		public static final int headStyleArray=0x7f020009;
		public static final int imageSearchCategoryArray=0x7f02000a;
		public static final int imageSearchOrderArray=0x7f02000b;
		public static final int imageSearchOrientationArray=0x7f02000c;
		public static final int imageSearchTypeArray=0x7f02000d;
		public static final int imageTypesArray=0x7f02000e;
		public static final int languageArray=0x7f02000f;
		public static final int liquifyTemplatesArray=0x7f020010;
		public static final int longpressArray=0x7f020011;
		public static final int maskModesArray=0x7f020012;
		public static final int playbackArray=0x7f020013;
		public static final int reportArray=0x7f020014;
		public static final int stylusButtonArray=0x7f020015;
		public static final int textureStyleArray=0x7f020016;
		public static final int themeArray=0x7f020017;
		public static final int volumeArray=0x7f020018;
		public static final int zeroLatencyModeArray=0x7f020019;
	}

	public static final class attr {
		public static final int cardBackgroundColor=0x7f030000;
		public static final int cardCornerRadius=0x7f030001;
		public static final int cardElevation=0x7f030002;
		public static final int cardMaxElevation=0x7f030003;
		public static final int cardPreventCornerOverlap=0x7f030004;
		public static final int cardUseCompatPadding=0x7f030005;
		public static final int civ_border_color=0x7f030006;
		public static final int civ_border_overlay=0x7f030007;
		public static final int civ_border_width=0x7f030008;
		public static final int civ_fill_color=0x7f030009;
		public static final int click_remove_id=0x7f03000a;
		public static final int collapsed_height=0x7f03000b;
		public static final int contentPadding=0x7f03000c;
		public static final int contentPaddingBottom=0x7f03000d;
		public static final int contentPaddingLeft=0x7f03000e;
		public static final int contentPaddingRight=0x7f03000f;
		public static final int contentPaddingTop=0x7f030010;
		public static final int drag_enabled=0x7f030011;
		public static final int drag_handle_id=0x7f030012;
		public static final int drag_scroll_start=0x7f030013;
		public static final int drag_start_mode=0x7f030014;
		public static final int drop_animation_duration=0x7f030015;
		public static final int fastScrollEnabled=0x7f030016;
		public static final int fastScrollHorizontalThumbDrawable=0x7f030017;
		public static final int fastScrollHorizontalTrackDrawable=0x7f030018;
		public static final int fastScrollVerticalThumbDrawable=0x7f030019;
		public static final int fastScrollVerticalTrackDrawable=0x7f03001a;
		public static final int fling_handle_id=0x7f03001b;
		public static final int float_alpha=0x7f03001c;
		public static final int float_background_color=0x7f03001d;
		public static final int font=0x7f03001e;
		public static final int fontProviderAuthority=0x7f03001f;
		public static final int fontProviderCerts=0x7f030020;
		public static final int fontProviderFetchStrategy=0x7f030021;
		public static final int fontProviderFetchTimeout=0x7f030022;
		public static final int fontProviderPackage=0x7f030023;
		public static final int fontProviderQuery=0x7f030024;
		public static final int fontStyle=0x7f030025;
		public static final int fontWeight=0x7f030026;
		public static final int layoutManager=0x7f030027;
		public static final int max_drag_scroll_speed=0x7f030028;
		public static final int minTextSize=0x7f030029;
		public static final int precision=0x7f03002a;
		public static final int rb_color=0x7f03002b;
		public static final int rb_duration=0x7f03002c;
		public static final int rb_radius=0x7f03002d;
		public static final int rb_rippleAmount=0x7f03002e;
		public static final int rb_scale=0x7f03002f;
		public static final int rb_strokeWidth=0x7f030030;
		public static final int rb_type=0x7f030031;
		public static final int remove_animation_duration=0x7f030032;
		public static final int remove_enabled=0x7f030033;
		public static final int remove_mode=0x7f030034;
		public static final int reverseLayout=0x7f030035;
		public static final int sizeToFit=0x7f030036;
		public static final int slide_shuffle_speed=0x7f030037;
		public static final int sort_enabled=0x7f030038;
		public static final int spanCount=0x7f030039;
		public static final int stackFromEnd=0x7f03003a;
		public static final int svg=0x7f03003b;
		public static final int track_drag_sort=0x7f03003c;
		public static final int typeface=0x7f03003d;
		public static final int use_default_controller=0x7f03003e;
	}

	public static final class bool {
		public static final int abc_action_bar_embed_tabs=0x7f040000;
		public static final int isTablet=0x7f040001;
		public static final int usesMultiWindow=0x7f040002;
	}

	public static final class color {
		public static final int black=0x7f050000;
		public static final int cardview_dark_background=0x7f050001;
		public static final int cardview_light_background=0x7f050002;
		public static final int cardview_shadow_end_color=0x7f050003;
		public static final int cardview_shadow_start_color=0x7f050004;
		public static final int dark=0x7f050005;
		public static final int dark_gray=0x7f050006;
		public static final int gray=0x7f050007;
		public static final int highlight=0x7f050008;
		public static final int highlight_dark=0x7f050009;
		public static final int hint=0x7f05000a;
		public static final int holo_blue=0x7f05000b;
		public static final int holo_blue_dark=0x7f05000c;
		public static final int holo_green=0x7f05000d;
		public static final int holo_green_dark=0x7f05000e;
		public static final int holo_orange=0x7f05000f;
		public static final int holo_orange_dark=0x7f050010;
		public static final int holo_purple=0x7f050011;
		public static final int holo_purple_dark=0x7f050012;
		public static final int holo_red=0x7f050013;
		public static final int holo_red_dark=0x7f050014;
		public static final int light=0x7f050015;
		public static final int lollipop_teal=0x7f050016;
		public static final int notification_action_color_filter=0x7f050017;
		public static final int notification_icon_bg_color=0x7f050018;
		public static final int notification_material_background_media_default_color=0x7f050019;
		public static final int primary_text_default_material_dark=0x7f05001a;
		public static final int rippelColor=0x7f05001b;
		public static final int ripple_material_light=0x7f05001c;
		public static final int secondary_text_default_material_dark=0x7f05001d;
		public static final int secondary_text_default_material_light=0x7f05001e;
		public static final int separator=0x7f05001f;
		public static final int tile=0x7f050020;
		public static final int white=0x7f050021;
	}

	public static final class dimen {
		public static final int brush_card_height=0x7f060000;
		public static final int brush_card_text_size=0x7f060001;
		public static final int brush_dialog_height=0x7f060002;
		public static final int brush_dialog_width=0x7f060003;
		public static final int brush_folder_width=0x7f060004;
		public static final int brush_list_width=0x7f060005;
		public static final int brush_preview_height=0x7f060006;
		public static final int brush_preview_width=0x7f060007;
		public static final int brush_scratch_height=0x7f060008;
		public static final int brush_station_margin_top=0x7f060009;
		public static final int brushes_dialog_width=0x7f06000a;
		public static final int button_size=0x7f06000b;
		public static final int button_size_2x=0x7f06000c;
		public static final int button_size_large=0x7f06000d;
		public static final int button_size_long=0x7f06000e;
		public static final int button_size_small=0x7f06000f;
		public static final int card_height=0x7f060010;
		public static final int card_width=0x7f060011;
		public static final int card_width_large=0x7f060012;
		public static final int cardview_compat_inset_shadow=0x7f060013;
		public static final int cardview_default_elevation=0x7f060014;
		public static final int cardview_default_radius=0x7f060015;
		public static final int clip_card_height=0x7f060016;
		public static final int color_curves_size=0x7f060017;
		public static final int color_picker_size=0x7f060018;
		public static final int color_wheel_size=0x7f060019;
		public static final int color_wheel_size_small=0x7f06001a;
		public static final int compat_button_inset_horizontal_material=0x7f06001b;
		public static final int compat_button_inset_vertical_material=0x7f06001c;
		public static final int compat_button_padding_horizontal_material=0x7f06001d;
		public static final int compat_button_padding_vertical_material=0x7f06001e;
		public static final int compat_control_corner_material=0x7f06001f;
		public static final int corner_radius=0x7f060020;
		public static final int corner_station_size=0x7f060021;
		public static final int dialog_background_width=0x7f060022;
		public static final int dialog_inner_width=0x7f060023;
		public static final int dialog_margin_bottom_top=0x7f060024;
		public static final int dialog_options=0x7f060025;
		public static final int dialog_width=0x7f060026;
		public static final int fab_button=0x7f060027;
		public static final int fab_button_large=0x7f060028;
		public static final int fab_button_offset=0x7f060029;
		public static final int fab_margin=0x7f06002a;
		public static final int fab_margin_top=0x7f06002b;
		public static final int fastscroll_default_thickness=0x7f06002c;
		public static final int fastscroll_margin=0x7f06002d;
		public static final int fastscroll_minimum_range=0x7f06002e;
		public static final int filter_thumb_size=0x7f06002f;
		public static final int folder_icon_size=0x7f060030;
		public static final int grid_margin_top=0x7f060031;
		public static final int head_source_size=0x7f060032;
		public static final int head_source_size_small=0x7f060033;
		public static final int help_dialog=0x7f060034;
		public static final int hint_size=0x7f060035;
		public static final int hint_size_small=0x7f060036;
		public static final int icon_tab_height=0x7f060037;
		public static final int icon_tab_width=0x7f060038;
		public static final int image_thumbnail_size=0x7f060039;
		public static final int image_thumbnail_size_small=0x7f06003a;
		public static final int image_thumbnail_spacing=0x7f06003b;
		public static final int item_card_height=0x7f06003c;
		public static final int item_card_width=0x7f06003d;
		public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f06003e;
		public static final int item_touch_helper_swipe_escape_max_velocity=0x7f06003f;
		public static final int item_touch_helper_swipe_escape_velocity=0x7f060040;
		public static final int knob_size=0x7f060041;
		public static final int layer_panel_collapse_margin=0x7f060042;
		public static final int layer_panel_width=0x7f060043;
		public static final int layer_thumb_size=0x7f060044;
		public static final int layer_tray_width=0x7f060045;
		public static final int left_margin=0x7f060046;
		public static final int margin_large=0x7f060047;
		public static final int margin_medium=0x7f060048;
		public static final int margin_small=0x7f060049;
		public static final int mode_hint_size=0x7f06004a;
		public static final int mode_icon_size=0x7f06004b;
		public static final int mode_width=0x7f06004c;
		public static final int more_width=0x7f06004d;
		public static final int notification_action_icon_size=0x7f06004e;
		public static final int notification_action_text_size=0x7f06004f;
		public static final int notification_big_circle_margin=0x7f060050;
		public static final int notification_content_margin_start=0x7f060051;
		public static final int notification_large_icon_height=0x7f060052;
		public static final int notification_large_icon_width=0x7f060053;
		public static final int notification_main_column_padding_top=0x7f060054;
		public static final int notification_media_narrow_margin=0x7f060055;
		public static final int notification_right_icon_size=0x7f060056;
		public static final int notification_right_side_padding_top=0x7f060057;
		public static final int notification_small_icon_background_padding=0x7f060058;
		public static final int notification_small_icon_size_as_large=0x7f060059;
		public static final int notification_subtext_size=0x7f06005a;
		public static final int notification_top_pad=0x7f06005b;
		public static final int notification_top_pad_large_text=0x7f06005c;
		public static final int padding_large=0x7f06005d;
		public static final int padding_medium=0x7f06005e;
		public static final int padding_settings=0x7f06005f;
		public static final int padding_small=0x7f060060;
		public static final int padding_very_large=0x7f060061;
		public static final int refs_bar_margin=0x7f060062;
		public static final int resource_thumbnail_size=0x7f060063;
		public static final int rippleRadius=0x7f060064;
		public static final int rippleStrokeWidth=0x7f060065;
		public static final int search_bar_height=0x7f060066;
		public static final int search_bar_width=0x7f060067;
		public static final int seek_control_size=0x7f060068;
		public static final int separator_width=0x7f060069;
		public static final int slider_knob_size=0x7f06006a;
		public static final int small_thumbnail_size=0x7f06006b;
		public static final int splash_icon_size=0x7f06006c;
		public static final int stroke_size=0x7f06006d;
		public static final int switch_knob_size=0x7f06006e;
		public static final int text_size_large=0x7f06006f;
		public static final int text_size_normal=0x7f060070;
		public static final int text_size_small=0x7f060071;
		public static final int text_size_title=0x7f060072;
		public static final int text_size_very_large=0x7f060073;
		public static final int text_size_very_small=0x7f060074;
		public static final int tile_size=0x7f060075;
		public static final int title_cover_size=0x7f060076;
		public static final int title_cover_size_small=0x7f060077;
		public static final int toast_padding=0x7f060078;
		public static final int top_bar_height=0x7f060079;
		public static final int video_size=0x7f06007a;
		public static final int zoom_top_margin=0x7f06007b;
	}

	public static final class drawable {
		public static final int preview_slanted_inker=0x7f07028b;
		public static final int preview_smoke=0x7f07028c;
		public static final int preview_soft_airbrush=0x7f07028d;
		public static final int preview_soft_charcoal=0x7f07028e;
		public static final int preview_soft_glow=0x7f07028f;
		public static final int preview_soft_pen=0x7f070290;
		public static final int preview_soft_taper=0x7f070291;
		public static final int preview_solid_fill=0x7f070292;
		public static final int preview_solid_pen=0x7f070293;
		public static final int preview_sparkler=0x7f070294;
		public static final int preview_splatter=0x7f070295;
		public static final int preview_split_nib=0x7f070296;
		public static final int preview_spray_paint=0x7f070297;
		public static final int preview_square_pastel=0x7f070298;
		public static final int preview_squares=0x7f070299;
		public static final int preview_standard_grid=0x7f07029a;
		public static final int preview_stardust=0x7f07029b;
		public static final int preview_stars=0x7f07029c;
		public static final int preview_stella=0x7f07029d;
		public static final int preview_streaky_oil=0x7f07029e;
		public static final int preview_stucco_roller=0x7f07029f;
		public static final int preview_svetlana=0x7f0702a0;
		public static final int preview_sylvia=0x7f0702a1;
		public static final int preview_tapered_inker=0x7f0702a2;
		public static final int preview_technical_pencil=0x7f0702a3;
		public static final int preview_thick_angular=0x7f0702a4;
		public static final int preview_thick_filbert=0x7f0702a5;
		public static final int preview_thick_oil=0x7f0702a6;
		public static final int preview_thick_rake=0x7f0702a7;
		public static final int preview_thierry=0x7f0702a8;
		public static final int preview_thin_hairs=0x7f0702a9;
		public static final int preview_thoreau=0x7f0702aa;
		public static final int preview_tone_shader=0x7f0702ab;
		public static final int preview_torn_ink=0x7f0702ac;
		public static final int preview_tube_3d=0x7f0702ad;
		public static final int preview_turner=0x7f0702ae;
		public static final int preview_twisty_3d=0x7f0702af;
		public static final int preview_v_lines=0x7f0702b0;
		public static final int preview_velocity_inker=0x7f0702b1;
		public static final int preview_velocity_pen=0x7f0702b2;
		public static final int preview_velocity_splatter=0x7f0702b3;
		public static final int preview_vermeer=0x7f0702b4;
		public static final int preview_vince=0x7f0702b5;
		public static final int preview_vine=0x7f0702b6;
		public static final int preview_water_splatter=0x7f0702b7;
		public static final int preview_waxy_pencil=0x7f0702b8;
		public static final int preview_wet_gouache=0x7f0702b9;
		public static final int preview_wet_marker=0x7f0702ba;
		public static final int preview_wet_paper=0x7f0702bb;
		public static final int preview_wet_pastel=0x7f0702bc;
		public static final int preview_wet_stucco_roller=0x7f0702bd;
		public static final int preview_willow=0x7f0702be;
		public static final int preview_winslow=0x7f0702bf;
		public static final int preview_wood=0x7f0702c0;
		public static final int print=0x7f0702c1;
		public static final int progress=0x7f0702c2;
		public static final int properties=0x7f0702c3;
		public static final int protract=0x7f0702c4;
		public static final int protractor=0x7f0702c5;
		public static final int quick_curve=0x7f0702c6;
		public static final int ratio_16_9=0x7f0702c7;
		public static final int ratio_1_1=0x7f0702c8;
		public static final int ratio_2_3=0x7f0702c9;
		public static final int ratio_3_4=0x7f0702ca;
		public static final int ratio_4_5=0x7f0702cb;
		public static final int ratio_5_7=0x7f0702cc;
		public static final int ratio_free=0x7f0702cd;
		public static final int recent=0x7f0702ce;
		public static final int recording_dot=0x7f0702cf;
		public static final int rect=0x7f0702d0;
		public static final int red_gradient=0x7f0702d1;
		public static final int redo=0x7f0702d2;
		public static final int reflect=0x7f0702d3;
		public static final int reflect_off=0x7f0702d4;
		public static final int reflect_on=0x7f0702d5;
		public static final int refs=0x7f0702d6;
		public static final int rename=0x7f0702d7;
		public static final int repeat=0x7f0702d8;
		public static final int reset=0x7f0702d9;
		public static final int resize=0x7f0702da;
		public static final int restore=0x7f0702db;
		public static final int reverse=0x7f0702dc;
		public static final int rotate_90_ccw=0x7f0702dd;
		public static final int rotate_90_cw=0x7f0702de;
		public static final int rotate_cw=0x7f0702df;
		public static final int rotate_x_off=0x7f0702e0;
		public static final int rotate_x_on=0x7f0702e1;
		public static final int rotate_y_off=0x7f0702e2;
		public static final int rotate_y_on=0x7f0702e3;
		public static final int rounded_black=0x7f0702e4;
		public static final int rounded_white=0x7f0702e5;
		public static final int save_as=0x7f0702e6;
		public static final int save_thin=0x7f0702e7;
		public static final int scale=0x7f0702e8;
		public static final int scale_in=0x7f0702e9;
		public static final int search=0x7f0702ea;
		public static final int select_brush=0x7f0702eb;
		public static final int select_circle=0x7f0702ec;
		public static final int select_color=0x7f0702ed;
		public static final int select_lasso=0x7f0702ee;
		public static final int select_options=0x7f0702ef;
		public static final int select_rect=0x7f0702f0;
		public static final int selection_all3=0x7f0702f1;
		public static final int selection_clear3=0x7f0702f2;
		public static final int selection_contract=0x7f0702f3;
		public static final int selection_difference=0x7f0702f4;
		public static final int selection_expand=0x7f0702f5;
		public static final int selection_feather=0x7f0702f6;
		public static final int selection_intersect=0x7f0702f7;
		public static final int selection_invert=0x7f0702f8;
		public static final int selection_invert4=0x7f0702f9;
		public static final int selection_layer=0x7f0702fa;
		public static final int selection_replace=0x7f0702fb;
		public static final int selection_reverse_subtract=0x7f0702fc;
		public static final int selection_subtract=0x7f0702fd;
		public static final int selection_toggle_delete=0x7f0702fe;
		public static final int selection_toggle_off=0x7f0702ff;
		public static final int selection_toggle_on=0x7f070300;
		public static final int selection_tools=0x7f070301;
		public static final int selection_transform=0x7f070302;
		public static final int selection_union=0x7f070303;
		public static final int settings=0x7f070304;
		public static final int settings_draw=0x7f070305;
		public static final int settings_gear=0x7f070306;
		public static final int shadow_bottom=0x7f070307;
		public static final int shadow_left=0x7f070308;
		public static final int shadow_right=0x7f070309;
		public static final int shadow_top=0x7f07030a;
		public static final int shapes=0x7f07030b;
		public static final int shapes_path=0x7f07030c;
		public static final int share=0x7f07030d;
		public static final int share_infinite=0x7f07030e;
		public static final int share_instagram=0x7f07030f;
		public static final int share_penup=0x7f070310;
		public static final int show_folders=0x7f070311;
		public static final int simple_adjust=0x7f070312;
		public static final int simple_layers=0x7f070313;
		public static final int simple_layers_thin=0x7f070314;
		public static final int snap=0x7f070315;
		public static final int solid=0x7f070316;
		public static final int spinner_arrow=0x7f070317;
		public static final int stamp=0x7f070318;
		public static final int store_essentials=0x7f070319;
		public static final int store_fills=0x7f07031a;
		public static final int store_filters=0x7f07031b;
		public static final int store_master=0x7f07031c;
		public static final int store_patterns=0x7f07031d;
		public static final int store_perspectives=0x7f07031e;
		public static final int stripes=0x7f07031f;
		public static final int stripes_pattern=0x7f070320;
		public static final int swatches=0x7f070321;
		public static final int sym_k=0x7f070322;
		public static final int sym_r=0x7f070323;
		public static final int sym_stroke=0x7f070324;
		public static final int sym_x=0x7f070325;
		public static final int sym_y=0x7f070326;
		public static final int symmetry=0x7f070327;
		public static final int target=0x7f070328;
		public static final int test_warp=0x7f070329;
		public static final int text=0x7f07032a;
		public static final int texture_1=0x7f07032b;
		public static final int texture_10=0x7f07032c;
		public static final int texture_11=0x7f07032d;
		public static final int texture_12=0x7f07032e;
		public static final int texture_13=0x7f07032f;
		public static final int texture_14=0x7f070330;
		public static final int texture_15=0x7f070331;
		public static final int texture_16=0x7f070332;
		public static final int texture_2=0x7f070333;
		public static final int texture_3=0x7f070334;
		public static final int texture_4=0x7f070335;
		public static final int texture_5=0x7f070336;
		public static final int texture_6=0x7f070337;
		public static final int texture_7=0x7f070338;
		public static final int texture_8=0x7f070339;
		public static final int texture_9=0x7f07033a;
		public static final int tile=0x7f07033b;
		public static final int tile_button=0x7f07033c;
		public static final int tilt_shift=0x7f07033d;
		public static final int title=0x7f07033e;
		public static final int toast=0x7f07033f;
		public static final int tools=0x7f070340;
		public static final int trace_active=0x7f070341;
		public static final int trace_thin=0x7f070342;
		public static final int transform=0x7f070343;
		public static final int transform_anchor=0x7f070344;
		public static final int transform_distort=0x7f070345;
		public static final int transform_free=0x7f070346;
		public static final int transform_rotate=0x7f070347;
		public static final int transform_scale=0x7f070348;
		public static final int transform_warp=0x7f070349;
		public static final int transparent=0x7f07034a;
		public static final int trial_card=0x7f07034b;
		public static final int undo=0x7f07034c;
		public static final int ungroup=0x7f07034d;
		public static final int upload=0x7f07034e;
		public static final int upload_infinite=0x7f07034f;
		public static final int uploads=0x7f070350;
		public static final int visibility_off=0x7f070351;
		public static final int visibility_on=0x7f070352;
	}
}
