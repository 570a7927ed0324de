/*
 * Holds one packet's settings as a bean whose getters and setters store and return values
 * unchanged. Most getters carry @SimplePropertyAttribute, with id as the primary key. Five getters
 * also carry @KSMethod, while no setter does.
 */
package kd.bos.entity.devportal;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 功能包
 *
 */
@KSObject
@SdkPublic
public class AppFunctionPacketElement {

    // id
    private String id;

    // 序号
    private short seq;

    // 名称：多语
    private LocaleString name;

    // 编码
    private String number;

    // 描述：多语
    private LocaleString description;

    // 类型
    private String type;

    // 叶子（选择框）
    private String leaf;

    // 父级
    private String parentId;

    // 父级名称
    private String parentName;

    @SimplePropertyAttribute(isPrimaryKey = true)
    @KSMethod
    public String getId() {

        return id;
    }

    public void setId(String id) {

        this.id = id;
    }

    @SimplePropertyAttribute(displayName = "name")
    @KSMethod
    public LocaleString getName() {

        return name;
    }

    public void setName(LocaleString name) {

        this.name = name;
    }

    /**
     * seq is a primitive short, so it reads 0 until setSeq is called.
     */
    @SimplePropertyAttribute(displayName = "sequence")
    public short getSeq() {

        return seq;
    }

    public void setSeq(short seq) {

        this.seq = seq;
    }

    @SimplePropertyAttribute(displayName = "number")
    @KSMethod
    public String getNumber() {

        return number;
    }

    public void setNumber(String number) {

        this.number = number;
    }

    @SimplePropertyAttribute(displayName = "description")
    public LocaleString getDescription() {

        return description;
    }

    public void setDescription(LocaleString description) {

        this.description = description;
    }

    public String getType() {

        return type;
    }

    public void setType(String type) {

        this.type = type;
    }

    @SimplePropertyAttribute(displayName = "leaf")
    public String getLeaf() {

        return leaf;
    }

    public void setLeaf(String leaf) {

        this.leaf = leaf;
    }

    @SimplePropertyAttribute(displayName = "parent id")
    @KSMethod
    public String getParentId() {

        return parentId;
    }

    public void setParentId(String parentId) {

        this.parentId = parentId;
    }

    @KSMethod
    public String getParentName() {

        return parentName;
    }

    public void setParentName(String parentName) {

        this.parentName = parentName;
    }

}
