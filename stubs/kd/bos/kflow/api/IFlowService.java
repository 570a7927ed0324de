// Stand-in for the flow service API: reads a flow's declared parameters and runs a flow.
package kd.bos.kflow.api;

import java.util.List;
import java.util.Map;

public interface IFlowService {

    List<FlowParam> getParameterByFlowId(String flowId);

    ServiceResult executeByRefId(String refId, Map<String, FlowParam> params);
}
