package com.melnelor.dasc.authorization.api;

import com.melnelor.dcc.security.api.authorization.Function;

import org.springframework.context.ApplicationEvent;

/**
 * 菜单管理-变更
 **/
public class FunctionChangedEvent extends ApplicationEvent {
    /**
     * Fixed serial version so serialized events stay compatible while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = -891999240350865720L;

    /**
     * Create a new ApplicationEvent.
     *
     * @param source the object on which the event occurred (never {@code null})
     */
    public FunctionChangedEvent(Function source) {
        // Listeners read the changed Function from getSource().
        super(source);
    }
}
