/*
 * Holds an Office Open XML package as an ordered in-memory map from "/"-prefixed part names to
 * their bytes. open fills the map and close drops it, and every package operation checks for it
 * through pkg(), so open must come first. Content types, relationships and properties are parsed
 * on demand from the [Content_Types].xml and _rels parts with a DOM parser that refuses DOCTYPE
 * declarations, and the results go into the lists the component exposes. parsePart hands one part
 * to an XmlEngine whose events are relayed to the sink, and select rebuilds the X* lists whenever
 * that engine or its XPath changes. open, close and the part, relationship and property operations
 * run under lock.
 */
package RalveVex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import PridaRix.NativeAttribute;
import PridaRix.NativeElement;
import PridaRix.NativeNamespace;
import PridaRix.XmlEngine;

/**
 * Engine of Officedoc: an Office Open XML package (a zip of parts) read with java.util.zip and
 * its XML read with the JDK's parsers. open reads the package at PackagePath into memory with its
 * content types ([Content_Types].xml: ContentTypes) and its core, extended and custom properties
 * (PackageProperties, whose PropSet is "core", "extended" or "custom"). Part names start with "/".
 * listParts puts one entry per part into ContentTypes (Target the part, MediaType its content type,
 * IsOverride where an Override names it). readRelationships reads the relationships of PartName
 * (those of the package where PartName is empty). parsePart parses PartName with the XML engine of
 * the Xml component, which raises the SAX-style events and builds the tree that XPath and the X*
 * properties navigate. With Validate, open refuses a package without [Content_Types].xml.
 * replacePart puts PartData in as PartName (a new part where there is none) and writes the
 * package back to PackagePath, after the Overwrite event. extractPart and replacePart fire
 * BeginFile (whose skip leaves the part as it was), Progress and EndFile for each part they write;
 * the index is the part's place in the package.
 */
public class OfficedocEngine extends EngineBase {

  /**
   * When true, setXPath ignores a value while no part is parsed, where it would otherwise throw
   * ERR_NO_INPUT.
   */
  public boolean initializing = false;

  /**
   * Kept in the normalized "/" form, because open's validation, readContentTypes, typeOf and
   * listParts all compare it against normalized part names.
   */
  private static final String TYPES = "/[Content_Types].xml";

  private final EventSink sink;
  /**
   * readContentTypes fills this with one entry per Default or Override as declared, and listParts
   * replaces that with one entry per part.
   */
  private final List contentTypes = new ArrayList();
  private final List namespaces = new ArrayList();
  private final List packageProperties = new ArrayList();
  /**
   * Holds the result of the last readRelationships and is replaced only after the whole read
   * succeeds.
   */
  private final List relationships = new ArrayList();
  private final List xAttributes = new ArrayList();
  private final List xChildren = new ArrayList();
  private String packagePath = "";
  private String partName = "";
  /**
   * Serves both directions: replacePart reads it as the new part, and extractPart stores the
   * extracted part here.
   */
  private byte[] partData = new byte[0];
  private boolean validate = true;
  /**
   * Null means no package is open. A LinkedHashMap keeps zip order, so the index in BeginFile and
   * EndFile is the part's position in the package.
   */
  private Map<String, byte[]> parts = null;
  /**
   * The engine of the last successful parsePart. While it is null, the X* getters return "" and
   * select leaves the X* lists empty.
   */
  private XmlEngine xml = null;

  public OfficedocEngine(EventSink sink, Object lock) {
    super(lock);
    this.sink = sink;
  }

  public boolean usesGui() {
    return false;
  }

  public void reportError(EngineException e) {
    callbackError = e;
  }

  public List getContentTypes() {
    return contentTypes;
  }

  public List getNamespaces() {
    return namespaces;
  }

  public List getPackageProperties() {
    return packageProperties;
  }

  public List getRelationships() {
    return relationships;
  }

  public List getXAttributes() {
    return xAttributes;
  }

  public List getXChildren() {
    return xChildren;
  }

  public String getPackagePath() {
    return packagePath;
  }

  public void setPackagePath(String value) throws EngineException {
    // Null is stored as "", so the length checks in open and the other operations never see null.
    packagePath = value == null ? "" : value;
  }

  public String getPartName() {
    return partName;
  }

