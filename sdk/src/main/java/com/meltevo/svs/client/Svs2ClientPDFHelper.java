/*
 * Signs PDF files with a detached CMS signature through iText, and verifies or reads back the
 * signatures already in a PDF. A signing session runs in a fixed order. First a constructor either
 * loads a PKCS#12 key store into the key fields, or stores an Svs2ClientHelper and certificate id
 * for remote signing. Then loadPdf builds the reader, stamper and appearance together, the
 * optional setters shape that appearance, and sign() routes through localSign or svsSign into
 * signInner, closing the files afterwards. The static verify, getSignatures, getSignReasons,
 * getPageSize and getPageCount methods each open their own reader. For the first three, SLOW_VER
 * chooses between an AcroFields walk and a raw PRAcroForm walk.
 */
package com.meltevo.svs.client;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.io.RASInputStream;
import com.itextpdf.text.io.RandomAccessSource;
import com.itextpdf.text.io.RandomAccessSourceFactory;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.ByteBuffer;
import com.itextpdf.text.pdf.PRAcroForm;
import com.itextpdf.text.pdf.PRAcroForm.FieldInformation;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;
import com.itextpdf.text.pdf.security.ExternalSignature;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.PdfPKCS7;
import com.itextpdf.text.pdf.security.PrivateKeySignature;
import com.itextpdf.text.pdf.security.ProviderDigest;
import com.meltevo.asn1.ASN1InputStream;
import com.meltevo.asn1.DERObject;
import com.meltevo.asn1.DEROutputStream;
import com.meltevo.asn1.cms.SignerInfo;
import com.meltevo.util.log.LogUtil;
import com.meltevo.util.pdf.SvsSignature;
import com.meltevo.util.pkcs7.PKCS7Exception;
import com.meltevo.util.pkcs7.PKCS7SignUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Instances hold state for one signing session at a time. loadPdf, the setters and sign all share
 * the reader, stamper and appearance fields, so one instance is not meant to be signed from
 * several threads at once.
 */
public class Svs2ClientPDFHelper {

  /**
   * While this stays false, verify, getSignatures and getSignReasons take the PRAcroForm-based
   * paths, which need no AcroFields signature lookup.
   */
  private static final boolean SLOW_VER = false;
  /**
   * Set only by the (helper, certId) constructor and read by svsSign. With a key-store constructor
   * both stay null, and sign() picks the local path as long as a key was found.
   */
  Svs2ClientHelper m_clientHelper = null;

  /**
   * These three are created together in loadPdf(InputStream, OutputStream) and dropped together by
   * cleanSignInfo. A null m_appearance is the marker the setters and signInner use to tell that no
   * PDF is loaded.
   */
  private PdfReader m_reader = null;
  private PdfStamper m_stamper = null;
  private PdfSignatureAppearance m_appearance = null;

  String m_certId = null;
  /**
   * Streams opened by the path-based loaders. They are kept in fields so that cleanFileInfo can
   * close them once sign() finishes or before a new load.
   */
  FileInputStream m_fin = null;
  FileOutputStream m_fout = null;
  FileInputStream m_pfx = null;

  /**
   * Filled by loadPfx. sign() treats a non-null key store plus a non-null key as the signal to
   * sign locally. svsSign also overwrites m_certChain with a one-element array holding the server
   * certificate.
   */
  private KeyStore m_keyStore = null;
  private PrivateKey m_privKey = null;
  private Certificate[] m_certChain = null;

  /**
   * The digest name goes to PrivateKeySignature. The provider name matches the BouncyCastle
   * provider registered in the static block, and is used for the key store, the signature and the
   * digest.
   */
  private String m_hashAlg = "SHA-256";
  private String m_providerName = "BC";
  /**
   * Bytes reserved in the file for the CMS structure, passed to signDetached as its size estimate.
   * If the finished signature does not fit, signInner reports
   * ERROR_PDFSIGNATURE_RESERVED_SAPCE_NOT_ENOUGH, and a larger value has to be set before sign().
   */
  private int reserveSignSize = 8192;
  /**
   * Replaced in initAppearance with a time-based name. setVisibleAppearence reuses it, so the
   * visible rectangle lands on the same field that initAppearance created rather than on a second
   * one.
   */
  private String fieldNameString = "sig";

  static {
    // Registers BouncyCastle once per class load so that every "BC" lookup in this class resolves.
    // If a provider of that name is already installed, Security.addProvider leaves the list
    // unchanged.
    BouncyCastleProvider provider = new BouncyCastleProvider();
    Security.addProvider(provider);
  }

  /**
   * 设置签章时的签名理由
   * 
   * @param reason
   *          签名理由
   * @return Svs2ClientPDFException.ERROR_PDFSIGNATURE_APPEARANCE_NULL 未加载PDF <br>
   *         0 success
   */
  public int setReason(String reason) {
    // No PDF has been loaded yet, so there is no appearance to carry the reason. An error code is
    // returned here instead of an exception being thrown.
    if (m_appearance == null) {
      return Svs2ClientPDFException.ERROR_PDFSIGNATURE_APPEARANCE_NULL;
    }
    m_appearance.setReason(reason);
    return 0;
  }

  /**
   * 设置签章时地理位置
   * 
   * @param location
   *          地址位置
   * @return Svs2ClientPDFException.ERROR_PDFSIGNATURE_APPEARANCE_NULL 未加载PDF <br>
   *         0 success
   */
  public int setLocation(String location) {
    if (m_appearance == null) {
      return Svs2ClientPDFException.ERROR_PDFSIGNATURE_APPEARANCE_NULL;
    }
    m_appearance.setLocation(location);
    return 0;
  }

  /**
   * 设置签章对象时预设空间大小
   * 
   * @param reserveSignSize
   *          预留空间大小
   */
  public void setReservedSignSize(int reserveSignSize) {
    this.reserveSignSize = reserveSignSize;
  }

  /**
   * 以默认方式设置可见签名(不带文件路径,<strong>不设置位置</strong>)<br>
   * 默认位置<br>
   * 1.在设置的pageIndex<br>
   * 2.印章大小按照对页大小一定方式计算<br>
   * 3.印章默认显示在页面右下角<br>
   * 4.印章透明度默认100%
   * 
   * @see #setVisibleAppearence(com.itextpdf.text.Image, int,
   *      com.itextpdf.text.Rectangle, float)
   * @param sealImage
   *          印章图片对象的原始数据
   * @param pageIndex
   *          签名显示在第几页
   * @return Svs2ClientPDFException.ERROR_PDFSIGNATURE_SIGNATURE_APPEARANCE 印章图片错误 <br>
   *         0 success
   */
  public int setVisibleAppearence(Image sealImage, int pageIndex) {
    // A null rectangle makes the four-argument overload compute a lower-right placement with
    // getDefaultRectangle, and opacity 1F means fully opaque.
    return setVisibleAppearence(sealImage, pageIndex, null, 1F);
  }

  /**
   * 以默认方式设置可见签名(带文件路径,<strong>不设置位置</strong>)<br>
   * 默认位置<br>
   * 1.在设置的pageIndex<br>
   * 2.印章大小按照对页大小一定方式计算<br>
   * 3.印章默认显示在页面右下角<br>
   * 4.印章透明度默认100%
   * 
   * @see #setVisibleAppearence(com.itextpdf.text.Image, int,
   *      com.itextpdf.text.Rectangle, float)
   * @param sealImagePath
   *          印章的文件路径
   * @param pageIndex
   *          签名显示在第几页
   * @return Svs2ClientPDFException.ERROR_PDFSIGNATURE_IO 印章格式错误<br>
   *         -2110 印章图片错误 <br>
   *         0 success
   */
  public int setVisibleAppearence(String sealImagePath, int pageIndex) {
    // Goes through the path overload, which loads the image file before handing off with the same
    // defaults.
    return setVisibleAppearence(sealImagePath, pageIndex, null, 1F);
  }

