package kd.bos.entity.datamodel.events;

import kd.sdk.annotation.SdkPlugin;

/**
 * <p>插件修改数据模型类接口，可用来响应数据改变、行修改、分录删除等事件。
 * 基本上所有涉及到dmo的改变后均会响应此接口。
 */

@SdkPlugin(
        name = "表单-运行时模型层-插件事件接口-数据改变事件"
)
public interface IDataModelChangeListener {

    /**
     * 单据属性值修改前事件
     *
     * @param e
     * @see PropertyChangedArgs
     */
    default void beforePropertyChanged(PropertyChangedArgs e){
        // Do Nothing
    }

    /**
     * 是否支持调用{@link #propertyChanged(PropertyChangedArgs)}的时候,一次性传多行修改的数据. true的时候传递全部,
     * false的时候只会拆分为单行修改传递 默认值: false
     */
    default boolean isSupportBatchPropChanged(){
        // With false, ModelEventProxy splits the change set and calls propertyChanged and
        // initPropertyChanged once per ChangeData. Each call gets a new PropertyChangedArgs with
        // the same property and a one-element change set. For example, three changed rows give
        // three calls, and an empty change set gives none. Return true to get the whole change set
        // in a single call instead.
        return false;
    }

    /**
     * 单据属性值修改后事件
     *
     * @param e 修改事件参数
     * @see PropertyChangedArgs
     */
    default void propertyChanged(PropertyChangedArgs e){
        // Do Nothing
    }

    /**
     * 单据属性init修改后事件
     *
     * @param e 修改事件参数
     * @see PropertyChangedArgs
     */
    default void initPropertyChanged(PropertyChangedArgs e){
        // Do Nothing
    }


    
    /**
     * 分录新增行前事件
     *
     * @param e
     * @see BeforeAddRowEventArgs
     */
    default void beforeAddRow(BeforeAddRowEventArgs e){
        // Do Nothing
    }

    /**
     * 分录新增行后事件
     *
     * @param e
     * @see AfterAddRowEventArgs
     */
    default void afterAddRow(AfterAddRowEventArgs e){
        // Do Nothing
    }

    /**
     * 分录删除行前事件
     *
     * @param e
     * @see BeforeDeleteRowEventArgs
     */
    default void beforeDeleteRow(BeforeDeleteRowEventArgs e){
        // Do Nothing
    }

    /**
     * 分录删除行后事件
     *
     * @param e
     * @see AfterDeleteRowEventArgs
     */
    default void afterDeleteRow(AfterDeleteRowEventArgs e){
        // Do Nothing
    }

    /**
     * 删除分录前事件
     *
     * @param e
     * @see BeforeDeleteEntryEventArgs
     */
    default void beforeDeleteEntry(BeforeDeleteEntryEventArgs e){
        // Do Nothing
    }

    /**
     * 删除分录后事件
     *
     * @param e
     * @see AfterDeleteEntryEventArgs
     */
    default void afterDeleteEntry(AfterDeleteEntryEventArgs e){
        // Do Nothing
    }

    /**
     * 分录上移事件
     *
     * @param e
     * @see AfterMoveEntryEventArgs
     */
    default void afterMoveEntryUp(AfterMoveEntryEventArgs e){
        // Do Nothing
    }

    /**
     * 分录下移事件
     * @param e
     * @see AfterMoveEntryEventArgs
     */
    default void afterMoveEntryDown(AfterMoveEntryEventArgs e){
        // Do Nothing
    }
    
    
    
    
    /**
     * 多行分录一起移动事件，在移动完成后触发<br>
     * @param e
     * @see AfterTogetherMoveEntryRowEventArgs
     */
     default void afterTogetherMoveEntryRow(AfterTogetherMoveEntryRowEventArgs e){
    	 // Do Nothing
    }
     
     /**
      * 多行分录一起移动事件，在移动前触发<br>
      * @param e
      * @see BeforeTogetherMoveEntryRowEventArgs
      */
      default void beforeTogetherMoveEntryRow(BeforeTogetherMoveEntryRowEventArgs e){
     	 // Do Nothing
      }
    
    /**
     * 设置字段值前事件<br>
     * @param e
     * @see BeforeSetItemValueEventArgs
     */
    default void beforeSetItemValue(BeforeSetItemValueEventArgs e) {
    	// Do Nothing
    }
    
    /**
     * 设置到单据体顶部事件<br>
     * @param e
     * @see AfterMoveEntryEventArgs
     */
    default void afterSetEntryTop(AfterMoveEntryEventArgs e) {
    	// Do Nothing
    }
    
    /**
     * 设置到单据体底部事件<br>
     * @param e
     * @see AfterMoveEntryEventArgs
     */
    default void afterSetEntryBottom(AfterMoveEntryEventArgs e) {
    	// Do Nothing
    }


    /**
     * 批量填充单据体前的预处理事件<br>
     * @param e
     * @see BeforeBatchFillEntryArgs
     */
    default void beforeBatchFillEntry(BeforeBatchFillEntryArgs e) {
    	// Do Nothing
    }

    /**
     * 按条件汇总分录事件
     *
     * @param e
     * @see TotalEntriesEventArgs
     */
    default void totalEntriesByCondition(TotalEntriesEventArgs e) {
        // Do Nothing
    }
}
