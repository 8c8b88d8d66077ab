/*
 * Base class for request models; the service name defaults to the svs.service.name configuration
 * value, read once per instance.
 */
package com.meltevo.svs.bss.model;

import com.meltevo.util.SysUtil;

/**
 * 请求数据模型的基类: 服务名取自配置 svs.service.name
 */
public class BaseReqModel {
	protected String serviceName = SysUtil.getSysConfig("svs.service.name");

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}