  /**
   * 以默认方式设置可见签名(<strong>设置签名位置</strong>)<br>
   * 1.印章大小按照对页大小一定方式计算<br>
   * 2.印章透明度默认100%
   * 
   * @see #setVisibleAppearence(com.itextpdf.text.Image, int,
   *      com.itextpdf.text.Rectangle, float)
   * @param sealImagePath
   *          印章的文件路径
   * @param pageIndex
   *          签名显示在第几页
   * @param rectangle
   *          印章显示位置矩形区域
   * @param sealImageOpacity
   *          印章可见度(0~1)0不明显1最明显
   * @return Svs2ClientPDFException.ERROR_PDFSIGNATURE_IO 印章格式错误<br>
   *         -2110 印章图片错误 <br>
   *         0 success
   */
  public int setVisibleAppearence(String sealImagePath, int pageIndex, Rectangle rectangle,
      float sealImageOpacity) {
    Image sealImage = null;
    int errCode = 0;
    try {
      // A null path leaves sealImage null. The delegate then only normalises the page index, and,
      // when the rectangle is also null, changes nothing and returns 0.
      if (sealImagePath != null) {
        sealImage = Image.getInstance(sealImagePath);
      }
      // Image.getInstance reports an unreadable file as IOException and an unusable image as
      // DocumentException. Each is mapped to its own error code, and any code from the delegate is
      // passed through unchanged.
      errCode = setVisibleAppearence(sealImage, pageIndex, rectangle, sealImageOpacity);
    } catch (IOException e) {
      return Svs2ClientPDFException.ERROR_PDFSIGNATURE_IO;
    } catch (DocumentException e) {
      return Svs2ClientPDFException.ERROR_PDFSIGNATURE_SIGNATURE_APPEARANCE;
    }
    return errCode;
  }

  /**
   * 设置印章的可见签名
   * 
   * 
   * @param sealImage
   *          印章图片对象的原始数据
   * @param pageIndex
   *          签名显示在第几页
   * @param rectangle
   *          印章显示位置矩形区域
   * @param sealImageOpacity
   *          印章可见度 (0~1)0不明显1最明显
   * @return Svs2ClientPDFException.ERROR_PDFSIGNATURE_SIGNATURE_APPEARANCE 印章图片错误<br>
   *         0 success
   */
  public int setVisibleAppearence(Image sealImage, int pageIndex, Rectangle rectangle,
      float sealImageOpacity) {

    // 不设页以最后一页为准
    if (pageIndex <= 0 || pageIndex > m_reader.getNumberOfPages()) {
      // An out-of-range page, for example 0 or 9 on a 5-page document, falls back to the last page
      // (5). m_reader is used without a null check, so loadPdf must already have run.
      pageIndex = m_reader.getNumberOfPages();
    }

    // 有矩形区域 无印章源 将默认不可见的签名区域设置矩形区域的大小
    if (null == sealImage && null != rectangle) {
      // A rectangle without an image only moves and sizes the field. Layer 2 text is not cleared
      // in this branch, so iText's own appearance for the field is kept.
      m_appearance.setVisibleSignature(rectangle, pageIndex, fieldNameString);
    }

    if (null != sealImage) {
      if (null == rectangle) {
        // Example for an A4 page of 595 x 842 points: getDefaultRectangle returns (386.75, 59.5)
        // to (535.5, 208.25).
        rectangle = getDefaultRectangle(pageIndex);
      }
      if (sealImageOpacity < 0 || sealImageOpacity > 1) {
        // Values outside 0..1, such as 1.5 or -0.2, are reset to 1 (fully opaque) rather than
        // rejected.
        sealImageOpacity = 1;
      }

      // Calling this again with the same field name replaces the zero-size rectangle that
      // initAppearance set, so the document keeps a single signature field.
      m_appearance.setVisibleSignature(rectangle, pageIndex, fieldNameString);
      // Layer 0 is the background of the field appearance. Its bounding box is in the layer's own
      // coordinates, so x and y are the layer's lower-left corner, not a position on the page.
      PdfTemplate layer = m_appearance.getLayer(0);
      PdfGState gstate = new PdfGState();
      float x = layer.getBoundingBox().getLeft();
      float y = layer.getBoundingBox().getBottom();

      // 设置透明度
      gstate.setFillOpacity(sealImageOpacity);
      // Multiply blending darkens the page content under the seal instead of painting over it, so
      // text beneath a red stamp stays readable and white parts of the image leave the page
      // untouched.
      gstate.setBlendMode(PdfGState.BM_MULTIPLY);

      layer.setGState(gstate);

      // 设置印章位置大小
      sealImage.setAbsolutePosition(x, y);
      // Scaling keeps the aspect ratio and fits inside the rectangle's width and height. For
      // example, a 400 x 200 image in a 148.75-point square becomes 148.75 x 74.375.
      sealImage.scaleToFit(rectangle);

      try {
        // Only this step can fail while drawing, and it maps to the same appearance error the
        // setter documents.
        layer.addImage(sealImage);
      } catch (DocumentException e) {
        return Svs2ClientPDFException.ERROR_PDFSIGNATURE_SIGNATURE_APPEARANCE;
      }
      // Clearing layer 2 stops iText from printing its default description text (signer, reason,
      // date) over the seal image.
      m_appearance.setLayer2Text("");
    }

    return 0;
  }

  /**
   * Builds a square seal area near the lower-right corner of the page, sized from the shorter page
   * side, so it scales with both portrait and landscape pages.
   */
  private Rectangle getDefaultRectangle(int pageIndex) {
    Rectangle llRectangle = null;
    Rectangle pageRectangle = m_reader.getPageSize(pageIndex);

    float pageWidth = pageRectangle.getWidth();
    float pageHeight = pageRectangle.getHeight();

    // 印章最大长或高为page宽或高中较小的四分之一大小
    float base = pageWidth <= pageHeight ? pageWidth : pageHeight;
    // The seal side is a quarter of the shorter page side, and base / 10 is used as the margin
    // from the right and bottom edges.
    float sealWidth = base / 4, sealHeight = sealWidth;

    // 用base来平衡各项数值
    float llx = pageRectangle.getLeft() + pageWidth - (sealWidth + base / 10);
    // Offsets are added to the page box's left and bottom, so pages whose media box does not start
    // at 0,0 still get the corner placement.
    float lly = pageRectangle.getBottom() + base / 10;

    float urx = pageRectangle.getLeft() + pageWidth - base / 10;
    float ury = pageRectangle.getBottom() + sealHeight + base / 10;

    // Worked numbers for A4 (595 x 842): base = 595, side = 148.75, margin = 59.5. That gives llx
    // = 595 - 208.25 = 386.75, lly = 59.5, urx = 535.5 and ury = 208.25.
    llRectangle = new Rectangle(llx, lly, urx, ury);

    return llRectangle;
  }

