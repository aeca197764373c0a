/*
 * Stores and reads UserInfo rows through Room. Both insertUser overloads write through one shared
 * insertion adapter inside a transaction, using an INSERT OR REPLACE statement that binds the
 * eleven columns in a fixed order. loadUser and loadUserList bind their ids into a pooled
 * RoomSQLiteQuery and run it on the calling thread. A shared converter then turns each cursor row
 * into a UserInfo, matching columns by name. Each query closes its cursor and releases its
 * statement in a finally block, so neither is left open when reading throws.
 */
package com.raldato.plan.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.raldato.plan.data.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserInfoDao_Impl implements UserInfoDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused by both insertUser overloads; it compiles the SQL
  // from createQuery and calls bind once per entity.
  private final EntityInsertionAdapter __insertionAdapterOfUserInfo;

  public UserInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserInfo = new EntityInsertionAdapter<UserInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing one on the table's unique
        // constraints replaces it instead of failing, so inserting the same user twice leaves one
        // updated row.
        return "INSERT OR REPLACE INTO `UserInfo`(`userId`,`nickname`,`alias_in_plan`,`avatar`,`birthday`,`phone`,`sex`,`state`,`alias_in_group`,`vip`,`vipdate`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfo value) {
        // Bind indices are 1-based and must follow the column list above: index 1 is userId and
        // index 11 is vipdate.
        __bindString(stmt, 1, value.getUserId());
        __bindString(stmt, 2, value.getNickname());
        __bindString(stmt, 3, value.getAlias_in_plan());
        __bindString(stmt, 4, value.getAvatar());
        __bindString(stmt, 5, value.getBirthday());
        __bindString(stmt, 6, value.getPhone());
        // The numeric fields are bound with bindLong as they are, so they are never stored as
        // NULL.
        stmt.bindLong(7, value.getSex());
        stmt.bindLong(8, value.getState());
        __bindString(stmt, 9, value.getAlias_in_group());
        stmt.bindLong(10, value.getVip());
        stmt.bindLong(11, value.getVipdate());
      }
    };
  }

  // bindString cannot take null, so a null field is written as SQL NULL instead.
  private static void __bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insertUser(final UserInfo userInfo) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserInfo.insert(userInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertUser(final List<UserInfo> userList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so one failing row also undoes the rows written
      // before it.
      __insertionAdapterOfUserInfo.insert(userList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public UserInfo loadUser(final String uid) {
    final String _sql = "select * from UserInfo where userId = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null uid binds NULL, and since userId = NULL is never true in SQL, the method then returns
    // null.
    if (uid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // limit 1 together with moveToFirst gives the first matching row, or null when there is
      // none.
      return _cursor.moveToFirst() ? __entityCursorConverter_comRaldatoPlanDataBeanUserInfo(_cursor) : null;
    } finally {
      _cursor.close();
      // release hands the statement back to Room's pool, so it must not be used after this point.
      _statement.release();
    }
  }

  @Override
  public List<UserInfo> loadUserList(final List<String> uidList) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from UserInfo where userId in (");
    // A null uidList throws here; each id gets one placeholder, e.g. three ids give "select * from
    // UserInfo where userId in (?,?,?)".
    final int _inputSize = uidList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
    int _argIndex = 1;
    // Ids bind in list order starting at index 1, matching the placeholders; a null id binds NULL
    // and matches no row.
    for (String _item : uidList) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Rows come back in the database's order, not the order of uidList, and an id listed twice
      // still yields its row only once.
      final List<UserInfo> _result = new ArrayList<UserInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRaldatoPlanDataBeanUserInfo(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Columns are found by name, and any column absent from the cursor is skipped, leaving that
  // UserInfo field at its default.
  private UserInfo __entityCursorConverter_comRaldatoPlanDataBeanUserInfo(Cursor cursor) {
    final int _cursorIndexOfUserId = cursor.getColumnIndex("userId");
    final int _cursorIndexOfNickname = cursor.getColumnIndex("nickname");
    final int _cursorIndexOfAliasInPlan = cursor.getColumnIndex("alias_in_plan");
    final int _cursorIndexOfAvatar = cursor.getColumnIndex("avatar");
    final int _cursorIndexOfBirthday = cursor.getColumnIndex("birthday");
    final int _cursorIndexOfPhone = cursor.getColumnIndex("phone");
    final int _cursorIndexOfSex = cursor.getColumnIndex("sex");
    final int _cursorIndexOfState = cursor.getColumnIndex("state");
    final int _cursorIndexOfAliasInGroup = cursor.getColumnIndex("alias_in_group");
    final int _cursorIndexOfVip = cursor.getColumnIndex("vip");
    final int _cursorIndexOfVipdate = cursor.getColumnIndex("vipdate");
    final UserInfo _item;
    _item = new UserInfo();
    if (_cursorIndexOfUserId != -1) {
      _item.setUserId(cursor.getString(_cursorIndexOfUserId));
    }
    if (_cursorIndexOfNickname != -1) {
      _item.setNickname(cursor.getString(_cursorIndexOfNickname));
    }
    if (_cursorIndexOfAliasInPlan != -1) {
      _item.setAlias_in_plan(cursor.getString(_cursorIndexOfAliasInPlan));
    }
    if (_cursorIndexOfAvatar != -1) {
      _item.setAvatar(cursor.getString(_cursorIndexOfAvatar));
    }
    if (_cursorIndexOfBirthday != -1) {
      _item.setBirthday(cursor.getString(_cursorIndexOfBirthday));
    }
    if (_cursorIndexOfPhone != -1) {
      _item.setPhone(cursor.getString(_cursorIndexOfPhone));
    }
    if (_cursorIndexOfSex != -1) {
      _item.setSex(cursor.getInt(_cursorIndexOfSex));
    }
    if (_cursorIndexOfState != -1) {
      _item.setState(cursor.getInt(_cursorIndexOfState));
    }
    if (_cursorIndexOfAliasInGroup != -1) {
      _item.setAlias_in_group(cursor.getString(_cursorIndexOfAliasInGroup));
    }
    if (_cursorIndexOfVip != -1) {
      _item.setVip(cursor.getInt(_cursorIndexOfVip));
    }
    if (_cursorIndexOfVipdate != -1) {
      _item.setVipdate(cursor.getLong(_cursorIndexOfVipdate));
    }
    return _item;
  }
}
