package kd.bos.entity.rule.kflow;

import kd.bos.kflow.api.IFlowService;
import kd.bos.service.ServiceFactory;

/**
 * Reaches the flow service that runs the flows bound to business rules.
 */
public class FlowServiceUtil {

    /**
     * Looked up on every call; nothing is cached here.
     */
    public IFlowService getFlowService() {
        return ServiceFactory.getService(IFlowService.class);
    }
}
