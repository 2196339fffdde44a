/*
 * Supplies localized interface text as one shared, lazily created instance built on the platform's
 * locale-string base class. initStringsAndArrays settles the current locale from the JVM default,
 * loads a StringsDesktop bundle for that locale through ResourceStrings, and then hands over to
 * the base class. initStrings and initArrays copy fields of that bundle into the inherited string
 * and array tables, each under the StringKeyFm constant with the same name. The bundle sits in the
 * lines field, which those three methods share, so it has to be loaded before either copy runs or
 * the tables are left untouched. reset drops the shared instance, so the next getInstance call
 * starts over with a new one.
 */
package com.fm.spproc.core;

import com.fm.core.enums.StringKeyFm;
import com.fm.platform.wrappers.LocaleStringsBase;

import java.util.Locale;

/**
 * Reads and updates the locale, and fills the key tables, only through inherited methods; this
 * subclass decides where the text comes from and which keys get filled.
 */
public class PlatformStrings extends LocaleStringsBase {

    /**
     * The explicit initializer runs after the base constructor returns, so lines is null when
     * construction finishes and is set only by initStringsAndArrays. While it is null, initStrings
     * and initArrays write nothing.
     */
    private StringsDesktop lines = null;

    /**
     * Builds the instance on the first call and returns that same object on later calls until
     * reset clears the field. A fresh instance has lines still null, so it needs
     * initStringsAndArrays before this class has put anything into the tables.
     */
    public static PlatformStrings getInstance(){
        // Null means either that no instance has been made yet or that reset ran since the last
        // one; in both cases a new instance is built here.
        if (platformStrings == null){
            platformStrings = new PlatformStrings( );
        }
        return platformStrings;
    }

    /**
     * Always returns null, because it returns the field right after setting it to null. Callers
     * still holding the old instance keep using it; only later getInstance calls get a new one,
     * and that one must be initialized again.
     */
    public static PlatformStrings reset(){
        platformStrings = null;
        return platformStrings;
    }

    /**
     * Private, so instances come only from getInstance; the empty body leaves all setup to the
     * base constructor and to initStringsAndArrays.
     */
    private PlatformStrings(){
    }

    /**
     * Shared singleton reference. It is volatile, so a write by one thread, including the null
     * written by reset, becomes visible to threads reading it in getInstance.
     */
    private static volatile PlatformStrings platformStrings = null;

    /**
     * The order of steps matters. The locale is settled first so that getCurrentLocale returns it,
     * the bundle is loaded second so that lines is set, and the base call comes last, so any call
     * it makes into initStrings or initArrays finds lines filled instead of null.
     */
    @Override
    public void initStringsAndArrays() {
        // The JVM default locale is read only here, at each call, and is passed with the flag
        // true; what the flag selects is decided inside the base class.
        updateCurrentLocaleIfNeed(true, Locale.getDefault());
        // Each call builds a new ResourceStrings and replaces any earlier bundle. The
        // StringsDesktop it returns becomes the source for every put in initStrings and
        // initArrays.
        lines = new ResourceStrings(getCurrentLocale()).getStrings();
        super.initStringsAndArrays();
    }

