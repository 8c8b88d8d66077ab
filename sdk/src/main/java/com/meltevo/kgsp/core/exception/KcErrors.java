package com.meltevo.kgsp.core.exception;

/**
 *  Definition of error codes.<br>
 *
 */
public interface KcErrors {
	
    /** Error: specified argument is null. */
	public static final int ERROR_CORE_ARG_EMPTY = 100001;
    
     /** Error: argument is illegal, invalid, malformed. */
	public static final int ERROR_CORE_ARG_ILLEGAL = 100002;
	
	/** Error: file read. */
	public static final int ERROR_CORE_FILE_READ = 100003;
	
	/** Error: I/O close. */
	public static final int ERROR_CORE_IO_CLOSE = 100004;
	
	/** Error: unsupported digest algorithm. */
	public static final int ERROR_CORE_DIGEST_ALG_UNKOWN = 100005;
	
	/** Error: unsupported random generator algorithm. */
	public static final int ERROR_CORE_GEN_RANDOM_ALG_UNKNOWN = 100006;
	
	/** Error: encoding asn1 obj. */
	public static final int ERROR_CORE_DER_ENCODE = 100008;
	
	////////////////////certificate - start///////////////////////////////
	
	/** Error: certificate build */
	public static final int ERROR_CORE_CERT_BUILD = 100110;
	
	/** Error: parse certificate. */
	public static final int ERROR_CORE_CERT_PARSE = 100111;
	
	/** Error: certificate DN empty. */
	public static final int ERROR_CORE_CERT_DN_EMPTY = 100112;
	
	/** Error: certificate issuer DN empty. */
	public static final int ERROR_CORE_CERT_ISSUER_DN_EMPTY = 100113;
	
	/** Error: certificate public key empty. */
	public static final int ERROR_CORE_CERT_PUBLIC_KEY_EMPTY = 100114;
	
	/** Error: KcCertificateBuilder setPrivateKey. */
	public static final int ERROR_CORE_CERT_PRIVATE_KEY_EMPTY = 100115;
	
	/** Error: certificate keypair type mismatch.*/
	public static final int ERROR_CORE_CERT_KEY_ALG = 100116;
	
	/** Error: certificate extension set. */
	public static final int ERROR_CORE_CERT_EXTENSION = 100117;
	
	/** Error: encoding Certificate. */
	public static final int ERROR_CORE_CERT_ENCODE = 100118;

	/** Error: DN malformed. */
	public static final int ERROR_CORE_CERT_DN = 100119;

	////////////////////certificate - end///////////////////////////////
	
	////////////////////key pair - start///////////////////////////////
	
	/** Error: private key is empty in decryption or signing.*/
	public static final int ERROR_CORE_PRIVATE_KEY_EMPTY = 100120;
	
	/** Error: KcRSAPrivateKey generate privateKey. PrivateKeyAlgorithm unknown */
	public static final int ERROR_CORE_PRIVATE_KEY_ALG = 100121;
	
	/** Error: parse private key from PrivateKeyInfo */
	public static final int ERROR_CORE_PRIVATE_KEY_PARSE = 100122;
	
	/** Error: public key is empty in encryption or verification. */
	public static final int ERROR_CORE_PUBLIC_KEY_EMPTY = 100125;
	
	/** Error: KcRSAPublicKey generate PublicKey. PublicKeyAlgorithm unknown */
	public static final int ERROR_CORE_PUBLIC_KEY_ALG = 100126;
	
	/** Error: parse public key from SubjectPublicKeyInfo */
	public static final int ERROR_CORE_PUBLIC_KEY_PARSE = 100127;
	
	/** Error: generate KcPublicKeyInfo from publicKey */
	public static final int ERROR_CORE_PUBLIC_KEY_INFO = 100128;
	
	/** Error: key algorithm unknown. */
	public static final int ERROR_CORE_KEY_ALG = 100130;

	/** Error: public key and private key doesn't match. */
	public static final int ERROR_CORE_KEY_UNMATCHED = 100131;

