package com.melnelor.dasc.authorization.api;

import com.melnelor.dcc.security.api.authorization.Function;

import org.springframework.context.ApplicationEvent;

/**
 * 菜单管理-新增
 **/
public class FunctionAddedEvent extends ApplicationEvent {
    /**
     * Fixed serial version so serialized events stay compatible while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 8772093851290805286L;

    /**
     * Create a new ApplicationEvent.
     *
     * @param source the object on which the event occurred (never {@code null})
     */
    public FunctionAddedEvent(Function source) {
        // The Function passed in becomes getSource(), so listeners cast the source back to
        // Function.
        super(source);
    }

}
