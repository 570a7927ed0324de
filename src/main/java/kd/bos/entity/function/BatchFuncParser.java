/*
 * Finds the calls in a formula expression whose function supports batch execution, evaluates their
 * argument expressions to concrete values, and then runs each function once over all the argument
 * sets it collected. A caller first calls preCall, possibly on many expressions, and merges the
 * returned BatchFuncRunParam sets. It then passes the union to batchCall, which groups the sets by
 * function name and maps each parameter set to its result. Parsed batch calls are cached per
 * expression text and sub-function names per call text in instance maps, so a reused parser skips
 * reparsing. Function executors are cached in funcExectors, which batchCall empties before it
 * executes anything.
 */
package kd.bos.entity.function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.ExpressionContext;
import kd.bos.entity.formula.VarValueParser;
import kd.bos.formula.FormulaEngine;
import kd.bos.formula.excel.FunCall;
import kd.sdk.annotation.SdkPublic;

/**
 * 公式批量执行解析类
 */
@SdkPublic
public class BatchFuncParser {

    /**
     * 执行函数对象执行针
     */
    private Map<String, BOSUDFunction> funcExectors = new HashMap<>(8);

    /**
     * 批量函数定义（key:表达式；value：批量执行函数定义)
     */
    private Map<String, List<FunCall>> exprBatchFunCalls = new HashMap<>(8);

    /**
     * 批量函数对应的子函数名称集合(key:表达式；value：批量执行函数对应子函数名称集合)
     */
    private Map<String, Set<String>> exprSubFunNames = new HashMap<>(8);

    /**
     * 获取表达式中所有批量计算的地方
     */
    public Set<BatchFuncRunParam> preCall(BOSExpression expression, ExpressionContext expContext, FunctionManage funcLib){
        // A null expression, or one with no parsed tree, yields an empty set, so callers can merge
        // results without null checks.
        if(expression == null || expression.getExpr() == null){
            return new HashSet<>(0);
        }

        //解析表达式中包含的批量执行函数
        List<FunCall> batchFunCalls = getBatchFunCalls(expression, expContext, funcLib);
        // When there is no batch-capable call, variable values are never computed.
        if(batchFunCalls.isEmpty()){
            return new HashSet<>(0);
        }

        //构建批量执行函数执行参数
        Set<BatchFuncRunParam> funcRunParams = new HashSet<>(batchFunCalls.size());
        // Variable values are computed once per expression and shared by the argument evaluation
        // of every batch call in it.
        Map<String, Object> varValues = VarValueParser.getVarValues(expression, expContext);
        for (FunCall batchFunc : batchFunCalls){
            funcRunParams.add(calcPramValues(batchFunc, varValues, expContext, funcLib));
        }
        return funcRunParams;
    }

    /**
     * 执行批量函数
     */
    public Map<BatchFuncRunParam,Object> batchCall(Set<BatchFuncRunParam> batchParams,
                                                   ExpressionContext expContext, FunctionManage funcLib){
        //批量函数参数按函数名称分组
        Map<String,Set<BatchFuncRunParam>> groupByFunc = new HashMap<>(4);
        for (BatchFuncRunParam param: batchParams){
            // Grouping lets each batch function receive all its parameter sets in a single call;
            // for example, params F(1), G(2), F(3) become F -> {F(1), F(3)} and G -> {G(2)}.
            Set<BatchFuncRunParam> group = groupByFunc.computeIfAbsent(param.getFuncName(), k -> new HashSet<>());
            group.add(param);
        }

        // The result map is created before execution so that its size cap, set in
        // createBatchRunResult, applies while results are merged.
        Map<BatchFuncRunParam, Object> result = createBatchRunResult(batchParams, expContext);
        //分批执行
        funcExectors.clear();
        for (Map.Entry<String, Set<BatchFuncRunParam>> funcEntry : groupByFunc.entrySet()){
            BOSUDFunction funcExecutor = getFuncExecutor(funcEntry.getKey(),expContext, funcLib);
            // A name that resolves to no executor, or to one that is not a BOSBatchFunction, adds
            // no entries, so its params are absent from the result.
            if(funcExecutor instanceof BOSBatchFunction){
                result.putAll(((BOSBatchFunction) funcExecutor).batchCall(funcEntry.getValue()));
            }
            // With a positive cap the evicting map never holds more entries than the cap, so
            // reaching it skips the remaining groups. For example, with cap 3 and a first group
            // returning 5 results, only the last 3 inserted are kept and the loop stops. A cap of
            // 0 never stops the loop.
            if(expContext.getBatchResultMaxCount() > 0 && result.size() >= expContext.getBatchResultMaxCount()){
                break;
            }
        }
        return  result;
    }

    /**
     * 构建批量执行函数，及完整的执行参数
     */
    private BatchFuncRunParam calcPramValues(FunCall batchFunCall,Map<String, Object> varValues,
                                             ExpressionContext expContext, FunctionManage funcLib){
        //根据批量表达式参数要求，解析批量表达式中参数表达式依赖的子函数名称
        Set<String> subFunNames = exprSubFunNames.get(batchFunCall.toString());
        // The names are keyed by the call's text, so identical calls in different expressions
        // share one visitor pass.
        if(subFunNames == null){
            UDFunctionVisitor subFuncVisitor = new UDFunctionVisitor();
            batchFunCall.accept(subFuncVisitor);
            subFunNames = new HashSet<>(subFuncVisitor.getFuncNames());
            exprSubFunNames.put(batchFunCall.toString(), subFunNames);
        }
        // Fresh instances are created from the sub-function names for each evaluation;
        // createUDFunctions drops names that are missing from funcLib.
        BOSUDFunction[] functions = ExprFuncCreator.createUDFunctions(subFunNames, funcLib, expContext);
        Object[] paramValues = new Object[batchFunCall.getParams().length];
        for (int i =0; i < batchFunCall.getParams().length; i++){
            // Each argument is evaluated on its own against the shared variable values, so the
            // result keeps the call name plus the computed values in argument order.
            paramValues[i] = FormulaEngine.execExcelFormula(batchFunCall.getParams()[i], varValues,functions);
        }
        return new BatchFuncRunParam(batchFunCall.getName(), paramValues);
    }

