/*
 * Names text keys for the update alert, license key entry, window button hints, tray menu and
 * messages, the install password dialog and the track search prompt. name() returns each key in
 * the lowercase underscore form written here.
 */
package com.fm.spproc.core.enums;

public enum PlatformStringKeys {
    update_alert_text,
    edit_lic_key_prompt,
    lic_key_enter_btn_caption,
    advanced_player_management,
    update_alert_title,
    update_alert_content,
    minimize_btn_hint,
    minimize_to_tray_btn_hint,
    second_screen_btn_hint,
    update_app_btn_hint,
    minimize_to_tray_message,
    restart_failed_message,
    default_minimize_to_tray_message,
    tray_menu_exit_caption,
    tray_app_run_on_system_start,
    tray_menu_show_player_caption,
    tray_menu_show_ss_caption,
    tray_message_caption,

    install_password_dialog_info,
    install_password_dialog_prompt,
    install_password_dialog_title,
    install_password_dialog_ok_caption,
    install_password_dialog_cancel_caption,
    search_track_prompt,
}
