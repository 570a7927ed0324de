/*
 * Describes one check finding: the check point it refers to, its type and its text. The
 * three-argument constructor swaps a null check point for an empty one. toString renders the
 * finding as the point and the text joined by ": ", or the text alone when the point is blank, and
 * adds a localized warning or error marker for types other than Normal.
 */
package kd.bos.entity.botp;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 检查结果详细信息
 */
@SdkPublic
public class CheckMessage {
	private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";

	/**
     * 检查点
     */
    CheckPoint checkPoint;
    
    /**
     * 检查消息类型
     */
    CheckMessageType msgType;
    
    /**
     * 提示消息信息
     */
    String message;
    
    /**
     * This constructor leaves checkPoint null; CheckResult.sortMessage calls
     * getCheckPoint().getSeqArray() on every message, so such a message needs setCheckPoint before
     * sorting.
     */
    public CheckMessage(){}
    
    
    public CheckMessage(CheckPoint checkPoint, String message){
       this(checkPoint, CheckMessageType.Normal, message);
    }
    
    
    public CheckMessage(CheckPoint checkPoint, CheckMessageType msgType, String message){
    	// Substituting an empty point keeps getCheckPoint non-null for callers such as toString
    	// and CheckResult.sortMessage.
    	if(checkPoint == null){
    		// 未传递CheckPoint时使用空检查点
    		this.checkPoint = new CheckPoint(null, "");
    	}
    	else{
    		this.checkPoint = checkPoint;
    	}
        this.msgType = msgType;
        this.message = message;
    }

    
    /**
     * 获取检查点
     */
    public CheckPoint getCheckPoint()
    {
        return this.checkPoint;    
    }
    
    /**
     * 设置检查点
     */
    public void setCheckPoint(CheckPoint checkPoint){
        this.checkPoint = checkPoint;
    }

    /**
     * 获取消息类型
     */
    public CheckMessageType getMsgType(){
        return this.msgType;
    }

    /**
     * 设置消息类型
     */
    public void setMsgType(CheckMessageType msgType){
        this.msgType = msgType;
    }
    
    /**
     * 获取提示消息信息
     */
    public String getMessage(){
        return this.message;
    }

    /**
     * 设置提示消息信息
     */
    public void setMessage(String message){
        this.message = message;
    }

	@Override
	public String toString(){
        String str = null;
        if (CheckMessageType.Normal == this.getMsgType()){
            // isBlank receives the CheckPoint object itself, so whether the point is shown depends
            // on that object's text form.
            if (StringUtils.isBlank(this.getCheckPoint())){
                str = this.getMessage();    
            }
            else{
                str = String.format("%s: %s", this.getCheckPoint(), this.getMessage());
            } 
        }
        else if (CheckMessageType.Warn == this.getMsgType()){	
            if (StringUtils.isBlank(this.getCheckPoint())){
                 str = String.format(ResManager.loadKDString("%s (警告)", "CheckMessage_0", BOS_ENTITY_METADATA), this.getMessage());
              
            }
            else{	 
                str = String.format(ResManager.loadKDString("%1$s: %2$s (警告)", "CheckMessage_1", BOS_ENTITY_METADATA), this.getCheckPoint(), this.getMessage());
            }            
        }
        else{
    
            if (StringUtils.isBlank(this.getCheckPoint())){
                str = String.format(ResManager.loadKDString("%s (错误)", "CheckMessage_2", BOS_ENTITY_METADATA), this.getMessage());
            }
            else{
              
                str = String.format(ResManager.loadKDString("%1$s: %2$s (错误)", "CheckMessage_3", BOS_ENTITY_METADATA), this.getCheckPoint(), this.getMessage());
            }
        }
        
        return str;
    }
}
