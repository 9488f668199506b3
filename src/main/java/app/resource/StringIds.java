/*
 * Gives each named string entry a public int identifier. Values rise by one from 2131820553 to
 * 2131820579 in declaration order, whether set inline or in the static initializer, and the last
 * two fields jump to 2131820649 and 2131820653.
 */
package app.resource;

public final class StringIds
{
    /**
     * Inline literal, so javac copies it into readers as a compile-time constant.
     */
    public static final int abc_action_bar_home_description = 2131820553;
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131820555;
    public static final int abc_action_mode_done = 2131820556;
    public static final int abc_activity_chooser_view_see_all = 2131820557;
    public static final int abc_activitychooserview_choose_application = 2131820558;
    public static final int abc_capital_off = 2131820559;
    public static final int abc_capital_on = 2131820560;
    /**
     * The ten shortcut-label fields are blank finals set in the static block to 2131820561 through
     * 2131820570, so they cannot serve as switch case labels.
     */
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint = 2131820571;
    public static final int abc_searchview_description_clear = 2131820572;
    public static final int abc_searchview_description_query = 2131820573;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131820575;
    public static final int abc_searchview_description_voice = 2131820576;
    public static final int abc_shareactionprovider_share_with = 2131820577;
    public static final int abc_shareactionprovider_share_with_application = 2131820578;
    public static final int abc_toolbar_collapse_description = 2131820579;
    /**
     * Leaves 2131820580 to 2131820648 unused by this class.
     */
    public static final int search_menu_title = 2131820649;
    public static final int status_bar_notification_info_overflow = 2131820653;

    static
    {
        abc_action_bar_up_description = 2131820554;
        abc_menu_alt_shortcut_label = 2131820561;
        abc_menu_ctrl_shortcut_label = 2131820562;
        abc_menu_delete_shortcut_label = 2131820563;
        abc_menu_enter_shortcut_label = 2131820564;
        abc_menu_function_shortcut_label = 2131820565;
        abc_menu_meta_shortcut_label = 2131820566;
        abc_menu_shift_shortcut_label = 2131820567;
        abc_menu_space_shortcut_label = 2131820568;
        abc_menu_sym_shortcut_label = 2131820569;
        abc_prepend_shortcut_label = 2131820570;
        abc_searchview_description_search = 2131820574;
    }

    /**
     * Every member is static, so an instance carries nothing.
     */
    public StringIds() {}
}
