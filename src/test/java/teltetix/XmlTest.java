/*
 * Tests the Xml component in five independent scenarios. They cover parsing DOC with events and
 * navigating the result by path, writing a document and reading it back, editing and saving the
 * DOM, errors for malformed and schema-invalid input, and entity text through the evalEntity
 * event. Each test creates its own components, and the writer, reader and loader in
 * writeThenReadBack are separate instances. Saved files go to a JUnit temporary directory.
 */
package teltetix;

import static org.junit.jupiter.api.Assertions.*;

import PridaRix.LicenseGate;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Xml behind the license gate: parse with events and navigate by path, write a document and read
 * it back, edit and save the DOM, and the errors of a malformed or invalid document.
 */
class XmlTest {

  @TempDir
  Path dir;

  /**
   * DOC holds one of each construct the event test expects: doctype, processing instruction,
   * namespace declaration, comment, prefixed and plain elements, a newline between elements,
   * CDATA, and an empty element.
   */
  private static final String DOC = "<?xml version=\"1.0\"?><!DOCTYPE r><?pi data?>"
      + "<r xmlns:a=\"urn:a\"><!--c--><a:item id=\"1\">one</a:item>\n"
      + "<item id=\"2\"><![CDATA[<two>]]></item><e/></r>";

  @Test
  void parseWithEventsAndNavigate() throws Exception {
    Xml xml = LicenseGate.pass(new Xml());
    List<String> ev = new ArrayList<String>();
    xml.addXmlEventListener(new DefaultXmlEventListener() {
      // Each event becomes a short tag, so the whole order fits in one list; an empty namespace
      // leaves nothing after the colon.
      public void startElement(XmlStartElementEvent e) { ev.add("<" + e.QName + (e.isEmpty ? "/" : "") + ":" + e.namespace); }
      public void endElement(XmlEndElementEvent e) { ev.add("</" + e.element); }
      public void characters(XmlCharactersEvent e) { ev.add("t:" + e.text); }
      public void ignorableWhitespace(XmlIgnorableWhitespaceEvent e) { ev.add("ws"); }
      public void comment(XmlCommentEvent e) { ev.add("!" + e.text); }
      public void PI(XmlPIEvent e) { ev.add("?" + e.text); }
      public void meta(XmlMetaEvent e) { ev.add(e.text); }
      public void specialSection(XmlSpecialSectionEvent e) { ev.add(e.sectionId + ":" + e.text); }
      public void startPrefixMapping(XmlStartPrefixMappingEvent e) { ev.add("ns:" + e.prefix + "=" + e.URI); }
      public void endPrefixMapping(XmlEndPrefixMappingEvent e) { ev.add("/ns:" + e.prefix); }
    });
    xml.setInputData(DOC);
    xml.parse();
    // The newline between the items arrives as ignorable whitespace. End events carry the local
    // name, so "item" rather than "a:item". The prefix mapping opens before r and closes after it.
    assertEquals(List.of("<!DOCTYPE r>", "?pi data", "ns:a=urn:a", "<r:", "!c", "<a:item:urn:a", "t:one",
        "</item", "ws", "<item:", "CDATA:<two>", "</item", "<e/:", "</e", "</r", "/ns:a"), ev);

    assertEquals("r", xml.getXElement());
    // r has three children, a:item, item and e; the comment and the whitespace are not counted.
    assertEquals(3, xml.getXChildren().size());
    assertEquals("c", xml.getXComments().item(0).getText());
    assertEquals("urn:a", xml.getNamespaces().item(0).getURI());
    xml.setXPath("/r/a:item");
    assertEquals("item", xml.getXElement());
    assertEquals("a", xml.getXPrefix());
    assertEquals("urn:a", xml.getXNamespace());
    assertEquals("one", xml.getXText());
    assertEquals("1", xml.getAttr("id"));
    assertEquals("r", xml.getXParent());
    // Going ".." from a:item and then to item selects the unprefixed item.
    xml.setXPath("../item");
    assertEquals("<two>", xml.getXText());
    // The CDATA content comes back as text, without its markers.
    assertEquals("2", xml.getXAttributes().item(0).getValue());
    assertFalse(xml.hasXPath("/r/none"));
    // [last()] selects the last child, e, and getXPath then reports its plain path.
    assertTrue(xml.tryXPath("/r/[last()]"));
    assertEquals("/r/e", xml.getXPath());
    assertEquals("<e/>", xml.getXSubTree());
    // tryXPath returns false without throwing, whereas setXPath raises code 102.
    assertFalse(xml.tryXPath("/x"));
    TelteTixException e = assertThrows(TelteTixException.class, () -> xml.setXPath("/r/none"));
    assertEquals(102, e.getCode());
  }

