/*
 * Room DAO implementation for friend_user_info, a seven-column table of other users' profiles.
 * Three adapters built once in the constructor hold the insert-or-replace, delete-by-id and
 * update-by-id statements. The write methods wrap one adapter call in a transaction, and getAll
 * maps each row of a full-table select onto a FriendUserInfoEntity.
 */
package com.effective.android.service.account.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.effective.android.service.account.data.db.entity.FriendUserInfoEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserInfoDao_Impl implements UserInfoDao {
  // Shared database; its transaction methods bracket each write below.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfFriendUserInfoEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFriendUserInfoEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFriendUserInfoEntity;

  public UserInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFriendUserInfoEntity = new EntityInsertionAdapter<FriendUserInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders in column-list order: updateTime 1, img 2, id 3, nickname 4, sex 5,
        // birthday 6, phone 7. An existing row with a conflicting key is replaced.
        return "INSERT OR REPLACE INTO `friend_user_info`(`updateTime`,`img`,`id`,`nickname`,`sex`,`birthday`,`phone`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendUserInfoEntity value) {
        // updateTime is a primitive long, so it needs no null branch, unlike the string fields
        // below.
        stmt.bindLong(1, value.getUpdateTime());
        if (value.getImg() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImg());
        }
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getId());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNickname());
        }
        if (value.getSex() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSex());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBirthday());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPhone());
        }
      }
    };
    this.__deletionAdapterOfFriendUserInfoEntity = new EntityDeletionOrUpdateAdapter<FriendUserInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound. A null id deletes nothing, because NULL never equals anything in
        // SQL.
        return "DELETE FROM `friend_user_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendUserInfoEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfFriendUserInfoEntity = new EntityDeletionOrUpdateAdapter<FriendUserInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // Eight placeholders: the seven SET values, then id again for WHERE at index 8.
        return "UPDATE OR ABORT `friend_user_info` SET `updateTime` = ?,`img` = ?,`id` = ?,`nickname` = ?,`sex` = ?,`birthday` = ?,`phone` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendUserInfoEntity value) {
        stmt.bindLong(1, value.getUpdateTime());
        if (value.getImg() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImg());
        }
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getId());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNickname());
        }
        if (value.getSex() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSex());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBirthday());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPhone());
        }
        // Same id as index 3; a change to id through update would find no row.
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getId());
        }
      }
    };
  }

  @Override
  public void insert(final FriendUserInfoEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs between begin and setTransactionSuccessful; an exception here skips the commit mark,
      // so endTransaction rolls back.
      __insertionAdapterOfFriendUserInfoEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final FriendUserInfoEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // No row for the id is not treated as an error.
      __deletionAdapterOfFriendUserInfoEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final FriendUserInfoEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // UPDATE OR ABORT on a conflict throws, which skips the commit mark and rolls back in
      // finally.
      __updateAdapterOfFriendUserInfoEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FriendUserInfoEntity> getAll() {
    // Full-table select with no bind arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from friend_user_info", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Preallocated to the row count; zero rows gives an empty list.
      final List<FriendUserInfoEntity> _result = new ArrayList<FriendUserInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FriendUserInfoEntity _item = new FriendUserInfoEntity();
        _item.setUpdateTime(_cursor.getLong(_cursor.getColumnIndexOrThrow("updateTime")));
        // NULL text columns come back as null strings, mirroring the null binds used on write.
        _item.setImg(_cursor.getString(_cursor.getColumnIndexOrThrow("img")));
        _item.setId(_cursor.getString(_cursor.getColumnIndexOrThrow("id")));
        _item.setNickname(_cursor.getString(_cursor.getColumnIndexOrThrow("nickname")));
        _item.setSex(_cursor.getString(_cursor.getColumnIndexOrThrow("sex")));
        _item.setBirthday(_cursor.getString(_cursor.getColumnIndexOrThrow("birthday")));
        _item.setPhone(_cursor.getString(_cursor.getColumnIndexOrThrow("phone")));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing and releasing in finally keeps the pooled query reusable even if mapping a row
      // fails.
      _cursor.close();
      _statement.release();
    }
  }
}
