// Stand-in for the maker's security API library (com.melnelor.dcc).
package com.melnelor.dcc.security.api.authorization;

import org.springframework.context.ApplicationEvent;

public class UserAuthorizationChangedEvent extends ApplicationEvent {

    public UserAuthorizationChangedEvent(String source) {
        super(source);
    }
}
