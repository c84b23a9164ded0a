// Stand-in for the maker's security API library (com.melnelor.dcc).
package com.melnelor.dcc.security.api.authorization;

import org.springframework.context.ApplicationEvent;

public class AuthorizableResourceDeletedEvent extends ApplicationEvent {

    public AuthorizableResourceDeletedEvent(String source) {
        super(source);
    }
}
