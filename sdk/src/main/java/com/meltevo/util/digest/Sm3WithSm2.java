/*
 * Computes the SM2 signing pre-hash as a MessageDigest: SM3 over Z followed by the message. Z is
 * the SM3 hash of the user id's bit length, the user id, the curve coefficients a and b, the
 * generator coordinates and the public key coordinates. Each constructor fixes the curve and the
 * public point, which is given directly, taken from a public key or derived as d·G from a private
 * key, and then computes Z once. The update methods feed Z in front of the first input of each
 * message, and engineDigest and engineReset re-arm this so the next message gets Z again.
 */
package com.meltevo.util.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECNamedDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECMultiplier;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.FixedPointCombMultiplier;
import org.bouncycastle.util.encoders.Hex;

public class Sm3WithSm2 extends  MessageDigest {

    /**
     * Registers the Bouncy Castle provider once per class load so that
     * MessageDigest.getInstance("SM3") can find SM3.
     */
    static
    {
       if (Security.getProvider ("BC") == null) {
           Security.addProvider(new BouncyCastleProvider());
       }
    }
    
    /**
     * Hex text that calcZ(String) decodes from 32 hex digits into 16 bytes, which gives a user-id
     * length of 128 bits.
     */
    public static final String DEFUSERID="31323334353637383132333435363738";
    
    /**
     * One SM3 instance is used both for computing Z and for hashing messages, so calcZ must finish
     * before any message data is fed in.
     */
    private MessageDigest sm3Digest=null;
    private byte[]        z=null;
    /**
     * True while Z still has to be fed before the current message's first byte.
     */
    private boolean       zNotAppended=true;
    private ECPoint       pubPoint=null;
    private ECDomainParameters ecParams=null;

    
    public Sm3WithSm2( ECPublicKeyParameters  pubKey ) throws NoSuchAlgorithmException
    {
        this(DEFUSERID, pubKey );
    }
    
    public Sm3WithSm2( ECPrivateKeyParameters ecKey ) throws NoSuchAlgorithmException
    {
        this( DEFUSERID, ecKey );
    }
    
    public Sm3WithSm2( ECPoint pubPoint ) throws NoSuchAlgorithmException
    {
        // Passing null parameters makes the four-argument constructor fall back to the sm2p256v1
        // curve, so pubPoint must lie on that curve.
        this(DEFUSERID, pubPoint, null );
    }

    public Sm3WithSm2(String userId, ECPoint pubPoint, ECDomainParameters ecParams)
            throws NoSuchAlgorithmException {
        super("Sm3WithSm2");
 
        sm3Digest = MessageDigest.getInstance("SM3");
        this.ecParams = ecParams;
        this.pubPoint = pubPoint;
        
        if( this.ecParams == null ) {
            X9ECParameters  x9;
            x9 = CustomNamedCurves.getByOID(GMObjectIdentifiers.sm2p256v1);
            // getByOID returns null when Bouncy Castle has no curve registered under that OID.
            if( x9 == null  ) {
                throw new NoSuchAlgorithmException("can't find sm2 Curves by "+
                        GMObjectIdentifiers.sm2p256v1 );
            }
            
            this.ecParams =
                new ECNamedDomainParameters(GMObjectIdentifiers.sm2p256v1,
                                            x9.getCurve(), 
                                            x9.getG(),
                                            x9.getN(),
                                            x9.getH(), 
                                             x9.getSeed());
        }
        // calcZ reads ecParams and pubPoint, so both fields must be set before this call.
        this.z = calcZ(userId);
    }

    public Sm3WithSm2(String userId, ECPrivateKeyParameters ecKey) throws NoSuchAlgorithmException {
        super("Sm3WithSm2");

        sm3Digest = MessageDigest.getInstance("SM3");
        this.ecParams = ecKey.getParameters();
        ECMultiplier multiplier = new FixedPointCombMultiplier();
        // The point is normalized so that calcZ can read its affine coordinates.
        this.pubPoint = multiplier.multiply(this.ecParams.getG(), ecKey.getD()).normalize();
        this.z = calcZ(userId);
    }

    public Sm3WithSm2(String userId, ECPublicKeyParameters pubKey) throws NoSuchAlgorithmException {
        super("Sm3WithSm2");
 
        sm3Digest = MessageDigest.getInstance("SM3");
        this.ecParams = pubKey.getParameters();
        this.pubPoint = pubKey.getQ();
        this.z = calcZ(userId);
    }
    
    private void addUserID(MessageDigest digest, byte[] userID) {
        // The bit length is written as two big-endian bytes, so a 16-byte id gives 128, written as
        // 0x00 0x80. Only the low 16 bits are kept, so ids of up to 8191 bytes fit.
        int len = userID.length *8;
        digest.update((byte)((len >> 8) & 0xFF));
        digest.update((byte)(len & 0xFF));
        digest.update(userID, 0, userID.length);
    }
    
    private void addFieldElement(MessageDigest digest, ECFieldElement v) {
        // getEncoded gives a field-sized big-endian value, 32 bytes for sm2p256v1, so each
        // component adds a fixed length to the hash input.
        byte[] p = v.getEncoded();
        digest.update(p, 0, p.length);
    }


    private byte[] calcZ(byte[] userId)
    {
        // Clears any message data already fed in, so Z covers only the values below.
        sm3Digest.reset();

        addUserID(sm3Digest, userId);

        addFieldElement(sm3Digest, ecParams.getCurve().getA());
        addFieldElement(sm3Digest, ecParams.getCurve().getB());
        addFieldElement(sm3Digest, ecParams.getG().getAffineXCoord());
        addFieldElement(sm3Digest, ecParams.getG().getAffineYCoord());
        addFieldElement(sm3Digest, pubPoint.getAffineXCoord());
        addFieldElement(sm3Digest, pubPoint.getAffineYCoord());

        // digest() also resets sm3Digest, leaving it empty for the message hashing that follows.
        return sm3Digest.digest();
    }

    private byte[] calcZ(String userId)
    {
        // userId must be hex text, and it is decoded to bytes before hashing.
        return calcZ(Hex.decode(userId));
    }

    protected void engineUpdate(byte input) {

        if ( zNotAppended ) {
            sm3Digest.update(z, 0, z.length);
            zNotAppended = false;
        }
        sm3Digest.update(input );
    }

    protected void engineUpdate(byte[] input, int offset, int len) {
        if ( zNotAppended ) {
            sm3Digest.update(z, 0, z.length);
            zNotAppended = false;
        }
        sm3Digest.update(input, offset, len);
    }

    protected byte[] engineDigest() {
        // For an empty message nothing has called update yet, so the result is SM3(Z) alone.
        if ( zNotAppended ) {
            sm3Digest.update(z, 0, z.length);
        }
        // the digest resets itself, so Z must be prepended again on the next message
        zNotAppended = true;
        return sm3Digest.digest();
    }

    protected void engineReset() {
        // Discards any partly hashed message, and Z is fed again at the next update.
        zNotAppended = true;
        sm3Digest.reset();
    }

}
