/*
 * Plain data holder for one suffix icon: color, name, id and description. Each field has a getter
 * and setter with no checks, so any field may be null until it is set. SuffixIconProps groups
 * these icons into a list.
 */
package kd.bos.entity.tree;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class SuffixIcon {
    /**
     * 图标的颜色
     */
    private String color;
    /**
     * 图标的名称
     */
    private String name;
    /**
     * 图标的id
     */
    private String id;
    /***图标的描述*/
    private String desc;

    @KSMethod
    public String getColor(){
        return color;
    }

    @KSMethod
    public void setColor(String color){
        this.color = color;
    }

    @KSMethod
    public String getName(){
        return name;
    }

    @KSMethod
    public void setName(String name){
        this.name = name;
    }
    @KSMethod
    public String getId(){
        return id;
    }
    @KSMethod
    public void setId(String id){
        this.id = id;
    }
    @KSMethod
    public String getDesc(){
        return desc;
    }
    @KSMethod
    public void setDesc(String desc){
        this.desc = desc;
    }
}
