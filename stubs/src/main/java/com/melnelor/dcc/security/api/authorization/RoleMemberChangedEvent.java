// Stand-in for the maker's security API library (com.melnelor.dcc).
package com.melnelor.dcc.security.api.authorization;

import java.util.Collection;

import org.springframework.context.ApplicationEvent;

public class RoleMemberChangedEvent extends ApplicationEvent {

    public RoleMemberChangedEvent(Collection<String> source) {
        super(source);
    }
}
