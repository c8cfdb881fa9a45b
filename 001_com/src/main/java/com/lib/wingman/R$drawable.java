/*
 * Maps drawable names to int constants so that other code can refer to a drawable by a Java field
 * rather than a literal number. Nothing here runs beyond class loading: there are no methods, only
 * static final fields set from constant expressions, plus a private constructor. Each field is a
 * compile-time constant, so javac copies its value into every class that reads it, and a changed
 * value reaches those callers only after they are recompiled as well. The fields are sorted by
 * name in plain character order, and their values rise strictly in that same order while all
 * sharing the high half 0x7f08.
 */
package com.lib.wingman;

/**
 * Being final with only a private constructor, the class can be neither subclassed nor
 * instantiated elsewhere, so its fields are read statically, as R$drawable.abc_vector_test for
 * example; the dollar sign is a legal Java identifier character, so the name is used in source
 * exactly as written.
 */
public final class R$drawable {
    /**
     * Lowest value in the class. The position of a field does not give its value: the low half
     * starts at 0x0008 rather than zero, and gaps follow. For example, assuming value = 0x7f080008
     * + position would give the fifth field, abc_btn_check_to_on_mtrl_000 (position 4),
     * 0x7f08000c, but its value is 0x7f08000d.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080008;
    public static final int abc_action_bar_item_background_material = 0x7f080009;
    public static final int abc_btn_borderless_material = 0x7f08000a;
    public static final int abc_btn_check_material = 0x7f08000b;
    /**
     * The value skips from 0x7f08000b to 0x7f08000d, and the same skip happens after
     * abc_btn_radio_material (0x7f080011 to 0x7f080013). A check that an int lies between the
     * lowest and highest constant therefore does not prove that it equals one of them.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000d;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000e;
    public static final int abc_btn_colored_material = 0x7f08000f;
    public static final int abc_btn_default_mtrl_shape = 0x7f080010;
    public static final int abc_btn_radio_material = 0x7f080011;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080013;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080014;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080015;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080016;
    public static final int abc_cab_background_internal_bg = 0x7f080017;
    public static final int abc_cab_background_top_material = 0x7f080018;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080019;
    public static final int abc_control_background_material = 0x7f08001a;
    public static final int abc_dialog_material_background = 0x7f08001b;
    public static final int abc_edit_text_material = 0x7f08001c;
    public static final int abc_ic_ab_back_material = 0x7f08001d;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001e;
    public static final int abc_ic_clear_material = 0x7f08001f;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080020;
    public static final int abc_ic_go_search_api_material = 0x7f080021;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080022;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080023;
    public static final int abc_ic_menu_overflow_material = 0x7f080024;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080025;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080026;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080027;
    public static final int abc_ic_search_api_material = 0x7f080028;
    public static final int abc_ic_star_black_16dp = 0x7f080029;
    public static final int abc_ic_star_black_36dp = 0x7f08002a;
    public static final int abc_ic_star_black_48dp = 0x7f08002b;
    public static final int abc_ic_star_half_black_16dp = 0x7f08002c;
    public static final int abc_ic_star_half_black_36dp = 0x7f08002d;
    public static final int abc_ic_star_half_black_48dp = 0x7f08002e;
    public static final int abc_ic_voice_search_api_material = 0x7f08002f;
    public static final int abc_item_background_holo_dark = 0x7f080030;
    public static final int abc_item_background_holo_light = 0x7f080031;
    public static final int abc_list_divider_material = 0x7f080032;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080033;
    public static final int abc_list_focused_holo = 0x7f080034;
    public static final int abc_list_longpressed_holo = 0x7f080035;
    public static final int abc_list_pressed_holo_dark = 0x7f080036;
    public static final int abc_list_pressed_holo_light = 0x7f080037;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080038;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080039;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f08003a;
    public static final int abc_list_selector_disabled_holo_light = 0x7f08003b;
    public static final int abc_list_selector_holo_dark = 0x7f08003c;
    public static final int abc_list_selector_holo_light = 0x7f08003d;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003e;
    /**
     * A large jump: 0x7f0800a2 - 0x7f08003e = 0x64, or 100. The 99 numbers in between belong to no
     * field in this class, even though the two names sit next to each other in sort order.
     */
    public static final int abc_popup_background_mtrl_mult = 0x7f0800a2;
    public static final int abc_ratingbar_indicator_material = 0x7f0800a3;
    public static final int abc_ratingbar_material = 0x7f0800a4;
    public static final int abc_ratingbar_small_material = 0x7f0800a5;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f0800a6;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f0800a7;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f0800a8;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f0800a9;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f0800aa;
    public static final int abc_seekbar_thumb_material = 0x7f0800ab;
    public static final int abc_seekbar_tick_mark_material = 0x7f0800ac;
    public static final int abc_seekbar_track_material = 0x7f0800ad;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f0800ae;
    public static final int abc_spinner_textfield_background_material = 0x7f0800af;
    public static final int abc_switch_thumb_material = 0x7f0800b0;
    public static final int abc_switch_track_mtrl_alpha = 0x7f0800b1;
    public static final int abc_tab_indicator_material = 0x7f0800b2;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f0800b3;
    /**
     * The three text_select_handle pairs show the sort rule at work inside a name. "left" <
     * "middle" < "right", and "dark" < "light" within each pair, so the six values run 0x7f0800b5
     * through 0x7f0800ba with no gap.
     */
    public static final int abc_text_cursor_material = 0x7f0800b4;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f0800b5;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f0800b6;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f0800b7;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f0800b8;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f0800b9;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f0800ba;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f0800bb;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f0800bc;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f0800bd;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f0800be;
    public static final int abc_textfield_search_material = 0x7f0800bf;
    /**
     * Last of the abc_ run at 0x7f0800c0. The next field, drawable111, jumps to 0x7f080280, a
     * difference of 0x1c0 (448).
     */
    public static final int abc_vector_test = 0x7f0800c0;
    /**
     * drawable111 sorts before drop_down_list_arrow because the third characters compare as 'a' <
     * 'o'. The two values are adjacent (0x7f080280, 0x7f080281), although the names share only a
     * short prefix.
     */
    public static final int drawable111 = 0x7f080280;
    public static final int drop_down_list_arrow = 0x7f080281;
    /**
     * The notification_ names run from 0x7f080328 to 0x7f080333. The only skip is 0x7f080330,
     * between notification_icon_background (0x32f) and notification_template_icon_bg (0x331).
     * notify_panel_notification_icon_bg follows at 0x7f080334 because "notifi" sorts before
     * "notify" ('i' < 'y').
     */
    public static final int notification_action_background = 0x7f080328;
    public static final int notification_bg = 0x7f080329;
    public static final int notification_bg_low = 0x7f08032a;
    /**
     * Shorter names sort ahead of longer names that extend them, so notification_bg_low
     * (0x7f08032a) precedes notification_bg_low_normal (0x7f08032b), which precedes
     * notification_bg_low_pressed (0x7f08032c).
     */
    public static final int notification_bg_low_normal = 0x7f08032b;
    public static final int notification_bg_low_pressed = 0x7f08032c;
    public static final int notification_bg_normal = 0x7f08032d;
    public static final int notification_bg_normal_pressed = 0x7f08032e;
    public static final int notification_icon_background = 0x7f08032f;
    public static final int notification_template_icon_bg = 0x7f080331;
    public static final int notification_template_icon_low_bg = 0x7f080332;
    public static final int notification_tile_bg = 0x7f080333;
    public static final int notify_panel_notification_icon_bg = 0x7f080334;
    /**
     * These four values are spread out, at 0x646, 0x656, 0x660 and then the tooltip pair
     * 0x689/0x68a. Only the tooltip pair is adjacent, so neighbours in the list cannot be assumed
     * to differ by one.
     */
    public static final int push_pure_close = 0x7f080646;
    public static final int semi_black = 0x7f080656;
    public static final int stat_sys_third_app_notify = 0x7f080660;
    public static final int tooltip_frame_dark = 0x7f080689;
    public static final int tooltip_frame_light = 0x7f08068a;
    /**
     * Opens the wingman_ block of 181 fields. Its values are contiguous from 0x7f0806ab to
     * 0x7f08075f: 0x75f - 0x6ab + 1 = 0xb5 = 181, the same as the field count. Only inside this
     * block does value - 0x7f0806ab equal the field's index in sort order. For example,
     * wingman_drawable2 has index 10 and value 0x7f0806b5.
     */
    public static final int wingman_drawable1 = 0x7f0806ab;
    public static final int wingman_drawable11 = 0x7f0806ac;
    public static final int wingman_drawable12 = 0x7f0806ad;
    public static final int wingman_drawable13 = 0x7f0806ae;
    public static final int wingman_drawable14 = 0x7f0806af;
    public static final int wingman_drawable15 = 0x7f0806b0;
    public static final int wingman_drawable16 = 0x7f0806b1;
    public static final int wingman_drawable17 = 0x7f0806b2;
    public static final int wingman_drawable18 = 0x7f0806b3;
    public static final int wingman_drawable19 = 0x7f0806b4;
    /**
     * wingman_drawable2 comes after wingman_drawable19 because names compare character by
     * character, not as numbers: at the first difference '1' < '2'. So 2 gets 0x7f0806b5, one
     * above 19's 0x7f0806b4, and a numeric suffix says nothing about the size of the value.
     */
    public static final int wingman_drawable2 = 0x7f0806b5;
    public static final int wingman_drawable21 = 0x7f0806b6;
    public static final int wingman_drawable22 = 0x7f0806b7;
    public static final int wingman_drawable23 = 0x7f0806b8;
    public static final int wingman_drawable24 = 0x7f0806b9;
    public static final int wingman_drawable25 = 0x7f0806ba;
    public static final int wingman_drawable26 = 0x7f0806bb;
    public static final int wingman_drawable27 = 0x7f0806bc;
    public static final int wingman_drawable28 = 0x7f0806bd;
    public static final int wingman_drawable29 = 0x7f0806be;
    public static final int wingman_drawable3 = 0x7f0806bf;
    public static final int wingman_drawable31 = 0x7f0806c0;
    public static final int wingman_drawable32 = 0x7f0806c1;
    public static final int wingman_drawable33 = 0x7f0806c2;
    public static final int wingman_drawable34 = 0x7f0806c3;
    public static final int wingman_drawable35 = 0x7f0806c4;
    public static final int wingman_drawable36 = 0x7f0806c5;
    public static final int wingman_drawable37 = 0x7f0806c6;
    public static final int wingman_drawable38 = 0x7f0806c7;
    public static final int wingman_drawable39 = 0x7f0806c8;
    public static final int wingman_drawable4 = 0x7f0806c9;
    public static final int wingman_drawable40 = 0x7f0806ca;
    public static final int wingman_drawable41 = 0x7f0806cb;
    public static final int wingman_drawable42 = 0x7f0806cc;
    public static final int wingman_drawable43 = 0x7f0806cd;
    public static final int wingman_drawable44 = 0x7f0806ce;
    public static final int wingman_drawable45 = 0x7f0806cf;
    public static final int wingman_drawable46 = 0x7f0806d0;
    public static final int wingman_drawable47 = 0x7f0806d1;
    public static final int wingman_drawable48 = 0x7f0806d2;
    public static final int wingman_drawable49 = 0x7f0806d3;
    /**
     * In the same way, wingman_drawable5 (0x7f0806d4) falls between wingman_drawable49 and
     * wingman_drawable50, because "49" < "5" < "50" in character order.
     */
    public static final int wingman_drawable5 = 0x7f0806d4;
    public static final int wingman_drawable50 = 0x7f0806d5;
    public static final int wingman_drawable51 = 0x7f0806d6;
    public static final int wingman_drawable52 = 0x7f0806d7;
    public static final int wingman_drawable53 = 0x7f0806d8;
    /**
     * The suffix goes from 53 to 55 while the values stay consecutive (0x7f0806d8, 0x7f0806d9).
     * Suffixes and values are independent, so a name built from a counter, for lookup by string,
     * would not exist for every counter value.
     */
    public static final int wingman_drawable55 = 0x7f0806d9;
    public static final int wingman_drawable56 = 0x7f0806da;
    public static final int wingman_drawable57 = 0x7f0806db;
    public static final int wingman_drawable58 = 0x7f0806dc;
    public static final int wingman_drawable59 = 0x7f0806dd;
    public static final int wingman_drawable6 = 0x7f0806de;
    public static final int wingman_drawable60 = 0x7f0806df;
    public static final int wingman_drawable7 = 0x7f0806e0;
    public static final int wingman_drawable8 = 0x7f0806e1;
    public static final int wingman_drawable9 = 0x7f0806e2;
    /**
     * The xxh sub-group starts here. Character order puts xxh1, xxh10, xxh100 to xxh104 and only
     * then xxh11, so xxh1 is 0x7f0806e3 and xxh100 is 0x7f0806e5, while xxh11 waits until
     * 0x7f0806ea.
     */
    public static final int wingman_drawable_xxh1 = 0x7f0806e3;
    public static final int wingman_drawable_xxh10 = 0x7f0806e4;
    public static final int wingman_drawable_xxh100 = 0x7f0806e5;
    public static final int wingman_drawable_xxh101 = 0x7f0806e6;
    public static final int wingman_drawable_xxh102 = 0x7f0806e7;
    public static final int wingman_drawable_xxh103 = 0x7f0806e8;
    public static final int wingman_drawable_xxh104 = 0x7f0806e9;
    public static final int wingman_drawable_xxh11 = 0x7f0806ea;
    public static final int wingman_drawable_xxh12 = 0x7f0806eb;
    public static final int wingman_drawable_xxh13 = 0x7f0806ec;
    public static final int wingman_drawable_xxh14 = 0x7f0806ed;
    public static final int wingman_drawable_xxh15 = 0x7f0806ee;
    public static final int wingman_drawable_xxh16 = 0x7f0806ef;
    public static final int wingman_drawable_xxh17 = 0x7f0806f0;
    public static final int wingman_drawable_xxh18 = 0x7f0806f1;
    public static final int wingman_drawable_xxh19 = 0x7f0806f2;
    public static final int wingman_drawable_xxh2 = 0x7f0806f3;
    public static final int wingman_drawable_xxh20 = 0x7f0806f4;
    public static final int wingman_drawable_xxh21 = 0x7f0806f5;
    public static final int wingman_drawable_xxh22 = 0x7f0806f6;
    public static final int wingman_drawable_xxh23 = 0x7f0806f7;
    public static final int wingman_drawable_xxh24 = 0x7f0806f8;
    public static final int wingman_drawable_xxh25 = 0x7f0806f9;
    /**
     * The suffix jumps from 25 to 27 with consecutive values 0x7f0806f9 and 0x7f0806fa. Other
     * suffixes in this group are skipped the same way, for example 33 to 36 and 53 to 56.
     */
    public static final int wingman_drawable_xxh27 = 0x7f0806fa;
    public static final int wingman_drawable_xxh28 = 0x7f0806fb;
    public static final int wingman_drawable_xxh29 = 0x7f0806fc;
    public static final int wingman_drawable_xxh3 = 0x7f0806fd;
    public static final int wingman_drawable_xxh31 = 0x7f0806fe;
    public static final int wingman_drawable_xxh32 = 0x7f0806ff;
    public static final int wingman_drawable_xxh33 = 0x7f080700;
    public static final int wingman_drawable_xxh36 = 0x7f080701;
    public static final int wingman_drawable_xxh37 = 0x7f080702;
    public static final int wingman_drawable_xxh38 = 0x7f080703;
    public static final int wingman_drawable_xxh39 = 0x7f080704;
    public static final int wingman_drawable_xxh4 = 0x7f080705;
    public static final int wingman_drawable_xxh40 = 0x7f080706;
    public static final int wingman_drawable_xxh41 = 0x7f080707;
    public static final int wingman_drawable_xxh42 = 0x7f080708;
    public static final int wingman_drawable_xxh43 = 0x7f080709;
    public static final int wingman_drawable_xxh44 = 0x7f08070a;
    public static final int wingman_drawable_xxh46 = 0x7f08070b;
    public static final int wingman_drawable_xxh47 = 0x7f08070c;
    public static final int wingman_drawable_xxh48 = 0x7f08070d;
    public static final int wingman_drawable_xxh49 = 0x7f08070e;
    public static final int wingman_drawable_xxh5 = 0x7f08070f;
    public static final int wingman_drawable_xxh50 = 0x7f080710;
    public static final int wingman_drawable_xxh51 = 0x7f080711;
    public static final int wingman_drawable_xxh52 = 0x7f080712;
    public static final int wingman_drawable_xxh53 = 0x7f080713;
    public static final int wingman_drawable_xxh56 = 0x7f080714;
    public static final int wingman_drawable_xxh57 = 0x7f080715;
    public static final int wingman_drawable_xxh58 = 0x7f080716;
    public static final int wingman_drawable_xxh6 = 0x7f080717;
    public static final int wingman_drawable_xxh60 = 0x7f080718;
    public static final int wingman_drawable_xxh61 = 0x7f080719;
    public static final int wingman_drawable_xxh64 = 0x7f08071a;
    public static final int wingman_drawable_xxh65 = 0x7f08071b;
    public static final int wingman_drawable_xxh66 = 0x7f08071c;
    public static final int wingman_drawable_xxh67 = 0x7f08071d;
    public static final int wingman_drawable_xxh68 = 0x7f08071e;
    public static final int wingman_drawable_xxh69 = 0x7f08071f;
    public static final int wingman_drawable_xxh7 = 0x7f080720;
    public static final int wingman_drawable_xxh70 = 0x7f080721;
    public static final int wingman_drawable_xxh71 = 0x7f080722;
    public static final int wingman_drawable_xxh72 = 0x7f080723;
    public static final int wingman_drawable_xxh73 = 0x7f080724;
    public static final int wingman_drawable_xxh74 = 0x7f080725;
    public static final int wingman_drawable_xxh75 = 0x7f080726;
    public static final int wingman_drawable_xxh76 = 0x7f080727;
    public static final int wingman_drawable_xxh77 = 0x7f080728;
    public static final int wingman_drawable_xxh78 = 0x7f080729;
    public static final int wingman_drawable_xxh79 = 0x7f08072a;
    public static final int wingman_drawable_xxh8 = 0x7f08072b;
    public static final int wingman_drawable_xxh80 = 0x7f08072c;
    public static final int wingman_drawable_xxh81 = 0x7f08072d;
    public static final int wingman_drawable_xxh82 = 0x7f08072e;
    public static final int wingman_drawable_xxh83 = 0x7f08072f;
    public static final int wingman_drawable_xxh84 = 0x7f080730;
    public static final int wingman_drawable_xxh85 = 0x7f080731;
    public static final int wingman_drawable_xxh86 = 0x7f080732;
    public static final int wingman_drawable_xxh87 = 0x7f080733;
    public static final int wingman_drawable_xxh88 = 0x7f080734;
    public static final int wingman_drawable_xxh89 = 0x7f080735;
    public static final int wingman_drawable_xxh9 = 0x7f080736;
    public static final int wingman_drawable_xxh90 = 0x7f080737;
    public static final int wingman_drawable_xxh91 = 0x7f080738;
    public static final int wingman_drawable_xxh92 = 0x7f080739;
    public static final int wingman_drawable_xxh93 = 0x7f08073a;
    public static final int wingman_drawable_xxh94 = 0x7f08073b;
    public static final int wingman_drawable_xxh95 = 0x7f08073c;
    public static final int wingman_drawable_xxh96 = 0x7f08073d;
    public static final int wingman_drawable_xxh97 = 0x7f08073e;
    public static final int wingman_drawable_xxh98 = 0x7f08073f;
    public static final int wingman_drawable_xxh99 = 0x7f080740;
    /**
     * wingman_ic_launcher follows the last xxh entry because "wingman_d" < "wingman_i" ('d' <
     * 'i'). It takes 0x7f080741, one above xxh99 at 0x7f080740.
     */
    public static final int wingman_ic_launcher = 0x7f080741;
    /**
     * The remove, setup and uninstall groups each hold a base name plus suffixes 1 to 9, ten
     * fields per group. The base name comes first because a name sorts ahead of any longer name
     * that extends it. So remove_shadow is 0x7f080742 and remove_shadow9 is 0x7f08074b.
     */
    public static final int wingman_ic_remove_shadow = 0x7f080742;
    public static final int wingman_ic_remove_shadow1 = 0x7f080743;
    public static final int wingman_ic_remove_shadow2 = 0x7f080744;
    public static final int wingman_ic_remove_shadow3 = 0x7f080745;
    public static final int wingman_ic_remove_shadow4 = 0x7f080746;
    public static final int wingman_ic_remove_shadow5 = 0x7f080747;
    public static final int wingman_ic_remove_shadow6 = 0x7f080748;
    public static final int wingman_ic_remove_shadow7 = 0x7f080749;
    public static final int wingman_ic_remove_shadow8 = 0x7f08074a;
    public static final int wingman_ic_remove_shadow9 = 0x7f08074b;
    /**
     * setup_shadow continues straight on from remove_shadow9 at 0x7f08074c, because "remove" <
     * "setup" ('r' < 's'). Its ten values end at 0x7f080755.
     */
    public static final int wingman_ic_setup_shadow = 0x7f08074c;
    public static final int wingman_ic_setup_shadow1 = 0x7f08074d;
    public static final int wingman_ic_setup_shadow2 = 0x7f08074e;
    public static final int wingman_ic_setup_shadow3 = 0x7f08074f;
    public static final int wingman_ic_setup_shadow4 = 0x7f080750;
    public static final int wingman_ic_setup_shadow5 = 0x7f080751;
    public static final int wingman_ic_setup_shadow6 = 0x7f080752;
    public static final int wingman_ic_setup_shadow7 = 0x7f080753;
    public static final int wingman_ic_setup_shadow8 = 0x7f080754;
    public static final int wingman_ic_setup_shadow9 = 0x7f080755;
    /**
     * The uninstall group follows setup ('s' < 'u') with ten values, 0x7f080756 through
     * 0x7f08075f.
     */
    public static final int wingman_ic_uninstall_shadow = 0x7f080756;
    public static final int wingman_ic_uninstall_shadow1 = 0x7f080757;
    public static final int wingman_ic_uninstall_shadow2 = 0x7f080758;
    public static final int wingman_ic_uninstall_shadow3 = 0x7f080759;
    public static final int wingman_ic_uninstall_shadow4 = 0x7f08075a;
    public static final int wingman_ic_uninstall_shadow5 = 0x7f08075b;
    public static final int wingman_ic_uninstall_shadow6 = 0x7f08075c;
    public static final int wingman_ic_uninstall_shadow7 = 0x7f08075d;
    public static final int wingman_ic_uninstall_shadow8 = 0x7f08075e;
    /**
     * Highest value in the class, 0x7f08075f. Any int above it cannot equal one of these
     * constants.
     */
    public static final int wingman_ic_uninstall_shadow9 = 0x7f08075f;

    /**
     * The only constructor. Because it is private, no code outside this class can call it, so no
     * instance is ever created outside the class.
     */
    private R$drawable() {
    }
}
