/*
 * Checks how RibbonTemplate's load balancer is built and that error replies leave connections
 * usable. It also supplies useServers, which other test classes call to switch the REST server
 * list. Each test here sets a list and clears it with an empty one at the end.
 */
package com.meltevo.svs.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.meltevo.svs.client.rest.BssTemplate;
import com.meltevo.util.SysUtil;
import com.meltevo.svs.client.util.loadbalancer.KoalPingUrl;
import com.meltevo.svs.client.util.loadbalancer.KoalRoundRobinRule;
import com.netflix.loadbalancer.BaseLoadBalancer;
import com.netflix.loadbalancer.DynamicServerListLoadBalancer;
import com.sun.net.httpserver.HttpServer;

public class RibbonTemplateTest {

    @Test
    public void clientIsBuiltWithTheConfiguredRuleAndPing() {
        // Port 1 serves as a marker: it is read back from the balancer's first server to show the
        // list came from the configuration.
        useServers("127.0.0.1:1");
        BaseLoadBalancer lb = (BaseLoadBalancer) RibbonTemplate.getInstance().client.getLoadBalancer();
        assertTrue(lb.getRule() instanceof KoalRoundRobinRule);
        assertTrue(lb.getPing() instanceof KoalPingUrl);
        assertEquals(1, lb.getAllServers().get(0).getPort());
        useServers("");
    }

    /** Error answers release their connections: more of them than the pool holds, then a good one. */
    @Test
    public void errorStatusesDoNotUseUpThePool() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Only POSTs are counted; the first 60 get status 500 with body {}, and from the 61st
            // on (61 > 60) they get 200 with code 0, while other methods always get 200.
            boolean ok = "POST".equals(ex.getRequestMethod()) && posts.incrementAndGet() > 60;
            byte[] body = (ok ? "{\"code\":0}" : "{}").getBytes();
            ex.sendResponseHeaders(ok || !"POST".equals(ex.getRequestMethod()) ? 200 : 500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            useServers("127.0.0.1:" + server.getAddress().getPort());
            for (int i = 1; i <= 60; i++) {
                assertNull(RibbonTemplate.getInstance().postForJSONObject("/x", new JSONObject()));
                // posts must have reached i, showing each failed request really got to the server
                // rather than waiting for a connection an earlier error reply still held.
                assertTrue("request " + i + " got no connection", posts.get() >= i);
            }
            // After 60 error replies the next POST must still get a connection and read its code 0
            // body.
            assertEquals(0, RibbonTemplate.getInstance().postForJSONObject("/x", new JSONObject()).getIntValue("code"));
        } finally {
            server.stop(0);
            useServers("");
        }
    }

    /**
     * Points the configuration at these REST servers and hands them to BssTemplate, as the tool's
     * start does. Ribbon keeps the client it built first in this JVM, so its list is refreshed now.
     */
    public static void useServers(String addrs) {
        // The address is written first and read back, so BssTemplate loads it as the configuration
        // stores it.
        SysUtil.updateSysConfig("svs.service.addrs", addrs);
        BssTemplate.getInstance().loadProperties(SysUtil.getSysConfig("svs.service.addrs"));
        ((DynamicServerListLoadBalancer<?>) RibbonTemplate.getInstance().client.getLoadBalancer()).updateListOfServers();
    }
}
