package com.meltevo.svs.client.util.loadbalancer;

import com.netflix.loadbalancer.PingUrl;

/**
 * Ribbon的服务探测: HTTP GET 服务根路径, 返回200即为可用
 */
public class KoalPingUrl extends PingUrl {
}
