/*
 * Registers ConfigSvc as a Spring service bean that has no state and no behaviour.
 */
package com.melnelor.dasc.config.impl;

import com.melnelor.dasc.config.api.ConfigSvc;

import org.springframework.stereotype.Service;

@Service
public class ConfigSvcImpl implements ConfigSvc {
}
