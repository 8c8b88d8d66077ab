package com.meltevo.svs.client.util.loadbalancer;

import com.netflix.loadbalancer.RoundRobinRule;

/**
 * Ribbon的负载均衡规则: 在可用的服务间轮询
 */
public class KoalRoundRobinRule extends RoundRobinRule {
}
