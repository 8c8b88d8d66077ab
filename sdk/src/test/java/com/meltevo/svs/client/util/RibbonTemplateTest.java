package com.meltevo.svs.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.meltevo.svs.client.rest.BssTemplate;
import com.meltevo.svs.client.util.loadbalancer.KoalPingUrl;
import com.meltevo.svs.client.util.loadbalancer.KoalRoundRobinRule;
import com.netflix.loadbalancer.BaseLoadBalancer;

public class RibbonTemplateTest {

    @Test
    public void clientIsBuiltWithTheConfiguredRuleAndPing() {
        BssTemplate.getInstance().loadProperties("127.0.0.1:1");
        BaseLoadBalancer lb = (BaseLoadBalancer) RibbonTemplate.getInstance().client.getLoadBalancer();
        assertTrue(lb.getRule() instanceof KoalRoundRobinRule);
        assertTrue(lb.getPing() instanceof KoalPingUrl);
        assertEquals("127.0.0.1", lb.getAllServers().get(0).getHost());
    }
}
