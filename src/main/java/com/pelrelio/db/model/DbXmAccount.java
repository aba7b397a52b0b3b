/*
 * Maps one account to a row of tb_account and converts it to and from the XmAccount model,
 * carrying name, password, type, mgrIp and user id.
 */
package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.AccountDaoImpl;
import com.nordaren.core.model.XmAccount;

@DatabaseTable(daoClass = AccountDaoImpl.class, tableName = "tb_account")
public class DbXmAccount {
    /**
     * userId is the primary key and is not generated, so it must be set before create, and a
     * second row with the same userId fails as a duplicate key.
     */
    @DatabaseField(id = true)
    private int userId;

    @DatabaseField
    private String userName;
    @DatabaseField
    private String password;
    @DatabaseField
    private int accoutType;

    /**
     * Taken from an XmAccount; the constructor with plain values leaves it 0.
     */
    @DatabaseField
    private int mgrIp;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAccoutType() {
        return accoutType;
    }

    public void setAccoutType(int accoutType) {
        this.accoutType = accoutType;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * ORMLite builds instances through this no-argument constructor when it reads rows.
     */
    public DbXmAccount() {
    }

    public DbXmAccount(String userName, String password, int accoutType, int userId) {
        this.userName = userName;
        this.password = password;
        this.accoutType = accoutType;
        this.userId = userId;
    }

    /**
     * Fills the fields through the four-value constructor, then sets mgrIp, the one field that
     * constructor leaves at 0.
     */
    public DbXmAccount(XmAccount xmAccount){
        this(xmAccount.getmUsername(),xmAccount.getmPsw(),xmAccount.getmUserType(),xmAccount.getmUserId());
        this.mgrIp = xmAccount.getmMgrIp();
    }

    /**
     * mgrIp is passed through, as the XmAccount constructor above takes it.
     */
    public XmAccount convertToXmAccount() {
        return new XmAccount(userName, password, accoutType,mgrIp,userId);
    }
}
