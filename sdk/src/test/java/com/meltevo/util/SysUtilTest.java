/*
 * Deletes the configuration file and resets SysUtil's cached file field so the next read recreates
 * the defaults. It then updates two keys and checks both the values read back and the file's text.
 */
package com.meltevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;

/** The configuration lives in $SVS_CLIENT/conf (surefire points SVS_CLIENT into target/). */
public class SysUtilTest {

    @Test
    public void defaultConfigurationIsCreatedReadAndUpdated() throws Exception {
        File conf = new File(System.getenv("SVS_CLIENT"), "conf/svsclient.properties");
        conf.delete();
        // Reflection nulls the private static sysConfigFile so the next getSysConfig call starts
        // over, which the isFile check below confirms.
        Field f = SysUtil.class.getDeclaredField("sysConfigFile");
        f.setAccessible(true);
        f.set(null, null);

        assertEquals("default", SysUtil.getSysConfig("svs.service.name"));
        assertTrue(conf.isFile());
        assertEquals("com.meltevo.svs.client.util.loadbalancer.KoalRoundRobinRule",
                SysUtil.getSysConfig("meltevo-client.ribbon.NFLoadBalancerRuleClassName"));

        assertEquals(0, SysUtil.updateSysConfig("svs.service.addrs", "127.0.0.1:5000,localhost:5001"));
        // A value with commas and one with a space must both round-trip unchanged.
        assertEquals(0, SysUtil.updateSysConfig("svs.server.contextPath", "/svs path"));
        assertEquals("127.0.0.1:5000,localhost:5001", SysUtil.getSysConfig("svs.service.addrs"));
        assertEquals("/svs path", SysUtil.getSysConfig("svs.server.contextPath"));
        String text = new String(Files.readAllBytes(conf.toPath()), "ISO-8859-1");
        // Updated keys keep their place under their comment lines, so the file still starts with
        // the example comment followed by the new address.
        assertTrue(text, text.startsWith("#Example:127.1.1.1:5000,svs.example:5000\nsvs.service.addrs=127.0.0.1"));
        assertTrue(text, text.contains("#Whether to verify crl\nsvs.service.crl.flag=true\n"));

        // Both keys end empty, as the other tests' teardown also leaves them.
        assertEquals(0, SysUtil.updateSysConfig("svs.service.addrs", ""));
        SysUtil.updateSysConfig("svs.server.contextPath", "");
    }
}
