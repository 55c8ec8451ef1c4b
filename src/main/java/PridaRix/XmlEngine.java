/*
 * Parses, navigates, edits and writes XML. parse reads the input, runs a namespace-aware SAX pass
 * whose Events handler turns callbacks into owner events, and then, when buildDOM is set, parses
 * the same input again into a DOM. doc and the selected element cur are shared by the navigation
 * and X* methods, which resolve paths through the tree adapter. Writing uses separate state:
 * pending text, a stack of open element names and tagStart, the offset of a start tag that can
 * still take attributes. flush hands out finished text; save closes open elements, or serializes
 * the DOM when nothing was written.
 */
package PridaRix;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Engine of the Xml component. Parsing runs the JDK's SAX parser and turns its callbacks into the
 * component's events, then (with BuildDOM) builds a DOM that the X* properties navigate by path.
 * A loaded W3C schema validates the parse when Validate is set. The writer builds the document
 * text element by element and hands it out on flush and save.
 */
public class XmlEngine extends DocumentEngine {

  /**
   * When true, current lets a change pass without a selected element, and setXPath ignores paths
   * while no document exists.
   */
  public boolean constructing = false;

  private LicensedComponent owner = null;
  private Object lock = null;
  /**
   * doc stays null until parse with buildDOM or loadDOM; cur is the selected element and is reset
   * to the root for each new document.
   */
  private Document doc = null;
  private Element cur = null;
  private Schema schema = null;
  /**
   * Used when write starts a document; replaced by the parsed document's own declaration.
   */
  private NativeDeclaration declaration = new NativeDeclaration("1.0", "UTF-8", false);

  /**
   * Written text not yet handed out by flush.
   */
  private StringBuilder pending = new StringBuilder();
  /**
   * Qualified names of the elements started and not yet ended, innermost on top.
   */
  private ArrayDeque<String> open = new ArrayDeque<String>();
  /**
   * Index in pending of the '<' of a start tag not yet closed by '>', or -1 when no start tag is
   * open.
   */
  private int tagStart = -1;
  /**
   * True once the declaration has been emitted, and false again after save.
   */
  private boolean writing = false;

  /**
   * Element-only view of the DOM for pathOf and walk; the root has no parent, because its parent
   * node is the Document rather than an Element.
   */
  private final Tree<Element> tree = new Tree<Element>() {
    public Element root() { return doc == null ? null : doc.getDocumentElement(); }
    public Element parent(Element e) {
      Node p = e.getParentNode();
      return p instanceof Element ? (Element) p : null;
    }
    public List<Element> children(Element e) { return childElements(e); }
    public boolean named(Element e, String name) { return e.getTagName().equals(name); }
    public String name(Element e) { return e.getTagName(); }
  };

  public XmlEngine(LicensedComponent owner, Object lock) {
    this.owner = owner;
    this.lock = lock;
  }

  public boolean needsInit() { return true; }
  public void setDesignMode(boolean v) { designMode = v; }

  /**
   * Falls back to the node name when the DOM gives no local name.
   */
  private static String localName(Node n) {
    return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
  }

