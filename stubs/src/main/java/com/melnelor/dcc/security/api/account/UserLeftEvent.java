// Stand-in for the maker's security API library (com.melnelor.dcc).
package com.melnelor.dcc.security.api.account;

import org.springframework.context.ApplicationEvent;

public class UserLeftEvent extends ApplicationEvent {

    public UserLeftEvent(User source) {
        super(source);
    }
}
