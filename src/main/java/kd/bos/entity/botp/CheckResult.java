/*
 * Collects CheckMessage entries in one list and judges them. isPass fails as soon as any message
 * has type Error. addMessage and addErrorMessage append new Normal or Error messages, and merge
 * appends another result's messages. sortMessage orders the list by each message's check point
 * sequence array.
 */
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

/**
 * 检查结果
 */
@SdkPublic
public class CheckResult {

    /**
     * getMessages returns this live list, so entries added through it also count for isPass and
     * take part in sortMessage.
     */
    List<CheckMessage> messages = new ArrayList<>();

    /**
     * 校验是否通过：只要有一个消息类型为 Error，即不通过
     */
    public boolean isPass(){
         for(CheckMessage msg : this.getMessages()){
             if (msg.getMsgType() == CheckMessageType.Error)
             {
                 return false;
             }
         }

        return true;
    }
    
    /**
     * 获取消息
     */
    public List<CheckMessage> getMessages(){
        return messages;
    }
    
    /**
     * 添加消息
     */
    public CheckMessage addMessage(CheckPoint checkPoint, String  message){
        CheckMessage msg = new CheckMessage(checkPoint, message);
        this.getMessages().add(msg);
        return msg;
    }

    
    /**
     * 添加错误消息
     */
    public CheckMessage addErrorMessage(CheckPoint checkPoint, String errMessage){
        CheckMessage msg = new CheckMessage(checkPoint, CheckMessageType.Error, errMessage);
        this.getMessages().add(msg);
        return msg;
    }

    
    /**
     * 消息合并
     */
    public void merge(CheckResult otherResult){
    	if(otherResult == null){
    		return;
    	}
        // Messages are added by reference, so the same CheckMessage objects then belong to both
        // results.
        messages.addAll(otherResult.getMessages());
    }


    /**
     * 信息排序，按序列层级
     */
    public void sortMessage(){
        messages.sort(new Comparator<CheckMessage>() {
            @Override
            public int compare(CheckMessage o1, CheckMessage o2) {
                // Sequence arrays are compared element by element and the first differing element
                // decides; when one array is a prefix of the other, the shorter sorts first, e.g.
                // [1,2] before [1,2,1] before [1,3].
                int level1 = o1.getCheckPoint().getSeqArray().length;
                int level2 = o2.getCheckPoint().getSeqArray().length;
                int level = level1>level2?level1:level2;
                for (int i=0;i<level;i++) {
                    if(i>=level1) {
                        return -1;
                    }else if(i>=level2) {
                        return 1;
                    }else {
                        int seq1 = o1.getCheckPoint().getSeqArray()[i];
                        int seq2 = o2.getCheckPoint().getSeqArray()[i];
                        if(seq1!=seq2) {
                            return seq1-seq2;
                        }
                    }
                }
                return 0;
            }
        });
    }
}
