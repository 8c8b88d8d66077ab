/*
 * Once input() has collected a list of certificate aliases and the source data, done() encrypts
 * that data with publicKeyEncryptEx for the first alias and returns the Base64 result.
 */
package com.meltevo.svs.client.interactive;

import com.meltevo.svs.client.Svs2ClientHelper;

public class publicKeyEncryptTest extends TestObject {

    public String done() throws Exception {
        Svs2ClientHelper helper = new Svs2ClientHelper();
        m_result = helper.publicKeyEncryptEx(m_oriData, m_certalias.get(0));
        return m_result.m_b64EncData;
    }

    public void input() throws Exception {
        inputCertAlias();
        inputOriData();
    }

    public void output() throws Exception {
        outputResult();
    }
}
