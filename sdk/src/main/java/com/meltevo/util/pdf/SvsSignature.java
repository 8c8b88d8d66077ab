package com.meltevo.util.pdf;

import com.itextpdf.text.pdf.codec.Base64;
import com.itextpdf.text.pdf.security.ExternalSignature;
import com.meltevo.svs.client.Svs2ClientHelper;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * ExternalSignature implementation that signs through an SVS server
 * with the certificate identified by certId.
 */
public class SvsSignature implements ExternalSignature {

    private Svs2ClientHelper m_helper = null;
    String certId;
    /** The hash algorithm. */
    private String hashAlgorithm = "SHA-1";
    /** The encryption algorithm. */
    private String encryptionAlgorithm = "RSA";

    /**
     * Create ExternalSignature instance that calculate digest with SHA1
     * and use RSA as signature algorithm.
     * @param svsHelper the SVS client helper
     * @param certId    the signing certificate id
     */
    public SvsSignature(Svs2ClientHelper svsHelper,String certId) {
    	m_helper = svsHelper;
    	this.certId = certId;
    }

    /**
     * Create ExternalSignature instance that use RSA as signature algorithm.
     * @param svsHelper		the SVS client helper
     * @param certId        the signing certificate id
     * @param hashAlgorithm the hash algorithm
     */
    public SvsSignature(Svs2ClientHelper svsHelper,String certId, String hashAlgorithm) {
    	this(svsHelper,certId);
        this.hashAlgorithm = hashAlgorithm;
    }

    /**
     * Create ExternalSignature instance that use assigned hashing algorithm
     * and encryption algorithm.
     * @param svsHelper 		    the SVS client helper
     * @param certId                the signing certificate id
     * @param hashAlgorithm         the hash algorithm
     * @param encryptionAlgorithm   the encryption algorithm.
     */
    public SvsSignature(Svs2ClientHelper svsHelper,String certId, String hashAlgorithm, String encryptionAlgorithm) {
    	this(svsHelper,certId,hashAlgorithm);
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    /**
     * @see com.itextpdf.text.pdf.security.ExternalSignature#getEncryptionAlgorithm()
     */
    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    /**
     * @see com.itextpdf.text.pdf.security.ExternalSignature#getHashAlgorithm()
     */
    public String getHashAlgorithm() {
        return hashAlgorithm;
    }

    /**
     * Fetches the signing certificate from the SVS server.
     * @return the certificate, or null when no helper is set
     * @throws CertificateException if the server reports an error
     */
	public Certificate getSignCert() throws CertificateException {
		X509Certificate x509Cert = null;
		
		if (m_helper == null) {
			return null;
		}
		
		Svs2ClientHelper.SvsResultData svsResultData = m_helper.cdbGetSignCert(certId); 
		
		if(svsResultData != null && svsResultData.m_errno == 0){
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			x509Cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(
					Base64.decode(svsResultData.m_b64SignedCert)));
		}else{
			throw new CertificateException("get signCert from svs with errCode "+svsResultData.m_errno);
		}
		return x509Cert;

	}

    /**
     * Extracts Hash Algorithm ID base on Hash name
     */
	private int digestAlgorithmSwitch() {
		if (hashAlgorithm.equals("SHA-256") || hashAlgorithm.equals("SHA256")) {
			return Svs2ClientHelper.DIGEST_ALGO_SHA256;
		} else if (hashAlgorithm.equals("MD-5") || hashAlgorithm.equals("MD5")) {
			return Svs2ClientHelper.DIGEST_ALGO_MD5;
		} else if (hashAlgorithm.equals("SHA-512") || hashAlgorithm.equals("SHA512")) {
			return Svs2ClientHelper.DIGEST_ALGO_SHA512;
		} else if (hashAlgorithm.equals("SHA-1") || hashAlgorithm.equals("SHA1")) {
			return Svs2ClientHelper.DIGEST_ALGO_SHA1;
		}
		return Svs2ClientHelper.DIGEST_ALGO_NONE;
	}

    /**
     * Signs the data on the SVS server and returns the decoded signature.
     * @see com.itextpdf.text.pdf.security.ExternalSignature#sign(byte[])
     */
    public byte[] sign(byte[] originData ) throws GeneralSecurityException {
    	int hashAlg = digestAlgorithmSwitch();
    	if (hashAlg == Svs2ClientHelper.DIGEST_ALGO_NONE) {
    		throw new GeneralSecurityException("svs does not sign with " + hashAlgorithm);
    	}
    	Svs2ClientHelper.SvsResultData result = m_helper.cdbSignData(originData, hashAlg, certId);
    	if(result.m_errno != 0){
    		throw new GeneralSecurityException("svs detach sign failed "+result.m_errno);
    	}
    	
    	return Base64.decode(result.m_b64SignedData);
    }
}
