/*
 * Room DAO implementation for the login_info table. The constructor builds three statement
 * adapters on the shared RoomDatabase. insert, delete and update each run one adapter inside their
 * own transaction, and getAll reads all rows through a cursor into new LoginInfoEntity objects.
 * Nullable string fields bind SQL NULL when null, and updateTime, vip and vipdate are bound as
 * longs.
 */
package com.effective.android.service.account.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.effective.android.service.account.data.db.entity.LoginInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields are raw types, so their use raises unchecked warnings.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LoginDao_Impl implements LoginDao {
  // Database that all statements and transactions of this DAO run on.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLoginInfoEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLoginInfoEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfLoginInfoEntity;

  public LoginDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLoginInfoEntity = new EntityInsertionAdapter<LoginInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a row that conflicts on a key is replaced, so insert can overwrite the
        // stored login. The column order sets the bind indexes 1 to 11.
        return "INSERT OR REPLACE INTO `login_info`(`updateTime`,`img`,`id`,`nickname`,`token`,`state`,`sex`,`birthday`,`phone`,`vip`,`vipdate`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoginInfoEntity value) {
        stmt.bindLong(1, value.getUpdateTime());
        // bindString does not take null, so each nullable column binds NULL explicitly. Index 2 is
        // img, 3 is id, and so on in column-list order.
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
        if (value.getToken() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getToken());
        }
        if (value.getState() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getState());
        }
        if (value.getSex() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSex());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBirthday());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPhone());
        }
        // The vip int is widened to a long. Index 11 is vipdate, the last placeholder.
        stmt.bindLong(10, value.getVip());
        stmt.bindLong(11, value.getVipdate());
      }
    };
    this.__deletionAdapterOfLoginInfoEntity = new EntityDeletionOrUpdateAdapter<LoginInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone; the entity's other fields play no part. A null id binds NULL, and
        // `id = NULL` matches no row.
        return "DELETE FROM `login_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoginInfoEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfLoginInfoEntity = new EntityDeletionOrUpdateAdapter<LoginInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops this statement on a constraint conflict. SET writes id at index 3 with
        // the same value used in WHERE at index 12, so the row is matched, not re-keyed.
        return "UPDATE OR ABORT `login_info` SET `updateTime` = ?,`img` = ?,`id` = ?,`nickname` = ?,`token` = ?,`state` = ?,`sex` = ?,`birthday` = ?,`phone` = ?,`vip` = ?,`vipdate` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoginInfoEntity value) {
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
        if (value.getToken() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getToken());
        }
        if (value.getState() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getState());
        }
        if (value.getSex() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSex());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBirthday());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPhone());
        }
        stmt.bindLong(10, value.getVip());
        stmt.bindLong(11, value.getVipdate());
        // Index 12 feeds the WHERE clause.
        if (value.getId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getId());
        }
      }
    };
  }

  @Override
  public void insert(final LoginInfoEntity entity) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLoginInfoEntity.insert(entity);
      // Marks the transaction for commit. If insert throws, this line is skipped and
      // endTransaction in finally rolls the change back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LoginInfoEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count is ignored, so deleting an id that is not stored succeeds quietly.
      __deletionAdapterOfLoginInfoEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final LoginInfoEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An entity whose id has no row updates nothing and raises no error.
      __updateAdapterOfLoginInfoEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LoginInfoEntity> getAll() {
    // Pooled query with zero arguments; it must be released after use, which the finally block
    // does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from login_info", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Sized to the row count. An empty table yields an empty list, not null.
      final List<LoginInfoEntity> _result = new ArrayList<LoginInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LoginInfoEntity _item = new LoginInfoEntity();
        // getColumnIndexOrThrow throws IllegalArgumentException if the column is missing.
        _item.setUpdateTime(_cursor.getLong(_cursor.getColumnIndexOrThrow("updateTime")));
        _item.setImg(_cursor.getString(_cursor.getColumnIndexOrThrow("img")));
        _item.setId(_cursor.getString(_cursor.getColumnIndexOrThrow("id")));
        _item.setNickname(_cursor.getString(_cursor.getColumnIndexOrThrow("nickname")));
        _item.setToken(_cursor.getString(_cursor.getColumnIndexOrThrow("token")));
        _item.setState(_cursor.getString(_cursor.getColumnIndexOrThrow("state")));
        _item.setSex(_cursor.getString(_cursor.getColumnIndexOrThrow("sex")));
        _item.setBirthday(_cursor.getString(_cursor.getColumnIndexOrThrow("birthday")));
        _item.setPhone(_cursor.getString(_cursor.getColumnIndexOrThrow("phone")));
        // A NULL vip or vipdate is read back as 0.
        _item.setVip(_cursor.getInt(_cursor.getColumnIndexOrThrow("vip")));
        _item.setVipdate(_cursor.getLong(_cursor.getColumnIndexOrThrow("vipdate")));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when reading throws, so the cursor is closed and the query goes back to its
      // pool.
      _cursor.close();
      _statement.release();
    }
  }
}
