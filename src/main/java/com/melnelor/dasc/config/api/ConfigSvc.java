/*
 * Declares a service type with no methods. ConfigSvcImpl is its only implementation shown.
 */
package com.melnelor.dasc.config.api;

public interface ConfigSvc {
}
