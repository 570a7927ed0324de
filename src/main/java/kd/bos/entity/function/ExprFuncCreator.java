/*
 * Turns function names into executable instances bound to an expression context, using each
 * library entry as a template through getInstance.
 */
package kd.bos.entity.function;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.entity.formula.ExpressionContext;
import kd.sdk.annotation.SdkPublic;

/**
 * 根据函数表示创建函数执行对象
 */
@SdkPublic
public class ExprFuncCreator {
    /**
     * Private constructor, so the class is used only through its static factory methods.
     */
    private ExprFuncCreator(){

    }

    /**
     * 根据函数名称Set构建函数Array
     */
    public static BOSUDFunction[] createUDFunctions(Set<String> funcNames, FunctionManage funcLib, ExpressionContext expContext){
        List<BOSUDFunction> instances = new ArrayList<>();
        for (String funcName : funcNames){
            // Names not registered in the library are skipped, so the array can be shorter than
            // the set, and its order follows the set's iteration order.
            if(funcLib.getFuncMap().containsKey(funcName)){
                BOSUDFunction instance =
                        funcLib.getFuncMap().get(funcName).getInstance(expContext);
                instances.add(instance);
            }
        }
        return instances.toArray(new BOSUDFunction[instances.size()]);
    }

    public static BOSUDFunction createUDFunction(String funcName, FunctionManage funcLib,
                                                 ExpressionContext expContext){
        BOSUDFunction function = funcLib.getFuncMap().get(funcName);
        // An unknown name yields null rather than an exception.
        if( function == null){
            return null;
        }
        return function.getInstance(expContext);
    }
}