    /**
     * Copies string fields of the bundle into the inherited string table, pairing each StringKeyFm
     * constant with the lines field of the same name. Each put stores the value the field holds at
     * this moment, so the table does not see later changes to the bundle until this runs again.
     * When lines is null, nothing is written and entries already in the table stay as they are.
     * Adding a string takes a constant in StringKeyFm, a field in StringsDesktop and a put here; a
     * key with no put is never filled by this class.
     */
    protected void initStrings() {
        if (lines != null) {
            // No key is put twice in this method, so the order of these lines does not decide
            // which value a key ends up with, and new lines can go anywhere in the block.
            getStringsMap().put(StringKeyFm.update_alert_text, lines.update_alert_text);
            getStringsMap().put(StringKeyFm.edit_lic_key_prompt, lines.edit_lic_key_prompt);
            getStringsMap().put(StringKeyFm.lic_key_enter_btn_caption, lines.lic_key_enter_btn_caption);
            getStringsMap().put(StringKeyFm.advanced_player_management, lines.advanced_player_management);
            // update_alert_title and update_alert_content are separate keys from update_alert_text
            // above, and each is filled from its own field.
            getStringsMap().put(StringKeyFm.update_alert_title, lines.update_alert_title);
            getStringsMap().put(StringKeyFm.update_alert_content, lines.update_alert_content);
            // These window-button hints are different keys from the similar ones further down,
            // such as second_screen_button_hint and collapse_button_hint. Both members of each
            // pair need their own field and their own put.
            getStringsMap().put(StringKeyFm.minimize_btn_hint, lines.minimize_btn_hint);
            getStringsMap().put(StringKeyFm.minimize_to_tray_btn_hint, lines.minimize_to_tray_btn_hint);
            getStringsMap().put(StringKeyFm.second_screen_btn_hint, lines.second_screen_btn_hint);
            getStringsMap().put(StringKeyFm.update_app_btn_hint, lines.update_app_btn_hint);
            // default_minimize_to_tray_message is its own key, separate from
            // minimize_to_tray_message, and both end up in the table side by side.
            getStringsMap().put(StringKeyFm.minimize_to_tray_message, lines.minimize_to_tray_message);
            getStringsMap().put(StringKeyFm.restart_failed_message, lines.restart_failed_message);
            getStringsMap().put(StringKeyFm.default_minimize_to_tray_message, lines.default_minimize_to_tray_message);
            getStringsMap().put(StringKeyFm.tray_menu_exit_caption, lines.tray_menu_exit_caption);
            getStringsMap().put(StringKeyFm.tray_menu_show_player_caption, lines.tray_menu_show_player_caption);
            getStringsMap().put(StringKeyFm.tray_menu_show_ss_caption, lines.tray_menu_show_ss_caption);
            getStringsMap().put(StringKeyFm.tray_app_run_on_system_start, lines.tray_app_run_on_system_start);
            // The five install_password_dialog keys are filled in the same pass, from the same
            // bundle, so after one run they all hold text for the same locale.
            getStringsMap().put(StringKeyFm.install_password_dialog_info, lines.install_password_dialog_info);
            getStringsMap().put(StringKeyFm.install_password_dialog_prompt, lines.install_password_dialog_prompt);
            getStringsMap().put(StringKeyFm.install_password_dialog_title, lines.install_password_dialog_title);
            getStringsMap().put(StringKeyFm.install_password_dialog_ok_caption, lines.install_password_dialog_ok_caption);
            getStringsMap().put(StringKeyFm.install_password_dialog_cancel_caption, lines.install_password_dialog_cancel_caption);
            // error_key_is_empty and key_empty, like error_key_not_registered and the later
            // error_key_not_found, are distinct keys despite their close names, so each keeps its
            // own line.
            getStringsMap().put(StringKeyFm.error_empty_device_uid, lines.error_empty_device_uid);
            getStringsMap().put(StringKeyFm.connecting_to_server, lines.connecting_to_server);
            getStringsMap().put(StringKeyFm.error_key_is_empty, lines.error_key_is_empty);
            getStringsMap().put(StringKeyFm.error_key_not_registered, lines.error_key_not_registered);
            getStringsMap().put(StringKeyFm.key_receive_timer, lines.key_receive_timer);
            getStringsMap().put(StringKeyFm.key_error, lines.key_error);
            getStringsMap().put(StringKeyFm.key_save_error, lines.key_save_error);
            getStringsMap().put(StringKeyFm.key_empty, lines.key_empty);
            getStringsMap().put(StringKeyFm.key_release, lines.key_release);
            getStringsMap().put(StringKeyFm.key_is_locked, lines.key_is_locked);
            // restart_app, restart_failed_message above and err_message_cannot_restart_app below
            // are three separate entries, each filled from the field of the same name.
            getStringsMap().put(StringKeyFm.restart_app, lines.restart_app);
            getStringsMap().put(StringKeyFm.check_key_error, lines.check_key_error);
            getStringsMap().put(StringKeyFm.update_ver_error, lines.update_ver_error);
            getStringsMap().put(StringKeyFm.update_error_occurred, lines.update_error_occurred);
            getStringsMap().put(StringKeyFm.connection_error_occurred, lines.connection_error_occurred);
            // convertOldPlaylists and convertOldAudioCache are camel-case constants, and their
            // fields carry exactly the same names, as on every other line.
            getStringsMap().put(StringKeyFm.initialization, lines.initialization);
            getStringsMap().put(StringKeyFm.convertOldPlaylists, lines.convertOldPlaylists);
            getStringsMap().put(StringKeyFm.convertOldAudioCache, lines.convertOldAudioCache);
            getStringsMap().put(StringKeyFm.loading_playlists, lines.loading_playlists);
            getStringsMap().put(StringKeyFm.loading_runtime_cache, lines.loading_runtime_cache);
            getStringsMap().put(StringKeyFm.loading_schedule, lines.loading_schedule);
            getStringsMap().put(StringKeyFm.schedule_playlist_name, lines.schedule_playlist_name);
            // The last_date_format and size_format keys are single entries, separate from any_kb,
            // any_mb and any_gb further down and from the data_measurements array filled in
            // initArrays; changing one set leaves the others as they are.
            getStringsMap().put(StringKeyFm.last_date_format_unknown, lines.last_date_format_unknown);
            getStringsMap().put(StringKeyFm.last_date_format_dd, lines.last_date_format_dd);
            getStringsMap().put(StringKeyFm.last_date_format_hh, lines.last_date_format_hh);
            getStringsMap().put(StringKeyFm.last_date_format_min, lines.last_date_format_min);
            getStringsMap().put(StringKeyFm.last_date_format_sec, lines.last_date_format_sec);
            getStringsMap().put(StringKeyFm.size_format_gb, lines.size_format_gb);
            getStringsMap().put(StringKeyFm.size_format_mb, lines.size_format_mb);
            getStringsMap().put(StringKeyFm.silence, lines.silence);
            getStringsMap().put(StringKeyFm.search_results, lines.search_results);
            // search_results_for_karaoke is filled from its own field and is not built from
            // search_results here.
            getStringsMap().put(StringKeyFm.search_results_for_karaoke, lines.search_results_for_karaoke);
            getStringsMap().put(StringKeyFm.check_updates, lines.check_updates);
            getStringsMap().put(StringKeyFm.check_updates_ad, lines.check_updates_ad);
            getStringsMap().put(StringKeyFm.runtime_cache_init_error, lines.runtime_cache_init_error);
            getStringsMap().put(StringKeyFm.clear_runtime_cache, lines.clear_runtime_cache);
            getStringsMap().put(StringKeyFm.clear_user_runtime_cache, lines.clear_user_runtime_cache);
            // schedule_day_of_week is a single string in this table, separate from the
            // days_of_week arrays that initArrays stores in the array table.
            getStringsMap().put(StringKeyFm.schedule_day_of_week, lines.schedule_day_of_week);
            getStringsMap().put(StringKeyFm.ads, lines.ads);
            getStringsMap().put(StringKeyFm.cant_find_sd_card, lines.cant_find_sd_card);
            getStringsMap().put(StringKeyFm.no_permissions, lines.no_permissions);
            getStringsMap().put(StringKeyFm.no_initialized, lines.no_initialized);
            getStringsMap().put(StringKeyFm.cant_find_cache, lines.cant_find_cache);
            getStringsMap().put(StringKeyFm.cant_read_cache, lines.cant_read_cache);
            getStringsMap().put(StringKeyFm.playlist_all_filename, lines.playlist_all_filename);
            // Playback and loading errors are split by media kind, with audio, video and karaoke
            // each getting their own keys for each case.
            getStringsMap().put(StringKeyFm.error_playing_audio, lines.error_playing_audio);
            getStringsMap().put(StringKeyFm.error_playing_video, lines.error_playing_video);
            getStringsMap().put(StringKeyFm.error_loading_video, lines.error_loading_video);
            getStringsMap().put(StringKeyFm.error_empty_video_playlist, lines.error_empty_video_playlist);
            getStringsMap().put(StringKeyFm.error_loading_karaoke, lines.error_loading_karaoke);
            getStringsMap().put(StringKeyFm.error_karaoke_file_not_found, lines.error_karaoke_file_not_found);
            getStringsMap().put(StringKeyFm.error_empty_karaoke_video_playlist, lines.error_empty_karaoke_video_playlist);
            getStringsMap().put(StringKeyFm.error_empty_karaoke_video_path, lines.error_empty_karaoke_video_path);
            getStringsMap().put(StringKeyFm.error_log_sending, lines.error_log_sending);
            getStringsMap().put(StringKeyFm.alert_network_not_available, lines.alert_network_not_available);
            getStringsMap().put(StringKeyFm.alert_network_disabled, lines.alert_network_disabled);
            getStringsMap().put(StringKeyFm.alert_error_db_init, lines.alert_error_db_init);
            getStringsMap().put(StringKeyFm.alert_player_is_null, lines.alert_player_is_null);
            getStringsMap().put(StringKeyFm.alert_player_stopped, lines.alert_player_stopped);
            getStringsMap().put(StringKeyFm.alert_player_empty_track, lines.alert_player_empty_track);
            getStringsMap().put(StringKeyFm.alert_player_silence, lines.alert_player_silence);
            // alert_blocked_hours_left and alert_blocked are two keys, as are the import and
            // export process alerts that follow.
            getStringsMap().put(StringKeyFm.alert_blocked_hours_left, lines.alert_blocked_hours_left);
            getStringsMap().put(StringKeyFm.alert_blocked, lines.alert_blocked);
            getStringsMap().put(StringKeyFm.alert_video_disabled, lines.alert_video_disabled);
            getStringsMap().put(StringKeyFm.alert_import_playlist_process, lines.alert_import_playlist_process);
            getStringsMap().put(StringKeyFm.alert_export_playlist_process, lines.alert_export_playlist_process);
            getStringsMap().put(StringKeyFm.alert_export_playlist_done, lines.alert_export_playlist_done);
            getStringsMap().put(StringKeyFm.alert_export_clear_cache_process, lines.alert_export_clear_cache_process);
            getStringsMap().put(StringKeyFm.alert_cache_track_size, lines.alert_cache_track_size);
            getStringsMap().put(StringKeyFm.alert_cache_declared_size, lines.alert_cache_declared_size);
            getStringsMap().put(StringKeyFm.alert_cache_min_size, lines.alert_cache_min_size);
            getStringsMap().put(StringKeyFm.alert_cache_full, lines.alert_cache_full);
            getStringsMap().put(StringKeyFm.alert_update_version, lines.alert_update_version);
            // Monitoring states come as err and warn pairs for disk and cache size, followed by
            // two download states; each of the six has its own field.
            getStringsMap().put(StringKeyFm.monitoring_state_err_disk_size, lines.monitoring_state_err_disk_size);
            getStringsMap().put(StringKeyFm.monitoring_state_err_cache_size, lines.monitoring_state_err_cache_size);
            getStringsMap().put(StringKeyFm.monitoring_state_warn_disk_size, lines.monitoring_state_warn_disk_size);
            getStringsMap().put(StringKeyFm.monitoring_state_warn_cache_size, lines.monitoring_state_warn_cache_size);
            getStringsMap().put(StringKeyFm.monitoring_state_downloading, lines.monitoring_state_downloading);
            getStringsMap().put(StringKeyFm.monitoring_state_all_downloaded, lines.monitoring_state_all_downloaded);
            getStringsMap().put(StringKeyFm.info_message_err_server_request, lines.info_message_err_server_request);
            getStringsMap().put(StringKeyFm.info_message_err_service_not_started, lines.info_message_err_service_not_started);
            getStringsMap().put(StringKeyFm.info_message_err_player_stopped, lines.info_message_err_player_stopped);
            getStringsMap().put(StringKeyFm.info_message_err_service_blocked, lines.info_message_err_service_blocked);
            getStringsMap().put(StringKeyFm.info_message_err_action_denied, lines.info_message_err_action_denied);
            getStringsMap().put(StringKeyFm.info_message_err_action, lines.info_message_err_action);
            // The two remove_schedulled keys differ only by the _Ad_ part. Because each line names
            // both the constant and the field, a rename on just one side stops this file from
            // compiling.
            getStringsMap().put(StringKeyFm.info_message_err_remove_schedulled_playlist, lines.info_message_err_remove_schedulled_playlist);
            getStringsMap().put(StringKeyFm.info_message_err_remove_schedulled_Ad_playlist, lines.info_message_err_remove_schedulled_Ad_playlist);
            getStringsMap().put(StringKeyFm.info_message_err_pin, lines.info_message_err_pin);
            getStringsMap().put(StringKeyFm.info_message_err_export_playlist, lines.info_message_err_export_playlist);
            getStringsMap().put(StringKeyFm.info_message_change_pin, lines.info_message_change_pin);
            getStringsMap().put(StringKeyFm.info_message_send_request, lines.info_message_send_request);
            getStringsMap().put(StringKeyFm.info_message_start_export_playlists, lines.info_message_start_export_playlists);
            getStringsMap().put(StringKeyFm.info_message_import_playlist_success, lines.info_message_import_playlist_success);
            // Add messages for the download and player queues have _zero, _one and plain keys,
            // while remove messages have _one and plain keys. Each variant is its own entry, and
            // nothing in this method chooses between them.
            getStringsMap().put(StringKeyFm.info_message_add_download_queue_zero, lines.info_message_add_download_queue_zero);
            getStringsMap().put(StringKeyFm.info_message_add_download_queue_one, lines.info_message_add_download_queue_one);
            getStringsMap().put(StringKeyFm.info_message_add_download_queue, lines.info_message_add_download_queue);
            getStringsMap().put(StringKeyFm.info_message_remove_download_queue_one, lines.info_message_remove_download_queue_one);
            getStringsMap().put(StringKeyFm.info_message_remove_download_queue, lines.info_message_remove_download_queue);
            getStringsMap().put(StringKeyFm.info_message_add_player_queue_zero, lines.info_message_add_player_queue_zero);
            getStringsMap().put(StringKeyFm.info_message_add_player_queue_one, lines.info_message_add_player_queue_one);
            getStringsMap().put(StringKeyFm.info_message_add_player_queue, lines.info_message_add_player_queue);
            getStringsMap().put(StringKeyFm.info_message_remove_player_queue_one, lines.info_message_remove_player_queue_one);
            getStringsMap().put(StringKeyFm.info_message_remove_player_queue, lines.info_message_remove_player_queue);
            getStringsMap().put(StringKeyFm.info_message_track_downloading, lines.info_message_track_downloading);
            getStringsMap().put(StringKeyFm.info_message_track_downloaded, lines.info_message_track_downloaded);
            getStringsMap().put(StringKeyFm.info_message_err_track_downloaded, lines.info_message_err_track_downloaded);
            getStringsMap().put(StringKeyFm.info_message_update_content, lines.info_message_update_content);
            getStringsMap().put(StringKeyFm.info_message_update_content_downloading, lines.info_message_update_content_downloading);
            // The err_message prefix is a separate family from the info_message_err keys above.
            // err_message_cannot_restart_app and its _title variant are two entries.
            getStringsMap().put(StringKeyFm.err_message_export_failed, lines.err_message_export_failed);
            getStringsMap().put(StringKeyFm.err_message_bad_file_import, lines.err_message_bad_file_import);
            getStringsMap().put(StringKeyFm.err_message_import_failed, lines.err_message_import_failed);
            getStringsMap().put(StringKeyFm.err_message_not_user_playlist, lines.err_message_not_user_playlist);
            getStringsMap().put(StringKeyFm.err_message_cannot_restart_app, lines.err_message_cannot_restart_app);
            getStringsMap().put(StringKeyFm.err_message_cannot_restart_app_title, lines.err_message_cannot_restart_app_title);
            // After the err_message group the keys go back to the info_message prefix; where they
            // sit in the method makes no difference to the table.
            getStringsMap().put(StringKeyFm.info_message_remove_track_cache, lines.info_message_remove_track_cache);
            getStringsMap().put(StringKeyFm.info_message_remove_playlist, lines.info_message_remove_playlist);
            getStringsMap().put(StringKeyFm.info_message_remove_cache, lines.info_message_remove_cache);
            getStringsMap().put(StringKeyFm.info_message_clear_cache, lines.info_message_clear_cache);
            getStringsMap().put(StringKeyFm.ip_status_title, lines.ip_status_title);
            getStringsMap().put(StringKeyFm.network_status_title, lines.network_status_title);
            getStringsMap().put(StringKeyFm.stat_update_status_title, lines.stat_update_status_title);
            getStringsMap().put(StringKeyFm.cache_size_status_title, lines.cache_size_status_title);
            getStringsMap().put(StringKeyFm.check_update_status_title, lines.check_update_status_title);
            getStringsMap().put(StringKeyFm.up_time_status_title, lines.up_time_status_title);
            getStringsMap().put(StringKeyFm.identical_number_status_title, lines.identical_number_status_title);
            getStringsMap().put(StringKeyFm.build_number, lines.build_number);
            // cache_size_status and up_time_status are separate keys from cache_size_status_title
            // and up_time_status_title above.
            getStringsMap().put(StringKeyFm.cache_size_status, lines.cache_size_status);
            getStringsMap().put(StringKeyFm.up_time_status, lines.up_time_status);
            getStringsMap().put(StringKeyFm.track_is_outdated_with_descr, lines.track_is_outdated_with_descr);
            getStringsMap().put(StringKeyFm.track_have_fake_id_with_descr, lines.track_have_fake_id_with_descr);
            getStringsMap().put(StringKeyFm.track_is_failed_reason_is_audio_order_diabled, lines.track_is_failed_reason_is_audio_order_diabled);
            getStringsMap().put(StringKeyFm.license_key_text, lines.license_key_text);
            getStringsMap().put(StringKeyFm.progress_text_when_authorization, lines.progress_text_when_authorization);
            getStringsMap().put(StringKeyFm.user_track_text, lines.user_track_text);
            // playing_now, playing_now_text, next_track_text and next_track_short_text are four
            // distinct keys, each copied from the field of the same name.
            getStringsMap().put(StringKeyFm.playing_now, lines.playing_now);
            getStringsMap().put(StringKeyFm.next_track_text, lines.next_track_text);
            getStringsMap().put(StringKeyFm.guest_choise_text, lines.guest_choise_text);
            getStringsMap().put(StringKeyFm.playlist_ft_colon, lines.playlist_ft_colon);
            getStringsMap().put(StringKeyFm.playing_queue_text, lines.playing_queue_text);
            getStringsMap().put(StringKeyFm.move_up_text, lines.move_up_text);
            getStringsMap().put(StringKeyFm.move_down_text, lines.move_down_text);
            getStringsMap().put(StringKeyFm.move_to_the_end_text, lines.move_to_the_end_text);
            getStringsMap().put(StringKeyFm.delete_from_queue_text, lines.delete_from_queue_text);
            getStringsMap().put(StringKeyFm.important_announce_text, lines.important_announce_text);
            getStringsMap().put(StringKeyFm.interrupted_announce_text, lines.interrupted_announce_text);
            getStringsMap().put(StringKeyFm.announce_at_the_end_of_track, lines.announce_at_the_end_of_track);
            getStringsMap().put(StringKeyFm.unwrap_volume_text, lines.unwrap_volume_text);
            getStringsMap().put(StringKeyFm.wrap_volume_text, lines.wrap_volume_text);
            // second_screen_button_hint here and second_screen_btn_hint above are both filled,
            // from two different fields.
            getStringsMap().put(StringKeyFm.second_screen_button_hint, lines.second_screen_button_hint);
            getStringsMap().put(StringKeyFm.personal_account_button_hint, lines.personal_account_button_hint);
            getStringsMap().put(StringKeyFm.collapse_button_hint, lines.collapse_button_hint);
            getStringsMap().put(StringKeyFm.expand_button_hint, lines.expand_button_hint);
            getStringsMap().put(StringKeyFm.cross_button_hint, lines.cross_button_hint);
            getStringsMap().put(StringKeyFm.update_player_button_text, lines.update_player_button_text);
            getStringsMap().put(StringKeyFm.available_new_player_version_text, lines.available_new_player_version_text);
            getStringsMap().put(StringKeyFm.install_update_text, lines.install_update_text);
            getStringsMap().put(StringKeyFm.search_track_prompt, lines.search_track_prompt);
            // The volume1 keys carry a trailing digit in both the constant and the field, and the
            // names must stay identical on both sides.
            getStringsMap().put(StringKeyFm.general_volume1, lines.general_volume1);
            getStringsMap().put(StringKeyFm.main_schedule_volume1, lines.main_schedule_volume1);
            getStringsMap().put(StringKeyFm.announces_sound_volume1, lines.announces_sound_volume1);
            getStringsMap().put(StringKeyFm.audio_order_sound_volume1, lines.audio_order_sound_volume1);
            getStringsMap().put(StringKeyFm.volume_manage_header_name, lines.volume_manage_header_name);
            getStringsMap().put(StringKeyFm.sys_settings_name, lines.sys_settings_name);
            getStringsMap().put(StringKeyFm.app_settings_name, lines.app_settings_name);
            getStringsMap().put(StringKeyFm.settings_of_music, lines.settings_of_music);
            getStringsMap().put(StringKeyFm.transitions_between_tracks, lines.transitions_between_tracks);
            getStringsMap().put(StringKeyFm.smooth_mixing_of_tracks_is_enabled, lines.smooth_mixing_of_tracks_is_enabled);
            getStringsMap().put(StringKeyFm.cache_settings, lines.cache_settings);
            getStringsMap().put(StringKeyFm.manage_text, lines.manage_text);
            getStringsMap().put(StringKeyFm.path_to_folder, lines.path_to_folder);
            getStringsMap().put(StringKeyFm.filled_by_cache, lines.filled_by_cache);
            getStringsMap().put(StringKeyFm.size_of_all_collections, lines.size_of_all_collections);
            getStringsMap().put(StringKeyFm.available_on_disk, lines.available_on_disk);
            getStringsMap().put(StringKeyFm.caching_limit, lines.caching_limit);
            // any_kb, any_mb and any_gb are three single strings; the unit list in
            // data_measurements is a separate entry in the array table.
            getStringsMap().put(StringKeyFm.any_kb, lines.any_kb);
            getStringsMap().put(StringKeyFm.any_mb, lines.any_mb);
            getStringsMap().put(StringKeyFm.any_gb, lines.any_gb);
            getStringsMap().put(StringKeyFm.tracks_text, lines.tracks_text);
            getStringsMap().put(StringKeyFm.memory_management, lines.memory_management);
            getStringsMap().put(StringKeyFm.orders_text, lines.orders_text);
            getStringsMap().put(StringKeyFm.main_schedule_text, lines.main_schedule_text);
            getStringsMap().put(StringKeyFm.other_playlist_name, lines.other_playlist_name);
            getStringsMap().put(StringKeyFm.clear_all, lines.clear_all);
            getStringsMap().put(StringKeyFm.clear_all_cache_question, lines.clear_all_cache_question);
            getStringsMap().put(StringKeyFm.clear_cache_text, lines.clear_cache_text);
            getStringsMap().put(StringKeyFm.clear_text, lines.clear_text);
            getStringsMap().put(StringKeyFm.cancel_text, lines.cancel_text);
            getStringsMap().put(StringKeyFm.clear_cache_for_collection_question, lines.clear_cache_for_collection_question);
            getStringsMap().put(StringKeyFm.playing_now_text, lines.playing_now_text);
            getStringsMap().put(StringKeyFm.next_track_short_text, lines.next_track_short_text);
            getStringsMap().put(StringKeyFm.my_translation, lines.my_translation);
            getStringsMap().put(StringKeyFm.history_text, lines.history_text);
            // tracks_text_for_button sits next to tracks_text above and tracks_text_capital_letter
            // below; all three are distinct keys.
            getStringsMap().put(StringKeyFm.tracks_text_for_button, lines.tracks_text_for_button);
            getStringsMap().put(StringKeyFm.playlists_text_for_button, lines.playlists_text_for_button);
            getStringsMap().put(StringKeyFm.translation_menu, lines.translation_menu);
            getStringsMap().put(StringKeyFm.playback_history_text, lines.playback_history_text);
            getStringsMap().put(StringKeyFm.information_text, lines.information_text);
            getStringsMap().put(StringKeyFm.error_connect_to_server, lines.error_connect_to_server);
            getStringsMap().put(StringKeyFm.error_get_code, lines.error_get_code);
            getStringsMap().put(StringKeyFm.error_phone_number_not_found, lines.error_phone_number_not_found);
            getStringsMap().put(StringKeyFm.error_key_not_found, lines.error_key_not_found);
            getStringsMap().put(StringKeyFm.error_phone_number_not_valid, lines.error_phone_number_not_valid);
            getStringsMap().put(StringKeyFm.error_point_not_found, lines.error_point_not_found);
            getStringsMap().put(StringKeyFm.error_request_limit, lines.error_request_limit);
            // try_again_after and seconds are stored as two keys, not as one combined text.
            getStringsMap().put(StringKeyFm.try_again_after, lines.try_again_after);
            getStringsMap().put(StringKeyFm.seconds, lines.seconds);
            getStringsMap().put(StringKeyFm.error_authorization, lines.error_authorization);
            getStringsMap().put(StringKeyFm.error_wrong_pin_code, lines.error_wrong_pin_code);
            getStringsMap().put(StringKeyFm.error_not_valid_pin_code, lines.error_not_valid_pin_code);
            getStringsMap().put(StringKeyFm.error_wrong_phone_number, lines.error_wrong_phone_number);
            getStringsMap().put(StringKeyFm.go_to_lk_text, lines.go_to_lk_text);
            getStringsMap().put(StringKeyFm.go_to_apps_text, lines.go_to_apps_text);
            getStringsMap().put(StringKeyFm.update_text, lines.update_text);
            getStringsMap().put(StringKeyFm.to_full_screen, lines.to_full_screen);
            getStringsMap().put(StringKeyFm.to_collapsed_pane, lines.to_collapsed_pane);
            getStringsMap().put(StringKeyFm.to_widget, lines.to_widget);
            getStringsMap().put(StringKeyFm.to_tray, lines.to_tray);
            getStringsMap().put(StringKeyFm.to_dock_panel, lines.to_dock_panel);
            getStringsMap().put(StringKeyFm.schedule, lines.schedule);
            getStringsMap().put(StringKeyFm.zamenit_text, lines.zamenit_text);
            getStringsMap().put(StringKeyFm.gusli_fm_center_pane_warning, lines.gusli_fm_center_pane_warning);
            getStringsMap().put(StringKeyFm.advanced_management_text, lines.advanced_management_text);
            getStringsMap().put(StringKeyFm.schedule_repeat, lines.schedule_repeat);
            getStringsMap().put(StringKeyFm.apply, lines.apply);
            getStringsMap().put(StringKeyFm.tracks_text_capital_letter, lines.tracks_text_capital_letter);
            // go_to_lk_text, go_to_lk_2 and go_to_lk2_descr_text are three keys with the 2 in
            // different places in their names, and each must match its field exactly.
            getStringsMap().put(StringKeyFm.go_to_lk_2, lines.go_to_lk_2);
            getStringsMap().put(StringKeyFm.go_to_lk2_descr_text, lines.go_to_lk2_descr_text);
            // The ext_funcs keys come as header and body pairs for adv1 and adv2, plus one overall
            // header and ext_funcs_after_worlds, all copied as they are.
            getStringsMap().put(StringKeyFm.ext_funcs_header, lines.ext_funcs_header);
            getStringsMap().put(StringKeyFm.ext_funcs_adv1_header, lines.ext_funcs_adv1_header);
            getStringsMap().put(StringKeyFm.ext_funcs_adv1_body, lines.ext_funcs_adv1_body);
            getStringsMap().put(StringKeyFm.ext_funcs_adv2_header, lines.ext_funcs_adv2_header);
            getStringsMap().put(StringKeyFm.ext_funcs_adv2_body, lines.ext_funcs_adv2_body);
            getStringsMap().put(StringKeyFm.ext_funcs_after_worlds, lines.ext_funcs_after_worlds);
            // max_cache_size_text and max_cache_size_afterword, like the two not_enough_place_warn
            // keys below, are split into separate entries.
            getStringsMap().put(StringKeyFm.max_cache_size_text, lines.max_cache_size_text);
            getStringsMap().put(StringKeyFm.max_cache_size_afterword, lines.max_cache_size_afterword);
            getStringsMap().put(StringKeyFm.just_delete_text, lines.just_delete_text);
            getStringsMap().put(StringKeyFm.restrict_to_manage_of_playing, lines.restrict_to_manage_of_playing);
            getStringsMap().put(StringKeyFm.current_max_cache_value, lines.current_max_cache_value);
            getStringsMap().put(StringKeyFm.not_enough_place_warn1, lines.not_enough_place_warn1);
            getStringsMap().put(StringKeyFm.not_enough_place_warn2, lines.not_enough_place_warn2);
            getStringsMap().put(StringKeyFm.tech_support_text, lines.tech_support_text);
            getStringsMap().put(StringKeyFm.system_information, lines.system_information);
            getStringsMap().put(StringKeyFm.write_to_telegram, lines.write_to_telegram);
            getStringsMap().put(StringKeyFm.onboarding_welcome_more_details, lines.onboarding_welcome_more_details);
            getStringsMap().put(StringKeyFm.return_back, lines.return_back);
            getStringsMap().put(StringKeyFm.player_authorization, lines.player_authorization);
            getStringsMap().put(StringKeyFm.get_key, lines.get_key);
            getStringsMap().put(StringKeyFm.login, lines.login);
            getStringsMap().put(StringKeyFm.get_one_time_key, lines.get_one_time_key);
            getStringsMap().put(StringKeyFm.enter_phone_number, lines.enter_phone_number);
            getStringsMap().put(StringKeyFm.enter_sms_code, lines.enter_sms_code);
            getStringsMap().put(StringKeyFm.enter_email, lines.enter_email);
            // hours_short and minutes_short are their own keys, separate from last_date_format_hh
            // and last_date_format_min above.
            getStringsMap().put(StringKeyFm.hours_short, lines.hours_short);
            getStringsMap().put(StringKeyFm.minutes_short, lines.minutes_short);
            getStringsMap().put(StringKeyFm.plug_tracks, lines.plug_tracks);
            getStringsMap().put(StringKeyFm.plug_playlists, lines.plug_playlists);
            getStringsMap().put(StringKeyFm.plug_ad, lines.plug_ad);
            getStringsMap().put(StringKeyFm.tracks_quality_str, lines.tracks_quality_str);
            getStringsMap().put(StringKeyFm.turn_on_value_normalization_str, lines.turn_on_value_normalization_str);
            getStringsMap().put(StringKeyFm.low_quality_str, lines.low_quality_str);
            getStringsMap().put(StringKeyFm.high_quality_str, lines.high_quality_str);
            getStringsMap().put(StringKeyFm.cache_inventorization, lines.cache_inventorization);
            getStringsMap().put(StringKeyFm.cache_upgrading, lines.cache_upgrading);
            getStringsMap().put(StringKeyFm.not_enough_permissions_read_write, lines.not_enough_permissions_read_write);
            // schedule_published and schedule_saved each have a title key and a text key, and
            // close between them is a caption of its own.
            getStringsMap().put(StringKeyFm.schedule_published_title, lines.schedule_published_title);
            getStringsMap().put(StringKeyFm.schedule_published_text, lines.schedule_published_text);
            getStringsMap().put(StringKeyFm.close, lines.close);
            getStringsMap().put(StringKeyFm.schedule_saved_title, lines.schedule_saved_title);
            getStringsMap().put(StringKeyFm.schedule_saved_text, lines.schedule_saved_text);
            getStringsMap().put(StringKeyFm.new_notifications, lines.new_notifications);
            // onboarding_welcome_more_details is put earlier in the method, apart from these
            // onboarding keys, yet all of them are filled in the same pass.
            getStringsMap().put(StringKeyFm.onboarding_welcome_header, lines.onboarding_welcome_header);
            getStringsMap().put(StringKeyFm.onboarding_welcome_body, lines.onboarding_welcome_body);
            getStringsMap().put(StringKeyFm.onboarding_welcome_product, lines.onboarding_welcome_product);
            getStringsMap().put(StringKeyFm.onboarding_hints_header, lines.onboarding_hints_header);
            getStringsMap().put(StringKeyFm.onboarding_hints_body, lines.onboarding_hints_body);
            getStringsMap().put(StringKeyFm.onboarding_notifications_header, lines.onboarding_notifications_header);
            getStringsMap().put(StringKeyFm.onboarding_notifications_body, lines.onboarding_notifications_body);
        }
    }

    /**
     * Fills the inherited array table, which is separate from the string table, with three array
     * fields of the bundle. The same null rule as in initStrings applies: with no bundle loaded,
     * nothing is written.
     */
    protected void initArrays() {
        if (lines != null) {
            // How many elements days_of_week and days_of_week_short hold is set by StringsDesktop,
            // not by this method.
            getArrays().put(StringKeyFm.days_of_week, lines.days_of_week);
            getArrays().put(StringKeyFm.days_of_week_short, lines.days_of_week_short);
            getArrays().put(StringKeyFm.data_measurements, lines.data_measurements);
        }
    }

}
