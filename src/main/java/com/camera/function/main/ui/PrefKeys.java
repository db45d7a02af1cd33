package com.camera.function.main.ui;

public class PrefKeys {
    public static String getPhotoLocationWatermarkKey() {
        return "preference_photo_location_watermark";
    }

    public static String getBeautyToneLevelKey() {
        return "preference_beauty_tone_level";
    }

    public static String getBeautyFaceliftLevelKey() {
        return "preference_beauty_facelift_level";
    }

    public static String getBeautyBigEyesLevelKey() {
        return "preference_beauty_bigeyes_level";
    }

    public static String getReviewPicturesKey() {
        return "preference_review_pictures";
    }

    public static String getSendSupportCameraApiInfoKey() {
        return "preference_send_support_camera_api_info";
    }

    public static String getColorTemperatureValueKey() {
        return "preference_color_temperature_value";
    }

    public static String getColorTemperatureTiltShiftKey() {
        return "preference_color_temperature_tilt_shift";
    }

    public static String getFirstOpenColorTemperatureKey() {
        return "preference_first_open_color_temperature";
    }

    public static String getFirstOpenTiltShiftKey() {
        return "preference_first_open_tilt_shift";
    }

    public static String getOpenTorchInFoodKey() {
        return "preference_open_torch_in_food";
    }

    public static String getSleepModeKey() {
        return "preference_sleep_mode";
    }

    public static String getFrontFlashKey() {
        return "preference_front_flash";
    }

    public static String getLevelKey() {
        return "preference_straighten";
    }

    public static String getPhotoFocusShootKey() {
        return "preference_photo_focus_shoot";
    }

    public static String getPhotoBeautyKey() {
        return "preference_photo_beauty";
    }

    public static String getPhotoNightSceneKey() {
        return "preference_photo_night_scene";
    }

    public static String getPhotoNightSceneValueKey() {
        return "preference_photo_night_scene_iso_value";
    }

    public static String getFirstOpenFilterKey() {
        return "preference_first_open_filter";
    }

    public static String getGridKey() {
        return "preference_grid";
    }

    public static String getTimerKey() {
        return "preference_timer";
    }

    public static String getFlashKey() {
        return "preference_flash";
    }

    public static String getFrontCameraMirrorKey() {
        return "preference_f_camera_mirror";
    }

    public static String frontQualityKey() {
        return "front_camera_resolution";
    }

    public static String rearQualityKey() {
        return "rear_camera_resolution";
    }

    public static String systemShutterSoundKey() {
        return "preference_shutter_sound";
    }

    public static String getLocationTagsKey() {
        return "preference_location_tags";
    }

    public static String getFloatingButtonKey() {
        return "preference_floating_camera_button";
    }

    public static String getSaveLocationKey() {
        return "preference_save_location";
    }

    public static String getDefaultCameraKey() {
        return "preference_default_camera";
    }

    public static String getRearBeautyLevelKey() {
        return "preference_rear_beauty_level";
    }

    public static String getFrontBeautyLevelKey() {
        return "preference_front_beauty_level";
    }

    public static String getBackVideoSizeKey() {
        return "rear_camera_video_size";
    }

    public static String getFrontVideoSizeKey() {
        return "front_camera_video_size";
    }

    public static String getSceneKey() {
        return "preference_scene";
    }

    public static String getIsoKey() {
        return "preference_iso";
    }

    public static String getWhiteBalanceKey() {
        return "preference_white_balance";
    }

    public static String getColorKey() {
        return "preference_color";
    }

    public static String getStampDateFormatKey() {
        return "preference_stamp_dateformat";
    }

    public static String getStampTimeFormatKey() {
        return "preference_stamp_timeformat";
    }

    public static String getFocusModeKey() {
        return "preference_focus_mode";
    }

    public static String getNotificationPushKey() {
        return "preference_notification_push";
    }

    public static String getFaceDetectionKey() {
        return "preference_face_detection";
    }

    public static String getFirstUseHdrKey() {
        return "preference_first_use_hdr";
    }

    public static String getPhotoWatermarkKey() {
        return "preference_photo_watermark";
    }

    public static String getBabyModeKey() {
        return "preference_baby_mode";
    }

    public static String getGroupModeKey() {
        return "preference_group_mode";
    }
}
