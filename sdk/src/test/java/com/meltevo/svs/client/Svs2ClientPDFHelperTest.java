/*
 * Builds a one-page A4 PDF with iText that holds an unsigned signature field, signs it with
 * Svs2ClientPDFHelper using the local test PFX, and reads the signed copy back through the
 * helper's static queries and through iText's AcroFields. The helper is given its input and output
 * paths by loadPdf before setReason and sign are called. It writes the signed result to the output
 * path, and the input stays unsigned.
 */
package com.meltevo.svs.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfFormField;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.meltevo.TestCerts;

public class Svs2ClientPDFHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void signWithLocalPkcs12ThenVerify() throws Exception {
        String in = new File(tmp.getRoot(), "in.pdf").getPath();
        String out = new File(tmp.getRoot(), "out.pdf").getPath();
        Document doc = new Document(PageSize.A4);
        PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(in));
        doc.open();
        doc.add(new Paragraph("to be signed"));
        // a signature field that nobody has signed yet
        PdfFormField empty = PdfFormField.createSignature(writer);
        empty.setFieldName("unsigned");
        // A zero-sized widget rectangle keeps the field invisible on the page.
        empty.setWidget(new Rectangle(0, 0, 0, 0), null);
        writer.addAnnotation(empty);
        doc.close();

        // The helper signs with the key in the local PFX, so no server is involved.
        Svs2ClientPDFHelper helper = new Svs2ClientPDFHelper(TestCerts.PFX, TestCerts.PASSWORD);
        helper.loadPdf(in, out);
        helper.setReason("approved");
        assertEquals(0, helper.sign());

        assertEquals(0, Svs2ClientPDFHelper.verify(out, null));
        // The input holds only the empty field, so verifying it gives a nonzero result.
        assertNotEquals(0, Svs2ClientPDFHelper.verify(in, null));
        AcroFields fields = new PdfReader(out).getAcroFields();
        // The hash algorithm of the first signature is read with iText itself, independently of
        // the helper.
        assertEquals("SHA256", fields.verifySignature(fields.getSignatureNames().get(0)).getHashAlgorithm());
        assertEquals(1, Svs2ClientPDFHelper.getSignatures(out).size());
        assertEquals("approved", Svs2ClientPDFHelper.getSignReasons(out).get(0));
        assertEquals(1, Svs2ClientPDFHelper.getPageCount(out));
        // The width is in points and compared with a tolerance of 0.1. Page numbers start at 1.
        assertEquals(PageSize.A4.getWidth(), Svs2ClientPDFHelper.getPageSize(out, 1).getWidth(), 0.1);
    }

    @Test
    public void fileThatIsNoPdfFails() throws Exception {
        // newFile creates an empty file; verify refuses it with a nonzero code rather than
        // throwing.
        File bad = tmp.newFile("bad.pdf");
        assertNotEquals(0, Svs2ClientPDFHelper.verify(bad.getPath(), null));
    }
}
