package com.melnelor.dasc.account.impl;

import com.melnelor.dasc.account.api.RealtimeStrategySvc;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * Reads the settings from the environment at each call, so a changed property takes effect at once.
 */
@Service
public class RealtimeStrategySvcImpl implements RealtimeStrategySvc {
    @Autowired
    Environment environment;

    @Override
    public boolean getSeparationOfPowers() {
        // A missing property means false. A changed value is seen on the next call.
        return environment.getProperty("dasc.strategy.separation-of-powers", Boolean.class, false);
    }

    @Override
    public boolean getDeleteRelationsWhenUserDimission() {
        // A missing property means false.
        return environment.getProperty("dasc.strategy.delete-relations-when-user-dimission", Boolean.class, false);
    }
}