  private static List<Element> childElements(Element e) {
    List<Element> l = new ArrayList<Element>();
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof Element)
        l.add((Element) c);
    return l;
  }

  private static String prefixOf(Element e) {
    return e.getPrefix() == null ? "" : e.getPrefix();
  }

  private static String nsOf(Node e) {
    return e.getNamespaceURI() == null ? "" : e.getNamespaceURI();
  }

  /**
   * The selected element; a setter that changes it refuses when there is none.
   */
  private Element current(String value) throws EngineException {
    // An empty or null value passes even with nothing selected and returns null, so callers still
    // check for null: setXText("") returns quietly, while setXText("a") raises 102.
    if (cur == null && !constructing && value != null && value.length() > 0)
      throw new EngineException(102, "No element is selected.");
    return cur;
  }

  // ---------------------------------------------------------------- parsing

  public void parse() throws EngineException {
    // When readInput returns null, source falls back to the inputData string.
    byte[] bytes = readInput();
    try {
      SAXParserFactory f = SAXParserFactory.newInstance();
      f.setNamespaceAware(true);
      // External entities and external DTDs are never loaded, so parsing reads only the given
      // input.
      f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      // The schema applies only when validate is also set; the error callback below makes every
      // validity error fatal.
      if (validate && schema != null)
        f.setSchema(schema);
      SAXParser p = f.newSAXParser();
      Events h = new Events();
      // The same handler receives comments, CDATA, DTD and entity callbacks, as well as internal
      // entity declarations.
      p.setProperty("http://xml.org/sax/properties/lexical-handler", h);
      p.setProperty("http://xml.org/sax/properties/declaration-handler", h);
      p.parse(source(bytes), h);
      // The DOM comes from a second parse of the same input, after every event has been raised; an
      // error in either pass raises 101.
      if (buildDOM)
        setDocument(build(source(bytes)));
    }
    catch (SAXParseException e) {
      // Caught before SAXException, so parse errors report their line and column.
      throw new EngineException(e, 101, "XML error at line " + e.getLineNumber() + ", column "
          + e.getColumnNumber() + ": " + e.getMessage());
    }
    catch (SAXException | IOException | javax.xml.parsers.ParserConfigurationException e) {
      throw new EngineException(e, 101, "XML error: " + e.getMessage());
    }
  }

  /**
   * A new InputSource for each call, because a stream can be read only once and the input is
   * parsed twice.
   */
  private InputSource source(byte[] bytes) {
    return bytes != null ? new InputSource(new ByteArrayInputStream(bytes))
        : new InputSource(new StringReader(inputData));
  }

  private static Document build(InputSource src) throws SAXException, IOException,
      javax.xml.parsers.ParserConfigurationException {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    f.setFeature("http://xml.org/sax/features/external-general-entities", false);
    f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return f.newDocumentBuilder().parse(src);
  }

  private void setDocument(Document d) {
    doc = d;
    // Each new document selects its root; the encoding defaults to UTF-8 when the document
    // declares none.
    cur = d.getDocumentElement();
    declaration = new NativeDeclaration(d.getXmlVersion(),
        d.getXmlEncoding() != null ? d.getXmlEncoding() : "UTF-8", d.getXmlStandalone());
  }

  /**
   * SAX callbacks to events. A start tag is held back until the next callback, so that an
   * element with no content is reported as empty; text is gathered until the next callback.
   */
  private class Events extends DefaultHandler2 {
    /**
     * uri, local name and qName of a start tag not yet reported.
     */
    private String[] start = null;
    private StringBuilder text = new StringBuilder();
    private boolean inCData = false;
    private boolean inDTD = false;
    private String entity = null;
    private StringBuilder entityText = new StringBuilder();
    private Map<String, String> decls = new HashMap<String, String>();
    /**
     * Number of characters still to drop after endEntity has already placed an entity's value into
     * text.
     */
    private int skip = 0;

    /**
     * Reports the held start tag first, then the gathered text; text made only of whitespace, such
     * as "\n  ", is reported as ignorable whitespace.
     */
    private void flush(boolean empty) {
      if (start != null) {
        owner.fireStartElement(start[0], start[1], start[2], empty);
        start = null;
      }
      if (text.length() > 0) {
        String t = text.toString();
        text.setLength(0);
        if (t.trim().length() == 0)
          owner.fireIgnorableWhitespace(t);
        else
          owner.fireCharacters(t);
      }
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
      flush(false);
      owner.fireStartPrefixMapping(prefix, uri);
    }
    @Override
    public void endPrefixMapping(String prefix) {
      flush(false);
      owner.fireEndPrefixMapping(prefix);
    }
    @Override
    public void startElement(String uri, String local, String qName, Attributes atts) {
      flush(false);
      start = new String[] { uri, local, qName };
    }
    @Override
    public void endElement(String uri, String local, String qName) {
      // Empty only when the start tag is still held and no text came: <a/> and <a></a> report
      // empty on both events, while <a>x</a> does not.
      boolean empty = start != null && text.length() == 0;
      flush(empty);
      owner.fireEndElement(uri, local, qName, empty);
    }
    @Override
    public void characters(char[] ch, int off, int len) {
      // Drops the first skip characters of this call. For example, skip 3 with len 5 drops 3
      // characters, leaves 2 and sets skip to 0.
      int n = Math.min(skip, len);
      skip -= n;
      off += n;
      len -= n;
      // Also gathers the text delivered inside an entity, for endEntity.
      if (entity != null)
        entityText.append(ch, off, len);
      // CDATA text is kept apart from the flush, because endCDATA raises it as a special section.
      if (inCData) {
        text.append(ch, off, len);
        return;
      }
      // Text arriving after a held start tag reports that tag as not empty.
      if (start != null)
        flush(false);
      text.append(ch, off, len);
    }
    @Override
    public void ignorableWhitespace(char[] ch, int off, int len) {
      flush(false);
      owner.fireIgnorableWhitespace(new String(ch, off, len));
    }
    @Override
    public void processingInstruction(String target, String data) {
      flush(false);
      owner.firePI(target + (data == null || data.length() == 0 ? "" : " " + data));
    }
    @Override
    public void comment(char[] ch, int off, int len) {
      // Comments inside the DTD raise no event.
      if (inDTD)
        return;
      flush(false);
      owner.fireComment(new String(ch, off, len));
    }
    @Override
    public void startCDATA() {
      flush(false);
      inCData = true;
    }
    @Override
    public void endCDATA() {
      inCData = false;
      String t = text.toString();
      text.setLength(0);
      owner.fireSpecialSection("CDATA", t);
    }
    @Override
    public void startDTD(String name, String publicId, String systemId) {
      flush(false);
      inDTD = true;
      // For example, name html with public id P and system id S gives <!DOCTYPE html PUBLIC "P"
      // "S">; with only the system id it gives <!DOCTYPE html SYSTEM "S">.
      owner.fireMeta("<!DOCTYPE " + name + (publicId != null ? " PUBLIC \"" + publicId + "\"" : "")
          + (systemId != null ? (publicId == null ? " SYSTEM" : "") + " \"" + systemId + "\"" : "") + ">");
    }
    @Override
    public void endDTD() {
      inDTD = false;
    }
    @Override
    public void startEntity(String name) {
      // Only general entities in content are tracked; names starting with % or [ (parameter
      // entities and the DTD subset) are skipped.
      if (!inDTD && !name.startsWith("%") && !name.startsWith("[")) {
        entity = name;
        entityText.setLength(0);
      }
    }
    @Override
    public void internalEntityDecl(String name, String value) {
      // Keeps internal entity values, so endEntity can hand the declared text to the listener.
      decls.put(name, value);
    }
    /**
     * The parser delivers a declared entity's text after endEntity: the event carries the declared
     * text, and the listener's value takes the place of the text of an entity without markup whose
     * declaration holds no reference.
     */
    @Override
    public void endEntity(String name) {
      if (name.equals(entity)) {
        entity = null;
        // The declared text is preferred; an undeclared entity falls back to the text gathered
        // while it was open.
        String v = decls.getOrDefault(name, entityText.toString());
        String[] value = { v };
        if (start != null)
          flush(false);
        owner.fireEvalEntity(name, value);
        // Example: entity e is declared as "abc" and nothing was gathered. Nothing is cut from
        // text, the listener's value (say "X") is appended, and skip becomes 3, so the "abc" the
        // parser delivers next is dropped.
        if (v.indexOf('<') < 0 && (v.indexOf('&') < 0 || !decls.containsKey(name))) {
          text.setLength(text.length() - entityText.length());
          text.append(value[0]);
          skip = v.length() - entityText.length();
        }
      }
    }
    @Override
    public void error(SAXParseException e) throws SAXException {
      // Recoverable errors, schema validity errors among them, become fatal, so parse stops and
      // raises 101.
      throw e;
    }
    @Override
    public void endDocument() {
      // Raises text left at the end of the document.
      flush(false);
    }
  }

  public void loadSchema(String value) throws EngineException {
    try {
      SchemaFactory f = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      // After trimming, a value starting with '<' is read as schema text; anything else is read as
      // a file path.
      String v = value == null ? "" : value.trim();
      schema = v.startsWith("<") ? f.newSchema(new StreamSource(new StringReader(v)))
          : f.newSchema(new File(v));
    }
    catch (SAXException e) {
      throw new EngineException(e, 104, "Cannot load schema: " + e.getMessage());
    }
  }

  public void loadDOM(String file) throws EngineException {
    try {
      // The file URI is the system id, so relative references resolve against the file; no events
      // are raised. Parse errors give 101 with line and column, and other failures give 105.
      setDocument(build(new InputSource(new File(file).toURI().toString())));
    }
    catch (SAXParseException e) {
      throw new EngineException(e, 101, "XML error at line " + e.getLineNumber() + ", column "
          + e.getColumnNumber() + ": " + e.getMessage());
    }
    catch (Exception e) {
      throw new EngineException(e, 105, "Cannot load DOM: " + e.getMessage());
    }
  }

  public void saveDOM(String file) throws EngineException {
    if (doc == null)
      throw new EngineException(102, "No document to save.");
    try {
      // Written with an XML declaration, unlike XSubTree.
      transformer(false).transform(new DOMSource(doc), new StreamResult(new File(file)));
    }
    catch (Exception e) {
      throw new EngineException(e, 105, "Cannot save DOM: " + e.getMessage());
    }
  }

  private static Transformer transformer(boolean omitDeclaration) throws Exception {
    // A transformer made without a stylesheet copies the DOM unchanged into the result.
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration ? "yes" : "no");
    return t;
  }

  private static String serialize(Node n, boolean omitDeclaration) throws EngineException {
    try {
      StringWriter w = new StringWriter();
      transformer(omitDeclaration).transform(new DOMSource(n), new StreamResult(w));
      return w.toString();
    }
    catch (Exception e) {
      throw new EngineException(e, 105, "Cannot write XML: " + e.getMessage());
    }
  }

  // ---------------------------------------------------------------- navigation

  public String getXPath() { return cur == null ? "" : pathOf(tree, cur); }

  public void setXPath(String path) throws EngineException {
    // A null or empty path is ignored, and so is any path while constructing with no document; a
    // path that is not found raises 102 and keeps the selection.
    if (path == null || path.length() == 0 || (doc == null && constructing))
      return;
    Element e = find(path);
    if (e == null)
      throw new EngineException(102, "XPath not found: " + path);
    cur = e;
  }

  private Element find(String path) throws EngineException {
    if (doc == null)
      throw new EngineException(102, "No document: parse one first.");
    // Paths resolve relative to the selected element.
    return walk(tree, cur, path);
  }

  public boolean hasXPath(String path) throws EngineException {
    // Gives false rather than raising an error when no document exists.
    return doc != null && find(path) != null;
  }

  public boolean tryXPath(String path) throws EngineException {
    if (!hasXPath(path))
      return false;
    setXPath(path);
    return true;
  }

  public String getXElement() { return cur == null ? "" : localName(cur); }

  public void setXElement(String v) throws EngineException {
    Element e = current(v);
    if (e != null)
      cur = (Element) doc.renameNode(e, e.getNamespaceURI(),
          prefixOf(e).length() > 0 ? prefixOf(e) + ":" + v : v);
  }

  public String getXNamespace() { return cur == null ? "" : nsOf(cur); }

  public void setXNamespace(String v) throws EngineException {
    Element e = current(v);
    if (e != null)
      cur = (Element) doc.renameNode(e, v.length() == 0 ? null : v, e.getTagName());
  }

  public String getXPrefix() { return cur == null ? "" : prefixOf(cur); }

  public void setXPrefix(String v) throws EngineException {
    Element e = current(v);
    if (e != null)
      cur = (Element) doc.renameNode(e, e.getNamespaceURI(),
          v.length() > 0 ? v + ":" + localName(e) : localName(e));
  }

  /**
   * The element's own text (its text and CDATA children, not those of its child elements).
   */
  public String getXText() {
    if (cur == null)
      return "";
    StringBuilder sb = new StringBuilder();
    for (Node c = cur.getFirstChild(); c != null; c = c.getNextSibling())
      if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE)
        sb.append(c.getNodeValue());
    return sb.toString();
  }

  public void setXText(String v) throws EngineException {
    Element e = current(v);
    if (e == null)
      return;
    // Removes every text and CDATA child and appends one new text node after the remaining
    // children: <a>x<b/>y</a> with z becomes <a><b/>z</a>.
    for (Node c = e.getFirstChild(); c != null;) {
      Node next = c.getNextSibling();
      if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE)
        e.removeChild(c);
      c = next;
    }
    e.appendChild(doc.createTextNode(v));
  }

  public String getXParent() {
    Element p = cur == null ? null : tree.parent(cur);
    // Gives an empty string at the root, because the root has no element parent.
    return p == null ? "" : p.getTagName();
  }

  public String getXSubTree() {
    try {
      // Serialized without a declaration; a serialization error gives an empty string.
      return cur == null ? "" : serialize(cur, true);
    }
    catch (EngineException e) {
      return "";
    }
  }

  public List getAttributesRaw() {
    List l = new ArrayList();
    if (cur != null) {
      NamedNodeMap m = cur.getAttributes();
      for (int i = 0; i < m.getLength(); i++) {
        Attr a = (Attr) m.item(i);
        // Namespace declarations are left out here; getNamespacesRaw lists them.
        if (!XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI()))
          l.add(new NativeAttribute(localName(a), nsOf(a), a.getPrefix() == null ? "" : a.getPrefix(), a.getValue()));
      }
    }
    return l;
  }

  public List getChildrenRaw() {
    List l = new ArrayList();
    if (cur != null) {
      // cur is moved to each child so getXText can read that child's own text, then set back to
      // the original element.
      Element keep = cur;
      for (Element c : childElements(keep)) {
        cur = c;
        l.add(new NativeElement(localName(c), nsOf(c), prefixOf(c), getXText()));
      }
      cur = keep;
    }
    return l;
  }

  public List getCommentsRaw() {
    List l = new ArrayList();
    // Only direct comment children of the selected element are listed.
    for (Node c = cur == null ? null : cur.getFirstChild(); c != null; c = c.getNextSibling())
      if (c.getNodeType() == Node.COMMENT_NODE)
        l.add(new CommentData(c.getNodeValue()));
    return l;
  }

  /**
   * The namespace declarations in scope at the selected element, the nearest first.
   */
  public List getNamespacesRaw() {
    List l = new ArrayList();
    Set<String> seen = new HashSet<String>();
    for (Element e = cur; e != null; e = tree.parent(e)) {
      NamedNodeMap m = e.getAttributes();
      for (int i = 0; i < m.getLength(); i++) {
        Attr a = (Attr) m.item(i);
        if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI())) {
          // The default declaration xmlns="u" is listed with prefix "", and xmlns:a="v" with
          // prefix "a".
          String prefix = a.getPrefix() == null ? "" : localName(a);
          // The first declaration found for a prefix wins, so an inner redeclaration hides the
          // outer ones.
          if (seen.add(prefix))
            l.add(new NativeNamespace(prefix, a.getValue()));
        }
      }
    }
    return l;
  }

  public String getAttr(String name) throws EngineException {
    if (cur == null)
      throw new EngineException(102, "No element is selected.");
    return cur.getAttribute(name);
  }

  public void removeAttr(String name) throws EngineException {
    if (cur == null)
      throw new EngineException(102, "No element is selected.");
    cur.removeAttribute(name);
  }

  /**
   * Removes the selected element; its parent is selected next.
   */
  public void removeElement() throws EngineException {
    if (cur == null)
      throw new EngineException(102, "No element is selected.");
    // The root has no element parent, so it cannot be removed.
    Element p = tree.parent(cur);
    if (p == null)
      throw new EngineException(102, "The root element cannot be removed.");
    p.removeChild(cur);
    cur = p;
  }

  public NativeDeclaration getDeclaration() { return declaration; }

  public void setDeclaration(NativeDeclaration d) throws EngineException {
    // Null restores version 1.0, UTF-8, not standalone; the declaration takes effect when the next
    // written document starts.
    declaration = d != null ? d : new NativeDeclaration("1.0", "UTF-8", false);
  }

  // ---------------------------------------------------------------- writing

  private static String escape(String s, boolean attr) {
    // Null becomes "". '<', '>' and '&' are always escaped, quotes only in attributes, apostrophes
    // never; for example, a<b becomes a&lt;b.
    StringBuilder sb = new StringBuilder();
    for (char c : (s == null ? "" : s).toCharArray()) {
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append(attr ? "&quot;" : "\""); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private static String qname(String prefix, String name) {
    // The namespace argument of the writer methods is used as the prefix: ("x", "a") gives x:a,
    // and ("", "a") gives a.
    return prefix == null || prefix.length() == 0 ? name : prefix + ":" + name;
  }

  /**
   * Starts the document with its declaration and closes a start tag that is still open.
   */
  private void write() {
    // The first write emits the declaration, for example <?xml version="1.0" encoding="UTF-8"?>
    // followed by a newline.
    if (!writing) {
      writing = true;
      pending.append("<?xml version=\"").append(declaration.getVersion()).append("\" encoding=\"")
          .append(declaration.getEncoding()).append('"')
          .append(declaration.getStandalone() ? " standalone=\"yes\"" : "").append("?>\n");
    }
    // Content following a start tag closes it with '>', after which no more attributes can be
    // added.
    if (tagStart >= 0) {
      pending.append('>');
      tagStart = -1;
    }
  }

  public void startElement(String namespace, String element) throws EngineException {
    write();
    String name = qname(namespace, element);
    // Records where the tag starts, so putAttr, endElement and flush know that a start tag is
    // still open.
    tagStart = pending.length();
    pending.append('<').append(name);
    open.push(name);
  }

  public void putAttr(String namespace, String name, String value) throws EngineException {
    // Only valid while a start tag is open, that is, directly after startElement or another
    // putAttr.
    if (tagStart < 0)
      throw new EngineException(103, "An attribute can only follow startElement.");
    pending.append(' ').append(qname(namespace, name)).append("=\"").append(escape(value, true)).append('"');
  }

  public void putString(String text) throws EngineException {
    if (open.isEmpty())
      throw new EngineException(103, "No element is open.");
    write();
    pending.append(escape(text, false));
  }

  public void putCData(String text) throws EngineException {
    if (open.isEmpty())
      throw new EngineException(103, "No element is open.");
    write();
    // CDATA text is written as given, without escaping.
    pending.append("<![CDATA[").append(text).append("]]>");
  }

  public void putComment(String text) throws EngineException {
    // Comments are allowed outside any element, and their text is written unchanged.
    write();
    pending.append("<!--").append(text).append("-->");
  }

  public void putRaw(String text) throws EngineException {
    write();
    pending.append(text);
  }

  public void putElement(String namespace, String element, String text) throws EngineException {
    startElement(namespace, element);
    if (text != null && text.length() > 0)
      putString(text);
    endElement();
  }

  public void endElement() throws EngineException {
    if (open.isEmpty())
      throw new EngineException(103, "No element is open.");
    String name = open.pop();
    // An element with no content is closed as <a/>; after text it is closed as <a>t</a>.
    if (tagStart >= 0) {
      pending.append("/>");
      tagStart = -1;
    }
    else {
      pending.append("</").append(name).append('>');
    }
  }

  /**
   * Hands out what has been written, except a start tag that may still take attributes.
   */
  public void flush() throws EngineException {
    // Example: with pending "<r><a" and tagStart 3, "<r>" is handed out and "<a" stays with
    // tagStart 0, so it can still take attributes; when end is 0, nothing is raised.
    int end = tagStart >= 0 ? tagStart : pending.length();
    if (end == 0)
      return;
    String text = pending.substring(0, end);
    pending.delete(0, end);
    if (tagStart >= 0)
      tagStart = 0;
    owner.fireXML(text);
    writeOutput(text);
  }

  /**
   * Ends the written document (closing every open element) and hands it out; with nothing
   * written, the DOM is written instead.
   */
  public void save() throws EngineException {
    if (writing) {
      // Closing every open element leaves tagStart at -1, so the flush that follows hands out all
      // remaining text.
      while (!open.isEmpty())
        endElement();
      flush();
      // A later write starts a new document with a new declaration.
      writing = false;
    }
    else if (doc != null) {
      String text = serialize(doc, false);
      owner.fireXML(text);
      writeOutput(text);
    }
    else {
      // Raises 103 when nothing was written and no document is loaded.
      throw new EngineException(103, "Nothing to save.");
    }
    closeOutput();
  }

  public void reset() throws EngineException {
    // Clears both the parsed document and the writer state, so the next write starts a new
    // document.
    resetDocumentState();
    doc = null;
    cur = null;
    schema = null;
    declaration = new NativeDeclaration("1.0", "UTF-8", false);
    pending.setLength(0);
    open.clear();
    tagStart = -1;
    writing = false;
  }

}
