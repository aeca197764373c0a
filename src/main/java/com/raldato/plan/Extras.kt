/*
 * Declares the string keys for passing extras and the integer request codes for activity results
 * used across the plan module. Everything is internal, so only code in this module can use these
 * values. A key and its reader match only by string value, so changing a value here changes it for
 * every caller that goes through the constant.
 */
package com.raldato.plan

/**
 * All key values in this file are distinct, which matters because two keys with the same string in
 * one Intent or Bundle would overwrite each other.
 */
internal const val EXTRA_IMG_SIZE = "extra_img_size"
internal const val EXTRA_DATE = "extra_date"
internal const val EXTRA_IMG_INDEX = "extra_img_index"
internal const val EXTRA_IMG = "extra_img"
internal const val EXTRA_IMG_LIST = "extra_img_list"

internal const val EXTRA_USER_INFO = "extra_user_info"

internal const val EXTRA_RECORD = "extra_record"
internal const val EXTRA_DAY_START = "extra_day_start"

internal const val EXTRA_TEAM_NAME = "extra_team_name"
internal const val EXTRA_TEAM_ICON = "extra_team_icon"

internal const val LAST_REQUEST_OFFSET = "last_request_offset"
internal const val LAST_REQUEST_OFFSET_VIP_PLAN = "last_request_offset_vip_plan"
/**
 * Most values are the constant's name in lower case, so a key seen in a log can be traced back to
 * its constant; the two EXTRA_START_CLOCK_CAMERA keys at the end do not follow this pattern.
 */
internal const val EXTRA_PLAN_TARGET_NONE = "extra_plan_target_none"
internal const val EXTRA_PLAN_TARGET_TYPE = "extra_plan_target_type"
internal const val EXTRA_PLAN_TARGET_TYPE_PROGRESS = "extra_plan_target_type_progress"
internal const val EXTRA_PLAN_TARGET_TYPE_GOAL = "extra_plan_target_type_goal"
internal const val EXTRA_PLAN_TARGET_TYPE_COUNT_DOWN_DATE = "extra_plan_target_type_count_down_date"
internal const val EXTRA_PLAN_TARGET_COUNT = "extra_plan_target_count"
internal const val EXTRA_PLAN_GOAL = "extra_plan_goal"
internal const val EXTRA_PLAN_COUNT_DOWN_DATE = "extra_plan_count_down_date"
internal const val EXTRA_PLAN_MEMBER = "extra_plan_member"
internal const val EXTRA_PLAN_DETAIL_ALREADY = "extra_plan_detail_already"
internal const val EXTRA_REMIND_TA_LIST = "extra_remind_ta_list"
internal const val EXTRA_PLAN = "extra_plan"
internal const val EXTRA_PLAN_ID = "extra_plan_id"
internal const val EXTRA_PLAN_EDIT = "extra_plan_edit"
internal const val EXTRA_TIME_LIMIT = "extra_time_limit"
internal const val EXTRA_IMG_LIMIT_SIZE = "extra_img_limit_size"
internal const val EXTRA_PLAN_EXT = "extra_plan_ext"

internal const val EXTRA_FROM_CALENDAR = "extra_from_calendar"
internal const val EXTRA_DAY_CLOCK_TIMES = "extra_day_clock_times"
internal const val EXTRA_TIME = "extra_time"
internal const val EXTRA_CLOUD_BACKUP = "extra_cloud_backup"
internal const val EXTRA_CLOCKIN_SET_TEXT = "extra_clockin_set_text"
internal const val EXTRA_CLOCKIN_SET_BEIZHU = "extra_clockin_set_beizhu"
internal const val EXTRA_TIME_CLOCK = "extra_time_clock"
internal const val EXTRA_ENABLE_FIX_CLOCK = "extra_enable_fix_clock"
internal const val EXTRA_QUICK_CLOCK = "extra_quick_clock"
internal const val EXTRA_MULTIPLE_TIME_CLOCK = "extra_multiple_time_clock"
internal const val EXTRA_FOLD_PLAN_TYPE = "extra_fold_plan_type"
internal const val EXTRA_KICK_DAYS = "extra_kick_days"
internal const val EXTRA_REWARD_INFO = "extra_reward_info"
internal const val EXTRA_GROUP = "extra_group"
internal const val EXTRA_CAMERA_MODE = "extra_camera_mode"

internal const val EXTRA_CHECK_RESULT = "extra_check_result"
internal const val EXTRA_CHECK_SCORE = "extra_check_score"
internal const val EXTRA_FORCE_PIC = "extra_force_pic"
internal const val EXTRA_IS_CLIENT = "extra_is_client"

internal const val EXTRA_ONLY_CAMERA = "extra_only_camera"

internal const val EXTRA_GROUP_ID = "extra_group_id"

internal const val EXTRA_CLOCK_TIME_END = "extra_clock_time_end"
internal const val EXTRA_CLOCK_TIME_START = "extra_clock_time_start"
internal const val EXTRA_CLOCK_TIME_DATA = "extra_clock_time_data"
internal const val EXTRA_CLOCK_TIME_DURATION = "extra_clock_time_duration"

/**
 * The _DUAL key differs from the plain key only by its suffix, so the two can be set on the same
 * Intent without overwriting each other.
 */
internal const val EXTRA_START_CLOCK_CAMERA = "extra_start_clock_with_camera"
internal const val EXTRA_START_CLOCK_CAMERA_DUAL = "extra_start_clock_with_camera_dual"


/**
 * Every request code in this file is distinct (1 to 9, 16 to 19 and 101 to 104), so a result
 * handler can tell requests apart by code alone, and a new code must avoid these numbers. All of
 * them are below 65536, the 16-bit limit on request codes when starting from an AndroidX Fragment.
 */
internal const val REQUEST_CODE_CREATE = 1
internal const val REQUEST_CODE_EDIT = 2
internal const val REQUEST_CODE_CLOCKIN_SETTING = 3
internal const val REQUEST_CODE_BEIZHU_SETTING = 4
internal const val REQUEST_CODE_REMIND = 5
internal const val REQUEST_CODE_COUNT_DOWN = 6
internal const val REQUEST_CODE_SETTING_DEFAULT_TEXT = 7
internal const val REQUEST_CODE_CREATE_SUCCESS = 8
internal const val REQUEST_CODE_PLAN_MODEL = 9
/**
 * 19 does not collide with REQUEST_CHECK (16), REQUEST_CODE_CLOCK_TIME (17) or REQUEST_MEMBER
 * (18), even though those are declared further down.
 */
internal const val REQUEST_CODE_SET_REWARD = 19

/**
 * Image and camera requests use their own block from 101 to 104, well away from the single-digit
 * plan codes.
 */
internal const val REQUEST_IMG = 101
internal const val REQUEST_CAMERA = 102
internal const val REQUEST_CORP = 103
internal const val REQUEST_DUAL_CAMERA = 104

internal const val REQUEST_CHECK = 16

internal const val REQUEST_CODE_CLOCK_TIME = 17
internal const val REQUEST_MEMBER = 18
