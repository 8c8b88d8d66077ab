package com.meltevo.svs.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.meltevo.svs.client.rest.BssTemplate;
import com.meltevo.util.SysUtil;
import com.meltevo.svs.client.util.loadbalancer.KoalPingUrl;
import com.meltevo.svs.client.util.loadbalancer.KoalRoundRobinRule;
import com.netflix.loadbalancer.BaseLoadBalancer;
import com.netflix.loadbalancer.DynamicServerListLoadBalancer;

public class RibbonTemplateTest {

    @Test
    public void clientIsBuiltWithTheConfiguredRuleAndPing() {
        useServers("127.0.0.1:1");
        BaseLoadBalancer lb = (BaseLoadBalancer) RibbonTemplate.getInstance().client.getLoadBalancer();
        assertTrue(lb.getRule() instanceof KoalRoundRobinRule);
        assertTrue(lb.getPing() instanceof KoalPingUrl);
        assertEquals(1, lb.getAllServers().get(0).getPort());
        useServers("");
    }

    /**
     * Points the configuration at these REST servers and hands them to BssTemplate, as the tool's
     * start does. Ribbon keeps the client it built first in this JVM, so its list is refreshed now.
     */
    public static void useServers(String addrs) {
        SysUtil.updateSysConfig("svs.service.addrs", addrs);
        BssTemplate.getInstance().loadProperties(SysUtil.getSysConfig("svs.service.addrs"));
        ((DynamicServerListLoadBalancer<?>) RibbonTemplate.getInstance().client.getLoadBalancer()).updateListOfServers();
    }
}
