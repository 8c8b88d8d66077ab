package com.meltevo.svs.client.util;

import com.alibaba.fastjson.JSONObject;
import com.meltevo.svs.client.Svs2ClientException;
import com.meltevo.util.log.LogUtil;
import com.netflix.client.ClientException;
import com.netflix.client.ClientFactory;
import com.netflix.client.http.HttpHeaders;
import com.netflix.client.http.HttpRequest;
import com.netflix.client.http.HttpResponse;
import com.netflix.config.ConfigurationManager;
import com.netflix.niws.client.http.RestClient;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Wraps one shared Ribbon RestClient. The client stays null until a loadProperties variant runs,
 * and each call to one replaces it for every caller.
 */
public class RibbonTemplate {

    static RibbonTemplate ribbonTemplate;

    RestClient client;

    private RibbonTemplate() {
    }

    public static RibbonTemplate getInstance() {
        if( null == ribbonTemplate ) {
            ribbonTemplate = new RibbonTemplate();
        } 
        return ribbonTemplate;
    }

    /**
     * load default config
     * @param listOfServers 服务端列表，支持ip:port和 域名两种写法.
     *     例如 10.60.0.27:9000,10.60.0.148:9000
     */
    public void loadProperties(String listOfServers) {
        // Defaults: one retry on the same server, then one switch to another server. Connect and
        // read time out after 3000 ms, and the server list refreshes every 2000 ms.
        int maxAutoRetries = 1;
        int maxAutoRetriesNextServer = 1;
        boolean okToRetryOnAllOperations = true;
        int serverListRefreshInterval = 2000;
        int connectTimeout = 3000;
        int readTimeout = 3000;
        boolean EnablePrimeConnections = true;
        loadProperties(
                maxAutoRetries,
                maxAutoRetriesNextServer,
                okToRetryOnAllOperations,
                serverListRefreshInterval,
                connectTimeout,
                readTimeout,
                listOfServers,
                EnablePrimeConnections
        );
    }

    /**
     * load config
     * @param maxAutoRetries 对于同一台服务器的最大重试次数，默认值为1。
     * @param maxAutoRetriesNextServer 切换server的最大次数，如果回退到当前server，那么只算一次。
     * @param okToRetryOnAllOperations 对于无幂等性的重试均为true
     * @param serverListRefreshInterval 每多少毫秒刷新一次服务列表。主要用于监控服务节点的上下线
     * @param connectTimeout http套接字建联的超时时间
     * @param readTimeout http套接字建联后读响应的超时
     * @param listOfServers 服务端列表，支持ip:port和 域名两种写法.
     *         例如 10.60.0.27:9000,10.60.0.148:9000
     * @param EnablePrimeConnections 重试的时候，是否先要检查http连接建立成功，否则直接换server
     */
    public void loadProperties(
            int maxAutoRetries,
            int maxAutoRetriesNextServer,
            boolean okToRetryOnAllOperations,
            int serverListRefreshInterval,
            int connectTimeout,
            int readTimeout,
            String listOfServers,
            boolean EnablePrimeConnections) {

        Properties properties = new Properties();
        // The "meltevo-client.ribbon." prefix must match the name passed to getNamedClient below;
        // Ribbon reads per-client settings only under clientName.ribbon.
        properties.put("meltevo-client.ribbon.MaxAutoRetries", maxAutoRetries);
        properties.put("meltevo-client.ribbon.MaxAutoRetriesNextServer", maxAutoRetriesNextServer);
        properties.put("meltevo-client.ribbon.OkToRetryOnAllOperations", okToRetryOnAllOperations);
        properties.put("meltevo-client.ribbon.ServerListRefreshInterval", serverListRefreshInterval);
        properties.put("meltevo-client.ribbon.ConnectTimeout", connectTimeout);
        properties.put("meltevo-client.ribbon.ReadTimeout", readTimeout);
        properties.put("meltevo-client.ribbon.listOfServers", listOfServers);
        properties.put("meltevo-client.ribbon.EnablePrimeConnections", EnablePrimeConnections);

        // Properties are loaded before the client is looked up, so a client created by this call
        // is built with them.
        ConfigurationManager.loadProperties(properties);
        client = (RestClient) ClientFactory.getNamedClient("meltevo-client");

    }