  @Test
  void writeThenReadBack() throws Exception {
    Xml w = LicenseGate.pass(new Xml());
    StringBuilder events = new StringBuilder();
    w.addXmlEventListener(new DefaultXmlEventListener() {
      public void XML(XmlXMLEvent e) { events.append(e.text); }
    });
    w.startElement("", "doc");
    // Declaring xmlns:p on the open element lets the p prefix of the next element resolve to
    // urn:p.
    w.putAttr("xmlns", "p", "urn:p");
    // The text is escaped on output, so "<" becomes "&lt;".
    w.putElement("p", "x", "1 < 2");
    w.startElement("", "y");
    w.putAttr("", "k", "\"v\"");
    w.putCData("raw <>");
    w.putComment("note");
    w.endElement();
    // Empty text writes a self-closing <empty/>.
    w.putElement("", "empty", "");
    // Once content has been written under doc, no more attributes can be added to it.
    assertThrows(TelteTixException.class, () -> w.putAttr("", "late", "x"));
    // doc is still open at this point, and the output's closing </doc> shows that save closes it.
    w.save();
    String out = w.getOutputData();
    // XML events carry each written fragment, and joined together they equal the whole output.
    assertEquals(out, events.toString());
    assertTrue(out.contains("<p:x>1 &lt; 2</p:x>") && out.contains("<empty/></doc>"), out);

    Xml r = LicenseGate.pass(new Xml());
    r.setInputData(out);
    r.parse();
    r.setXPath("/doc/p:x");
    assertEquals("1 < 2", r.getXText());
    assertEquals("urn:p", r.getXNamespace());
    r.setXPath("/doc/y");
    assertEquals("raw <>", r.getXText());
    assertEquals("\"v\"", r.getAttr("k"));

    // Edit the DOM, save it to a file and load it back.
    r.setXText("new");
    r.removeAttr("k");
    r.setXPath("/doc/empty");
    // removeElement deletes the current element and moves to its parent, doc.
    r.removeElement();
    assertEquals("doc", r.getXElement());
    Path f = dir.resolve("dom.xml");
    r.saveDOM(f.toString());
    Xml l = LicenseGate.pass(new Xml());
    l.loadDOM(f.toString());
    l.setXPath("/doc/y");
    assertEquals("new", l.getXText());
    // A missing attribute reads as an empty string.
    assertEquals("", l.getAttr("k"));
    assertFalse(l.hasXPath("/doc/empty"));

    // save writes the DOM to the output file, which it refuses to overwrite unless told to.
    l.setOutputFile(f.toString());
    // The output file already exists and Overwrite is off, so save raises code 106.
    TelteTixException e = assertThrows(TelteTixException.class, () -> l.save());
    assertEquals(106, e.getCode());
    l.setOverwrite(true);
    l.save();
    // The comment survived setXText, while the earlier CDATA text was replaced.
    assertTrue(Files.readString(f).contains("<!--note-->new</y>"));
  }

  @Test
  void malformedAndInvalidDocuments() throws Exception {
    Xml xml = LicenseGate.pass(new Xml());
    xml.setInputData("<a>\n<b></a>");
    TelteTixException e = assertThrows(TelteTixException.class, () -> xml.parse());
    assertEquals(101, e.getCode());
    assertTrue(e.getMessage().contains("line 2, column"), e.getMessage());

    // loadSchema takes the schema as text and makes later parses validate against it: element n
    // must hold an xs:int.
    xml.loadSchema("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
        + "<xs:element name=\"n\" type=\"xs:int\"/></xs:schema>");
    xml.setInputData("<n>12</n>");
    xml.parse();
    assertEquals("12", xml.getXText());
    xml.setInputData("<n>twelve</n>");
    e = assertThrows(TelteTixException.class, () -> xml.parse());
    assertEquals(101, e.getCode());
    // With validation off, the same document parses and keeps its text.
    xml.setValidate(false);
    xml.parse();
    assertEquals("twelve", xml.getXText());
  }

  @Test
  void evalEntityCarriesAndReplacesTheText() throws Exception {
    Xml xml = LicenseGate.pass(new Xml());
    List<String> ev = new ArrayList<String>();
    xml.addXmlEventListener(new DefaultXmlEventListener() {
      // The listener records each entity's name and value, then replaces the value; both the
      // declared co and the built-in amp become ACME.
      public void evalEntity(XmlEvalEntityEvent e) { ev.add(e.entity + "=" + e.value); e.value = "ACME"; }
      public void characters(XmlCharactersEvent e) { ev.add("t:" + e.text); }
    });
    xml.setInputData("<!DOCTYPE r [<!ENTITY co \"Acme Corp\">]><r>&co; &amp; Co</r>");
    xml.parse();
    // The whole content of r arrives as a single characters event.
    assertEquals(List.of("co=Acme Corp", "amp=&", "t:ACME ACME Co"), ev);
  }

  @Test
  void entityDeclaredWithACharacterReferenceKeepsTheText() throws Exception {
    Xml xml = LicenseGate.pass(new Xml());
    List<String> ev = new ArrayList<String>();
    xml.addXmlEventListener(new DefaultXmlEventListener() {
      public void characters(XmlCharactersEvent e) { ev.add(e.text); }
    });
    // The declarations use character references, as XML requires when redefining lt and amp. With
    // no evalEntity listener, the text keeps the usual "<" and "&".
    xml.setInputData("<!DOCTYPE r [<!ENTITY lt \"&#38;#60;\"><!ENTITY amp \"&#38;#38;\">]><r>a &lt; b &amp; c</r>");
    xml.parse();
    assertEquals(List.of("a < b & c"), ev);
  }
}
