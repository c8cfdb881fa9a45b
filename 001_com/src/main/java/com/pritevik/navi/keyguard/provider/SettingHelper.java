/*
 * Reads and writes single-row settings in SettingProvider through the content resolver of the
 * context that UserContextHelper.getUserContext returns. Each setting has its own Uri and a row
 * whose "_key" column names it and whose "_value" column holds it, mostly "switch_on" or
 * "switch_off". Getters return a fixed default when the row is missing or the query throws, and
 * close their cursor in a finally block. Setters update, insert, or update only, depending on the
 * setting. Exceptions are printed and swallowed, so callers never see a failure.
 */
package com.pritevik.navi.keyguard.provider;

import android.annotation.RequiresPermission;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.pritevik.navi.keyguard.UserContextHelper;
import com.pritevik.navi.keyguard.socialize.ShareParams;
import com.pritevik.storylocker.debug.DebugLogUtil;

public class SettingHelper {
   /**
    * Defaults to enabled: only a stored value other than "switch_on" turns it off, while a missing
    * row, null cursor or query failure leaves true.
    */
   public static boolean isJrttEnabled(Context context) {
      boolean result = true;
      Cursor cursor = null;

      try {
         cursor = queryAsUser(context, SettingProvider.settingJrttUri, null, "_key = ?", new String[] {"setting_jrtt"}, null);
         if (cursor != null && cursor.moveToFirst()) {
            String jrtt = cursor.getString(cursor.getColumnIndex("_value"));
            result = "switch_on".equals(jrtt);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeQuietly(cursor);
      }

      return result;
   }

   /**
    * Defaults to disabled and uses its own value strings: only "setting_lunar_on" enables it.
    */
   public static boolean isLunarEnabled(Context context) {
      boolean result = false;
      Cursor cursor = null;

      try {
         cursor = queryAsUser(context, SettingProvider.settingLunarUri, null, "_key = ?", new String[] {"setting_lunar"}, null);
         if (cursor != null) {
            if (cursor.moveToFirst()) {
               String status = cursor.getString(cursor.getColumnIndex("_value"));
               result = "setting_lunar_on".equals(status);
            }
         } else {
            result = false;
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeQuietly(cursor);
      }

      return result;
   }

   public static boolean isNotificationAdEnabled(Context context) {
      boolean result = true;
      Cursor cursor = null;

      try {
         cursor = queryByKey(context, SettingProvider.settingNotificaAdUri, "setting_notifica_ad");
         // hasRow has already moved to the first row; readValue moves there again, which does no
         // harm.
         if (hasRow(cursor)) {
            String value = readValue(cursor);
            result = "switch_on".equals(value);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeQuietly(cursor);
      }

      return result;
   }

   /**
    * Like isNotificationAdEnabled: enabled unless a stored "secure_setting" row is not "switch_on".
    */
   public static boolean isSecureSettingEnabled(Context context) {
      return isSwitchOn(context, SettingProvider.secureSettingUri, "secure_setting");
   }

   /**
    * Like isNotificationAdEnabled: enabled unless a stored "lock_screen_state" row is not
    * "switch_on".
    */
   public static boolean isLockScreenStateEnabled(Context context) {
      return isSwitchOn(context, SettingProvider.lockScreenStateUri, "lock_screen_state");
   }

   /**
    * Shared default-on reader: "switch_off" or any other stored value gives false, while no row or
    * an exception gives true.
    */
   private static boolean isSwitchOn(Context context, Uri uri, String key) {
      boolean result = true;
      Cursor cursor = null;

      try {
         cursor = queryByKey(context, uri, key);
         if (hasRow(cursor)) {
            result = "switch_on".equals(readValue(cursor));
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeQuietly(cursor);
      }

      return result;
   }

   public static String getToastText(Context context) {
      String result = null;
      Cursor cursor = null;

      try {
         cursor = queryAsUser(context, SettingProvider.showToastUri, null, "_key = ?", new String[] {"toast_text"}, null);
         // This getter has no null check: a null cursor throws here, the exception is caught, and
         // the method returns null.
         if (cursor.moveToFirst()) {
            result = cursor.getString(cursor.getColumnIndex("_value"));
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeQuietly(cursor);
      }

      return result;
   }

   /**
    * Reads the value column as an int; a missing row or a failure returns 0.
    */
   public static int getUemngState(Context context) {
      int result = 0;
      Cursor cursor = null;

      try {
         cursor = queryAsUser(context, SettingProvider.uemngStateChangeUri, null, "_key = ?", new String[] {"uemng_state_change"}, null);
         if (cursor.moveToFirst()) {
            result = cursor.getInt(cursor.getColumnIndex("_value"));
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeQuietly(cursor);
      }

      return result;
   }

   /**
    * Returns the raw stored string, which setUnlockToShare writes as ShareInfo JSON, or null when
    * there is none.
    */
   public static String getUnlockToShare(Context context) {
      String result = null;
      Cursor cursor = null;

      try {
         cursor = queryAsUser(context, SettingProvider.unlockToShareUri, null, "_key = ?", new String[] {"unlock_to_share"}, null);
         if (cursor.moveToFirst()) {
            result = cursor.getString(cursor.getColumnIndex("_value"));
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeQuietly(cursor);
      }

      return result;
   }

   /**
    * The row is built first, then a query decides between update and insert.
    */
   public static void setJrttEnabled(Context context, boolean checked) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("_key", "setting_jrtt");
      contentValues.put("_value", checked ? "switch_on" : "switch_off");
      Cursor cursor = null;

      try {
         cursor = queryAsUser(context, SettingProvider.settingJrttUri, null, "_key = ?", new String[] {"setting_jrtt"}, null);
         // With a null cursor neither branch runs, so nothing is written.
         if (cursor != null) {
            if (cursor.moveToFirst()) {
               int updateId = updateAsUser(context, SettingProvider.settingJrttUri, contentValues, "_key = ?", new String[] {"setting_jrtt"});
               DebugLogUtil.d("Setting", String.format("setSettingJrttValue checked[%s], update id = %d", checked, updateId));
            } else {
               insertAsUser(context, SettingProvider.settingJrttUri, contentValues);
               DebugLogUtil.d("Setting", String.format("setSettingJrttValue checked[%s], insert", checked));
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeQuietly(cursor);
      }
   }

   /**
    * Unlike setJrttEnabled, a null cursor counts as no row here and leads to an insert.
    */
   public static void setNotificationAdEnabled(Context context, boolean checked) {
      Uri uri = SettingProvider.settingNotificaAdUri;
      Cursor cursor = null;

      try {
         cursor = queryByKey(context, uri, "setting_notifica_ad");
         if (hasRow(cursor)) {
            saveBoolean(context, uri, "setting_notifica_ad", checked);
         } else {
            insertBoolean(context, uri, "setting_notifica_ad", checked);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeQuietly(cursor);
      }

   }

   /**
    * Update only: if no "setting_lunar" row exists yet, nothing matches and isLunarEnabled keeps
    * returning false.
    */
   public static void setLunarEnabled(Context context, boolean checked) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("_key", "setting_lunar");
      contentValues.put("_value", checked ? "setting_lunar_on" : "setting_lunar_off");

      try {
         updateAsUser(context, SettingProvider.settingLunarUri, contentValues, "_key = ?", new String[] {"setting_lunar"});
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns an empty string, not null, when there is no row; the callers shown check hasRow first
    * anyway.
    */
   private static String readValue(Cursor cursor) {
      if (cursor == null || !cursor.moveToFirst()) {
         return "";
      }
      return cursor.getString(cursor.getColumnIndex("_value"));
   }

   /**
    * Moving to the first row is a side effect of this check.
    */
   private static boolean hasRow(Cursor cursor) {
      return cursor != null && cursor.moveToFirst();
   }

   private static void insertBoolean(Context context, Uri uri, String key, boolean checked) {
      ContentValues contentValues = buildSwitchValues(key, checked);
      insertAsUser(context, uri, contentValues);
   }

   private static void saveBoolean(Context context, Uri uri, String key, boolean checked) {
      ContentValues contentValues = buildSwitchValues(key, checked);
      updateAsUser(context, uri, contentValues, "_key = ?", new String[] {key});
   }

   private static Cursor queryByKey(Context context, Uri uri, String key) {
      return queryAsUser(context, uri, null, "_key = ?", new String[] {key}, null);
   }

   /**
    * Update only, like setLunarEnabled: the JSON is stored only if the row already exists, and a
    * null shareInfo throws before the try block.
    */
   public static void setUnlockToShare(Context context, ShareParams.ShareInfo shareInfo) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("_key", "unlock_to_share");
      contentValues.put("_value", shareInfo.toJson());

      try {
         updateAsUser(context, SettingProvider.unlockToShareUri, contentValues, "_key = ?", new String[] {"unlock_to_share"});
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Writes in the same upsert way as setNotificationAdEnabled; a null toastText is stored as a
    * null value.
    */
   public static void setToastText(Context context, String toastText) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("_key", "toast_text");
      contentValues.put("_value", toastText);
      Cursor cursor = null;

      try {
         Uri uri = SettingProvider.showToastUri;
         cursor = queryByKey(context, uri, "toast_text");
         if (hasRow(cursor)) {
            updateAsUser(context, uri,contentValues, "_key = ?", new String[] {"toast_text"});
         } else {
            insertAsUser(context, uri,contentValues);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeQuietly(cursor);
      }

   }

   /**
    * Used by the generic switch setters; the lunar setting uses different strings and builds its
    * own values.
    */
   private static ContentValues buildSwitchValues(String key, boolean checked) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("_key", key);
      contentValues.put("_value", checked ? "switch_on" : "switch_off");
      return contentValues;
   }

   private static void closeQuietly(Cursor cursor) {
      if (cursor != null) {
         cursor.close();
      }
   }


   /**
    * Update rows through the content resolver of the user context.
    *
    * @param context - Context used to get the user context.
    * @param uri - Content resolver target uri.
    * @param contentValue - Content value to update.
    * @param selection - Apply the update to rows that match this SQL WHERE clause.
    * @param selectionArgs to replace in the where.
    * @return number of rows affected.
    */
   public static int updateAsUser(Context context, Uri uri, @Nullable ContentValues contentValue, @Nullable String selection, @Nullable String[] selectionArgs) {
      // The caller's context only serves to obtain the user context, whose resolver does the work;
      // insertAsUser and queryAsUser do the same.
      Context userContext = UserContextHelper.getUserContext(context);
      return userContext.getContentResolver().update(uri, contentValue, selection, selectionArgs);
   }


   public static Uri insertAsUser(Context context, Uri uri, @Nullable ContentValues contentValue) {
      Context userContext = UserContextHelper.getUserContext(context);
      // The returned Uri is whatever the provider gives back; the setters here ignore it.
      return userContext.getContentResolver().insert(uri, contentValue);
   }


   /**
    * Query rows through the content resolver of the user context.
    *
    * @param context - Context used to get the user context.
    * @param uri - Content resolver target uri.
    * @param projection The list of columns to put into the cursor.
    * @param selection - A selection criteria to apply when filtering rows.
    * @param selectionArgs to replace in the selection.
    * @param sortOrder The sort order for the returned rows.
    * @return a cursor over the result, may be null.
    */
   @Nullable
   public static Cursor queryAsUser(Context context, @RequiresPermission.Read Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
      Context userContext = UserContextHelper.getUserContext(context);
      // A null cursor is possible; getters that call moveToFirst without checking for null end up
      // in their catch block.
      return userContext.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
   }
}
