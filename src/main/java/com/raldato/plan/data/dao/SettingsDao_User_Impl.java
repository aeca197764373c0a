/*
 * Keeps key/value settings in the settings table: one method writes a row with INSERT OR REPLACE
 * in a transaction, one returns every row whose id starts with a given string, and one returns the
 * single row with an exact id. Reads bind their argument, convert rows with __convertSettings, and
 * in finally close the cursor and return the query to Room's pool.
 */
package com.raldato.plan.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.raldato.plan.data.bean.Settings;

import java.util.ArrayList;
import java.util.List;

public final class SettingsDao_User_Impl implements SettingsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSettings;

  public SettingsDao_User_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSettings = new EntityInsertionAdapter<Settings>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `settings`(`id`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Settings value) {
        // id is read as a public field while value uses a getter; a null in either becomes SQL
        // NULL.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
      }
    };
  }

  /**
   * A fresh Settings is filled only from columns the cursor actually has; getColumnIndex returns
   * -1 for an absent one and that assignment is skipped.
   */
  private Settings __convertSettings(Cursor cursor) {
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfValue = cursor.getColumnIndex("value");
    final Settings _result = new Settings();
    if(_cursorIndexOfId != -1) {
      final String _tmpId;
      _tmpId = cursor.getString(_cursorIndexOfId);
      _result.id = _tmpId;
    }
    if(_cursorIndexOfValue != -1) {
      final String _tmpValue;
      _tmpValue = cursor.getString(_cursorIndexOfValue);
      _result.setValue(_tmpValue);
    }
    return _result;
  }

  @Override
  public void insert(Settings settings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSettings.insert(settings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Settings> loadPrefixKey(String key) {
    // Prefix match built as ? || '%': key "user" matches "user", "user.name" and "username".
    // Wildcard characters in the key are not escaped, and a null key yields a NULL pattern that
    // matches nothing.
    final String _sql = "select * from settings where id like ? || '%' ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<Settings> _result = new ArrayList<Settings>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Settings _item;
        _item = __convertSettings(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Settings loadSetting(String key) {
    final String _sql = "select * from settings where id = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final Settings _result;
      // moveToFirst is false on an empty result, which is how a missing id turns into a null
      // return.
      if(_cursor.moveToFirst()) {
        _result = __convertSettings(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
