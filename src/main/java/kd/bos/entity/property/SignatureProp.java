/*
 * Field that holds a signature as a string, with database type code -9. When mandatory hand
 * signing is off, applyDefaultValue fills the field with the current user's saved handwritten
 * signature.
 */
package kd.bos.entity.property;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.service.IHandWrittenSignService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.service.ServiceFactory;

/**
 * <p> 签名字段 </p>
 */
public class SignatureProp extends FieldProp {

    private static final Log log = LogFactory.getLog(SignatureProp.class);

    private boolean mandatoryHandSigning;

    @SimplePropertyAttribute(name = "MandatoryHandSigning")
    public boolean isMandatoryHandSigning(){
        return mandatoryHandSigning;
    }

    public void setMandatoryHandSigning(boolean mandatoryHandSigning){
        this.mandatoryHandSigning = mandatoryHandSigning;
    }

    @Override
    public Class<?> getPropertyType() {
        return String.class;
    }

    @Override
    public int getDbType() {
        return -9;
    }

    @KSMethod
    @Override
    public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
        // The base default logic is not called here. Any exception from the service lookup or the
        // signature call is logged and swallowed, so record creation goes on with the field left
        // unset.
        try {

            //添加判断-判断是否强制手写签名，如果不是，则将用户存在的签名，初始化上去
            if(!this.isMandatoryHandSigning()){
                IHandWrittenSignService service = ServiceFactory.getService(IHandWrittenSignService.class);
                String defaultSign = service.getHandWrittenSign(RequestContext.get().getCurrUserId());
                // A blank saved signature leaves the field unset.
                if(StringUtils.isNotBlank(defaultSign)){
                    model.setValue(this, dataEntity, defaultSign);
                }
            }

        }
        catch (Exception e) {
            log.error("加载用户默认签名错误", e);
        }
    }
}
