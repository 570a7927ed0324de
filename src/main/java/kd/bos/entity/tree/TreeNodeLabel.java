package kd.bos.entity.tree;

import java.util.HashMap;
import java.util.Map;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 树节点上的标签：文本、颜色、是否可点击复制。returnPara gives the map that a tree node keeps in its label
 * parameters (keys "text", "color", "copyable"); a null color is left out.
 */
@KSObject
public class TreeNodeLabel {

    private String text;
    private String color;
    /**
     * Labels are copyable unless setCopyable(false) is called.
     */
    private boolean copyable = true;

    @KSMethod
    public void setText(String text) {
        this.text = text;
    }

    @KSMethod
    public void setColor(String color) {
        this.color = color;
    }

    @KSMethod
    public void setCopyable(boolean copyable) {
        this.copyable = copyable;
    }

    /**
     * Builds a new map on each call; text is put even when null, copyable as "true" or "false".
     */
    public Map<String, String> returnPara() {
        Map<String, String> para = new HashMap<>(4);
        para.put("text", text);
        if (color != null) {
            para.put("color", color);
        }
        para.put("copyable", String.valueOf(copyable));
        return para;
    }
}
