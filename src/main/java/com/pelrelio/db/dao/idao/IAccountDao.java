/*
 * Account storage contract: insert, update and delete one account, each returning an int, and
 * fetch all accounts or one by user id or name.
 */
package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmAccount;

import java.util.List;

public interface IAccountDao {
    public int insertAccount(DbXmAccount dbAccount);
    public int updateAccount(DbXmAccount dbAccount);
    public int deleteAccount(DbXmAccount dbAccount);

    public List<DbXmAccount> queryForAllAccount();
    public DbXmAccount queryByUserId(int userId);
    public DbXmAccount queryByName(String name);
}