  public void setPartName(String value) throws EngineException {
    partName = value == null ? "" : value;
  }

  public byte[] getPartData() {
    return partData;
  }

  public void setPartData(byte[] value) throws EngineException {
    // Null is accepted here, and replacePart then rejects it with ERR_NO_INPUT.
    partData = value;
  }

  public boolean isValidate() {
    return validate;
  }

  public void setValidate(boolean value) throws EngineException {
    validate = value;
  }

  // ---- the package

  /** The part name in its usual form: with a leading "/". */
  private static String norm(String name) {
    // Zip entry names carry no leading slash, for example "word/document.xml". Storage, lookup and
    // comparison all use "/word/document.xml", and a name that already starts with "/" is left
    // unchanged.
    return name.startsWith("/") ? name : "/" + name;
  }

  private Map<String, byte[]> pkg() throws EngineException {
    if (parts == null) throw new EngineException(ERR_NO_INPUT, "No package is open.");
    return parts;
  }

  private byte[] part(String name) throws EngineException {
    byte[] b = pkg().get(norm(name));
    if (b == null) throw new EngineException(ERR_NOT_FOUND, "No such part: " + name);
    return b;
  }

  private static Document dom(byte[] b, String name) throws EngineException {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      // With DOCTYPE declarations disallowed, any part that has one fails here and is reported as
      // ERR_FORMAT.
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      f.setXIncludeAware(false);
      f.setExpandEntityReferences(false);
      f.setNamespaceAware(true);
      return f.newDocumentBuilder().parse(new ByteArrayInputStream(b));
    } catch (Exception e) {
      throw new EngineException(e, ERR_FORMAT, "Invalid XML in " + name + ": " + e.getMessage());
    }
  }

  /**
   * Keeps only element children, so whitespace text and comments between entries are never read as
   * entries.
   */
  private static List<Element> children(Node n) {
    List<Element> l = new ArrayList<Element>();
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof Element) l.add((Element) c);
    return l;
  }

  private static String local(Node n) {
    // Falls back to the node name when getLocalName gives null, so callers always get a name to
    // compare.
    return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
  }

  public void open() throws EngineException {
    synchronized (lock) {
      // The path is checked before any file access, so an empty path gives ERR_NO_INPUT and not an
      // I/O error.
      if (packagePath.length() == 0) throw new EngineException(ERR_NO_INPUT, "No PackagePath was given.");
      Map<String, byte[]> read = new LinkedHashMap<String, byte[]>();
      try (ZipInputStream in = new ZipInputStream(new FileInputStream(packagePath))) {
        ZipEntry e;
        while ((e = in.getNextEntry()) != null)
          if (!e.isDirectory()) read.put(norm(e.getName()), in.readAllBytes());
      } catch (IOException e) {
        // A path that exists as a file but cannot be read as a zip is ERR_FORMAT; a missing path
        // is ERR_IO.
        throw new EngineException(e, new File(packagePath).isFile() ? ERR_FORMAT : ERR_IO, "Cannot read the package: " + e.getMessage());
      }
      // This check runs before parts is assigned, so a rejected package leaves any previously open
      // package in place.
      if (validate && !read.containsKey(TYPES)) throw new EngineException(ERR_FORMAT, "Not a package: no [Content_Types].xml.");
      // Assigned before the two reads below because they use parts directly and not pkg(). If
      // either read throws, the package stays open with its lists only partly filled.
      parts = read;
      readContentTypes();
      readProperties();
    }
  }

  private void readContentTypes() throws EngineException {
    contentTypes.clear();
    if (!parts.containsKey(TYPES)) return;
    for (Element e : children(dom(parts.get(TYPES), TYPES).getDocumentElement())) {
      ContentTypeData c = new ContentTypeData();
      // Any element that is not an Override is taken as a Default, with the Extension as its
      // target. For example, a Default with Extension "xml" gives target "xml" and override false.
      c.override = local(e).equals("Override");
      c.mediaType = e.getAttribute("ContentType");
      c.target = c.override ? e.getAttribute("PartName") : e.getAttribute("Extension");
      contentTypes.add(c);
    }
  }

  /** The content type of a part: its Override, else the Default of its extension. */
  private String typeOf(String name) throws EngineException {
    String n = norm(name);
    // Takes the extension from the last path segment only, so dots in folder names are ignored.
    // For example, "/word/document.xml" gives "xml", while "/a.b/README" gives "".
    String ext = n.substring(n.lastIndexOf('/') + 1);
    ext = ext.indexOf('.') < 0 ? "" : ext.substring(ext.lastIndexOf('.') + 1);
    String found = "";
    // Without a types part, every part's type is "".
    if (!parts.containsKey(TYPES)) return found;
    // [Content_Types].xml is parsed again on every call, so listParts parses it once for each
    // part.
    for (Element e : children(dom(parts.get(TYPES), TYPES).getDocumentElement())) {
      // A matching Override returns at once and so wins over any Default. For a Default, the scan
      // goes on and a later match replaces an earlier one. Both comparisons ignore case.
      if (local(e).equals("Override") && e.getAttribute("PartName").equalsIgnoreCase(n)) return e.getAttribute("ContentType");
      if (local(e).equals("Default") && e.getAttribute("Extension").equalsIgnoreCase(ext)) found = e.getAttribute("ContentType");
    }
    return found;
  }

  public void listParts() throws EngineException {
    synchronized (lock) {
      List<ContentTypeData> list = new ArrayList<ContentTypeData>();
      for (String n : pkg().keySet()) {
        // The types part itself is left out of the list.
        if (n.equals(TYPES)) continue;
        ContentTypeData c = new ContentTypeData();
        c.target = n;
        c.mediaType = typeOf(n);
        // IsOverride is read from the current list before it is replaced, so it depends on that
        // list holding Override entries, as it does after open or after an earlier listParts.
        for (Object o : contentTypes)
          if (((ContentTypeData) o).override && ((ContentTypeData) o).target.equalsIgnoreCase(n)) c.override = true;
        list.add(c);
      }
      // The list is swapped only after every part's type has resolved, so a parse failure leaves
      // the old list as it was.
      contentTypes.clear();
      contentTypes.addAll(list);
    }
  }

  public String resolveContentType() throws EngineException {
    synchronized (lock) {
      // Called only for its checks: ERR_NO_INPUT when nothing is open and ERR_NOT_FOUND for an
      // unknown part. Without it, typeOf would give an extension type even for a name that is not
      // in the package.
      part(partName);
      return typeOf(partName);
    }
  }

  // ---- relationships

  /** The relationships part of a part: /a/b.xml has /a/_rels/b.xml.rels, the package /_rels/.rels. */
  private static String relsOf(String name) {
    // "" or "/" stands for the package itself.
    if (name.length() == 0 || name.equals("/")) return "/_rels/.rels";
    String n = norm(name);
    int slash = n.lastIndexOf('/');
    // A part at the root has slash 0, so "/x.xml" gives "/_rels/x.xml.rels".
    return n.substring(0, slash) + "/_rels/" + n.substring(slash + 1) + ".rels";
  }

  /** A target relative to the folder of the source part, made absolute. */
  private static String absolute(String source, String target) {
    if (target.startsWith("/")) return target;
    // The base is the source part's folder, or the root for the package. For example, source
    // "/word/document.xml" with target "../media/a.png" joins to "/word/../media/a.png", which
    // folds to "/media/a.png". A ".." above the root is dropped.
    String base = source.length() == 0 || source.equals("/") ? "" : norm(source).substring(0, norm(source).lastIndexOf('/'));
    List<String> path = new ArrayList<String>();
    for (String s : (base + "/" + target).split("/")) {
      if (s.length() == 0 || s.equals(".")) continue;
      if (s.equals("..")) {
        if (!path.isEmpty()) path.remove(path.size() - 1);
      } else {
        path.add(s);
      }
    }
    return "/" + String.join("/", path);
  }

  private List<RelationshipCore> relationshipsOf(String source) throws EngineException {
    List<RelationshipCore> list = new ArrayList<RelationshipCore>();
    String rels = relsOf(source);
    byte[] b = pkg().get(rels);
    // A part without a relationships part has no relationships, which is not an error.
    if (b == null) return list;
    for (Element e : children(dom(b, rels).getDocumentElement())) {
      RelationshipCore r = new RelationshipCore();
      r.id = e.getAttribute("Id");
      r.typeURI = e.getAttribute("Type");
      // External targets are kept verbatim and get no content type; only internal targets are
      // resolved and typed.
      boolean external = "External".equals(e.getAttribute("TargetMode"));
      r.partName = external ? e.getAttribute("Target") : absolute(source, e.getAttribute("Target"));
      // A resolved target that is missing from the package still gets the Default type of its
      // extension.
      r.contentType = external ? "" : typeOf(r.partName);
      list.add(r);
    }
    return list;
  }

  public void readRelationships() throws EngineException {
    synchronized (lock) {
      // The named part must exist. For the package itself there is nothing to check, and a missing
      // .rels just gives an empty list.
      if (partName.length() > 0 && !partName.equals("/")) part(partName);
      List<RelationshipCore> list = relationshipsOf(partName);
      relationships.clear();
      relationships.addAll(list);
    }
  }

  /**
   * The part that a relationship of this type leads to: from the package's relationships first,
   * then from those of every part; "" where none does.
   */
  public String findPartByType(String typeURI) throws EngineException {
    synchronized (lock) {
      List<String> sources = new ArrayList<String>();
      // "" comes first so that the package's relationships are searched before those of any part.
      // Parts then follow in package order, and the first match wins.
      sources.add("");
      sources.addAll(pkg().keySet());
      for (String s : sources)
        for (RelationshipCore r : relationshipsOf(s))
          if (r.typeURI.equals(typeURI)) return r.partName;
      return "";
    }
  }

  // ---- properties

  private void readProperties() throws EngineException {
    packageProperties.clear();
    for (RelationshipCore r : relationshipsOf("")) {
      // The property set is chosen only by how the relationship type ends. Any other relationship
      // leaves set null and is skipped.
      String set = r.typeURI.endsWith("/core-properties") ? "core" : r.typeURI.endsWith("/extended-properties") ? "extended"
          : r.typeURI.endsWith("/custom-properties") ? "custom" : null;
      // A properties relationship whose target part is absent is skipped too.
      byte[] b = set == null ? null : parts.get(r.partName);
      if (b == null) continue;
      // Each child element of the properties root becomes one property, typed "string" unless it
      // carries an xsi:type.
      for (Element e : children(dom(b, r.partName).getDocumentElement())) {
        PackagePropertyData p = new PackagePropertyData();
        p.propSet = set;
        p.namespace = e.getNamespaceURI() == null ? "" : e.getNamespaceURI();
        p.name = local(e);
        p.dataType = "string";
        p.value = e.getTextContent();
        String type = e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type");
        if (type.length() > 0) p.dataType = type;
        // For custom properties, the name and pid come from attributes, the data type from the
        // local name of the first child element, and the value is the text of the whole element.
        if (set.equals("custom")) {
          p.name = e.getAttribute("name");
          p.propId = e.getAttribute("pid");
          List<Element> v = children(e);
          if (!v.isEmpty()) p.dataType = local(v.get(0));
        }
        packageProperties.add(p);
      }
    }
  }

  /** The value of a property; setName is the PropSet ("core", "extended", "custom") or the namespace. */
  public String getPropertyValue(String setName, String name) throws EngineException {
    synchronized (lock) {
      // Called only so that a closed package gives ERR_NO_INPUT and not ERR_NOT_FOUND.
      pkg();
      for (Object o : packageProperties) {
        PackagePropertyData p = (PackagePropertyData) o;
        // PropSet is matched ignoring case, while the namespace and the name must match exactly.
        // The first match is returned.
        if ((p.propSet.equalsIgnoreCase(setName) || p.namespace.equals(setName)) && p.name.equals(name)) return p.value;
      }
      throw new EngineException(ERR_NOT_FOUND, "No property " + name + " in " + setName);
    }
  }

  // ---- parts

  /** Fires BeginFile for a part; true where the listener skips it. */
  private boolean skipped(int index) throws IOException {
    // The listener reports a skip through this one-element array. checkState runs after the event
    // and before the flag is acted on.
    boolean[] skip = { false };
    sink.fireBeginFile(index, skip);
    checkState();
    return skip[0];
  }

  /** Writes a part to out with a Progress event for each chunk, then fires EndFile. */
  private void write(int index, String name, byte[] data, OutputStream out) throws IOException {
    // The percent is n*100 over the part length, computed in long before the int cast. For
    // example, n 512 of 2048 bytes gives 25.
    pump(new ByteArrayInputStream(data), new EventOutputStream(out, (chunk, n) -> sink.fireProgress(chunk, name, n, (int) (n * 100 / data.length)), false));
    sink.fireEndFile(index);
    checkState();
  }

  public void extractPart() throws EngineException {
    synchronized (lock) {
      byte[] b = part(partName);
      // The index is the part's position in package order; part() has already thrown for an
      // unknown name.
      int index = new ArrayList<String>(parts.keySet()).indexOf(norm(partName));
      try {
        // A skipped part leaves partData unchanged.
        if (skipped(index)) return;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(index, norm(partName), b, out);
        partData = out.toByteArray();
      } catch (IOException e) {
        throw new EngineException(e, codeOf(e), e.getMessage());
      }
    }
  }

  public void replacePart() throws EngineException {
    synchronized (lock) {
      // "/" names the package, not a part, so it counts as no name.
      if (partName.length() == 0 || partName.equals("/")) throw new EngineException(ERR_VALUE, "No PartName was given.");
      if (partData == null) throw new EngineException(ERR_NO_INPUT, "No PartData was given.");
      // The open package is copied and stays untouched until the file is written. put keeps an
      // existing name in its place and adds a new name at the end. The clone keeps later changes
      // to the caller's array out of the stored part.
      Map<String, byte[]> next = new LinkedHashMap<String, byte[]>(pkg());
      next.put(norm(partName), partData.clone());
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      List<String> names = new ArrayList<String>(next.keySet());
      try (ZipOutputStream out = new ZipOutputStream(bytes)) {
        for (int i = 0; i < names.size(); i++) {
          String name = names.get(i);
          boolean skip = skipped(i);
          // The remapping returns null for a new part, which removes it from next. So a skipped
          // new part is not written and does not appear in parts afterwards.
          if (skip) next.compute(name, (k, v) -> parts.get(k));  // the part as it was: none where it is new
          if (!next.containsKey(name)) continue;
          // The zip entry name drops the leading "/" that norm added.
          out.putNextEntry(new ZipEntry(name.substring(1)));
          // A skipped part is written as it was, with no Progress or EndFile event.
          if (skip) out.write(next.get(name));
          else write(i, name, next.get(name), out);
          out.closeEntry();
        }
      } catch (IOException e) {
        throw new EngineException(e, codeOf(e), e.getMessage());
      }
      try {
        // A null target returns without writing anything and without updating parts.
        File target = checkTarget(new File(packagePath), true, sink::fireOverwrite);
        if (target == null) return;
        try (OutputStream out = new FileOutputStream(target)) {
          out.write(bytes.toByteArray());
        }
      } catch (IOException e) {
        throw new EngineException(e, codeOf(e), "Cannot write the package: " + e.getMessage());
      }
      parts = next;
      // Only the content types list is refreshed here; the properties and relationships lists are
      // not.
      if (norm(partName).equals(TYPES)) readContentTypes();
    }
  }

  // ---- parsing and navigation, by the Xml component's engine

  /** Passes the XML engine's events on to Officedoc. */
  private class Relay implements PridaRix.LicensedComponent {
    public void fireCharacters(String text) { sink.fireCharacters(text); }
    public void fireComment(String text) { sink.fireComment(text); }
    public void fireEndElement(String ns, String e, String q, boolean empty) { sink.fireEndElement(ns, e, q, empty); }
    public void fireEndPrefixMapping(String prefix) { sink.fireEndPrefixMapping(prefix); }
    public void fireError(int code, String description) { sink.fireError(code, description); }
    public void fireEvalEntity(String entity, String[] value) { sink.fireEvalEntity(entity, value); }
    public void fireIgnorableWhitespace(String text) { sink.fireIgnorableWhitespace(text); }
    public void fireMeta(String text) { sink.fireMeta(text); }
    public void firePI(String text) { sink.firePI(text); }
    public void fireSpecialSection(String id, String text) { sink.fireSpecialSection(id, text); }
    public void fireStartElement(String ns, String e, String q, boolean empty) { sink.fireStartElement(ns, e, q, empty); }
    public void fireStartPrefixMapping(String prefix, String uri) { sink.fireStartPrefixMapping(prefix, uri); }
    public void fireXML(String text) { }
  }

  /** The XML engine's error under this engine's codes: a path not found, else bad data. */
  private static EngineException xmlError(PridaRix.EngineException e) {
    // Code 102 maps to ERR_NOT_FOUND, and every other code to ERR_FORMAT.
    return new EngineException(e, e.getCode() == 102 ? ERR_NOT_FOUND : ERR_FORMAT, e.getMessage());
  }

  public void parsePart() throws EngineException {
    synchronized (lock) {
      byte[] b = part(partName);
      // Cleared first, so only an error set through reportError during this parse is thrown
      // afterwards. It is cleared again before throwing, so it does not carry over into the next
      // call.
      callbackError = null;
      // A new engine is made for each parse. xml is replaced only after success, so a failed parse
      // keeps the previous part's tree.
      XmlEngine x = new XmlEngine(new Relay(), lock);
      try {
        x.setValidate(validate);
        x.setInputStream(new ByteArrayInputStream(b));
        x.parse();
      } catch (PridaRix.EngineException e) {
        throw xmlError(e);
      }
      if (callbackError != null) {
        EngineException e = callbackError;
        callbackError = null;
        throw e;
      }
      xml = x;
      select();
    }
  }

  /** Fills the lists of the element selected. */
  private void select() {
    // The lists are cleared before the null check, so after close they end up empty.
    xAttributes.clear();
    xChildren.clear();
    namespaces.clear();
    if (xml == null) return;
    for (Object o : xml.getAttributesRaw()) {
      NativeAttribute a = (NativeAttribute) o;
      XMLAttributeData d = new XMLAttributeData();
      d.name = a.getName();
      d.namespace = a.getNamespace();
      d.prefix = a.getPrefix();
      d.value = a.getValue();
      xAttributes.add(d);
    }
    for (Object o : xml.getChildrenRaw()) {
      NativeElement c = (NativeElement) o;
      XMLElementData d = new XMLElementData();
      d.name = c.getName();
      d.namespace = c.getNamespace();
      d.prefix = c.getPrefix();
      d.xText = c.getXText();
      xChildren.add(d);
    }
    for (Object o : xml.getNamespacesRaw()) {
      NativeNamespace n = (NativeNamespace) o;
      namespaces.add(new XMLNamespaceData(n.getPrefix(), n.getURI()));
    }
  }

  public String getXPath() {
    return xml == null ? "" : xml.getXPath();
  }

  public void setXPath(String value) throws EngineException {
    // A null or empty XPath is ignored and the selection stays where it was.
    if (value == null || value.length() == 0) return;
    if (xml == null) {
      if (initializing) return;
      throw new EngineException(ERR_NO_INPUT, "No part is parsed.");
    }
    try {
      xml.setXPath(value);
    } catch (PridaRix.EngineException e) {
      throw xmlError(e);
    }
    // select runs only after the XPath was accepted, so the lists always match the element the
    // engine has selected.
    select();
  }

  public String getXElement() {
    return xml == null ? "" : xml.getXElement();
  }

  public String getXNamespace() {
    return xml == null ? "" : xml.getXNamespace();
  }

  public String getXPrefix() {
    return xml == null ? "" : xml.getXPrefix();
  }

  public String getXParent() {
    return xml == null ? "" : xml.getXParent();
  }

  public String getXText() {
    return xml == null ? "" : xml.getXText();
  }

  public String getXSubTree() {
    return xml == null ? "" : xml.getXSubTree();
  }

  // ---- lifetime

  public void close() throws EngineException {
    synchronized (lock) {
      // packagePath, partName and partData are kept. Calling select with xml null empties the X*
      // and namespace lists.
      parts = null;
      xml = null;
      contentTypes.clear();
      packageProperties.clear();
      relationships.clear();
      select();
    }
  }

  @Override
  public void dispose() throws CoreException {
    super.dispose();
    // Drops only the references; the exposed lists keep their contents.
    parts = null;
    xml = null;
  }

  @Override
  public void reset() throws CoreException {
    super.reset();
    try {
      close();
    } catch (EngineException e) {
      // close only drops state
    }
    // These are set back to their defaults only after close has dropped the package.
    packagePath = "";
    partName = "";
    partData = new byte[0];
    validate = true;
  }

}