	/** Error: fail to parse key from pem data. */
	public static final int ERROR_CORE_PEM_KEY_PARSE = 100132;
	
	/** Error: fail to parse key from SDF. */
	public static final int ERROR_CORE_SDF_KEY_PARSE = 100133;

	/** Error: public key and private key doesn't match. */
	public static final int ERROR_CORE_SDF_KEY_UNMATCHED = 100134;
	
	////////////////////key pair - end///////////////////////////////
	
	////////////////////block cipher  - start///////////////////////////////
	
	/** Error: unsupported block cipher alg or mode*/
	public static final int ERROR_CORE_BLOCK_CIPHER_ALG_MODE = 100135;

	/** Error: block cipher process*/
	public static final int ERROR_CORE_BLOCK_CIPHER_PROCESS = 100136;

	/** Error: unsupported block cipher padding mode*/
	public static final int ERROR_CORE_BLOCK_CIPHER_PADDING_MODE = 100137;
	
	////////////////////block cipher - end///////////////////////////////
	
	////////////////////asymmetric crypto - start///////////////////////////////
	
	/** Error: rsa encrypt */
	public static final int ERROR_CORE_RSA_ENCRYPT = 100140;
	
	/** Error: rsa decrypt */
	public static final int ERROR_CORE_RSA_DECRYPT = 100141;
	
	/** Error: rsa signing */
	public static final int ERROR_CORE_RSA_SIGN = 100142;
	
	
	/** Error: sm2 cert parse */
	public static final int ERROR_CORE_SM2_CERT_PARSE = 100144;
	
	/** Error: sm2 encrypt*/
	public static final int ERROR_CORE_SM2_ENCRYPT = 100145;
	
	/** Error: sm2 decrypt */
	public static final int ERROR_CORE_SM2_DECRYPT = 100146;
	
	/** Error: sm2 signing */
	public static final int ERROR_CORE_SM2_SIGN = 100147;
	
	/** Error: sm2 key unmatched */
	public static final int ERROR_CORE_SM2_KEY_UNMATCHED = 100148;
	
	/** Error: sm2 parse public key from string */
	public static final int ERROR_CORE_SM2_PUBLIC_KEY_PARSE = 100149;
	
	/** Error: rsa key unmatched */
	public static final int ERROR_CORE_RSA_KEY_UNMATCHED = 100143;

	
	////////////////////asymmetric crypto - end///////////////////////////////
	
	////////////////////signed data - start///////////////////////////////
	
	/** Error: fail to encode signedData. */
	public static final int ERROR_CORE_PKCS7_SIGN_ENCODE = 100150;
	
	/** Error: signing no KcSigner provided. */
	public static final int ERROR_CORE_PKCS7_SIGN_NO_KEY = 100151;
	
	
	/** Error: build noOriData. */
	public static final int ERROR_CORE_PKCS7_SIGN_BUILD_NO_ORIDATA = 100153;
	
	/** Error: build cmsSignedData. */
	public static final int ERROR_CORE_PKCS7_SIGN_BUILD_NO_SIGNDATA = 100154;
	
	/** Error: build signerBuilder. */
	public static final int ERROR_CORE_PKCS7_SIGN_BUILD_NO_CERT = 100155;
	
	/** Error: build no CmsSignerInfoGenerator. */
	public static final int ERROR_CORE_PKCS7_SIGN_BUILD_NO_SIGNER = 100156;
	
	/** Error: build certStore. */
	public static final int ERROR_CORE_PKCS7_SIGN_BUILD_CERT = 100157;
	
	/** Error: build generator. */
	public static final int ERROR_CORE_PKCS7_SIGN_BUILD = 100158;
	
	/** Error: fail to parse signedData. */
	public static final int ERROR_CORE_PKCS7_SIGN_PARSE = 100159;
	
	
	/** Error: data verify KcSigner's certificate not found. */
	public static final int ERROR_CORE_PKCS7_VERIFY_CERT_NOTFOUND = 100160;
	
	
	/** Error: original data check unmatched, not signerInfo signed. */
	public static final int ERROR_CORE_PKCS7_VERIFY_ORIDATA_UNMATCHED = 100161;
	
