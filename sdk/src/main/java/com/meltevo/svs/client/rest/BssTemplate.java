/*
 * Sends the bss signing, verification, encryption, decryption and certificate-export requests to
 * the server through the shared RibbonTemplate. Each request method turns its model into a
 * JSONObject with fastjson, adds the configured context path to its fixed path in getPath, and
 * posts the result with postForJSONObject. loadProperties has to run first, because it sets the
 * Ribbon server list and makes RibbonTemplate build its named client. Every request method returns
 * the parsed JSON reply, or null when the call throws or the status is not 200, because
 * postForJSONObject catches every exception.
 */
package com.meltevo.svs.client.rest;

import com.alibaba.fastjson.JSONObject;
import com.meltevo.util.log.LogUtil;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.svs.bss.model.DecryptDataReqModel;
import com.meltevo.svs.bss.model.EncryptDataReqModel;
import com.meltevo.svs.bss.model.ExportAllowListCertReqModel;
import com.meltevo.svs.bss.model.ExportMyCertReqModel;
import com.meltevo.svs.bss.model.RawDecryptReqModel;
import com.meltevo.svs.bss.model.RawEncryptReqModel;
import com.meltevo.svs.bss.model.SignDataReqModel;
import com.meltevo.svs.bss.model.VerifySignedDataReqModel;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.svs.client.util.RibbonTemplate;
import com.meltevo.util.SysUtil;

import java.util.Properties;
import java.util.Set;

public class BssTemplate {

    private static final String SIGN_DATA_PATH = "/api/svs/bss/signData";
    private static final String VERIFY_SIGNED_DATA_PATH = "/api/svs/bss/verifySignedData";
    private static final String SIGN_MESSAGE_PATH = "/api/svs/bss/signMessage";
    private static final String VERIFY_SIGNED_MESSAGE_PATH = "/api/svs/bss/verifySignedMessage";
    private static final String SIGN_MESSAGE_DETACH_PATH = "/api/svs/bss/signMessageDetach";
    private static final String VERIFY_SIGNED_MESSAGE_DETACH_PATH = "/api/svs/bss/verifySignedMessageDetach";
    private static final String ENCRYPT_DATA_PATH = "/api/svs/bss/encryptData";
    private static final String DECRYPT_DATA_PATH = "/api/svs/bss/decryptData";
    private static final String RAW_ENCRYPT_PATH = "/api/svs/bss/rawEncrypt";
    private static final String RAW_DECRYPT_PATH = "/api/svs/bss/rawDecrypt";
    private static final String GET_VERIFY_CERT = "/api/svs/bss/exportAllowListCert";
    private static final String GET_SIGN_CERT = "/api/svs/bss/exportMyCert";

    /**
     * The single RibbonTemplate of the process, so calling loadProperties on any BssTemplate
     * reconfigures the client that every instance uses.
     */
    RibbonTemplate ribbonTemplate;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static BssTemplate bssTemplate = null;
    /**
     * Read once in the constructor from the svs.server.contextPath system setting, so a later
     * change to that setting does not reach an existing instance.
     */
    private String contextPath = "";

    public BssTemplate() {
        this.ribbonTemplate = RibbonTemplate.getInstance();
        contextPath = SysUtil.getSysConfig("svs.server.contextPath");
    }

    public static BssTemplate getInstance() {
        if( null == bssTemplate ) {
            bssTemplate = new BssTemplate();
        }
        return bssTemplate;
    }

    /**
     * Stores listOfServers under the meltevo-client.ribbon. prefix, which must match the client
     * name that RibbonTemplate hard-codes. It then hands every system property to RibbonTemplate,
     * which loads them into the Ribbon configuration and rebuilds the client. listOfServers is a
     * comma-separated list of ip:port or host entries.
     */
    public void loadProperties(String listOfServers) {
        Properties properties = SysUtil.getSysProperties();
        properties.setProperty("meltevo-client.ribbon.listOfServers", listOfServers);

        // One random head starts every log line of this call, so the property dump can be told
        // apart from other output.
        String loghead = Svs2ClientHelper.getRandom();
        LogUtil.info(loghead + "do loadProperties");
        Set<Object> keySet = properties.keySet();
        keySet.forEach(k -> LogUtil.info(loghead + "==>" + k + "=" + properties.getProperty((String)k)));

        this.ribbonTemplate.loadProperties(properties);
    }

