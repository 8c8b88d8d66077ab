/*
 * Parses a DER-encoded X.509 certificate, given as raw bytes or as Base64 text, with Bouncy Castle
 * and answers two questions about its subject public key: whether it is an SM2/EC or an RSA key,
 * and how many bytes the key occupies. getPubKeyByteSize first asks getCertType which kind of key
 * it holds, then parses the key info in the way that kind needs.
 */
package com.meltevo.util.cert;

import com.meltevo.util.encoders.Base64;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.util.PublicKeyFactory;

public class X509Cert
{

    /**
     * Set only by the constructor; every other method reads the subject public key info from it.
     */
    private org.bouncycastle.asn1.x509.Certificate x509       = null;
    
    
    /**
     * 构造函数
     * @param cert 证书数据
     * @throws IOException 
     */
    public X509Cert( byte[] cert ) throws IOException {
        ASN1InputStream asn1Is;
        ASN1Primitive   asn1Obj;
        
        asn1Is = new ASN1InputStream(cert);
        // Only the first ASN.1 object in the input is read, so any bytes after the certificate are
        // ignored.
        asn1Obj = asn1Is.readObject();
        x509 =org.bouncycastle.asn1.x509.Certificate.getInstance(asn1Obj);
        asn1Is.close();
    }
    
    /**
     * 构造函数
     * @param b64Cert BASE64编码的证书
     * @throws IOException 
     */
    public X509Cert( String b64Cert ) throws IOException {
        this( Base64.decode(b64Cert) );
    }
    
    
    public SubjectPublicKeyInfo getSubjectPubKeyInfo()
    {
        return x509.getSubjectPublicKeyInfo();
    }
    /**
     * 获取公钥字节长度
     * @return 公钥字节长度
     * @throws NoSuchAlgorithmException
     * @throws IOException 
     */
    public int getPubKeyByteSize() throws NoSuchAlgorithmException, IOException {
        int byteSize=0;
        SubjectPublicKeyInfo pubKeyInfo=null;
        
        pubKeyInfo =x509.getSubjectPublicKeyInfo();
        // getCertType throws NoSuchAlgorithmException for any key algorithm other than SM2, EC or
        // RSA, so that exception reaches the caller of this method too.
        if(  this.getCertType().equalsIgnoreCase("SM2") ) {
            ECPublicKeyParameters ecPubKey;
            ecPubKey = (ECPublicKeyParameters)PublicKeyFactory.createKey(pubKeyInfo);
            // The curve field size in bits is rounded up to whole bytes, so a 256-bit SM2 field
            // gives (256+7)/8 = 32.
            byteSize =(ecPubKey.getParameters().getCurve().getFieldSize()+7)/8;
        } else if( this.getCertType().equalsIgnoreCase("RSA") ) {
            RSAPublicKey rsaPubKey;
            rsaPubKey = RSAPublicKey.getInstance(pubKeyInfo.parsePublicKey());
            // The modulus bit length is rounded up to whole bytes, so a 2048-bit modulus gives
            // 256, and a 2047-bit modulus also gives 256.
            byteSize = (rsaPubKey.getModulus().bitLength()+7) / 8;
        }
        return byteSize;
    }
    
    public String getCertType() throws NoSuchAlgorithmException {
        AlgorithmIdentifier algId;
        String certType=null;
        
        algId = x509.getSubjectPublicKeyInfo().getAlgorithm();
        // Any key tagged with the generic id_ecPublicKey OID is reported as "SM2", whatever its
        // curve.
        if( algId.getAlgorithm().equals(GMObjectIdentifiers.sm2p256v1) 
            || algId.getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey) ) {
            certType = "SM2";
        } else if( algId.getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption) ) {
            certType = "RSA";
        }
        else {
            throw new NoSuchAlgorithmException( "unknown algorithm id "+algId );
        }
        return certType;
    }
}
