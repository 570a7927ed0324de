/*
 * Groups a tree node's suffix icons with how they are shown and whether they can be clicked, and
 * TreeNode and TreeNodePartialVariables each hold one. The constructor stores the given list as is
 * and does not copy it, so later changes to that list show through getSuffixIcons.
 */
package kd.bos.entity.tree;

import java.util.List;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class SuffixIconProps {

    public SuffixIconProps(){
    }
    public SuffixIconProps(List<SuffixIcon> suffixIcons, int suffixIconShowType, boolean suffixIconCanClick){
        this.suffixIcons = suffixIcons;
        this.suffixIconShowType = suffixIconShowType;
        this.suffixIconCanClick = suffixIconCanClick;
    }

    /**
     * With the no-argument constructor this list stays null until it is set, suffixIconShowType
     * defaults to 0 and suffixIconCanClick defaults to false.
     */
    private List<SuffixIcon> suffixIcons;

    /**
     * 显示类型：1-hover才显示，0-总是显示，2-有图标 hover才显示，无图标 总是显示
     */
    private int suffixIconShowType;
    /**
     * 图标是否可以点击
     */
    private boolean suffixIconCanClick;

    @KSMethod
    public int getSuffixIconShowType() {
        return suffixIconShowType;
    }

    @KSMethod
    public void setSuffixIconShowType(int suffixIconShowType) {
        this.suffixIconShowType = suffixIconShowType;
    }

    @KSMethod
    public boolean isSuffixIconCanClick() {
        return suffixIconCanClick;
    }

    @KSMethod
    public void setSuffixIconCanClick(boolean suffixIconCanClick) {
        this.suffixIconCanClick = suffixIconCanClick;
    }

    @KSMethod
    public List<SuffixIcon> getSuffixIcons(){
        return suffixIcons;
    }

    @KSMethod
    public void setSuffixIcons(List<SuffixIcon> suffixIcons){
        this.suffixIcons = suffixIcons;
    }
}
