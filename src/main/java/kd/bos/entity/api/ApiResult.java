/*
 * Carries the outcome of an interface call: a success flag, data, a message, an error code and an
 * HTTP status. The static factories fail, success and ex build ready results. The ex variants take
 * the code from a KDException's ErrorCode, and one of them can hide details of non-business
 * exceptions behind a localized text. toMap and fromMap convert to and from a map keyed "success",
 * "message", "data" and "errorCode", and httpStatus is not part of that map.
 */
package kd.bos.entity.api;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 *  接口调用后的返回结果类
 */
@KSObject(name = "ApiResult")
@SdkPublic
public class ApiResult{
    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
    private static final String SUCCESS = "success";
    private static final String ERROR = "fail";
    /**
     * successFlag starts as true, so a new instance reports success until setSuccess(false) is
     * called, while errorCode stays null until something sets it.
     */
    private boolean successFlag = true;
    private Integer httpStatus;
    private Object data;
    private String message;
    private String errorCode;


    @KSMethod
    public void setSuccess(boolean success) {
        // A code is derived only when none is set yet, so an earlier code survives:
        // setErrorCode("E1") then setSuccess(false) keeps "E1", while a fresh instance given
        // setSuccess(false) gets "fail".
        if(StringUtils.isEmpty(errorCode)) {
            if (success) {
                errorCode = SUCCESS;
            } else {
                errorCode = ERROR;
            }
        }
        this.successFlag = success;
    }

    @KSMethod
    public boolean getSuccess() {
        return this.successFlag;
    }

    @KSMethod
    public Object getData() {
        return data;
    }

    @KSMethod
    public void setData(Object data) {
        this.data = data;
    }


    @KSMethod
    public void setMessage(String message) {
        this.message = message;
    }


    @KSMethod
    public String getMessage() {
        return this.message;
    }

    /**
     * 返回错误码编码
     */
    @KSMethod
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * 设置错误码编码
     */
    @KSMethod
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }


    /**
     * 由Map数据恢复本对象
     */
    protected void init(Map<String,Object> obj)
    {
        // The success entry is unboxed for setSuccess, so a map without it or holding null throws
        // NullPointerException; setErrorCode runs last and overwrites the code setSuccess derived,
        // even with null.
        setSuccess((Boolean) obj.get("success"));
        setMessage((String) obj.get("message"));
        setData(obj.get("data"));
        setErrorCode((String)obj.get("errorCode"));
    }

    /**
     * 将本对象转为Map数据
     */
    protected Map<String,Object> toMap() {
        Map<String,Object> ret = new HashMap<String,Object>();
        ret.put("success",this.getSuccess());
        ret.put("message", this.getMessage());
        ret.put("data", this.getData());
        ret.put("errorCode", this.getErrorCode());
        return ret;
    }


    @KSMethod
    public static ApiResult fail(String msg){
        return fail(msg,ERROR);
    }

    @KSMethod
    public static ApiResult fail(String msg, String errorCode)
    {
        ApiResult r = new ApiResult();
        r.setSuccess(false);
        r.setMessage(msg);
        r.setErrorCode(errorCode);
        return r;
    }

    @KSMethod
    public static ApiResult success(Object data){
        ApiResult r = new ApiResult();
        r.setSuccess(true);
        r.setData(data);
        r.setErrorCode(SUCCESS);
        return r;
    }

    @KSMethod
    public static ApiResult ex(Throwable ex){
        ApiResult r = new ApiResult();
        r.setSuccess(false);
        r.setMessage(ex.getMessage());
        r.setErrorCode(getErrorCode(ex));
        return r;
    }

    public static ApiResult ex(Throwable ex,boolean showStackTrace){
        ApiResult r = new ApiResult();
        r.setSuccess(false);
        // Business exceptions keep their own message; any other throwable yields either its full
        // stack trace or a generic localized text, chosen by showStackTrace.
        if(ex instanceof KDBizException){
            r.setMessage(ex.getMessage());
        }else{
            r.setMessage(showStackTrace ? formatException(ex)
                    : ResManager.loadKDString(
                    "系统异常，请联系管理员查日志分析。", "ApiResult_0", BOS_ENTITY_METADATA));
        }
        r.setErrorCode(getErrorCode(ex));
        return r;
    }

    private static String formatException(Throwable throwable) {
        try (StringWriter stringWriter = new StringWriter();
             PrintWriter writer = new PrintWriter(stringWriter)){
            // The stack trace is printed into the in-memory StringWriter, whose buffer becomes the
            // message; closing a StringWriter declares IOException, which is rethrown unchecked.
            throwable.printStackTrace(writer);
            StringBuffer buffer = stringWriter.getBuffer();
            return buffer.toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    private static String getErrorCode(Throwable ex)
    {
        // Returns the KDException's ErrorCode code when that code is not blank, and "fail" for a
        // null ErrorCode, a blank code, or any throwable that is not a KDException.
        if(ex instanceof KDException)
        {
            ErrorCode errorCode = ((KDException)ex).getErrorCode();
            if(errorCode!=null) {
                if (StringUtils.isNotBlank(errorCode.getCode()))
                return errorCode.getCode();
            }

            return ERROR;
        }
        else
        {
            return ERROR;
        }
    }


    @KSMethod
    public static ApiResult fromMap(Map<String,Object> ret) {
        // A fresh instance is built so that init replaces the default success flag and code with
        // the map's values.
        ApiResult apiret = new ApiResult();
        apiret.init(ret);
        return apiret;
    }

    @KSMethod
    public static Map<String,Object> toMap(ApiResult ret) {
        return ret.toMap();
    }

    public Integer getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(Integer httpStatus) {
        this.httpStatus = httpStatus;
    }
}
