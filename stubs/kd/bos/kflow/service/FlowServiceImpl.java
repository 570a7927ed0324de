// Stand-in for the flow service: runs nothing. It answers a flow's parameters and a run's result from
// what a caller set, and records every run request.
package kd.bos.kflow.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.kflow.api.FlowParam;
import kd.bos.kflow.api.IFlowService;
import kd.bos.kflow.api.ServiceResult;
import kd.bos.kflow.api.enums.ErrorCode;

public class FlowServiceImpl implements IFlowService {

    private final Map<String, List<FlowParam>> parameters = new ConcurrentHashMap<>();
    private final Map<String, ServiceResult> results = new ConcurrentHashMap<>();
    private final List<Object[]> calls = new ArrayList<>();

    /** Declares the parameters of a flow. */
    public void setParameters(String flowId, List<FlowParam> params) {
        parameters.put(flowId, params);
    }

    /** Sets the result that running the flow of this reference id gives. */
    public void setResult(String refId, ServiceResult result) {
        results.put(refId, result);
    }

    /** Every run request so far: {refId, params}. */
    public synchronized List<Object[]> getCalls() {
        return new ArrayList<>(calls);
    }

    @Override
    public List<FlowParam> getParameterByFlowId(String flowId) {
        return new ArrayList<>(parameters.getOrDefault(flowId, List.of()));
    }

    @Override
    public synchronized ServiceResult executeByRefId(String refId, Map<String, FlowParam> params) {
        calls.add(new Object[] {refId, params});
        ServiceResult result = results.get(refId);
        if (result == null) {
            result = new ServiceResult();
            result.setSuccess(false);
            result.setErrorCode(ErrorCode.NoSuchFlow.getCodeNum());
            result.setError(new IllegalArgumentException("No flow for reference id " + refId));
        }
        return result;
    }
}
