/*
 * Persists widget display data keyed by widget id through Room and reads one row back. insert
 * binds every field of a RecordWidgetDataV2 into a single INSERT OR REPLACE inside its own
 * transaction, so a row that collides with an existing primary or unique key overwrites it rather
 * than failing. queryByWidgetId runs a one-argument select, turns the first matching row into an
 * object with __convertRecordWidgetDataV2 and returns null when nothing matches. Both paths use
 * the RoomDatabase passed to the constructor, and the insertion adapter built there is reused for
 * every insert.
 */
package com.raldato.plan.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.raldato.plan.data.bean.RecordWidgetDataV2;

public final class RecordWidgetDataV2Dao_Impl implements RecordWidgetDataV2Dao {
  private final RoomDatabase __db;

  /**
   * Holds the insert statement and its binding logic; it is built once in the constructor so each
   * insert reuses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRecordWidgetDataV2;

  public RecordWidgetDataV2Dao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecordWidgetDataV2 = new EntityInsertionAdapter<RecordWidgetDataV2>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the placeholder positions used by bind: widgetId is 1, targetId
        // 2 and so on through userImg at 11.
        return "INSERT OR REPLACE INTO `RecordWidgetDataV2`(`widgetId`,`targetId`,`targetName`,`type`,`recordId`,`recordContent`,`recordTime`,`recordImg`,`uid`,`userName`,`userImg`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordWidgetDataV2 value) {
        // widgetId and type are primitive ints and are bound directly; every String field is
        // checked first, because a null must go through bindNull rather than bindString.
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

  /**
   * Maps the cursor's current row to an object. Each column is looked up by name, and
   * getColumnIndex gives -1 when the result set lacks that column; widgetId then falls back to 0
   * and targetId to null, while the remaining fields skip their setter and keep whatever the
   * constructor left in them.
   */
  private RecordWidgetDataV2 __convertRecordWidgetDataV2(Cursor cursor) {
    final int _cursorIndexOfWidgetId = cursor.getColumnIndex("widgetId");
    final int _cursorIndexOfTargetId = cursor.getColumnIndex("targetId");
    final int _cursorIndexOfTargetName = cursor.getColumnIndex("targetName");
    final int _cursorIndexOfType = cursor.getColumnIndex("type");
    final int _cursorIndexOfRecordId = cursor.getColumnIndex("recordId");
    final int _cursorIndexOfRecordContent = cursor.getColumnIndex("recordContent");
    final int _cursorIndexOfRecordTime = cursor.getColumnIndex("recordTime");
    final int _cursorIndexOfRecordImg = cursor.getColumnIndex("recordImg");
    final int _cursorIndexOfUid = cursor.getColumnIndex("uid");
    final int _cursorIndexOfUserName = cursor.getColumnIndex("userName");
    final int _cursorIndexOfUserImg = cursor.getColumnIndex("userImg");
    int _tmpWidgetId;
    if (_cursorIndexOfWidgetId == -1) {
      _tmpWidgetId = 0;
    } else {
      _tmpWidgetId = cursor.getInt(_cursorIndexOfWidgetId);
    }
    String _tmpTargetId;
    if (_cursorIndexOfTargetId == -1) {
      _tmpTargetId = null;
    } else {
      _tmpTargetId = cursor.getString(_cursorIndexOfTargetId);
    }
    // widgetId and targetId go through the constructor; every other field is applied afterwards by
    // setter, so the checks below can simply skip absent columns.
    final RecordWidgetDataV2 _result = new RecordWidgetDataV2(_tmpWidgetId,_tmpTargetId);
    if(_cursorIndexOfTargetName != -1) {
      final String _tmpTargetName;
      _tmpTargetName = cursor.getString(_cursorIndexOfTargetName);
      _result.setTargetName(_tmpTargetName);
    }
    if(_cursorIndexOfType != -1) {
      final int _tmpType;
      _tmpType = cursor.getInt(_cursorIndexOfType);
      _result.setType(_tmpType);
    }
    if(_cursorIndexOfRecordId != -1) {
      final String _tmpRecordId;
      _tmpRecordId = cursor.getString(_cursorIndexOfRecordId);
      _result.setRecordId(_tmpRecordId);
    }
    if(_cursorIndexOfRecordContent != -1) {
      final String _tmpRecordContent;
      _tmpRecordContent = cursor.getString(_cursorIndexOfRecordContent);
      _result.setRecordContent(_tmpRecordContent);
    }
    if(_cursorIndexOfRecordTime != -1) {
      final String _tmpRecordTime;
      _tmpRecordTime = cursor.getString(_cursorIndexOfRecordTime);
      _result.setRecordTime(_tmpRecordTime);
    }
    if(_cursorIndexOfRecordImg != -1) {
      final String _tmpRecordImg;
      _tmpRecordImg = cursor.getString(_cursorIndexOfRecordImg);
      _result.setRecordImg(_tmpRecordImg);
    }
    if(_cursorIndexOfUid != -1) {
      final String _tmpUid;
      _tmpUid = cursor.getString(_cursorIndexOfUid);
      _result.setUid(_tmpUid);
    }
    if(_cursorIndexOfUserName != -1) {
      final String _tmpUserName;
      _tmpUserName = cursor.getString(_cursorIndexOfUserName);
      _result.setUserName(_tmpUserName);
    }
    if(_cursorIndexOfUserImg != -1) {
      final String _tmpUserImg;
      _tmpUserImg = cursor.getString(_cursorIndexOfUserImg);
      _result.setUserImg(_tmpUserImg);
    }
    return _result;
  }

  @Override
  public void insert(RecordWidgetDataV2 data) {
    // Room's guard that this blocking call is not made from inside a suspending transaction; it
    // runs before the transaction opens.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecordWidgetDataV2.insert(data);
      // Marks the transaction for commit; if insert throws, this is skipped and endTransaction in
      // finally rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public RecordWidgetDataV2 queryByWidgetId(int widgetId) {
    final String _sql = "select * from RecordWidgetDataV2 where widgetId = ? ";
    // Takes a query object from Room's shared pool sized for one bound argument; release in
    // finally hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widgetId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final RecordWidgetDataV2 _result;
      // Only the first row is converted, so if several rows share a widgetId the rest are ignored;
      // an empty result yields null.
      if(_cursor.moveToFirst()) {
        _result = __convertRecordWidgetDataV2(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, on normal return and on exception
      // alike.
      _cursor.close();
      _statement.release();
    }
  }
}
