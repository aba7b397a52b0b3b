/*
 * Stores device posture records: insert or remove one, or list every record for a device id.
 */
package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmDevPosture;

import java.util.List;

public interface IDevPostureDao {
    int insert(DbXmDevPosture devPosture);

    int remove(DbXmDevPosture devPosture);

    List<DbXmDevPosture> queryAllByDevId(int devId);

}