	/** Error: attached and original data are empty. */
	public static final int ERROR_CORE_PKCS7_VERIFY_ORIDATA_EMPTY = 100162;
	
	/** Error: authenticatedAttributes unsupported. */
	public static final int ERROR_CORE_PKCS7_VERIFY_AUTHATTR_UNSUPPORTED = 100163;
		
	////////////////////signed data  - end///////////////////////////////
	
	
	////////////////////pkcs12 key store  - start///////////////////////////////
	
	/** Error: password empty. */
	public static final int ERROR_CORE_PKCS12_PASSWORD_EMPTY = 100170;
	
	/** Error: MAC digest calculating error. */
	public static final int ERROR_CORE_PKCS12_MAC = 100171;
	
	/** Error: MAC doesn't match, invalid password or corrupted data. */
	public static final int ERROR_CORE_PKCS12_MAC_INVALID = 100172;
	
	/** Error: unsupported algorithm of certBag or keyBag. */
	public static final int ERROR_CORE_PKCS12_ALG_UNSUPPORTED = 100173;
	
	/** Error: unwrapping the pbe alg. */
	public static final int ERROR_CORE_PKCS12_UNWRAP_PBE = 100174;
	
	/** Error: unwrapping private key from keyBag. */
	public static final int ERROR_CORE_PKCS12_UNWRAP_PRIVAE_KEY = 100175;
	
	/** Error: unwrapping certificate from certBag. */
	public static final int ERROR_CORE_PKCS12_UNWRAP_CERT = 100176;
	
	/** Error: all the attributes are used . */
	public static final int ERROR_CORE_PKCS12_BAG_ATTR = 100177;
	
	
	////////////////////pkcs12 key store  - end///////////////////////////////

	
	////////////////////pkcs10 certificate request  - start///////////////////////////////
	
	/** Error: creating pkcs10 to be signed. */
	public static final int ERROR_CORE_PKCS10_TBS_CREATE = 100183;
	
	/** Error: fail to build the pkcs10. */
	public static final int ERROR_CORE_PKCS10_CREATE = 100184;
	
	/** Error: subject DN is empty. */
	public static final int ERROR_CORE_PKCS10_SUBJECT_EMPTY = 100185;
	
	/** Error: key pair is empty. */
	public static final int ERROR_CORE_PKCS10_KEYPAIR_EMPTY = 100186;
	
	/** Error: signer is empty. */
	public static final int ERROR_CORE_PKCS10_SIGNER_EMPTY = 100188;
	
	////////////////////pkcs10 certificate request - end///////////////////////////////
	
	////////////////////pkcs8 key store  - start///////////////////////////////
	
	/** Error: unencrypted pkcs8 private key build */
	public static final int ERROR_CORE_PKCS8_UNENCRYPTED_BUILD = 100190;
	
	/** Error: encrypted pkcs8 private key build */
	public static final int ERROR_CORE_PKCS8_ENCRYPTED_BUILD = 100191;
	
	/** Error: unwrapping the pbe alg */
	public static final int ERROR_CORE_PKCS8_PBE_DECRYPT = 100192;

	////////////////////pkcs8 key store - end///////////////////////////////
	
	
	////////////////////TCP client  - start///////////////////////////////
	
	/** Error: client open */
	public static final int ERROR_CORE_TCP_CLIENT_OPEN = 100211;
	
	/** Error: client send */
	public static final int ERROR_CORE_TCP_CLIENT_SEND = 100212;
	
	/** Error: client receive */
	public static final int ERROR_CORE_TCP_CLIENT_RECV = 100213;
	
	/** Error: client closed */
	public static final int ERROR_CORE_TCP_CLIENT_CLOSED = 100214;
	
	/** Error: client timeout */
	public static final int ERROR_CORE_TCP_CLIENT_TIMEOUT = 100215;
	
	////////////////////TCP client - end///////////////////////////////
}
