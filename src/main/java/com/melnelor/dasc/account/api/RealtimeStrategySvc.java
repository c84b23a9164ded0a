package com.melnelor.dasc.account.api;

/**
 * Strategy settings that are read again at each call.
 */
public interface RealtimeStrategySvc {

    /**
     * 三权分立：dasc.strategy.separation-of-powers
     */
    boolean getSeparationOfPowers();

    /**
     * 用户离职时删除其关联：dasc.strategy.delete-relations-when-user-dimission
     */
    boolean getDeleteRelationsWhenUserDimission();
}
