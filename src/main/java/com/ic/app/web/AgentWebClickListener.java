/*
 * Forwards a view click to one of two static handlers on AgentWebManager, chosen by the type fixed
 * at construction.
 */
package com.ic.app.web;

import android.view.View;

/**
 * AgentWebManager 中视图的点击事件监听器。
 * 
 * <p>此类实现了 {@link View.OnClickListener} 接口，根据类型把点击事件交给
 * AgentWebManager 中对应的处理方法。</p>
 */
public final class AgentWebClickListener implements View.OnClickListener {

    public final AgentWebManager manager;
    public final int type;

    public AgentWebClickListener(AgentWebManager manager, int type) {
        this.type = type;
        this.manager = manager;
    }

    @Override
    public final void onClick(View v) {
        // Type 0 goes to handlePrimaryClick; any other value, including negatives, goes to
        // handleSecondaryClick.
        switch (type) {
            case 0:
                AgentWebManager.handlePrimaryClick(manager, v);
                break;
            default:
                AgentWebManager.handleSecondaryClick(manager, v);
                break;
        }
    }
}
