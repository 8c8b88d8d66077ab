/*
 * SM2 public-key encryption over an inherited key pair, plus conversion between two ciphertext
 * layouts. encrypt and decrypt each build a fresh SM2 engine in C1C3C2 order, so output from
 * encrypt feeds straight back into decrypt. gmToOpl turns that raw concatenation (a leading byte,
 * 32-byte X, 32-byte Y, 32-byte C3, then C2) into a DER SEQUENCE held by the nested SM2OplEncData,
 * and oplToGm rebuilds the raw form from such a SEQUENCE. Library failures are rethrown as
 * KcException with an SM2-specific error code.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import com.meltevo.kgsp.bc.asn1.ASN1Encoding;
import com.meltevo.kgsp.bc.asn1.ASN1Integer;
import com.meltevo.kgsp.bc.asn1.ASN1Object;
import com.meltevo.kgsp.bc.asn1.ASN1OctetString;
import com.meltevo.kgsp.bc.asn1.ASN1Primitive;
import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.DERSequence;
import com.meltevo.kgsp.bc.crypto.engines.SM2Engine;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.params.ParametersWithRandom;
import com.meltevo.kgsp.bc.util.Arrays;
import com.meltevo.kgsp.core.cert.KcCertStore;
import com.meltevo.kgsp.core.cert.KcKeyStore;
import com.meltevo.kgsp.core.exception.KcErrors;
import com.meltevo.kgsp.core.exception.KcException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

public class KcSM2Encryptor extends KcEncryptor {

	public KcSM2Encryptor() {
		super();
	}
	
	public KcSM2Encryptor(KcAsymmetricKeyPair keyPair) {
		super(keyPair);
	}

	public KcSM2Encryptor(AsymmetricKeyParameter publicKey, AsymmetricKeyParameter privateKey) {
		super(publicKey, privateKey);
	}
	
	public KcSM2Encryptor(KcKeyStore store) {
		super(store);
	}

	public KcSM2Encryptor(KcCertStore store) {
		super(store);
	}
	
	@Override
	public byte[] encrypt(byte[] data) throws KcException {
		// Checked before the engine is built, so a missing key reports the key-empty code rather
		// than an engine failure.
		if(null == this.encPublicKey) {
			throw new KcException(KcErrors.ERROR_CORE_PUBLIC_KEY_EMPTY, "sm2 encrypt: public key empty");	
		}
		
		SM2Engine sm2Engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		// A new SecureRandom on every call gives a new ephemeral point each time, so encrypting
		// the same data twice yields different ciphertexts.
		sm2Engine.init(true, new ParametersWithRandom(this.encPublicKey, new SecureRandom()));
		
		try {
			// The whole array is processed as one block; any library exception is wrapped with the
			// SM2 encrypt code.
			return sm2Engine.processBlock(data, 0, data.length);
		} catch (Exception e) {
			throw new KcException(KcErrors.ERROR_CORE_SM2_ENCRYPT, "sm2 encrypt failed", e);
		}
	}

	@Override
	public byte[] decrypt(byte[] data) throws KcException {
		if(null == this.encPrivateKey) {
			throw new KcException(KcErrors.ERROR_CORE_PRIVATE_KEY_EMPTY, "sm2 decrypt: private key empty");	
		}
		// The mode matches encrypt, so the engine reads C3 and C2 from the offsets encrypt wrote
		// them at.
		SM2Engine sm2Engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		sm2Engine.init(false, this.encPrivateKey);

		try {
			// Engine errors on bad input, such as a C3 hash mismatch on altered data, surface as
			// the SM2 decrypt code.
			return sm2Engine.processBlock(data, 0, data.length);
		} catch (Exception e) {
			throw new KcException(KcErrors.ERROR_CORE_SM2_DECRYPT, "sm2 decrypt failed", e);
		}
	}
	
	/**
	 * Byte 0 is skipped and fixed offsets assume 32-byte coordinates and hash; for example a
	 * 100-byte input gives X from bytes 1-32, Y from 33-64, C3 from 65-96 and a 3-byte C2.
	 */
	public static byte[] gmToOpl(byte[] gmEnc) throws KcException {
		SM2OplEncData sm2OplEncData = new SM2OplEncData();

		byte[] bx = Arrays.copyOfRange(gmEnc, 1, 33);
		byte[] by = Arrays.copyOfRange(gmEnc, 33, 65);
		byte[] bc3 = Arrays.copyOfRange(gmEnc, 65, 97);
		byte[] bc2 = Arrays.copyOfRange(gmEnc, 97, gmEnc.length);
		// coordinates are unsigned values
		sm2OplEncData.setX(new ASN1Integer(new BigInteger(1, bx)));
		sm2OplEncData.setY(new ASN1Integer(new BigInteger(1, by)));
		// C3 then C2 are stored as octet strings, matching the hash and cipher fields of the
		// SEQUENCE.
		sm2OplEncData.setC3(new DEROctetString(bc3));
		sm2OplEncData.setC2(new DEROctetString(bc2));
		
		return sm2OplEncData.toDer();
	}
	
	/**
	 * Parses a four-element SEQUENCE and writes 0x04, X, Y, C3 and C2, with each coordinate forced
	 * to exactly 32 bytes, giving the layout gmToOpl reads.
	 */
	public static byte[] oplToGm(byte[] oplEnc) throws KcException {
		SM2OplEncData oplObj = new SM2OplEncData(DERSequence.getInstance(oplEnc));
	
		byte[] gmEnc = null;
		try(ByteArrayOutputStream os = new ByteArrayOutputStream()) {
			os.write(0x04);
			
			BigInteger bi = oplObj.getX().getValue();
			// toByteArray is two's complement, so a coordinate with its top bit set comes back as
			// 33 bytes with a leading zero and only the last 32 are written; a small value such as
			// 1 gives one byte and gets 31 zero bytes in front.
			byte[] biarray = bi.toByteArray();
			if (biarray.length < 32) {
				// left-pad short coordinates to 32 bytes
				os.write(new byte[32 - biarray.length]);
				os.write(biarray);
			} else {
				os.write(biarray, biarray.length - 32, 32);
			}
			
			bi = oplObj.getY().getValue();
			biarray = bi.toByteArray();
			if (biarray.length < 32) {
				os.write(new byte[32 - biarray.length]);
				os.write(biarray);
			} else {
				os.write(biarray, biarray.length - 32, 32);
			}
			
			// C3 precedes C2 to restore the C1C3C2 order that decrypt expects.
			os.write(oplObj.getC3().getOctets());
			os.write(oplObj.getC2().getOctets());
			
			gmEnc = os.toByteArray();
		} catch (IOException e) {}
		
		return gmEnc;
	}
	
	/**
	 * ASN.1 form of an SM2 ciphertext with the point split into two INTEGERs; the fields only hold
	 * the parts, and toASN1Primitive fixes their encoding order.
	 */
	private static class SM2OplEncData extends ASN1Object{
		// SM2EncData ::= SEQUENCE {
		//	     xCoordinate INTEGER, 
		//       yCoordinate INTEGER, 
		//       hash        OCTET STRING,
		//       cipher      OCTET STRING 
		// }
		
		private ASN1Integer x;
		private ASN1Integer y;
		private ASN1OctetString c3;
		private ASN1OctetString c2;
		
		public SM2OplEncData () {
		}
		
		/**
		 * Elements are read by position and cast, so a SEQUENCE not ordered INTEGER, INTEGER,
		 * OCTET STRING, OCTET STRING throws ClassCastException.
		 */
		public SM2OplEncData(ASN1Sequence seq) {
			this.x = (ASN1Integer) seq.getObjectAt(0);
			this.y = (ASN1Integer) seq.getObjectAt(1);
			this.c3 = (ASN1OctetString) seq.getObjectAt(2);
			this.c2 = (ASN1OctetString) seq.getObjectAt(3);
		}
		
		@Override
		public ASN1Primitive toASN1Primitive() {
			ASN1EncodableVector v = new ASN1EncodableVector();
			// This order must match the layout above, because the sequence constructor reads
			// elements back by index.
			v.add(this.x);
			v.add(this.y);
			v.add(this.c3);
			v.add(this.c2);
			DERSequence seq = new DERSequence(v);
			
			return seq;
		}
		
		public byte[] toDer() throws KcException {
			// The cast holds because toASN1Primitive always returns a DERSequence.
			DERSequence seq = (DERSequence)this.toASN1Primitive();
			byte[] derBytes = null;
			try {
				derBytes = seq.getEncoded(ASN1Encoding.DER);
			} catch (IOException e) {
				throw new KcException(KcErrors.ERROR_CORE_DER_ENCODE, "Sm2OplEncData der encoding", e);	
			}
			
			return derBytes;
		}
		
		public ASN1Integer getX() {
			return x;
		}

		public void setX(ASN1Integer x) {
			this.x = x;
		}

		public ASN1Integer getY() {
			return y;
		}

		public void setY(ASN1Integer y) {
			this.y = y;
		}

		public ASN1OctetString getC3() {
			return c3;
		}

		public void setC3(ASN1OctetString c3) {
			this.c3 = c3;
		}

		public ASN1OctetString getC2() {
			return c2;
		}

		public void setC2(ASN1OctetString c2) {
			this.c2 = c2;
		}
	}
}
