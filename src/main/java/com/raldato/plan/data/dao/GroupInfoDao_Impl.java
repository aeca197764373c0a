/*
 * Maps GroupInfo objects to the GroupInfo table. Writes go through prepared insertion and deletion
 * adapters, each call in its own transaction. Reads come back as Flowables that Room re-runs
 * whenever the GroupInfo table changes. Both reads share one cursor converter, which fills only
 * the columns present in the result. Every nullable field is bound as SQL NULL rather than
 * skipped, so a replaced row loses any value the new object leaves null.
 */
package com.raldato.plan.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.raldato.plan.data.bean.team.GroupInfo;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GroupInfoDao_Impl implements GroupInfoDao {
  private final RoomDatabase __db;

  // Compiles its INSERT once and reuses it for single objects and for lists.
  private final EntityInsertionAdapter __insertionAdapterOfGroupInfo;

  // Used only for deletes here, keyed by gid.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGroupInfo;

  public GroupInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupInfo = new EntityInsertionAdapter<GroupInfo>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, inserting a row that clashes on a unique key first deletes the old row
        // and then writes this one whole.
        return "INSERT OR REPLACE INTO `GroupInfo`(`gid`,`title`,`icon`,`state`,`group_attributes`,`create_time`,`memberCount`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupInfo value) {
        if (value.getGid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGid());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIcon());
        }
        if (value.getState() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getState());
        }
        if (value.getGroup_attributes() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGroup_attributes());
        }
        if (value.getCreate_time() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCreate_time());
        }
        if (value.getMemberCount() == null) {
          stmt.bindNull(7);
        } else {
          // memberCount is an Integer, so null is stored as NULL and stays distinct from 0.
          stmt.bindLong(7, value.getMemberCount());
        }
      }
    };
    this.__deletionAdapterOfGroupInfo = new EntityDeletionOrUpdateAdapter<GroupInfo>(__db) {
      @Override
      public String createQuery() {
        // Only gid is bound, so the other fields of the passed object play no part. A gid with no
        // matching row deletes nothing.
        return "DELETE FROM `GroupInfo` WHERE `gid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupInfo value) {
        if (value.getGid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGid());
        }
      }
    };
  }

  @Override
  public void insert(final GroupInfo groupInfo) {
    // Throws when called inside a suspending transaction. Otherwise the insert runs in its own
    // transaction, committed only if setTransactionSuccessful is reached.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupInfo.insert(groupInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<GroupInfo> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so a failure part way rolls back every row
      // of the batch.
      __insertionAdapterOfGroupInfo.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final GroupInfo groupInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfGroupInfo.handle(groupInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<GroupInfo> loadGroupById(final String groupId) {
    // A null groupId binds NULL, and gid == NULL matches no row, so such a Flowable never emits.
    final String _sql = "select * from GroupInfo where gid==? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    // The bound statement lives as long as the Flowable and is re-run with the same argument on
    // each change to GroupInfo. It is released only when the callable is finalized.
    return RxRoom.createFlowable(__db, false, new String[]{"GroupInfo"}, new Callable<GroupInfo>() {
      @Override
      public GroupInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final GroupInfo _result;
          // Only the first row is read. No row gives null, which RxRoom turns into no emission for
          // that run rather than an error.
          if(_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comRaldatoPlanDataBeanTeamGroupInfo(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<GroupInfo>> loadAllGroup() {
    // state is compared with the text '0', and create_time is ordered as stored. For text times,
    // newest-first order holds only if the format sorts by characters.
    final String _sql = "select * from GroupInfo where state=='0' order by  create_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[]{"GroupInfo"}, new Callable<List<GroupInfo>>() {
      @Override
      public List<GroupInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // The list is sized to the row count. An empty table yields an empty list, which is
          // still emitted.
          final List<GroupInfo> _result = new ArrayList<GroupInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comRaldatoPlanDataBeanTeamGroupInfo(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private GroupInfo __entityCursorConverter_comRaldatoPlanDataBeanTeamGroupInfo(Cursor cursor) {
    // getColumnIndex returns -1 for a column absent from the result, and such fields keep the
    // defaults of a new GroupInfo.
    final int _cursorIndexOfGid = cursor.getColumnIndex("gid");
    final int _cursorIndexOfTitle = cursor.getColumnIndex("title");
    final int _cursorIndexOfIcon = cursor.getColumnIndex("icon");
    final int _cursorIndexOfState = cursor.getColumnIndex("state");
    final int _cursorIndexOfGroupAttributes = cursor.getColumnIndex("group_attributes");
    final int _cursorIndexOfCreateTime = cursor.getColumnIndex("create_time");
    final int _cursorIndexOfMemberCount = cursor.getColumnIndex("memberCount");
    final GroupInfo _item;
    _item = new GroupInfo();
    if (_cursorIndexOfGid != -1) {
      _item.setGid(cursor.getString(_cursorIndexOfGid));
    }
    if (_cursorIndexOfTitle != -1) {
      _item.setTitle(cursor.getString(_cursorIndexOfTitle));
    }
    if (_cursorIndexOfIcon != -1) {
      _item.setIcon(cursor.getString(_cursorIndexOfIcon));
    }
    if (_cursorIndexOfState != -1) {
      _item.setState(cursor.getString(_cursorIndexOfState));
    }
    if (_cursorIndexOfGroupAttributes != -1) {
      _item.setGroup_attributes(cursor.getString(_cursorIndexOfGroupAttributes));
    }
    if (_cursorIndexOfCreateTime != -1) {
      _item.setCreate_time(cursor.getString(_cursorIndexOfCreateTime));
    }
    if (_cursorIndexOfMemberCount != -1) {
      final java.lang.Integer _tmpMemberCount;
      // isNull keeps a NULL member count as null, where getInt alone would give 0.
      if (cursor.isNull(_cursorIndexOfMemberCount)) {
        _tmpMemberCount = null;
      } else {
        _tmpMemberCount = cursor.getInt(_cursorIndexOfMemberCount);
      }
      _item.setMemberCount(_tmpMemberCount);
    }
    return _item;
  }
}
