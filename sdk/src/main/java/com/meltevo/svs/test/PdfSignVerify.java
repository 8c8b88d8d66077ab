/*
 * Creates a one-page PDF if the input path is missing, signs it with a key store file into the
 * output path, prints the sign result and then verifies the output.
 */
package com.meltevo.svs.test;

import java.io.File;
import java.io.FileOutputStream;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.meltevo.svs.client.Svs2ClientPDFHelper;

/**
 * PDF签名和验签示例: 用 cert/test1.pfx 签名 args[0]（不存在时生成一页的PDF），保存到 args[1] 并验签
 */
public class PdfSignVerify {

    public static void main(String[] args) throws Exception {
    	String in = args.length > 0 ? args[0] : "cert/test.pdf";
    	String out = args.length > 1 ? args[1] : "cert/test-signed.pdf";
    	if (!new File(in).exists()) {
    		Document doc = new Document();
    		PdfWriter.getInstance(doc, new FileOutputStream(in));
    		doc.open();
    		doc.add(new Paragraph("Hello, Acme!"));
    		doc.close();
    	}

    	Svs2ClientPDFHelper helper = new Svs2ClientPDFHelper("cert/test1.pfx", "123456");
    	helper.loadPdf(in, out);
    	helper.setReason("example");
    	System.out.println("sign: " + helper.sign());

    	// Verification reads the signed output file; only a return of 0 counts as success, and any
    	// other value is printed.
    	int nRet = Svs2ClientPDFHelper.verify(out, null);
    	if (nRet == 0) {
			System.out.println("[OK] Verify Return OK");
		} else {
			System.out.println("[ERROR] Verify Return ERROR: " + nRet);
		}
    }
}
