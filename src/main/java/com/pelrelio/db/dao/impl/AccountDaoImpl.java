/*
 * Wraps ORMLite's generic DAO for the account table so that no create, update, delete or query
 * call throws. A null argument or a SQLException yields 0 for writes and null for lookups, after
 * the stack trace is printed. Callers therefore cannot tell a missing row from a failed query, and
 * must check for 0 or null.
 */
package com.pelrelio.db.dao.impl;

import android.text.TextUtils;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.IAccountDao;
import com.pelrelio.db.model.DbXmAccount;

import java.sql.SQLException;
import java.util.List;

public class AccountDaoImpl extends BaseDaoImpl<DbXmAccount, Integer> implements IAccountDao {

    /**
     * Builds the DAO without a connection source, so ORMLite needs setConnectionSource and
     * initialize before any of the methods below can run.
     */
    public AccountDaoImpl(Class<DbXmAccount> dataClass) throws SQLException {
        super(dataClass);
    }

    public AccountDaoImpl(ConnectionSource connectionSource, Class<DbXmAccount> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public AccountDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<DbXmAccount> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * Returns the row count ORMLite reports for the insert, normally 1, so 0 means either null
     * input or a failed insert.
     */
    @Override
    public int insertAccount(DbXmAccount account) {
        if (account == null) {
            return 0;
        }
        try {
            return this.create(account);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int updateAccount(DbXmAccount account) {
        if (account == null) {
            return 0;
        }

        try {
            return this.update(account);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int deleteAccount(DbXmAccount account) {
        if (account == null) {
            return 0;
        }

        try {
            return this.delete(account);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Looks the account up by primary key, so userId must match the id field; a missing row and a
     * failed query both return null.
     */
    @Override
    public DbXmAccount queryByUserId(int userId) {
        DbXmAccount account = null;
        try {
            account = this.queryForId(userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return account;
    }

    /**
     * TextUtils.isEmpty treats null and the empty string alike, so neither reaches the database;
     * when several rows share the name, only the first row returned is used.
     */
    @Override
    public DbXmAccount queryByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        DbXmAccount account = null;
        try {
            List<DbXmAccount> listAccounts = this.queryForEq("userName", name);
            if (listAccounts != null && listAccounts.size() >= 1) {
                account = listAccounts.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return account;
    }

    /**
     * Catches any Exception, not only SQLException, and returns null rather than an empty list
     * when the query fails.
     */
    @Override
    public List<DbXmAccount> queryForAllAccount() {
        List<DbXmAccount> lisUsers = null;

        try {
            lisUsers = this.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lisUsers;
    }

}
