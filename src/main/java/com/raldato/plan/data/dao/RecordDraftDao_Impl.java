/*
 * Saves, loads and deletes RecordDraft rows, and every delete and load is looked up by planId. An
 * insert-or-replace adapter writes all eight columns, a deletion adapter removes by planId, and
 * load maps its single row back through __RecordDraft_cursorToData. Each write runs in its own
 * transaction, and the read releases its pooled statement once the cursor is closed.
 */
package com.raldato.plan.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.raldato.plan.data.bean.RecordDraft;

@SuppressWarnings("unchecked")
public final class RecordDraftDao_Impl implements RecordDraftDao {
  private final RoomDatabase __db;

  /**
   * Because of OR REPLACE, saving a draft that clashes with a stored row on a key or unique column
   * replaces that row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRecordDraft;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRecordDraft;

  public RecordDraftDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecordDraft = new EntityInsertionAdapter<RecordDraft>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `RecordDraft`(`planId`,`content`,`imageList`,`audio`,`poi`,`timeClockDuration`,`timeClockStartTime`,`timeClockEndTime`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordDraft value) {
        // planId is read as a public field while every other column goes through a getter; the
        // mapper writes it back the same way.
        if (value.planId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.planId);
        }
        if (value.getContent() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContent());
        }
        if (value.getImageList() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImageList());
        }
        if (value.getAudio() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAudio());
        }
        if (value.getPoi() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPoi());
        }
        // The three time-clock values bind as integers at indexes 6 to 8, matching the column
        // list. The mapper reads the duration back with getInt and the two times with getLong.
        stmt.bindLong(6, value.getTimeClockDuration());
        stmt.bindLong(7, value.getTimeClockStartTime());
        stmt.bindLong(8, value.getTimeClockEndTime());
      }
    };
    this.__deletionAdapterOfRecordDraft = new EntityDeletionOrUpdateAdapter<RecordDraft>(__db) {
      @Override
      public String createQuery() {
        // Only planId identifies the row to delete, so other fields of the draft do not matter. A
        // draft with a null planId binds NULL and removes nothing.
        return "DELETE FROM `RecordDraft` WHERE `planId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordDraft value) {
        if (value.planId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.planId);
        }
      }
    };
  }

  @Override
  public void delete(RecordDraft draft) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfRecordDraft.handle(draft);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(RecordDraft draft) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId returns the row id SQLite reports for this insert, or -1 if the insert
      // failed, and the value is returned to the caller.
      long _result = __insertionAdapterOfRecordDraft.insertAndReturnId(draft);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs after the return value is computed. Endings without setTransactionSuccessful roll
      // back, so a throwing bind or insert leaves the table unchanged.
      __db.endTransaction();
    }
  }

  @Override
  public RecordDraft load(String planId) {
    // limit 1 plus moveToFirst gives the first matching draft. It returns null when none exists,
    // including when planId is null, since `= NULL` never matches.
    final String _sql = "select * from RecordDraft where planId = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (planId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, planId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final RecordDraft _result;
      if(_cursor.moveToFirst()) {
        _result = __RecordDraft_cursorToData(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the statement to the shared pool only after the cursor is closed.
      _statement.release();
    }
  }
  
  private RecordDraft __RecordDraft_cursorToData(Cursor _cursor) {
    // A column the cursor lacks (-1) leaves the new RecordDraft's default in place. NULL text
    // columns come back as null strings through getString.
    final int _cursorIndexOfPlanId = _cursor.getColumnIndex("planId");
    final int _cursorIndexOfContent = _cursor.getColumnIndex("content");
    final int _cursorIndexOfImageList = _cursor.getColumnIndex("imageList");
    final int _cursorIndexOfAudio = _cursor.getColumnIndex("audio");
    final int _cursorIndexOfPoi = _cursor.getColumnIndex("poi");
    final int _cursorIndexOfTimeClockDuration = _cursor.getColumnIndex("timeClockDuration");
    final int _cursorIndexOfTimeClockStartTime = _cursor.getColumnIndex("timeClockStartTime");
    final int _cursorIndexOfTimeClockEndTime = _cursor.getColumnIndex("timeClockEndTime");
    final RecordDraft _item = new RecordDraft();
    if (_cursorIndexOfPlanId != -1) {
      _item.planId = _cursor.getString(_cursorIndexOfPlanId);
    }
    if (_cursorIndexOfContent != -1) {
      _item.setContent(_cursor.getString(_cursorIndexOfContent));
    }
    if (_cursorIndexOfImageList != -1) {
      _item.setImageList(_cursor.getString(_cursorIndexOfImageList));
    }
    if (_cursorIndexOfAudio != -1) {
      _item.setAudio(_cursor.getString(_cursorIndexOfAudio));
    }
    if (_cursorIndexOfPoi != -1) {
      _item.setPoi(_cursor.getString(_cursorIndexOfPoi));
    }
    if (_cursorIndexOfTimeClockDuration != -1) {
      _item.setTimeClockDuration(_cursor.getInt(_cursorIndexOfTimeClockDuration));
    }
    if (_cursorIndexOfTimeClockStartTime != -1) {
      _item.setTimeClockStartTime(_cursor.getLong(_cursorIndexOfTimeClockStartTime));
    }
    if (_cursorIndexOfTimeClockEndTime != -1) {
      _item.setTimeClockEndTime(_cursor.getLong(_cursorIndexOfTimeClockEndTime));
    }
    return _item;
  }
}
