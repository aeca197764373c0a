/*
 * Stores and reads RecordWidgetData rows, which are looked up by an integer widgetId. An
 * insert-or-replace adapter writes eleven columns, and queryByWidgetId reads the first matching
 * row back. Unlike the other two mappers, __RecordWidgetData_cursorToData must build the object
 * through a two-argument constructor, so it reads widgetId and targetId first and then applies the
 * remaining columns through setters.
 */
package com.raldato.plan.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.raldato.plan.data.bean.RecordWidgetData;

@SuppressWarnings("unchecked")
public final class RecordWidgetDataDao_Impl implements RecordWidgetDataDao {
  private final RoomDatabase __db;

  /**
   * Because of OR REPLACE, a row clashing with a stored one on a key or unique column replaces it
   * rather than raising an error.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRecordWidgetData;

  public RecordWidgetDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecordWidgetData = new EntityInsertionAdapter<RecordWidgetData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `RecordWidgetData`(`widgetId`,`targetId`,`targetName`,`type`,`recordId`,`recordContent`,`recordTime`,`recordImg`,`uid`,`userName`,`userImg`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordWidgetData value) {
        // widgetId and type are primitives bound with bindLong. The nine text columns bind NULL
        // whenever their getter returns null.
        stmt.bindLong(1, value.getWidgetId());
        if (value.getTargetId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTargetId());
        }
        if (value.getTargetName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTargetName());
        }
        stmt.bindLong(4, value.getType());
        if (value.getRecordId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRecordId());
        }
        if (value.getRecordContent() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRecordContent());
        }
        if (value.getRecordTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRecordTime());
        }
        if (value.getRecordImg() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRecordImg());
        }
        if (value.getUid() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUid());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserName());
        }
        if (value.getUserImg() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUserImg());
        }
      }
    };
  }

  @Override
  public void insert(RecordWidgetData data) {
    __db.assertNotSuspendingTransaction();
    // The single insert runs in its own transaction. A failure before setTransactionSuccessful
    // makes endTransaction roll it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecordWidgetData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public RecordWidgetData queryByWidgetId(int widgetId) {
    // There is no limit here. If several rows share a widgetId, only the first one the cursor
    // returns is mapped, and no matching row yields null.
    final String _sql = "select * from RecordWidgetData where widgetId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // widgetId is an int widened to long for binding, so this query has no null case.
    _statement.bindLong(_argIndex, widgetId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final RecordWidgetData _result;
      if(_cursor.moveToFirst()) {
        _result = __RecordWidgetData_cursorToData(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released after the cursor is closed, returning it to RoomSQLiteQuery's
      // pool.
      _statement.release();
    }
  }
  
  private RecordWidgetData __RecordWidgetData_cursorToData(Cursor _cursor) {
    final int _cursorIndexOfWidgetId = _cursor.getColumnIndex("widgetId");
    final int _cursorIndexOfTargetId = _cursor.getColumnIndex("targetId");
    final int _cursorIndexOfTargetName = _cursor.getColumnIndex("targetName");
    final int _cursorIndexOfType = _cursor.getColumnIndex("type");
    final int _cursorIndexOfRecordId = _cursor.getColumnIndex("recordId");
    final int _cursorIndexOfRecordContent = _cursor.getColumnIndex("recordContent");
    final int _cursorIndexOfRecordTime = _cursor.getColumnIndex("recordTime");
    final int _cursorIndexOfRecordImg = _cursor.getColumnIndex("recordImg");
    final int _cursorIndexOfUid = _cursor.getColumnIndex("uid");
    final int _cursorIndexOfUserName = _cursor.getColumnIndex("userName");
    final int _cursorIndexOfUserImg = _cursor.getColumnIndex("userImg");
    // widgetId and targetId must be known before construction because RecordWidgetData takes them
    // as constructor arguments. A missing column falls back to 0 or null, the defaults of an int
    // and a reference.
    final int _tmpWidgetId;
    if (_cursorIndexOfWidgetId == -1) {
      _tmpWidgetId = 0;
    } else {
      _tmpWidgetId = _cursor.getInt(_cursorIndexOfWidgetId);
    }
    final String _tmpTargetId;
    if (_cursorIndexOfTargetId == -1) {
      _tmpTargetId = null;
    } else {
      _tmpTargetId = _cursor.getString(_cursorIndexOfTargetId);
    }
    // These two values are fixed at construction, which is why they are not among the setter calls
    // below.
    final RecordWidgetData _item = new RecordWidgetData(_tmpWidgetId,_tmpTargetId);
    // The remaining columns are applied only when present, so any absent one keeps whatever value
    // the constructor leaves. NULL text columns read back as null strings.
    if (_cursorIndexOfTargetName != -1) {
      _item.setTargetName(_cursor.getString(_cursorIndexOfTargetName));
    }
    if (_cursorIndexOfType != -1) {
      _item.setType(_cursor.getInt(_cursorIndexOfType));
    }
    if (_cursorIndexOfRecordId != -1) {
      _item.setRecordId(_cursor.getString(_cursorIndexOfRecordId));
    }
    if (_cursorIndexOfRecordContent != -1) {
      _item.setRecordContent(_cursor.getString(_cursorIndexOfRecordContent));
    }
    if (_cursorIndexOfRecordTime != -1) {
      _item.setRecordTime(_cursor.getString(_cursorIndexOfRecordTime));
    }
    if (_cursorIndexOfRecordImg != -1) {
      _item.setRecordImg(_cursor.getString(_cursorIndexOfRecordImg));
    }
    if (_cursorIndexOfUid != -1) {
      _item.setUid(_cursor.getString(_cursorIndexOfUid));
    }
    if (_cursorIndexOfUserName != -1) {
      _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
    }
    if (_cursorIndexOfUserImg != -1) {
      _item.setUserImg(_cursor.getString(_cursorIndexOfUserImg));
    }
    return _item;
  }
}