  /**
   * Gives every freshly loaded PDF placeholder reason and location values and an invisible
   * zero-size field on the last page. With these, sign() works even if no setter is called.
   */
  private void initAppearance() throws Svs2ClientPDFException {
    m_appearance.setReason("defaultReason");
    m_appearance.setLocation("defaultLocation");
    // The current time in milliseconds makes the name differ from fields added in earlier signing
    // runs on the same document, since appending to a signed file keeps the existing signature
    // fields.
    fieldNameString = "sig" + Calendar.getInstance().getTimeInMillis();

    m_appearance.setVisibleSignature(new Rectangle(0, 0, 0, 0), m_reader.getNumberOfPages(),
        fieldNameString);
  }

  /**
   * No key store is loaded on this path, so sign() always takes svsSign, which uses the helper and
   * certificate id stored here.
   */
  public Svs2ClientPDFHelper(Svs2ClientHelper clientHelper, String certId) {
    m_clientHelper = clientHelper;
    m_certId = certId;
  }

  /**
   * Loads the key and chain at once, so the instance is ready for local signing once loadPdf has
   * run. Load failures surface here as Svs2ClientPDFException.
   */
  public Svs2ClientPDFHelper(String p12File, String passwd) throws Svs2ClientPDFException {
    loadPfx(p12File, passwd);
  }

  /**
   * Same as the path constructor but reads from a caller-supplied stream. This instance does not
   * keep that stream in m_pfx and does not close it.
   */
  public Svs2ClientPDFHelper(InputStream p12Stream, String passwd) throws Svs2ClientPDFException {
    loadPfx(p12Stream, passwd);
  }

  /**
   * 关闭一些打开过的对象 并强行失去引用(而不是等着GC)
   * */
  protected void cleanFileInfo() {
    // Each close failure is only logged, so the other streams are still closed. Because sign()
    // calls this in its finally block, the output file is closed after each sign attempt, whether
    // it worked or not.
    if (m_fin != null) {
      try {
        m_fin.close();
      } catch (IOException e) {
        LogUtil.error("close pdf inputStream error");
      }
      m_fin = null;
    }
    if (m_fout != null) {
      try {
        m_fout.close();
      } catch (IOException e) {
        LogUtil.error("close pdf outputStream error");
      }
      m_fout = null;
    }
    if (m_pfx != null) {
      try {
        m_pfx.close();
      } catch (IOException e) {
        LogUtil.error("close pfx inputStream error");
      }
      m_pfx = null;
    }
  }

  /**
   * 清除相关信息 并强行失去引用(而不是等着GC)
   * */
  protected void cleanSignInfo() {
    // Only drops the references; the stamper and reader are not closed here. After this,
    // setReason, setLocation and signInner report that no PDF is loaded until loadPdf runs again.
    m_reader = null;
    m_stamper = null;
    m_appearance = null;
  }

  /**
   * 清除相关信息 并强行失去引用(而不是等着GC)
   * */
  protected void cleanKeyInfo() {
    // After this sign() no longer sees a local key, so unless loadPfx runs again it falls back to
    // the SVS path.
    m_keyStore = null;
    m_privKey = null;
    m_certChain = null;
  }