    /**
     * The given properties must use keys under "meltevo-client.ribbon.", because the client name is
     * fixed here.
     */
    public void loadProperties(Properties properties){
        ConfigurationManager.loadProperties(properties);
        client = (RestClient) ClientFactory.getNamedClient("meltevo-client");
    }
    /**
     * load properties
     * @param propertiesName 配置文件名，例如config.properties,框架在classpath下搜索。
     * 注意搜索的文件名的前缀作为clientname.
     * @throws IOException
     */
    public void loadPropertiesFromResources(String propertiesName) throws IOException {
        ConfigurationManager.loadPropertiesFromResources(propertiesName);
        // 以配置文件名来对client命名
        client = (RestClient) ClientFactory.getNamedClient(propertiesName.split("[.]")[0]);
    }

    /**
     * http访问接口，get方式，参数作为查询参数，结果为对象
     *
     * @param uri          请求路径
     * @param params       参数列表
     * @param responseType 返回结果
     * @param <T>
     * @return
     */
    public <T> T getForParams(String uri, Map<String, String> params, Class<T> responseType) {
        // Every failure, including a bad URI, a client error, a null params map or a null client,
        // is printed and turned into a null return; callers cannot tell failure from a null
        // entity.
        try {
            // 构造builder
            HttpRequest.Builder builder = HttpRequest.newBuilder();
            builder.verb(HttpRequest.Verb.GET);
            //设置uri
            builder.uri(new URI(uri));
            //设置参数
            for (String key : params.keySet()) {
                builder.queryParam(key, params.get(key));
            }
            // 构造请求
            HttpRequest request = builder.build();
            // 发送请求
            HttpResponse response = client.executeWithLoadBalancer(request);
            // 返回值
            return response.getEntity(responseType);
        } catch (URISyntaxException urle) {
            urle.printStackTrace();
        } catch (ClientException ce) {
            ce.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * http访问接口，post方式，参数作为查询参数，结果为对象
     *
     * @param uri          请求路径
     * @param params       参数列表
     * @param responseType 返回结果
     * @param <T>
     * @return
     */
    public <T> T postForParams(String uri, Map<String, String> params, Class<T> responseType) {
        try {
            // 构造builder
            HttpRequest.Builder builder = HttpRequest.newBuilder();
            // Even for POST, the params go out as query parameters, not as a body.
            builder.verb(HttpRequest.Verb.POST);
            //设置uri
            builder.uri(new URI(uri));
            //设置参数
            for (String key : params.keySet()) {
                builder.queryParam(key, params.get(key));
            }
            // 构造请求
            HttpRequest request = builder.build();
            // 发送请求
            HttpResponse response = client.executeWithLoadBalancer(request);
            // 返回值
            return response.getEntity(responseType);
        } catch (URISyntaxException urle) {
            urle.printStackTrace();
        } catch (ClientException ce) {
            ce.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * http访问接口，post方式，bean
     *
     * @param uri          请求路径
     * @param entity       数据实体（javabean）
     * @param responseType 返回结果
     * @param <T>
     * @return
     */
    public <T> T postForEntity(String uri, Object entity, Class<T> responseType) {
        try {
            // 构造builder
            HttpRequest.Builder builder = HttpRequest.newBuilder();
            builder.verb(HttpRequest.Verb.POST);
            //设置uri
            builder.uri(new URI(uri));
            //设置实体
            builder.entity(entity);
            // 构造请求
            HttpRequest request = builder.build();
            // 发送请求
            HttpResponse response = client.executeWithLoadBalancer(request);
            // 返回值
            return response.getEntity(responseType);
        } catch (URISyntaxException urle) {
            urle.printStackTrace();
        } catch (ClientException ce) {
            ce.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * http访问接口，put方式，参数作为查询参数，结果为对象
     *
     * @param uri          请求路径
     * @param params       参数列表
     * @param responseType 返回结果
     * @param <T>
     * @return
     */
    public <T> T putForParams(String uri, Map<String, String> params, Class<T> responseType) {
        try {
            // 构造builder
            HttpRequest.Builder builder = HttpRequest.newBuilder();
            builder.verb(HttpRequest.Verb.PUT);
            //设置uri
            builder.uri(new URI(uri));
            //设置参数
            for (String key : params.keySet()) {
                builder.queryParam(key, params.get(key));
            }
            // 构造请求
            HttpRequest request = builder.build();
            // 发送请求
            HttpResponse response = client.executeWithLoadBalancer(request);
            // 返回值
            return response.getEntity(responseType);
        } catch (URISyntaxException urle) {
            urle.printStackTrace();
        } catch (ClientException ce) {
            ce.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * http访问接口，put方式，bean
     *
     * @param uri          请求路径
     * @param entity       数据实体（javabean）
     * @param responseType 返回结果
     * @param <T>
     * @return
     */
    public <T> T putForEntity(String uri, Object entity, Class<T> responseType) {
        try {
            // 构造builder
            HttpRequest.Builder builder = HttpRequest.newBuilder();
            builder.verb(HttpRequest.Verb.PUT);
            //设置uri
            builder.uri(new URI(uri));
            //设置实体
            builder.entity(entity);
            // 构造请求
            HttpRequest request = builder.build();
            // 发送请求
            HttpResponse response = client.executeWithLoadBalancer(request);
            // 返回值
            return response.getEntity(responseType);
        } catch (URISyntaxException urle) {
            urle.printStackTrace();
        } catch (ClientException ce) {
            ce.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * http访问接口，delete方式，参数作为查询参数，结果为对象
     *
     * @param uri          请求路径
     * @param params       参数列表
     * @param responseType 返回结果
     * @param <T>
     * @return
     */
    public <T> T deleteForParams(String uri, Map<String, String> params, Class<T> responseType) {
        try {
            // 构造builder
            HttpRequest.Builder builder = HttpRequest.newBuilder();
            builder.verb(HttpRequest.Verb.DELETE);
            //设置uri
            builder.uri(new URI(uri));
            //设置参数
            for (String key : params.keySet()) {
                builder.queryParam(key, params.get(key));
            }
            // 构造请求
            HttpRequest request = builder.build();
            // 发送请求
            HttpResponse response = client.executeWithLoadBalancer(request);
            // 返回值
            return response.getEntity(responseType);
        } catch (URISyntaxException urle) {
            urle.printStackTrace();
        } catch (ClientException ce) {
            ce.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * http访问接口，post方式，参数是json，结果为JSONObject
     *
     * @param uri          请求路径
     * @param entity       参数
     * @return
     */
    public JSONObject postForJSONObject(String uri, JSONObject entity) {
        try {
            LogUtil.info("request uri: " + uri);
            // A null entity throws here and, like any other failure, leads to a null return.
            LogUtil.info("request entity: " + entity.toString());
            // 构造builder
            HttpRequest.Builder builder = HttpRequest.newBuilder();
            builder.verb(HttpRequest.Verb.POST);
            //设置uri
            builder.uri(new URI(uri));
            //设置实体
            builder.entity(entity);
            // Sets the JSON content type so the server parses the fastjson body as JSON.
            builder.header("Content-Type","application/json");
            // Ribbon retries only requests marked retriable: a server that cannot be reached is
            // then retried on the next one (MaxAutoRetriesNextServer).
            builder.setRetriable(true);
            // 构造请求
            HttpRequest request = builder.build();
            // 发送请求
            HttpResponse response = client.executeWithLoadBalancer(request);
            StringBuffer logBuffer = new StringBuffer();
            // recordRespLog appends to and returns the same buffer it is given.
            logBuffer = recordRespLog(response,logBuffer);
            int status = response.getStatus();
            LogUtil.info("response headers: " + logBuffer.toString());
            // Only exactly 200 counts as success; any other status, including other 2xx codes, is
            // treated as failure.
            if (status == 200) {
                String respEntity = response.getEntity(String.class);
                LogUtil.info("response entity: " + respEntity);
                return JSONObject.parseObject(respEntity);
            }
            // The unread response is closed so its pooled connection is released. The exception is
            // caught by the generic catch below, so a non-200 status ends in a null return, not in a
            // thrown Svs2ClientException.
            response.close();
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_RESPONSE);
        } catch (URISyntaxException urle) {
            urle.printStackTrace();
        } catch (ClientException ce) {
            ce.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 记录应答日志头
     * @param response
     * @return
     */
    public StringBuffer recordRespLog(HttpResponse response,StringBuffer logBuffer) {
        // The response must be non-null; every header is listed, one per line.
        HttpHeaders httpHeaders = response.getHttpHeaders();
        List<Map.Entry<String, String>> allHeaders = httpHeaders.getAllHeaders();
        for (Map.Entry<String, String> entry : allHeaders) {
            logBuffer.append("\n" + entry.getKey() + ":" + entry.getValue());
        }
        logBuffer.append("\nresponse-status:" + response.getStatus());
        // This is the URI that was actually requested, so host and port show which server
        // answered. getPort gives -1 when the URI has no explicit port.
        logBuffer.append("\nresponse-host:" + response.getRequestedURI().getHost());
        logBuffer.append("\nresponse-port:" + response.getRequestedURI().getPort());
        logBuffer.append("\nresponse-path:" + response.getRequestedURI().getPath());
        logBuffer.append("\nresponse-statusLine:" + response.getStatusLine());
        return logBuffer;
    }
}