    /**
     * 如果函数相关的子表达式，以及函数本身都支持批量计算，则输出作为批量函数
     */
    private List<FunCall> getBatchFunCalls(BOSExpression expression, ExpressionContext expContext, FunctionManage funcLib){
        // Keyed by the getExpression() text: the first call parses and stores the list, and later
        // calls return that same list, even an empty one, without re-checking it against the given
        // funcLib or context.
        List<FunCall> funCalls = exprBatchFunCalls.get(expression.getExpression());
        if(funCalls != null) return funCalls;

        funCalls = new ArrayList<>(1);
        //1、判断子表达式是否支持批量计算参数
        UDFunctionVisitor funcVisitor = new UDFunctionVisitor();
        expression.getExpr().accept(funcVisitor);

        //解析出批量执行函数
        for (FunCall funCall : funcVisitor.getFunCalls()){
            if(isBatchFunction(funCall, expContext, funcLib)){
                funCalls.add(funCall);
            }
        }
        exprBatchFunCalls.put(expression.getExpression(), funCalls);
        return funCalls;
    }

    /**
     * 函数本身都支持批量计算（返回的是BOSBatchFunction），且函数参数支持批量计算，则认为函数支持批量计算
     */
    private boolean isBatchFunction(FunCall funCall, ExpressionContext expContext, FunctionManage funcLib){
        //判断批量函数本身是否实现了BOSBatchFunction
        BOSUDFunction funcExecutor = getFuncExecutor(funCall.getName(),expContext, funcLib);
        // Only a name whose library instance is a BOSBatchFunction qualifies; unknown names fail
        // here.
        if(funcExecutor == null || (! (funcExecutor instanceof BOSBatchFunction))){
            return false;
        }

        boolean paramSupportBatchRun = true;
        //获取子函数
        UDFunctionVisitor paramVisitor = new UDFunctionVisitor();
        funCall.accept(paramVisitor);
        // The loop starts at index 1, so the first call collected by the visitor is not checked.
        // Every other nested call must pass isSupportBatchRunParam, and a single failure makes the
        // result false, though the loop still runs to the end.
        for (int i = 1; i < paramVisitor.getFunCalls().size(); i++) {
            FunCall subFunCall = paramVisitor.getFunCalls().get(i);

            //判断是否支持计算计算
            if(!isSupportBatchRunParam(subFunCall, expContext, funcLib)){
                paramSupportBatchRun = false;
            }
        }
        return paramSupportBatchRun;
    }

    private boolean isSupportBatchRunParam(FunCall subFunCall, ExpressionContext expContext, FunctionManage funcLib){
        BOSUDFunction subFuncExecutor = getFuncExecutor(subFunCall.getName(),expContext, funcLib);
        // A nested name that is not in the library does not block batching.
        if(subFuncExecutor == null){
            return true;
        }
        // A nested batch function is not accepted inside the arguments of another batch call.
        if(subFuncExecutor instanceof BOSBatchFunction){
            return false;
        }

        //判断函数参数是否支持批量计算，（如果函数没有配置该标志，则认为不支持）
        FunctionFeatures features = subFuncExecutor.getClass().getAnnotation(FunctionFeatures.class);
        // Other functions must opt in through the FunctionFeatures annotation on their class; a
        // class without the annotation counts as unsupported.
        return features != null && features.isSupportBatchRunParam();
    }

    /**
     * Returns the cached instance for the name. Otherwise it creates one from the library
     * definition with the context and caches it under the instance's own getName(). It returns
     * null when the library has no such name.
     */
    private BOSUDFunction getFuncExecutor(String funcName, ExpressionContext expContext,
                                                 FunctionManage funcLib){
        //优先从缓存读取
        BOSUDFunction funcExecutor = funcExectors.get(funcName);
        if(funcExecutor != null){
            return funcExecutor;
        }

        //根据函数定义生成执行对象
        BOSUDFunction funcDefine = funcLib.getFuncMap().get(funcName);
        if(funcDefine != null){
            funcExecutor = funcDefine.getInstance(expContext);
            funcExectors.put(funcExecutor.getName(), funcExecutor);
            return funcExecutor;
        }
        return null;
    }

    private Map<BatchFuncRunParam, Object> createBatchRunResult(Set<BatchFuncRunParam> batchParams, ExpressionContext expContext){
        Map<BatchFuncRunParam, Object> result = null;
        // A cap of 0 means unbounded, so a plain HashMap sized to the parameter count is used.
        if(expContext.getBatchResultMaxCount() == 0){
            result = new HashMap<>(batchParams.size());
        }else{
            result = new LinkedHashMap<BatchFuncRunParam, Object>(){

                private static final long serialVersionUID = 3478868504628365463L;

                @Override
                protected boolean removeEldestEntry(Map.Entry<BatchFuncRunParam, Object> eldest) {
                    // Evicts the oldest inserted entry whenever a put pushes the size over the
                    // cap, keeping only the most recent results in insertion order.
                    return size() > expContext.getBatchResultMaxCount();
                }
            };
        }
        return result;
    }
}
