package kd.bos.entity.operate.bizrule.asyncbizrule;

import kd.sdk.annotation.SdkPublic;

/**
 * 异步业务操作服务接口. Marks a service that runs an async operation business rule; the base
 * class AbstractAsyncMService carries its parameters.
 */
@SdkPublic
public interface IAsyncMService {
}
