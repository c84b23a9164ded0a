package com.melnelor.dasc.authorization.api;

import com.melnelor.dcc.security.api.authorization.Function;

import org.springframework.context.ApplicationEvent;

/**
 * 菜单管理删除事件
 **/
public class FunctionDeletedEvent extends ApplicationEvent {
    /**
     * Fixed serial version so serialized events stay compatible while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 1186820196567477265L;

    /**
     * Create a new ApplicationEvent.
     *
     * @param source the object on which the event occurred (never {@code null})
     */
    public FunctionDeletedEvent(Function source) {
        // Listeners read the deleted Function from getSource(); the object carries its state from
        // before removal.
        super(source);
    }
}
