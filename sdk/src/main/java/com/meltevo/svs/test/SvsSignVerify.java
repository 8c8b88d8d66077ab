/*
 * Runs a sign-then-verify round trip from main. It signs cert/test.txt with the cert/test1.pfx
 * keystore, verifies that result against the same file with SvsVerify, and treats a return value
 * of 0 as success.
 */
package com.meltevo.svs.test;

import com.meltevo.svs.SvsSign;
import com.meltevo.svs.SvsVerify;

public class SvsSignVerify {
    public SvsSignVerify() {
    }

    public static void main(String[] args) {
    	SvsSign signer = new SvsSign();
    	String szRet = "";
    	try{
    		signer.initSignCertAndKey("cert/test1.pfx", "123456");
    		szRet = signer.pkcs7SignFile("cert/test.txt");
    		System.out.println(":"+szRet);
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	
    	SvsVerify very = new SvsVerify();
    	// If signing threw, szRet still holds its initial value and verification runs anyway.
    	int nRet = very.verifyPkcs7SignFile("cert/test.txt", szRet);
    	if (nRet == 0) {
			System.out.println("[OK] Verify Return OK");
		} else {
			System.out.println("[ERROR] Verify Return ERROR: " + nRet);
		}
    }

}
