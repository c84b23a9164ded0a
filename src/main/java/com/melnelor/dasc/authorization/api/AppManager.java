/*
 * Pairs an app guid with the guid of a user who manages that app.
 */
package com.melnelor.dasc.authorization.api;

public interface AppManager {

    String getAppGuid();

    String getUserGuid();
}
