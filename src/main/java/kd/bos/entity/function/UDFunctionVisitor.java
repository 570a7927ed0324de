/*
 * Collects function calls from a formula expression tree as the caller's traversal hands each node
 * to visit. Every FunCall goes into a list in visit order, duplicates included, and its name into
 * a set; other nodes are ignored.
 */
package kd.bos.entity.function;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kd.bos.formula.excel.Expr;
import kd.bos.formula.excel.FunCall;
import kd.bos.formula.excel.Visitor;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
/**
 * UD函数收集器
 */
public class UDFunctionVisitor implements Visitor {
	private HashSet<String> funcNames = new HashSet<String>(4);
	private List<FunCall> funCalls = new ArrayList<FunCall>(4);

	public void visit(Expr expr) {
		if (expr instanceof FunCall) {
			FunCall funCall = (FunCall) expr;
			funCalls.add(funCall);
			if (!funcNames.contains(funCall.getName())) {
				funcNames.add(funCall.getName());
			}
		}
	}

	public HashSet<String> getFuncNames() {
		return funcNames;
	}
	
	public List<FunCall> getFunCalls(){
		return funCalls;
	}
}