    /**
     * 拼接contextPath
     * @param path
     * @return
     */
    private String getPath(String path) {
        // The two parts are joined as they stand, so contextPath needs a leading slash and no
        // trailing one. With /svs, SIGN_DATA_PATH becomes /svs/api/svs/bss/signData, and with an
        // empty setting the bare path is used.
        if (StringUtil.isEmpty(contextPath)) {
            return path;
        }
        return contextPath + path;
    }

    /**
     * JSONObject.toJSON serializes the properties of the model bean into a JSONObject, which
     * becomes the POST body.
     */
    public JSONObject signData(SignDataReqModel model) {
        return ribbonTemplate.postForJSONObject(
                getPath(SIGN_DATA_PATH),
                JSONObject.class.cast(JSONObject.toJSON(model))
        );
    }

    public JSONObject verifySignedData(VerifySignedDataReqModel model) {
        return ribbonTemplate.postForJSONObject(
                getPath(VERIFY_SIGNED_DATA_PATH),
                JSONObject.class.cast(JSONObject.toJSON(model))
        );
    }

    /**
     * Reuses SignDataReqModel, and only the target path differs from signData.
     */
    public JSONObject signMessage(SignDataReqModel model) {
        return ribbonTemplate.postForJSONObject(
                getPath(SIGN_MESSAGE_PATH),
                JSONObject.class.cast(JSONObject.toJSON(model))
        );
    }

    public JSONObject verifySignedMessage(VerifySignedDataReqModel model) {
        return ribbonTemplate.postForJSONObject(
                getPath(VERIFY_SIGNED_MESSAGE_PATH),
                JSONObject.class.cast(JSONObject.toJSON(model))
        );
    }

    /**
     * Uses the same model and flow as signMessage but posts to SIGN_MESSAGE_DETACH_PATH.
     */
    public JSONObject signMessageDetach(SignDataReqModel model) {
        return ribbonTemplate.postForJSONObject(
                getPath(SIGN_MESSAGE_DETACH_PATH),
                JSONObject.class.cast(JSONObject.toJSON(model))
        );
    }

    public JSONObject verifySignedMessageDetach(VerifySignedDataReqModel model) {
        return ribbonTemplate.postForJSONObject(
                getPath(VERIFY_SIGNED_MESSAGE_DETACH_PATH),
                JSONObject.class.cast(JSONObject.toJSON(model))
        );
    }

    /**
     * Posts to GET_VERIFY_CERT, whose value is the exportAllowListCert path.
     */
    public JSONObject exportAllowListCert(ExportAllowListCertReqModel model) {
        return ribbonTemplate.postForJSONObject(
                getPath(GET_VERIFY_CERT),
                JSONObject.class.cast(JSONObject.toJSON(model))
        );
    }

    /**
     * Posts to GET_SIGN_CERT, whose value is the exportMyCert path.
     */
    public JSONObject exportMyCert(ExportMyCertReqModel model) {
        return ribbonTemplate.postForJSONObject(
                getPath(GET_SIGN_CERT),
                JSONObject.class.cast(JSONObject.toJSON(model))
        );
    }

    public JSONObject encryptData(EncryptDataReqModel model) {
        return ribbonTemplate.postForJSONObject(
                getPath(ENCRYPT_DATA_PATH),
                JSONObject.class.cast(JSONObject.toJSON(model))
        );
    }

    public JSONObject decryptData(DecryptDataReqModel model) {
        return ribbonTemplate.postForJSONObject(
                getPath(DECRYPT_DATA_PATH),
                JSONObject.class.cast(JSONObject.toJSON(model))
        );
    }

    public JSONObject rawEncrypt(RawEncryptReqModel model) {
        return ribbonTemplate.postForJSONObject(
                getPath(RAW_ENCRYPT_PATH),
                JSONObject.class.cast(JSONObject.toJSON(model))
        );
    }

    /**
     * As with every method here, a non-200 reply yields null rather than an exception.
     */
    public JSONObject rawDecrypt(RawDecryptReqModel model) {
        return ribbonTemplate.postForJSONObject(
                getPath(RAW_DECRYPT_PATH),
                JSONObject.class.cast(JSONObject.toJSON(model))
        );
    }
}