  /**
   * 解析p12文件 并保存这些信息
   * */
  protected void loadPfx(String p12File, String passwd) throws Svs2ClientPDFException {
    // cleanFileInfo also closes any PDF streams opened by loadPdf(String, String). Loading a key
    // file after loading a PDF would therefore close that PDF's input and output, so keys are
    // expected to be loaded first.
    cleanFileInfo();
    try {
      m_pfx = new FileInputStream(p12File);
    } catch (FileNotFoundException e1) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_NO_SUCH_FILE, "pdf file not found",
          e1);
    }
    loadPfx(m_pfx, passwd);
  }

  /**
   * 解析p12文件 并保存这些信息
   * */
  protected void loadPfx(InputStream p12Stream, String passwd) throws Svs2ClientPDFException {
    // The previous key, chain and store are dropped before loading, so a failed load leaves no
    // stale key that sign() might still use.
    cleanKeyInfo();
    try {
      // The first attempt uses the BouncyCastle PKCS#12 implementation. If BC reads the file with
      // an IOException, the catch below falls back to the platform's default PKCS#12 provider.
      m_keyStore = KeyStore.getInstance("pkcs12", m_providerName);
    } catch (KeyStoreException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_KEYSTORE,
          "key store error", e);
    } catch (NoSuchProviderException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_NO_PROVIDER, e);
    }

    BufferedInputStream p12BufferedStream = new BufferedInputStream(p12Stream);
    try {
      // Marking the buffered stream lets the fallback rewind to the start and feed the same bytes
      // to the second key store. The read limit is taken from available().
      p12BufferedStream.mark(p12BufferedStream.available());
    } catch (IOException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATUR_IO_AVAILABLE, e);
    }

    try {
      m_keyStore.load(p12BufferedStream, passwd.toCharArray());
    } catch (NoSuchAlgorithmException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_NO_SUCH_ALGORITHM,
          "the algorithm used to check the integrity of the keystore cannot be found", e);
    } catch (CertificateException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_CERTIFICATE,
          "load certificat in keystore error", e);
    } catch (IOException e) {
      // 尝试用JavaJDK中的包来刷一次
      try {
        // A second key store from the default provider gets a fresh try after BC fails with an
        // IOException. An IOException from this second load is reported as a wrong password or a
        // malformed file.
        m_keyStore = KeyStore.getInstance("pkcs12");
      } catch (KeyStoreException e1) {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_KEYSTORE,
            "key store error", e1);
      }
      try {
        // Rewinds to the mark set before the first load. Without this the second load would start
        // where BC stopped reading.
        p12BufferedStream.reset();
      } catch (IOException e1) {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATUR_IO_RESET
            , e1);
      }
      try {
        m_keyStore.load(p12BufferedStream, passwd.toCharArray());
      } catch (NoSuchAlgorithmException e1) {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_NO_SUCH_ALGORITHM,
            "the algorithm used to check the integrity of the keystore cannot be found", e1);
      } catch (CertificateException e1) {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_CERTIFICATE,
            "load certificat in keystore error", e1);
      } catch (IOException e1) {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_PKCS12,
            "your passwd or pkcs12 formation error", e1);
      }
    }

    try {
      Enumeration e = m_keyStore.aliases();
      // Only the first alias is used. An empty key store makes nextElement throw
      // NoSuchElementException, which is not one of the exceptions caught below.
      String alias = (String) e.nextElement();
      // The key is recovered with the store password. If the first alias holds only a certificate,
      // getKey returns null, and sign() then takes the SVS path rather than the local one.
      m_privKey = (PrivateKey) m_keyStore.getKey(alias, passwd.toCharArray());

      m_certChain = m_keyStore.getCertificateChain(alias);
    } catch (UnrecoverableKeyException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_UNRECOVERABLE_KEY,
          "unrecoverable key error", e);
    } catch (KeyStoreException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_KEYSTORE,
          "key store error", e);
    } catch (NoSuchAlgorithmException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_NO_SUCH_ALGORITHM,
          "the algorithm used to check the integrity of the keystore cannot be found", e);
    }
  }

  /**
   * 设置需要签名的PDF文件 在之前会初始化关于文件和签章的信息
   * */
  public void loadPdf(String pdfInputFile, String pdfOutputFile) throws Svs2ClientPDFException {
    // Closes streams from any earlier load, including a key file opened by loadPfx(String,
    // String). The FileOutputStream is created at once, so the output file is created or truncated
    // before any PDF parsing happens.
    cleanFileInfo();
    try {
      m_fin = new FileInputStream(pdfInputFile);
      m_fout = new FileOutputStream(pdfOutputFile);
      loadPdf(m_fin, m_fout);
    } catch (FileNotFoundException e1) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_NO_SUCH_FILE, "pdf file not found",
          e1);
    }

  }

  /**
   * Builds a reader over a random-access source. A FileInputStream is read through its channel,
   * while any other stream is read fully into memory by createSource. The reader is opened in
   * partial mode, so objects are read on demand and the source has to stay open while the reader
   * is in use.
   */
  private static PdfReader getPdfReader(InputStream pdfIn) throws Svs2ClientPDFException {
    PdfReader reader = null; // 带密码要再加个参数
    RandomAccessFileOrArray rafa = null;

    RandomAccessSourceFactory rasf = new RandomAccessSourceFactory();

    RandomAccessSource ras = null;
    try {
      if (pdfIn instanceof FileInputStream) {
        FileInputStream fPdfIn = (FileInputStream) pdfIn;
        ras = rasf.createBestSource(fPdfIn.getChannel());
      } else {
        ras = rasf.createSource(pdfIn);
      }
      rafa = new RandomAccessFileOrArray(ras);
      reader = new PdfReader(rafa, null, true);
    } catch (IOException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_OPEN_PDF, "load pdf data failed", e);
    }

    return reader;
  }

  public void loadPdf(InputStream pdfIn, OutputStream pdfOut) throws Svs2ClientPDFException {
    cleanSignInfo();
    try {

      m_reader = getPdfReader(pdfIn);

      // The last argument true opens the stamper in append mode, so the signature is written as an
      // incremental update and earlier signatures still cover their byte ranges. '\0' keeps the
      // input's PDF version, and a null temp file keeps the work in memory.
      m_stamper = PdfStamper.createSignature(m_reader, pdfOut, '\0', null, true);
      
      m_appearance = m_stamper.getSignatureAppearance();

      // Must run after the appearance is obtained. It sets the defaults and the field name that
      // setVisibleAppearence later reuses.
      initAppearance();
    } catch (DocumentException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_OPEN_PDF,
          "load pdf data failed", e);
    } catch (IOException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_OPEN_PDF,
          "load pdf data failed", e);
    }
  }

  /**
   * 签名接口，会根据keystore中有无私钥去选择是<br>
   * {@link Svs2ClientPDFHelper#localSign()}或 <br>
   * {@link Svs2ClientPDFHelper#svsSign()}
   * */
  public int sign() {
    // Local signing is chosen only when both a key store and a private key are present; otherwise
    // the SVS service is used.
    try {
      if (m_keyStore != null && m_privKey != null) {
        LogUtil.info("local sign ");
        localSign();
      } else {
        LogUtil.info("svs sign ");
        svsSign();
      }
    } catch (Svs2ClientPDFException e) {
      // On failure the reader, stamper and appearance are dropped, so a retry needs a new loadPdf.
      // The exception's code is returned instead of being rethrown.
      cleanSignInfo();
      LogUtil.error(e.log());
      return e.errCode;
    } finally {
      // Runs on success too, closing the PDF input and output streams that loadPdf(String, String)
      // opened. Every sign() therefore needs a fresh loadPdf before another sign().
      cleanFileInfo();
    }
    LogUtil.info("successfully");
    return 0;
  }

  /**
   * 使用p12中的本地私钥签名
   * */
  protected void localSign() throws Svs2ClientPDFException {
    // Guards direct calls from subclasses. sign() only reaches this method when both values are
    // already set.
    if (m_keyStore == null || m_privKey == null) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_PKCS12_NULL);
    }

    // Signs the digest locally with SHA-256 through BouncyCastle. m_certChain from the key store
    // is the chain that signInner embeds.
    PrivateKeySignature signature = new PrivateKeySignature(m_privKey, m_hashAlg, m_providerName);
    signInner(signature);
  }

  /**
   * 使用SVS服务端的证书签名
   * */
  protected void svsSign() throws Svs2ClientPDFException {
    // The signer certificate comes from the SVS server through SvsSignature. The chain passed on
    // to signInner is that single certificate, with no intermediates.
    SvsSignature signature = new SvsSignature(m_clientHelper, m_certId);
    m_certChain = new Certificate[1];
    try {
      m_certChain[0] = signature.getSignCert();
      if (m_certChain[0] == null) {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_SVSSING_GETCERT,
            "get sign certificate when svs sign");
      }
    } catch (CertificateException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_SVSSING_GETCERT,
          "get sign certificate when svs sign", e);
    }
    signInner(signature);
  }

  protected void signInner(ExternalSignature signature) throws Svs2ClientPDFException {

    // Reached when no PDF has been loaded, or after an earlier failed sign() cleared the
    // appearance.
    if (m_appearance == null) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_APPEARANCE_NULL);
    }
    try {
      ProviderDigest digest = new ProviderDigest(m_providerName);
      // Writes a detached CMS signature with no CRL, OCSP or timestamp data, reserving
      // reserveSignSize bytes for it. This call computes the byte range, signs, and writes the
      // finished document to the stamper's output.
      MakeSignature.signDetached(m_appearance, digest
          , signature, m_certChain, null, null, null, reserveSignSize, MakeSignature.CryptoStandard.CMS);
    } catch (DocumentException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_DOCUMENT,
          "document operation error", e);
    } catch (GeneralSecurityException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_GENERAL_SECURITY,
          "general security error", e);
    } catch (IOException e) {
      // The "Not enough space" message from iText marks a signature larger than the reserved size,
      // and it gets its own error code so callers know to raise setReservedSignSize.
      if (e.getMessage().equals("Not enough space")) {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_RESERVED_SAPCE_NOT_ENOUGH, e);
      } else {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_IO,
            "io exception when make signature", e);
      }
    }
  }

  /**
   * 读取签名覆盖范围内的原文数据
   * */
  private static byte[] getOri(PdfReader reader
                                   , PdfArray byteRange) throws Svs2ClientPDFException {
    // Collects the signed bytes of one signature from its ByteRange, which holds [offset1,
    // length1, offset2, length2] around the Contents hole. For example, [0, 1000, 9194, 500]
    // yields bytes 0-999 followed by 9194-9693, which is 1500 bytes in total.
    RandomAccessFileOrArray rf = reader.getSafeFile();
    RASInputStream stream = null;
    byte[] originalData = null;

    try {
      stream = new RASInputStream(new RandomAccessSourceFactory().createRanged(rf.createSourceView()
          , byteRange.asLongArray()));
      ByteBuffer byteBuffer = new ByteBuffer();
      byte[] buf = new byte[8192];
      int rd;
      // Reads in 8192-byte chunks until the ranged stream signals end of data. The ranged source
      // skips the Contents gap, so the buffer holds exactly the digested bytes.
      while ((rd = stream.read(buf, 0, buf.length)) > 0) {
        byteBuffer.append(buf, 0, rd);
      }
      originalData = byteBuffer.toByteArray();
    } catch (IOException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_RD_ORI_CONTENT,
          "read orignal content of signature error", e);
    } finally {
      // A failure while closing is thrown from the finally block. If the read had already failed,
      // this close error is the one the caller sees.
      try {
        if (stream != null) {
          stream.close();
        }
      } catch (IOException e) {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_RD_ORI_CONTENT,
            "close input stream error", e);
      }
    }
    return originalData;
  }

  /**
   * 读取签名覆盖范围内的原文数据
   * */
  private static byte[] getOri(PdfReader reader, AcroFields fields, String name)
      throws Svs2ClientPDFException {
    RandomAccessFileOrArray rf = reader.getSafeFile();
    RASInputStream stream = null;
    byte[] originalData = null; // 记录原信息

    // Same as the ByteRange overload, but looks up the signature dictionary by field name through
    // AcroFields first.
    PdfDictionary sigDictionary = fields.getSignatureDictionary(name);
    PdfArray byteRange = sigDictionary.getAsArray(PdfName.BYTERANGE);

    // 计算实际签名内容
    try {
      stream = new RASInputStream(new RandomAccessSourceFactory().createRanged(rf.createSourceView()
          , byteRange.asLongArray()));
      ByteBuffer byteBuffer = new ByteBuffer();
      byte[] buf = new byte[8192];
      int rd;
      while ((rd = stream.read(buf, 0, buf.length)) > 0) {
        byteBuffer.append(buf, 0, rd);
      }
      originalData = byteBuffer.toByteArray();
    } catch (IOException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_RD_ORI_CONTENT,
          "read orignal content of signature error", e);
    } finally {
      try {
        if (stream != null) {
          stream.close();
        }
      } catch (IOException e) {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_RD_ORI_CONTENT,
            "close input stream error", e);
      }
    }
    return originalData;
  }

  private static int getSigCoverRange(AcroFields fields, String name) {

    PdfDictionary sigDictionary = fields.getSignatureDictionary(name);
    PdfArray sigRange = sigDictionary.getAsArray(PdfName.BYTERANGE);
    // The end of the covered data is the last pair's offset plus its length. For [0, 1000, 9194,
    // 500] that is 9194 + 500 = 9694, so any file bytes beyond 9694 were added after this
    // signature.
    int origendPos = (sigRange.getAsNumber(sigRange.size() - 2).intValue()
        + sigRange.getAsNumber(sigRange.size() - 1).intValue());

    return origendPos;
  }

  private static int getSigCoverRange(PdfArray byteRange) {
    // Same arithmetic as the name-based overload, working straight from an already fetched
    // ByteRange array.
    int origendPos = (byteRange.getAsNumber(byteRange.size() - 2).intValue()
        + byteRange.getAsNumber(byteRange.size() - 1).intValue());

    return origendPos;
  }

  /**
   * Takes the furthest end position over all signatures, which is where the newest revision
   * covered by a signature ends. It yields 0 if the document has no signatures.
   */
  private static int getMaxSigRange(PdfReader reader) {
    int maxRange = 0;
    AcroFields fields = reader.getAcroFields();
    ArrayList<String> names = fields.getSignatureNames();

    for (String name : names) {
      int range = getSigCoverRange(fields, name);
      if (range > maxRange) {
        maxRange = range;
      }
    }

    return maxRange;
  }

  private static Boolean changedAfterSign(PdfReader reader) throws Svs2ClientPDFException {
    // A file longer than the furthest covered byte, for example 10000 bytes against 9694, has
    // content appended after its last signature.
    if (reader.getFileLength() > getMaxSigRange(reader)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * 本地验证
   * */
  private static int localVerify(byte[] sig
                                     , byte[] sigOri
                                     , PdfName filterSubtype) throws Svs2ClientPDFException {

    // Parses the CMS with the SubFilter from the signature dictionary, feeds it the covered bytes,
    // and checks the digest and signature against the certificate inside the CMS. No chain or
    // trust check is made here.
    PdfPKCS7 pdfPkcs7 = new PdfPKCS7(sig, filterSubtype, null);

    try {
      pdfPkcs7.update(sigOri, 0, sigOri.length);
    } catch (SignatureException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATUR_SVSVERIFY_UPDATE, "add sigOri", e);
    }

    try {
      // Success returns 0; every failure leaves by exception. The inner catch rethrows this
      // method's own exception unchanged so the GeneralSecurityException branch below does not
      // wrap it.
      if (!pdfPkcs7.verify()) {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_P7VERIFY,
            "pkcs7 Detach Verify error");
      }
    } catch (Svs2ClientPDFException e) {
      throw e;
    } catch (GeneralSecurityException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_P7VERIFY, "verify signature error", e);
    }

    return 0;
  }

  @SuppressWarnings("unused")
  private static int svsVerify(byte[] sigContent
                                   , byte[] sigOri
                                   , Svs2ClientHelper clientHelper) throws Svs2ClientPDFException {
    // Verification is split into two checks. The SVS server checks the signature over the signed
    // attributes, using the digest algorithm, the base64 encrypted digest and the signer DN. This
    // method then checks locally that the messageDigest attribute equals the digest of the covered
    // bytes.
    int digestAlg = 0;
    byte[] authenticatedAttrs = null;
    byte[] encryptedDigest = null;
    SignerInfo signerInfo = null;

    // 取出需要参数
    if (clientHelper == null) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_ARG, "client helper  is NULL");
    }
    try {

      signerInfo = PKCS7SignUtil.getSignerInfo(sigContent);

      authenticatedAttrs = PKCS7SignUtil.getAuthenticatedAttrs(signerInfo);
      // Without signed attributes there is nothing to send to the server and no messageDigest to
      // compare, so such a CMS is rejected as an unsupported format.
      if (authenticatedAttrs == null) {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_PARSE_P7_FORMAT,
            "parse p7 not format with authAttr error");
      }

      digestAlg = PKCS7SignUtil.getDigestAlgorithm(signerInfo);

      encryptedDigest = PKCS7SignUtil.getEncryptedDigest(signerInfo);
      String b64EncryptedDigeString = new String(Svs2ClientHelper.base64Encode(encryptedDigest));

      String certDn = PKCS7SignUtil.getSignerCertDN(sigContent);

      Svs2ClientHelper.SvsResultData svsResultData = clientHelper.cdbVerifySign(authenticatedAttrs
          , digestAlg
          , b64EncryptedDigeString, certDn);
      // A nonzero server error number is thrown as the exception's own error code, so callers see
      // the server's code rather than one from this class.
      if (svsResultData.m_errno != 0) {
        throw new Svs2ClientPDFException(svsResultData.m_errno
            , "pkcs7 Detach Verify error");
      }

      byte[] messgeDigest = PKCS7SignUtil.getMessageDigestAttrInAuthenticatedAttris(signerInfo);
      String b64MessageDigest = new String(Svs2ClientHelper.base64Encode(messgeDigest));
      String b64OriDigest = new String(Svs2ClientHelper.base64Encode(Svs2ClientHelper.digest(sigOri,
          digestAlg)));

      // Both digests are compared as base64 strings, which are equal exactly when the underlying
      // bytes are equal.
      if (!b64MessageDigest.equals(b64OriDigest)) {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATUR_SVSVERIFY_ORIDIGEST_NOT_EQUAL_DIGESTINATTRS,
            "origin digest not equal digest in attrs");
      }
    } catch (PKCS7Exception e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_PARSE_P7_FORMAT,
          "parse p7 signature error", e);
    } catch (Svs2ClientException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_DIGEST, "digest error ", e);
    }

    return 0;

  }

  /**
   * 验证时已验证 所有信息都在pdf文件里 如果是证书自己在p7中带的 <br>
   * <ul>
   * <li><b>本地验签</b> 不用提供 {@link com.meltevo.svs.client.Svs2ClientHelper SVS未做链校验,</b>
   * 只完成了p7中证书在签名时未改变<b>
   * <li><b>SVS验签(有SVS链的证书)</b> 需要 {@link com.meltevo.svs.client.Svs2ClientHelper SVS做了完整链校验,</b>
   * 但签名证书没有保存再p7中时会获取失败
   * </ul>
   * 
   * @param pdfIn
   *          pdf文件路径
   * @param clientHelper
   *          是否提供SvsHelper
   * @return
   *          -2109 文件中没有签名 <br>
   *          -2125 文件不存在 <br>
   *          1 最后一次签名后文档被修改 <br>
   *          0 验证成功 <br>
   */
  public static int verify(String pdfIn, Svs2ClientHelper clientHelper) {
    // Opens the file, delegates, and closes it in finally. The reader is only used inside the
    // delegate, so closing afterwards is safe. A missing file returns
    // ERROR_PDFSIGNATURE_NO_SUCH_FILE.
    FileInputStream pdfInStream = null;
    int errCode = 0;
    try {
      pdfInStream = new FileInputStream(pdfIn);
      errCode = verify(pdfInStream, clientHelper);
    } catch (FileNotFoundException e1) {
      return Svs2ClientPDFException.ERROR_PDFSIGNATURE_NO_SUCH_FILE;
    } finally {
      try {
        if (pdfInStream != null) {
          pdfInStream.close();
        }
      } catch (IOException e) {
        LogUtil.error("file close error " + pdfIn);
      }
    }

    return errCode;
  }

  /**
   * Checks every signature found through AcroFields, stopping at the first one that fails by
   * throwing. Returns 1 unless at least one signature covers the whole document, and 0 otherwise.
   */
  private static int innerSlowVerify(InputStream pdfIn, Svs2ClientHelper clientHelper)
      throws Svs2ClientPDFException {
    PdfReader reader = null;
    boolean changedAfterLastSign = true;
    try {
      reader = new PdfReader(pdfIn);
    } catch (IOException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_OPEN_PDF, "load pdf data failed", e);
    }

    AcroFields fields = reader.getAcroFields();
    ArrayList<String> names = fields.getSignatureNames();
    // A document with no signature fields is reported as an error rather than as a result of 0 or
    // 1.
    if (names.size() == 0) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_NOT_FIND_SIGNATURE,
          "no have signature in pdf");
    } else {
      byte[] sig = null;
      byte[] sigOri = null;
      for (String name : names) {

        PdfDictionary sigDic = fields.getSignatureDictionary(name);
        PdfString sigContent = sigDic.getAsString(PdfName.CONTENTS);
        if (sigContent == null) {
          throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATUR_SVSVERIFY_GET_SIGCONTENT,
              "get sigContent error (pdf formation invalid)");
        }
        sig = sigContent.getOriginalBytes();
        sigOri = getOri(reader, fields, name);
       
        if (clientHelper != null) {
          svsVerify(sig, sigOri, clientHelper);
        } else {
          // The SubFilter may be null here, and it is passed to PdfPKCS7 without a check.
          PdfName filterSubtype = sigDic.getAsName(PdfName.SUBFILTER); // 设置的时候没验证过
          localVerify(sig, sigOri, filterSubtype);
        }

        // A single signature that covers the whole file is enough to clear the flag, no matter
        // which field order AcroFields returns.
        if (fields.signatureCoversWholeDocument(name)) {
          changedAfterLastSign = false;
        }
      }
    }

    if (changedAfterLastSign) {
      return 1;
    }

    return 0;
  }

  /**
   * Checks every signed signature field in the raw AcroForm, in form order. Any failing signature
   * throws and ends the whole check, while a passing one moves on to the next field. A PDF without
   * an AcroForm, or with an empty one, ends in getFieldInformations's error codes rather than in
   * ERROR_PDFSIGNATURE_NOT_FIND_SIGNATURE.
   */
  @SuppressWarnings("unused")
  private static int innerVerify(InputStream pdfIn, Svs2ClientHelper clientHelper)
      throws Svs2ClientPDFException {
    PdfReader reader = null;
    long fileLength = 0;
    int maxSigCoverRange = 0, sigCoverRange = 0;
    boolean hasSig = false;
    PdfDictionary sigDic = null;

    byte[] sig = null;
    byte[] sigOri = null;

    // 初始化pdf信息
    reader = getPdfReader(pdfIn);

    // 取得有效域
    ArrayList<FieldInformation> fieldInfos = getFieldInformations(reader);

    // 取得所有签名的域字典
    ArrayList<PdfDictionary> signFields = getSignFields(fieldInfos);
    for (PdfDictionary fieldDic : signFields) {
      hasSig = true;

      // 签名值字典
      sigDic = fieldDic.getAsDict(PdfName.V);
      if (sigDic == null) {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATUR_SVSVERIFY_GET_SIGDIC,
            "get sigDic error (pdf formation invalid)");
      }

      // p7bytes
      PdfString sigContent = sigDic.getAsString(PdfName.CONTENTS);
      if (sigContent == null) {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATUR_SVSVERIFY_GET_SIGCONTENT,
            "get sigContent error (pdf formation invalid)");
      }
      sig = sigContent.getOriginalBytes();

      // 计算byteRange
      PdfArray byteRange = sigDic.getAsArray(PdfName.BYTERANGE);
      if (byteRange == null) {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATUR_SVSVERIFY_GET_SIGBYTERANGE,
            "get sig byte range error (pdf formation invalid)");
      }

      // 原文
      sigOri = getOri(reader, byteRange);

      // 计算当前范围
      sigCoverRange = getSigCoverRange(byteRange);
      if (sigCoverRange > maxSigCoverRange) {
        maxSigCoverRange = sigCoverRange;
      }
      if (clientHelper != null) {
        if (svsVerify(sig, sigOri, clientHelper) == 0) {
          continue;
        }
      } else {
        PdfName filterSubtype = sigDic.getAsName(PdfName.SUBFILTER);
        // This path needs a SubFilter for local checks, since PdfPKCS7 uses it to tell how the CMS
        // is packaged.
        if (filterSubtype == null) {
          throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATUR_SVSVERIFY_FILTER,
              "get subFilterType error(pdf formation error)");
        }
        if (localVerify(sig, sigOri, filterSubtype) == 0) {
          continue;
        }
      }

    }

    if (hasSig == false) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_NOT_FIND_SIGNATURE,
          "no have signature in pdf");
    }
    fileLength = reader.getFileLength();
    // Example: a 10000-byte file whose newest signature ends at 9694 returns 1, because 306 bytes
    // were appended after the last signature.
    if (maxSigCoverRange < fileLength) {
      return 1;
    }

    return 0;
  }

  /**
   * 验证时已验证 所有信息都在pdf文件里 如果是证书自己在p7中带的 <br>
   * <ul>
   * <li><b>本地验签</b> 不用提供 {@link com.meltevo.svs.client.Svs2ClientHelper SVS未做链校验,</b>
   * 只完成了p7中证书未改变<b>
   * <li><b>SVS验签(有SVS链的证书)</b> 需要 {@link com.meltevo.svs.client.Svs2ClientHelper SVS做了完整链校验,</b>
   * 但签名证书没有保存再p7中时会获取失败
   * </ul>
   * 
   * @param pdfIn
   *          pdf文件输入流
   * @param clientHelper
   *          是否提供SvsHelper
   * @return
   *          -2109 文件中没有签名 <br>
   *          1 最后一次签名后文档被修改 <br>
   *          0 验证成功 <br>
   */
  public static int verify(InputStream pdfIn, Svs2ClientHelper clientHelper) {
    int errCode = 0;
    try {
      // With SLOW_VER false, innerVerify is used. Any Svs2ClientPDFException becomes its error
      // code, so the result is 0, 1 or a code.
      if (!SLOW_VER) {
        errCode = innerVerify(pdfIn, clientHelper);
      } else {
        errCode = innerSlowVerify(pdfIn, clientHelper);
      }
    } catch (Svs2ClientPDFException e) {
      LogUtil.error(e.log());
      return e.errCode;
    }
    LogUtil.info("ok with code " + errCode);
    return errCode;
  }

  /**
   * 去掉p7后边的证书多余还字节
   */
  private static byte[] trimSigContent(byte[] sigContent) throws Svs2ClientPDFException {
    // Contents is padded with zeros up to the reserved size. Reading one ASN.1 object and writing
    // it back out keeps only the CMS structure, so a 3000-byte CMS in an 8192-byte slot comes back
    // as 3000 bytes.
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

    ASN1InputStream asn1InputStream = new ASN1InputStream(sigContent);

    try {
      DERObject derObject = asn1InputStream.readObject();
      DEROutputStream derOutputStream = new DEROutputStream(byteArrayOutputStream);
      derOutputStream.writeObject(derObject);
    } catch (IOException e) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATURE_GET_SIGCONTENT,
          "pkcs7 Detach Verify error", e);
    }

    return byteArrayOutputStream.toByteArray();
  }

  /**
   * 获取版本号
   * 
   * @return 版本字符串
   */
  public String getVersion() {
    return Svs2ClientHelper.version();
  }

  /**
   * 获取文件中所有的原始sig 因为进行了p7压缩算法对获取到的原始sig进行了压缩 所以签名会比文件中的短
   * 
   * @param pdfIn
   *          文件路径
   * @return {@value null} 文件无法打开或解析失败
   */
  public static ArrayList<byte[]> getSignatures(String pdfIn) throws Svs2ClientPDFException {
    // Only an open failure is caught here and turned into null. Parse failures are already turned
    // into null by the stream overload, so in practice this method reports every failure by
    // returning null.
    FileInputStream inputStream = null;
    ArrayList<byte[]> arrayList = null;
    try {
      inputStream = new FileInputStream(pdfIn);
      arrayList = getSignatures(inputStream);
    } catch (IOException e) {
      LogUtil.error("file open error " + pdfIn);
      return null;
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException e) {
        LogUtil.error("file close error " + pdfIn);
      }
    }

    return arrayList;
  }

  /**
   * 获取文件中所有的原始sig 因为进行了p7压缩算法对获取到的原始sig进行了压缩 所以签名会比文件中的短
   * 
   * @param pdfIn
   *          pdf文件输入流
   * @return {@value null} 解析失败
   */
  public static ArrayList<byte[]> getSignatures(InputStream pdfIn) {
    // Chooses the same path as verify. Any Svs2ClientPDFException on the way is logged and turned
    // into null, never into a partial list.
    try {
      if (!SLOW_VER) {
        return getInnerSignatures(pdfIn);
      } else {
        return getInnerSignaturesSlow(pdfIn);
      }
    } catch (Svs2ClientPDFException e) {
      LogUtil.error("get signatures error" + e.log());
      return null;
    }

  }

  /**
   * Returns one trimmed CMS per signature name in AcroFields order. A missing Contents entry in
   * any signature makes the whole result null, and the reader is closed in finally on every path.
   */
  public static ArrayList<byte[]> getInnerSignaturesSlow(InputStream pdfIn) {
    PdfReader reader = null;
    ArrayList<byte[]> arrayList = new ArrayList<byte[]>();

    try {
      try {
        reader = new PdfReader(pdfIn);
      } catch (IOException e) {
        return null;
      }
      AcroFields fields = reader.getAcroFields();
      ArrayList<String> names = fields.getSignatureNames();

      for (String name : names) {
        try {
          PdfDictionary sigDic = fields.getSignatureDictionary(name);
          PdfString sigContent = sigDic.getAsString(PdfName.CONTENTS);
          if (sigContent == null) {
            throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATUR_SVSVERIFY_GET_SIGCONTENT,
                "get sigContent error (pdf formation invalid)");
          }

          arrayList.add(trimSigContent(sigContent.getOriginalBytes()));

        } catch (Svs2ClientPDFException e) {
          LogUtil.error("inputStream invalide ,fail to create pdf reader");
          return null;
        }
      }

    } finally {
      if (reader != null) {
        reader.close();
      }
    }

    return arrayList;
  }

  /**
   * Uses PRAcroForm directly because it lists all form fields with their dictionaries. A document
   * without an AcroForm, or with zero fields, fails here with its own error code.
   */
  private static ArrayList<FieldInformation> getFieldInformations(PdfReader reader)
      throws Svs2ClientPDFException {
    /*
     * pdfReader 中已经放在一个acroForms中对象，然而itext的api中并未给出相应的 其他获取方法..
     * 所以通过acrofield无法获取 只有用底层的方法 进行缓慢解字节..
     */

    PRAcroForm prAcroForm = reader.getAcroForm();
    if (prAcroForm == null) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATUR_SVSVERIFY_GET_ACROFORM,
          "no have acroform in this pdf");
    }

    ArrayList<FieldInformation> fieldInfos = prAcroForm.getFields();
    if (fieldInfos == null || fieldInfos.size() == 0) {
      throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATUR_SVSVERIFY_GET_ACROFORM_FIELDS,
          "no have fields  in this acroform or count of fields is zero");
    }

    return fieldInfos;
  }

  /**
   * Keeps only signature fields that already hold a value (V), so empty placeholder signature
   * fields are skipped. Any field whose dictionary has no FT entry aborts the whole scan with an
   * exception.
   */
  private static ArrayList<PdfDictionary> getSignFields(ArrayList<FieldInformation> fieldInfos)
      throws Svs2ClientPDFException {
    ArrayList<PdfDictionary> signFields = new ArrayList<PdfDictionary>();
    for (FieldInformation field : fieldInfos) {
      PdfDictionary fieldDic = field.getInfo();
      PdfName fieldType = fieldDic.getAsName(PdfName.FT);

      if (fieldType == null) {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATUR_SVSVERIFY_GET_FIELDTYPE,
            "get fieldtype error (pdf formation invalid)");
      }
      if (fieldType.equals(PdfName.SIG) && fieldDic.get(PdfName.V) != null) { // 如果这个域是已签名的签名域
        signFields.add(fieldDic);
      }
    }
    return signFields;
  }

  /**
   * Fast counterpart of getInnerSignaturesSlow. It follows each signed field's V dictionary and
   * returns the trimmed Contents of each in form order, and any malformed signature throws instead
   * of being skipped.
   */
  private static ArrayList<byte[]> getInnerSignatures(InputStream pdfIn)
      throws Svs2ClientPDFException {
    PdfDictionary sigDic = null;
    PdfReader reader = null;
    ArrayList<byte[]> arrayList = new ArrayList<byte[]>();

    reader = getPdfReader(pdfIn);

    // 取得有效域
    ArrayList<FieldInformation> fieldInfos = getFieldInformations(reader);

    // 取得所有签名的域字典
    ArrayList<PdfDictionary> signFields = getSignFields(fieldInfos);
    for (PdfDictionary fieldDic : signFields) {

      sigDic = fieldDic.getAsDict(PdfName.V);
      if (sigDic == null) {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATUR_SVSVERIFY_GET_SIGDIC,
            "get sigDic error (pdf formation invalid)");
      }

      // p7bytes
      PdfString sigContent = sigDic.getAsString(PdfName.CONTENTS);
      if (sigContent == null) {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATUR_SVSVERIFY_GET_SIGCONTENT,
            "get sigContent error (pdf formation invalid)");
      }
      byte[] sig = sigContent.getOriginalBytes();
      arrayList.add(trimSigContent(sig));
    }

    return arrayList;
  }

  /**
   * Returns the Reason text of every signature in AcroFields order. A signature without Contents
   * or without Reason makes the whole result null.
   */
  public static ArrayList<String> getInnerSignReasonsSlow(InputStream pdfIn) {
    PdfReader reader = null;
    ArrayList<String> arrayList = new ArrayList<String>();

    try {
      try {
        reader = new PdfReader(pdfIn);
      } catch (IOException e) {
        return null;
      }
      AcroFields fields = reader.getAcroFields();
      ArrayList<String> names = fields.getSignatureNames();

      for (String name : names) {
        try {
          PdfDictionary sigDic = fields.getSignatureDictionary(name);
          PdfString sigContent = sigDic.getAsString(PdfName.CONTENTS);
          if (sigContent == null) {
            throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATUR_SVSVERIFY_GET_SIGCONTENT,
                "get sigContent error (pdf formation invalid)");
          }
          PdfString sigReason = sigDic.getAsString(PdfName.REASON);
          if (sigReason == null) {
            throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATUR_SVSVERIFY_GET_SIGREASON,
                "get sigature reason error (pdf formation invalid)");
          }
          arrayList.add(sigReason.toString());

        } catch (Svs2ClientPDFException e) {
          LogUtil.error("inputStream invalide ,fail to create pdf reader");
          return null;
        }
      }

    } finally {
      if (reader != null) {
        reader.close();
      }
    }

    return arrayList;

  }

  /**
   * Same walk as getInnerSignatures, but collects each signed field's Reason string. A missing V
   * dictionary or Reason entry throws and aborts the list.
   */
  private static ArrayList<String> getInnerSignReasons(InputStream pdfIn)
      throws Svs2ClientPDFException {
    PdfDictionary sigDic = null;
    PdfReader reader = null;
    ArrayList<String> arrayList = new ArrayList<String>();

    reader = getPdfReader(pdfIn);

    // 取得有效域
    ArrayList<FieldInformation> fieldInfos = getFieldInformations(reader);

    // 取得所有签名的域字典
    ArrayList<PdfDictionary> signFields = getSignFields(fieldInfos);
    for (PdfDictionary fieldDic : signFields) {

      sigDic = fieldDic.getAsDict(PdfName.V);
      if (sigDic == null) {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATUR_SVSVERIFY_GET_SIGDIC,
            "get sigDic error (pdf formation invalid)");
      }
      PdfString sigReason = sigDic.getAsString(PdfName.REASON);
      if (sigReason == null) {
        throw new Svs2ClientPDFException(Svs2ClientPDFException.ERROR_PDFSIGNATUR_SVSVERIFY_GET_SIGREASON,
            "get sigature reason error (pdf formation invalid)");
      }
      arrayList.add(sigReason.toString());
    }

    return arrayList;
  }

  /**
   * A failure on the chosen path is logged and turned into null, in the same way as getSignatures.
   */
  public static ArrayList<String> getSignReasons(InputStream pdfIn) {
    try {
      if (!SLOW_VER) {
        return getInnerSignReasons(pdfIn);
      } else {
        return getInnerSignReasonsSlow(pdfIn);
      }
    } catch (Svs2ClientPDFException e) {
      LogUtil.error("get signatures error" + e.log());
      return null;
    }
  }

  /**
   * Opens the file, delegates, and closes it afterwards. An open failure returns null, so callers
   * cannot tell a missing file apart from a parse error.
   */
  public static ArrayList<String> getSignReasons(String pdfIn) {
    FileInputStream inputStream = null;
    ArrayList<String> arrayList = null;
    try {
      inputStream = new FileInputStream(pdfIn);
      arrayList = getSignReasons(inputStream);
    } catch (IOException e) {
      LogUtil.error("file open error " + pdfIn);
      return null;
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException e) {
        LogUtil.error("file close error " + pdfIn);
      }
    }

    return arrayList;
  }

  /**
   * 获取PDF文档pageIndex页的页面大小
   * 
   * @param pdfIn
   *          pdf文件路径
   * @param pageIndex
   *          pdf的页数
   * @return {@value null} 文件无法打开或页码无效
   */
  public static Rectangle getPageSize(String pdfIn, int pageIndex) {
    // Page numbers start at 1. Open failures and invalid pages both come back as null.
    FileInputStream inputStream = null;
    Rectangle rectangle = null;
    try {
      inputStream = new FileInputStream(pdfIn);
      rectangle = getPageSize(inputStream, pageIndex);
    } catch (IOException e) {
      LogUtil.error("file open error " + pdfIn);
      return null;
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException e) {
        LogUtil.error("file close error " + pdfIn);
      }
    }

    return rectangle;
  }

  /**
   * 获取PDF文档pageIndex页的页面大小
   * 
   * @param pdfIn
   *          pdf文件输入流
   * @param pageIndex
   *          pdf的页数
   * @return {@value null} 文件无法解析或页码无效
   */
  public static Rectangle getPageSize(InputStream pdfIn, int pageIndex) {
    // Valid pages run from 1 to the page count. For a 3-page file, 0 and 4 both log an error and
    // return null. The reader is not closed here, and the caller owns pdfIn.
    PdfReader reader = null;
    try {
      reader = getPdfReader(pdfIn);
    } catch (Svs2ClientPDFException e) {
      LogUtil.error("inputStream invalide ,fail to create pdf reader" + e.log());
      return null;
    }

    if (pageIndex > reader.getNumberOfPages() || pageIndex <= 0) {
      LogUtil.error("pageIndex invalide");
      return null;
    }

    return reader.getPageSize(pageIndex);

  }

  /**
   * 获取PDF文档页数
   * 
   * @param pdfIn
   *          pdf文件路径
   * @return Svs2ClientPDFException.ERROR_PDFSIGNATURE_OPEN_PDF 文件无法打开或解析失败
   */  
  public static int getPageCount(String pdfIn) {
    // The same int carries either the page count or an error code, so callers tell the two apart
    // by its value.
    int result = 0;
    FileInputStream inputStream = null;
    try {
      inputStream = new FileInputStream(pdfIn);
      result = getPageCount(inputStream);
    } catch (IOException e) {
      LogUtil.error("file open error " + pdfIn);
      return Svs2ClientPDFException.ERROR_PDFSIGNATURE_OPEN_PDF;
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException e) {
        LogUtil.error("file close error " + pdfIn);
      }
    }

    return result;

  }

  /**
   * 获取PDF文档页数
   * 
   * @param pdfIn
   *          pdf文件输入流
   * @return 页数, 解析失败时返回错误码
   */
  public static int getPageCount(InputStream pdfIn) {
    // A parse failure returns the exception's error code in place of a count. Otherwise the page
    // count comes from the reader's page tree.
    PdfReader reader = null;
    try {
      reader = getPdfReader(pdfIn);
    } catch (Svs2ClientPDFException e) {
      LogUtil.error("inputStream invalide ,fail to create pdf reader" + e.log());
      return e.errCode;
    }

    return reader.getNumberOfPages();
  }

  /**
   * Returns -1 without changing anything if a file logger already exists. Otherwise a null path
   * calls LogUtil.clean and a non-null path starts file logging there.
   */
  public int setLogFile(String filePath) {
    if (LogUtil.getFileLogger() != null) {
      return -1;
    }
    if (filePath == null) {
      LogUtil.clean();
    } else {
      LogUtil.init(filePath);
    }
    return 0;
  }
}
